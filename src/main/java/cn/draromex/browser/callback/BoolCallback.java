/*
 * Callback reporting one success-or-failure outcome as a Boolean.
 */
package cn.draromex.browser.callback;

public interface BoolCallback {
    /*
     *  成功-失败
     */
    void onBool(Boolean success);
}
