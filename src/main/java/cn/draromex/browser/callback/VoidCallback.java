/*
 * Callback signalling completion with no result, for follow-up actions.
 */
package cn.draromex.browser.callback;

public interface VoidCallback {
    /*
     * 没有返回, 执行一些必要的动作
     */
    void onDone();
}
