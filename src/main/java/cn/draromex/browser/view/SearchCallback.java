package cn.draromex.browser.view;

/**
 * Receives the outcome of a search: a selection with its flags, completion, cancel or retry.
 */
public interface SearchCallback {

    void onSelect(String keywords, boolean isVideo, boolean isWebPageUrl, boolean isShirnk);

    void onComplete();

    void onCancel();

    void onRetry();
}
