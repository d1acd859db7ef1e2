/*
 * Stand-in for the novel service SDK's sign-in callback (pear.com.novelsdk.listener.OnLoginListener).
 */
package pear.com.novelsdk.listener;

public interface OnLoginListener {

    void OnLoginSuccess(String memberId);

    /** The signed-in user's novel page, to show in NovelWebView. */
    void OnLoginViewSuccess(String url);

    void OnLoginFail(String message);

    void OnLoginCancel();

    void OnLogOut();
}
