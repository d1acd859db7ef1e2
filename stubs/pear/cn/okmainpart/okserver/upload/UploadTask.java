/*
 * Stand-in for OkGo's upload task (pear.cn.okmainpart.okserver.upload.UploadTask): sends its POST
 * request (a form with the files) on OkUpload's thread pool.
 */
package pear.cn.okmainpart.okserver.upload;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import pear.cn.okmainpart.OkGo;
import pear.cn.okmainpart.okmain.request.PostRequest;
import pear.cn.okmainpart.okserver.OkUpload;

public class UploadTask<T> implements Runnable {

    public final String tag;
    private final PostRequest<T> request;
    private boolean started;
    private volatile boolean removed;
    private volatile Call call;

    public UploadTask(String tag, PostRequest<T> request) {
        this.tag = tag;
        this.request = request;
    }

    /** Keeps the task in OkUpload until startAll() runs it. */
    public UploadTask<T> save() {
        OkUpload.getInstance().addTask(this);
        return this;
    }

    public synchronized void start() {
        if (!started && !removed) {
            started = true;
            OkUpload.getInstance().getThreadPool().execute(this);
        }
    }

    public void remove() {
        removed = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    @Override
    public void run() {
        if (removed) {
            return;
        }
        call = OkGo.getOkHttpClient().newCall(request.toRawRequest());
        // The outcome only goes to the log, unlike OkGo's UploadTask, which reports progress,
        // finish and error to its registered listeners.
        try (Response response = call.execute()) {
            Log.i("UploadTask", tag + " uploaded: HTTP " + response.code());
        } catch (IOException e) {
            Log.w("UploadTask", tag + " upload failed", e);
        }
    }
}
