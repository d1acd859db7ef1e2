/*
 * Callback set for search events: selection with mode flags, completion, cancel and retry.
 */
package cn.draromex.browser.view;

public interface SearchCallback {

    void onSelect(String keywords, boolean forgetVisit, boolean interceptNews, boolean novelMode);

    void onComplete();

    void onCancel();

    void onRetry();
}
