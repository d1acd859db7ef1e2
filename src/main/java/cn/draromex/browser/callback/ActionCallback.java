/*
 * Callback that triggers an action, with an op/value pair or without arguments.
 */
package cn.draromex.browser.callback;

public interface ActionCallback {
    /*
     * 触发一个动作产生效果, 但不返回. ( 2个版本 )
     */
    void onActionWithArgs(String op, String value);

    void onAction();

}
