/*
 * Stand-in for OkGo's upload manager (pear.cn.okmainpart.okserver.OkUpload): keeps the saved upload
 * tasks and runs them on its thread pool, which tells when all have ended.
 */
package pear.cn.okmainpart.okserver;

import java.util.ArrayList;
import java.util.List;

import pear.cn.okmainpart.okmain.request.PostRequest;
import pear.cn.okmainpart.okserver.task.XExecutor;
import pear.cn.okmainpart.okserver.upload.UploadTask;

public class OkUpload {

    private static final OkUpload instance = new OkUpload();

    private final XExecutor threadPool = new XExecutor();
    private final List<UploadTask<?>> tasks = new ArrayList<>();

    public static OkUpload getInstance() {
        return instance;
    }

    /**
     * Always makes a new task, unlike OkGo, which returns the task held under that tag or else
     * keeps the new one.
     */
    public static <T> UploadTask<T> request(String tag, PostRequest<T> request) {
        return new UploadTask<>(tag, request);
    }

    public XExecutor getThreadPool() {
        return threadPool;
    }

    public void addOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        threadPool.addOnAllTaskEndListener(listener);
    }

    public void removeOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        threadPool.removeOnAllTaskEndListener(listener);
    }

    public synchronized void addTask(UploadTask<?> task) {
        tasks.add(task);
    }

    public synchronized void startAll() {
        for (UploadTask<?> task : tasks) {
            task.start();
        }
    }

    public synchronized void removeAll() {
        for (UploadTask<?> task : tasks) {
            task.remove();
        }
        tasks.clear();
    }
}
