/*
 * Callback for a task state update: the new state and use time, or a failure type.
 */
package cn.draromex.browser.integralwall.interfaces;

public interface UpdateAppTaskStateCallBack {
    void updateSuccess(int appState,int useTime);
    void updateFailure(int type);
}
