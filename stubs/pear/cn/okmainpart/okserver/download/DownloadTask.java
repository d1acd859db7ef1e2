/*
 * Stand-in for OkGo's download task (pear.cn.okmainpart.okserver.download.DownloadTask): downloads
 * the request's answer into folder/fileName on a worker thread, resuming a partial file with a
 * Range request, and tells its listeners on the main thread.
 */
package pear.cn.okmainpart.okserver.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import pear.cn.okmainpart.OkGo;
import pear.cn.okmainpart.okmain.model.Progress;
import pear.cn.okmainpart.okmain.request.GetRequest;
import pear.cn.okmainpart.okserver.OkDownload;

public class DownloadTask {

    private static final long PROGRESS_INTERVAL_NANOS = 200_000_000L;

    public final String tag;
    private final GetRequest<?> request;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, DownloadListener> listeners = new LinkedHashMap<>();
    private String folder;
    private String fileName;
    private Serializable extra1;
    private volatile boolean running;
    private volatile Call call;
    private long currentSize;
    private long totalSize = -1;

    public DownloadTask(String tag, GetRequest<?> request) {
        // The folder starts null here, unlike OkGo, which starts it at OkDownload's default
        // folder; without folder(), new File(null) in download() throws NullPointerException.
        this.tag = tag;
        this.request = request;
    }

    /** Tasks start as soon as they are asked to, so there is no queue for the priority to order. */
    public DownloadTask priority(int priority) {
        // The value is dropped, unlike OkGo, which stores it and runs waiting tasks in priority
        // order.
        return this;
    }

    public DownloadTask folder(String folder) {
        this.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /** A value the caller keeps with the task. */
    public DownloadTask extra1(Serializable extra1) {
        this.extra1 = extra1;
        return this;
    }

    /** Keeps the task in OkDownload under its tag. */
    public DownloadTask save() {
        // Kept in memory only, unlike OkGo's save(), which also writes the task's progress to its
        // database so it outlives the process.
        OkDownload.getInstance().addTask(this);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    public void unRegister(String listenerTag) {
        listeners.remove(listenerTag);
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        OkDownload.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
    }

    /** Stops the transfer and keeps the partial file for the next start. */
    public void pause() {
        running = false;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    /** Stops the task and forgets it; the file stays. */
    public void remove() {
        pause();
        OkDownload.getInstance().removeTask(tag);
        post(new Event() {
            @Override
            public void tell(DownloadListener listener, Progress progress) {
                listener.onRemove(progress);
            }
        });
    }

    private void download() {
        Request raw = request.toRawRequest();
        List<String> segments = raw.url().pathSegments();
        File dir = new File(folder);
        dir.mkdirs();
        // Without fileName() the name is only the URL's last path segment, while OkGo first tries
        // the response's Content-Disposition header.
        final File file = new File(dir, fileName != null ? fileName : segments.get(segments.size() - 1));
        long have = file.exists() ? file.length() : 0;
        if (have > 0) {
            raw = raw.newBuilder().header("Range", "bytes=" + have + "-").build();
        }
        post(new Event() {
            @Override
            public void tell(DownloadListener listener, Progress progress) {
                listener.onStart(progress);
            }
        });
        try {
            call = OkGo.getOkHttpClient().newCall(raw);
            try (Response response = call.execute()) {
                if (response.code() == 416) {
                    currentSize = totalSize = have; // the file is already whole
                } else if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                } else {
                    boolean append = response.code() == 206;
                    long length = response.body().contentLength();
                    currentSize = append ? have : 0;
                    totalSize = length < 0 ? -1 : currentSize + length;
                    copy(response.body().byteStream(), new FileOutputStream(file, append));
                    if (!running) {
                        return;
                    }
                    totalSize = currentSize;
                }
            }
            running = false;
            post(new Event() {
                @Override
                public void tell(DownloadListener listener, Progress progress) {
                    listener.onFinish(file, progress);
                }
            });
        } catch (IOException e) {
            if (running) {
                running = false;
                post(new Event() {
                    @Override
                    public void tell(DownloadListener listener, Progress progress) {
                        listener.onError(progress);
                    }
                });
            }
        }
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            long lastTold = System.nanoTime();
            int n;
            while (running && (n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
                currentSize += n;
                if (System.nanoTime() - lastTold >= PROGRESS_INTERVAL_NANOS) {
                    lastTold = System.nanoTime();
                    post(new Event() {
                        @Override
                        public void tell(DownloadListener listener, Progress progress) {
                            listener.onProgress(progress);
                        }
                    });
                }
            }
        }
    }

    private interface Event {
        void tell(DownloadListener listener, Progress progress);
    }

    /** Tells every listener on the main thread, with the progress as it is now. */
    private void post(final Event event) {
        final Progress progress = new Progress(currentSize, totalSize);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : new ArrayList<>(listeners.values())) {
                    event.tell(listener, progress);
                }
            }
        });
    }
}
