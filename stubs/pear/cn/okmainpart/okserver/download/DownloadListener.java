/*
 * Stand-in for OkGo's download callback (pear.cn.okmainpart.okserver.download.DownloadListener),
 * registered on a task under its tag. Every call comes on the main thread.
 */
package pear.cn.okmainpart.okserver.download;

import java.io.File;

import pear.cn.okmainpart.okmain.model.Progress;

public abstract class DownloadListener {

    public final String tag;

    public DownloadListener(String tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    public abstract void onError(Progress progress);

    public abstract void onFinish(File file, Progress progress);

    public abstract void onRemove(Progress progress);
}
