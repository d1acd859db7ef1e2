package cn.draromex.browser.download;

/**
 * Callbacks of one DownloadTask. onProgress, onStart, onComplete and onError come from the
 * download thread; onPending, onPause and onCancel from the thread that asked for the change.
 */
public interface DownloadListener2 {

    void onPending(DownloadTask task);

    void onStart(DownloadTask task);

    void onProgress(DownloadTask task);

    void onPause(DownloadTask task);

    void onCancel(DownloadTask task);

    void onComplete(DownloadTask task);

    /** code: the HTTP status of a failed answer, or -1 when the transfer broke off. */
    void onError(DownloadTask task, int code);
}
