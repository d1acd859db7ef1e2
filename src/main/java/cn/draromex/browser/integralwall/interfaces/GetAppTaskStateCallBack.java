/*
 * Callback that receives an app task's state code, or an integer failure type.
 */
package cn.draromex.browser.integralwall.interfaces;

public interface GetAppTaskStateCallBack {
    void getSuccess(int appState);
    void getFailure(int type);
}
