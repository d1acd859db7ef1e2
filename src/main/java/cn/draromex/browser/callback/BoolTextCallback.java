/*
 * Callback delivering a success flag together with one text value.
 */
package cn.draromex.browser.callback;

public interface BoolTextCallback {
    /*
     * 传一个boolean , 一个text值, 不可以有任何其它动作;
     */
    void onBoolText(Boolean success, String text);
}
