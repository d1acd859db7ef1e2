/*
 * Plain record of one download, handled by DownloadDao: an id string, the source URL, the save
 * path and file name, total and completed sizes, and a status code. Every field is a boxed type,
 * so each one can be null until set. The full constructor fills every field at once, while the
 * one-argument form sets only the id and leaves the rest null.
 */
package cn.draromex.browser.download;

public class DownloadEntity {
    public DownloadEntity() {
    }

    public DownloadEntity(String downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * Both sizes are Long, and url, savePath and fileName are all String. Swapped arguments still
     * compile, so callers must keep exactly this order.
     */
    public DownloadEntity(String downloadId, Long totalSize, Long completedSize, String url, String savePath, String fileName, Integer downloadStatus) {
        this.downloadId = downloadId;
        this.totalSize = totalSize;
        this.completedSize = completedSize;
        this.url = url;
        this.savePath = savePath;
        this.fileName = fileName;
        this.downloadStatus = downloadStatus;
    }

    /** 下载id */
    private String downloadId;
    /** 总大小 */
    private Long totalSize;
    /** 完成度 */
    private Long completedSize;
    /** url */
    private String url;
    /** 保存路径 */
    private String savePath;
    /** 文件名 */
    private String fileName;
    /** 下载状态 */
    private Integer downloadStatus;

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * May be null until set. Unboxing it into a primitive long then throws NullPointerException,
     * so check before doing arithmetic such as completed 512 of total 2048 giving 25 percent.
     */
    public Long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(Long completedSize) {
        this.completedSize = completedSize;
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

    /**
     * An Integer code that this class stores without checking its value. It is null when unset.
     */
    public Integer getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(Integer downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * Some fields are printed under other labels, such as saveDirPath for savePath, so search logs
     * by the labels shown here.
     */
    @Override
    public String toString() {
        return "DownloadDBEntity{" +
                "completedSize=" + completedSize +
                ", downloadId='" + downloadId + '\'' +
                ", toolSize=" + totalSize +
                ", url='" + url + '\'' +
                ", saveDirPath='" + savePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", downloadStatus=" + downloadStatus +
                '}';
    }
}
