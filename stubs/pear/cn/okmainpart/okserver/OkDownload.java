/*
 * Stand-in for OkGo's download manager (pear.cn.okmainpart.okserver.OkDownload): makes download
 * tasks, keeps the saved ones by tag and runs them on its worker threads.
 */
package pear.cn.okmainpart.okserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pear.cn.okmainpart.okmain.request.GetRequest;
import pear.cn.okmainpart.okserver.download.DownloadTask;

public class OkDownload {

    private static final OkDownload instance = new OkDownload();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static OkDownload getInstance() {
        return instance;
    }

    /**
     * Always makes a new task, unlike OkGo, which returns the task held under that tag or else
     * keeps the new one.
     */
    public static DownloadTask request(String tag, GetRequest<?> request) {
        return new DownloadTask(tag, request);
    }

    public boolean hasTask(String tag) {
        return tasks.containsKey(tag);
    }

    public DownloadTask getTask(String tag) {
        return tasks.get(tag);
    }

    public void addTask(DownloadTask task) {
        tasks.put(task.tag, task);
    }

    public void removeTask(String tag) {
        tasks.remove(tag);
    }

    public void execute(Runnable work) {
        executor.execute(work);
    }
}
