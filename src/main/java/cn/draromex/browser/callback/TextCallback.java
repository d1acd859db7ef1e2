/*
 * Callback passing a single text value with no further action.
 */
package cn.draromex.browser.callback;

public interface TextCallback {
    /*
     * 传一个text值, 不可以有任何其它动作 ;
     */
    void onText(String text);
}
