/*
 * Holds one download's source url, target file, byte counts, status, speed text, run number and
 * listeners. DownloadManager writes the package-private fields from its download threads while
 * screens read them through the getters, which is why the shared counters and status are volatile.
 */
package cn.draromex.browser.download;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One download: where from, where to, how far. DownloadManager runs it and keeps it in the
 * DownloadDao table.
 */
public class DownloadTask {

    /**
     * DownloadManager moves a task from NEW to PENDING in start, to DOWNLOADING on its thread,
     * then to COMPLETE or ERROR; pauseTask and a restart of the app give PAUSE, and removeTask
     * gives CANCEL.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_CANCEL = 3;
    public static final int STATUS_ERROR = 4;
    public static final int STATUS_COMPLETE = 5;
    public static final int STATUS_PAUSE = 6;

    private String id;
    private String url;
    private String savePath;
    private String fileName;
    /**
     * Stays 0 when the server sends no length, and getProgress then reports 0 for the whole
     * transfer.
     */
    volatile long totalSize;
    volatile long completedSize;
    volatile int status = STATUS_NEW;
    volatile String speed = "";
    /** Raised each time the task is (re)started or removed; a download thread of an older run stops. */
    volatile int run;
    /**
     * Iteration works on a snapshot, so a listener added during a callback pass is first called on
     * the next event.
     */
    final List<DownloadListener2> listeners = new CopyOnWriteArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getName() {
        return fileName;
    }

    public File getFile() {
        return new File(savePath, fileName);
    }

    public long getTotalSize() {
        return totalSize;
    }

    /** 0 to 100. */
    public float getProgress() {
        // For example, 2,500 of 10,000 bytes gives 2500 * 100 / 10000 = 25.0; the manager fires
        // onProgress only when the whole-number part changes.
        return totalSize > 0 ? completedSize * 100f / totalSize : 0;
    }

    public String getSpeed() {
        return speed;
    }

    public int getStatus() {
        return status;
    }

    public void addListener(DownloadListener2 listener) {
        // A null listener or one already present is ignored, so addTask can be called again with
        // the same listener without doubling its callbacks.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener2 listener) {
        listeners.remove(listener);
    }
}
