package cn.draromex.browser.download;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs the downloads (three at a time) and keeps every task in the DownloadDao table, so that
 * unfinished and finished downloads are there again after a restart. The lists are meant to be
 * used from the main thread; the transfers run on the manager's own threads.
 */
public class DownloadManager {

    private static final String DB_NAME = "download.db";

    static DownloadManager instance;

    private final Context context;
    private final DownloadDao dao;
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /** Unfinished tasks; the downloading tab holds this very list. */
    private final List<DownloadTask> tasks = new ArrayList<>();
    /** Finished tasks, newest first. */
    private final List<DownloadTask> finishedTasks = new ArrayList<>();

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    DownloadManager(Context context) {
        this.context = context;
        DownloadDaoMaster.DatabaseUpgradeHelper helper = new DownloadDaoMaster.DatabaseUpgradeHelper(context, DB_NAME, null);
        dao = new DownloadDaoMaster(helper.getWritableDatabase()).createSession().getDownloadDao();
        for (DownloadEntity entity : dao.loadAll()) {
            DownloadTask task = new DownloadTask();
            task.setId(entity.getDownloadId());
            task.setUrl(entity.getUrl());
            task.setSavePath(entity.getSavePath());
            task.setFileName(entity.getFileName());
            task.totalSize = entity.getTotalSize() != null ? entity.getTotalSize() : 0;
            task.completedSize = entity.getCompletedSize() != null ? entity.getCompletedSize() : 0;
            if (entity.getDownloadStatus() != null && entity.getDownloadStatus() == DownloadTask.STATUS_COMPLETE) {
                task.status = DownloadTask.STATUS_COMPLETE;
                finishedTasks.add(0, task);
            } else {
                // A download cut off by the restart goes on from its file when resumed.
                task.status = DownloadTask.STATUS_PAUSE;
                tasks.add(task);
            }
        }
    }

    /**
     * The unfinished tasks. Tasks finished or removed since the last call leave the list here
     * (removeTask does not take them out at once, as callers remove while iterating this list).
     */
    public List<DownloadTask> getTasks() {
        for (Iterator<DownloadTask> it = tasks.iterator(); it.hasNext(); ) {
            DownloadTask task = it.next();
            if (task.status == DownloadTask.STATUS_COMPLETE) {
                it.remove();
                finishedTasks.add(0, task);
            } else if (task.status == DownloadTask.STATUS_CANCEL) {
                it.remove();
            }
        }
        return tasks;
    }

    public List<DownloadTask> getFinishedTasks() {
        getTasks();
        return finishedTasks;
    }

    /** Starts the task, or starts it again; a task of another object with the same id is removed. */
    public void addTask(DownloadTask task, DownloadListener2 listener) {
        DownloadTask old = find(task.getId());
        if (old != null && old != task) {
            removeTask(old.getId());
        }
        task.addListener(listener);
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
        start(task);
    }

    /** Downloads url to savePath/fileName, e.g. a file a page offers; the url is the task id. */
    public DownloadTask addTask(String url, String fileName, String savePath) {
        DownloadTask task = new DownloadTask();
        task.setId(url);
        task.setUrl(url);
        task.setFileName(fileName);
        task.setSavePath(savePath);
        addTask(task, null);
        return task;
    }

    /** Records a file that was already saved whole (a page's download) as a finished download. */
    public void addSavedFile(String url, String fileName, String savePath) {
        DownloadTask old = find(url);
        if (old != null) {
            tasks.remove(old);
            finishedTasks.remove(old);
        }
        DownloadTask task = new DownloadTask();
        task.setId(url);
        task.setUrl(url);
        task.setFileName(fileName);
        task.setSavePath(savePath);
        task.totalSize = task.completedSize = task.getFile().length();
        task.status = DownloadTask.STATUS_COMPLETE;
        save(task, task.run);
        finishedTasks.add(0, task);
    }

    public void pauseTask(String id) {
        DownloadTask task = find(id);
        if (task != null && (task.status == DownloadTask.STATUS_PENDING || task.status == DownloadTask.STATUS_DOWNLOADING)) {
            task.status = DownloadTask.STATUS_PAUSE;
            save(task, task.run);
            for (DownloadListener2 listener : task.listeners) {
                listener.onPause(task);
            }
        }
    }

    /** Goes on from the bytes already in the file (HTTP Range). */
    public void resumeTask(String id) {
        DownloadTask task = find(id);
        if (task != null && task.status == DownloadTask.STATUS_PAUSE) {
            start(task);
        }
    }

    /** Stops the task and deletes its row and its file. */
    public void removeTask(String id) {
        DownloadTask task = find(id);
        if (task == null) {
            return;
        }
        synchronized (task) {
            task.run++;
            task.status = DownloadTask.STATUS_CANCEL;
            dao.deleteByKey(id);
        }
        finishedTasks.remove(task);
        task.getFile().delete();
        for (DownloadListener2 listener : task.listeners) {
            listener.onCancel(task);
        }
    }

    /** Moves a completed task from the unfinished list to the finished one. */
    public void finishTask(DownloadTask task) {
        if (task.status == DownloadTask.STATUS_COMPLETE && tasks.remove(task)) {
            finishedTasks.add(0, task);
        }
    }

    private DownloadTask find(String id) {
        for (DownloadTask task : tasks) {
            if (task.status != DownloadTask.STATUS_CANCEL && task.getId().equals(id)) {
                return task;
            }
        }
        for (DownloadTask task : finishedTasks) {
            if (task.getId().equals(id)) {
                return task;
            }
        }
        return null;
    }

    private void start(final DownloadTask task) {
        final int run;
        synchronized (task) {
            run = ++task.run;
            task.status = DownloadTask.STATUS_PENDING;
        }
        save(task, run);
        for (DownloadListener2 listener : task.listeners) {
            listener.onPending(task);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(task, run);
            }
        });
    }

    private void download(DownloadTask task, int run) {
        if (task.run != run || task.status != DownloadTask.STATUS_PENDING) {
            return;
        }
        task.status = DownloadTask.STATUS_DOWNLOADING;
        for (DownloadListener2 listener : task.listeners) {
            listener.onStart(task);
        }
        File file = task.getFile();
        file.getAbsoluteFile().getParentFile().mkdirs();
        long done = file.length();
        Request.Builder request = new Request.Builder().url(task.getUrl());
        if (done > 0) {
            request.header("Range", "bytes=" + done + "-");
        }
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                fail(task, run, response.code());
                return;
            }
            // 206: the server sends the rest; 200: it sends the whole file again.
            boolean append = response.code() == 206;
            long length = response.body().contentLength();
            task.completedSize = append ? done : 0;
            task.totalSize = length < 0 ? 0 : task.completedSize + length;
            save(task, run);
            long since = System.nanoTime();
            long sinceBytes = task.completedSize;
            int percent = (int) task.getProgress();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while (task.run == run && task.status == DownloadTask.STATUS_DOWNLOADING && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    task.completedSize += n;
                    long now = System.nanoTime();
                    if (now - since >= 500000000L) {
                        task.speed = Formatter.formatFileSize(context, (task.completedSize - sinceBytes) * 1000000000L / (now - since)) + "/s";
                        since = now;
                        sinceBytes = task.completedSize;
                    }
                    if ((int) task.getProgress() != percent) {
                        percent = (int) task.getProgress();
                        for (DownloadListener2 listener : task.listeners) {
                            listener.onProgress(task);
                        }
                    }
                }
            }
            if (task.run == run && task.status == DownloadTask.STATUS_DOWNLOADING) {
                task.totalSize = task.completedSize;
                task.speed = "";
                task.status = DownloadTask.STATUS_COMPLETE;
            }
            // A paused task keeps how far it came.
            if (save(task, run) && task.status == DownloadTask.STATUS_COMPLETE) {
                for (DownloadListener2 listener : task.listeners) {
                    listener.onComplete(task);
                }
            }
        } catch (IOException e) {
            fail(task, run, -1);
        }
    }

    private void fail(DownloadTask task, int run, int code) {
        synchronized (task) {
            if (task.run != run) {
                return;
            }
            task.status = DownloadTask.STATUS_ERROR;
        }
        save(task, run);
        for (DownloadListener2 listener : task.listeners) {
            listener.onError(task, code);
        }
    }

    /** Writes the task's row unless the task was removed or started again since run began. */
    private boolean save(DownloadTask task, int run) {
        synchronized (task) {
            if (task.run != run) {
                return false;
            }
            dao.insertOrReplace(new DownloadEntity(task.getId(), task.totalSize, task.completedSize, task.getUrl(),
                    task.getSavePath(), task.getFileName(), task.status));
            return true;
        }
    }
}
