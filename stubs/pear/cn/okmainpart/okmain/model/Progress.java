/*
 * Stand-in for OkGo's transfer progress (pear.cn.okmainpart.okmain.model.Progress): bytes done and
 * bytes in all (-1 while unknown).
 */
package pear.cn.okmainpart.okmain.model;

public class Progress {

    public long currentSize;
    public long totalSize = -1;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }
}
