/*
 * Tests DownloadManager and its two download tabs under Robolectric against a StandInServer route.
 * The route serves a fixed 300 KiB file and honours Range offsets, so pause, resume and resume
 * after restart can be checked byte for byte. setUp clears the DownloadManager singleton and
 * serves the file again for each test. Recorder listeners pause a task at its first progress and
 * release latches on pause, completion or error, and the test thread waits on those latches. A
 * second DownloadManager built on the same app acts as a restart and must find the tasks saved
 * before it. The tab tests show their fragments in a plain Activity and lay them out by hand.
 */
package cn.draromex.browser.download;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.StandInSession;
import cn.draromex.browser.fragments.DownloadHistoryFragment;
import cn.draromex.browser.fragments.DownloadingFragment;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.ApkInstaller;
import cn.draromex.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * 300 KiB is 307200 bytes, filled by serveFile from Random(7) so every test compares against
     * the same content.
     */
    static final byte[] FILE = new byte[300 * 1024];
    /**
     * The Range header of each request to app.bin, in order, with null for none; index 1 is the
     * request made on resume.
     */
    static final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The download folder under external storage; the finished tab's open intent expects the file
     * here, as MQDownLoad/done.bin.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "MQDownLoad");

    /** Serves FILE at http://files.example/app.bin, from the offset of a "Range: bytes=N-" header (206). */
    static void serveFile() throws Exception {
        new Random(7).nextBytes(FILE);
        ranges.clear();
        StandInServer.start().route("files.example", "/app.bin", new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Call call) {
                List<String> range = call.headers.get("Range");
                // The offset comes from a header such as bytes=102400-, which gives 102400; no
                // header, or bytes=0-, gives 0.
                int from = range == null ? 0 : Integer.parseInt(range.get(0).replaceAll("bytes=(\\d+)-", "$1"));
                ranges.add(range == null ? null : range.get(0));
                // A nonzero offset gets a 206 with FILE from that offset to its end, and offset 0
                // gets a 200 with the whole file.
                return new StandInServer.Reply(from > 0 ? 206 : 200, "application/octet-stream",
                        Arrays.copyOfRange(FILE, from, FILE.length));
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        // Clears the singleton so getInstance builds a fresh manager, which loads the saved tasks
        // again.
        DownloadManager.instance = null;
        // Also clears ranges, so the indexes each test reads count only its own requests.
        serveFile();
        StandInSession.forgetFileProviderRoots();
    }

    /** Records the callbacks; pauses the task at its first progress when asked to. */
    static class Recorder implements DownloadListener2 {
        /**
         * Progress values in callback order, kept in a synchronized list since the callbacks can
         * come from the download's thread.
         */
        final List<Float> progress = Collections.synchronizedList(new ArrayList<Float>());
        final CountDownLatch paused = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        final DownloadManager pauseWith;
        /**
         * The code passed to onError; it stays 0 until an error arrives.
         */
        volatile int error;

        Recorder(DownloadManager pauseWith) {
            this.pauseWith = pauseWith;
        }

        public void onPending(DownloadTask t) {}
        public void onStart(DownloadTask t) {}
        public void onProgress(DownloadTask t) {
            progress.add(t.getProgress());
            // The latch drops only in onPause, so progress reported before the pause lands asks
            // for the pause again; a Recorder with pauseWith null never pauses.
            if (pauseWith != null && paused.getCount() > 0) {
                pauseWith.pauseTask(t.getId());
            }
        }
        public void onPause(DownloadTask t) {
            paused.countDown();
        }
        public void onCancel(DownloadTask t) {}
        /**
         * Completion and error both release done, so a test waiting on it must check error or the
         * status to tell the two apart.
         */
        public void onComplete(DownloadTask t) {
            done.countDown();
        }
        public void onError(DownloadTask t, int code) {
            error = code;
            done.countDown();
        }
    }

    /**
     * The id is also the file name, so each file lands at dir/id and the tests find it there.
     */
    static DownloadTask task(String id, String url, File dir) {
        DownloadTask task = new DownloadTask();
        task.setId(id);
        task.setUrl(url);
        task.setFileName(id);
        task.setSavePath(dir.getPath());
        return task;
    }

    @Test
    public void downloadPausesResumesAndIsFoundAfterRestart() throws Exception {
        DownloadManager manager = DownloadManager.getInstance(app);
        Recorder recorder = new Recorder(manager);
        DownloadTask task = task("app.bin", "http://files.example/app.bin", dir);
        manager.addTask(task, recorder);

        // The Recorder pauses the task at its first progress, so only part of the file is on disk.
        assertTrue(recorder.paused.await(10, TimeUnit.SECONDS));
        assertEquals(DownloadTask.STATUS_PAUSE, task.getStatus());
        assertTrue(task.getProgress() > 0 && task.getProgress() < 100);

        manager.resumeTask("app.bin");
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        assertEquals(DownloadTask.STATUS_COMPLETE, task.getStatus());
        assertEquals(100f, recorder.progress.get(recorder.progress.size() - 1), 0);
        // ranges[0] is the first request and ranges[1] the resume. The resume must ask from a
        // nonzero offset, proving the download went on from the partial file rather than starting
        // over.
        assertTrue(ranges.get(1).matches("bytes=[1-9]\\d*-"));
        assertArrayEquals(FILE, Files.readAllBytes(new File(dir, "app.bin").toPath()));
        // On completion the task leaves the running list and appears in the finished list.
        assertEquals(Collections.singletonList(task), manager.getFinishedTasks());
        assertTrue(manager.getTasks().isEmpty());

        // A new manager on the same app reads the saved state: nothing running, and the finished
        // file with its total size of 307200.
        DownloadManager restarted = new DownloadManager(app);
        assertTrue(restarted.getTasks().isEmpty());
        DownloadTask found = restarted.getFinishedTasks().get(0);
        assertEquals("app.bin", found.getFileName());
        assertEquals(FILE.length, found.getTotalSize());

        // Removing a finished task deletes its file as well, and a third manager confirms the
        // removal was saved.
        restarted.removeTask("app.bin");
        assertTrue(restarted.getFinishedTasks().isEmpty());
        assertTrue(!new File(dir, "app.bin").exists());
        assertTrue(new DownloadManager(app).getFinishedTasks().isEmpty());
    }

    @Test
    public void downloadCutOffByRestartGoesOnFromItsFile() throws Exception {
        DownloadManager manager = DownloadManager.getInstance(app);
        Recorder recorder = new Recorder(manager);
        manager.addTask(task("app.bin", "http://files.example/app.bin", dir), recorder);
        assertTrue(recorder.paused.await(10, TimeUnit.SECONDS));

        // The first manager is left alone; the new one loads the paused task from saved state and
        // resumes it from its partial file.
        DownloadManager restarted = new DownloadManager(app);
        DownloadTask task = restarted.getTasks().get(0);
        assertEquals(DownloadTask.STATUS_PAUSE, task.getStatus());
        // Recorder(null) never pauses, so it only waits for the end.
        Recorder after = new Recorder(null);
        task.addListener(after);
        restarted.resumeTask("app.bin");
        assertTrue(after.done.await(10, TimeUnit.SECONDS));
        assertTrue(ranges.get(1).matches("bytes=[1-9]\\d*-"));
        assertArrayEquals(FILE, Files.readAllBytes(new File(dir, "app.bin").toPath()));
    }

    @Test
    public void failedAnswerEndsInError() throws Exception {
        DownloadManager manager = DownloadManager.getInstance(app);
        Recorder recorder = new Recorder(null);
        // gone.bin has no route here, and the test expects the 404 reply to end the task with 404
        // as its error code.
        DownloadTask task = task("gone.bin", "http://files.example/gone.bin", dir);
        manager.addTask(task, recorder);
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        assertEquals(404, recorder.error);
        assertEquals(DownloadTask.STATUS_ERROR, task.getStatus());
        // A failed task stays in the running list rather than moving to finished.
        assertEquals(Collections.singletonList(task), manager.getTasks());
    }

    private static View show(Activity activity, Fragment fragment) {
        // Puts the fragment in the content view; the commit runs when the main looper is idled
        // next.
        activity.getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return layout(fragment.getView());
    }

    private static View layout(View root) {
        // Measures and lays out the tree at 480 by 800 so the lists attach their rows. Every row
        // count below depends on a layout after the change it checks.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    /** DownLoadActivity's two tabs (the activity itself waits for SparrowActivity). */
    @Test
    public void downloadTabsShowRunningAndFinishedRows() throws Exception {
        DownloadManager manager = DownloadManager.getInstance(app);
        Recorder done = new Recorder(null);
        // done.bin finishes first, then part.bin and more.bin are paused, leaving one finished and
        // two running tasks.
        manager.addTask(task("done.bin", "http://files.example/app.bin", dir), done);
        assertTrue(done.done.await(10, TimeUnit.SECONDS));
        for (String id : new String[] {"part.bin", "more.bin"}) {
            Recorder paused = new Recorder(manager);
            manager.addTask(task(id, "http://files.example/app.bin", dir), paused);
            assertTrue(paused.paused.await(10, TimeUnit.SECONDS));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Running tab: the two paused downloads; a tap resumes one, which then leaves the tab.
        View root = show(activity, new DownloadingFragment());
        RecyclerView list = (RecyclerView) root.findViewById(R.id.downloading_list);
        assertEquals(2, list.getChildCount());
        assertEquals("part.bin", name(list.getChildAt(0)));
        // The first running task is part.bin, the same as the first row.
        DownloadTask part = manager.getTasks().get(0);
        Recorder resumed = new Recorder(null);
        part.addListener(resumed);
        // A tap on a paused row resumes it; once complete it leaves the running tab and joins the
        // finished tab.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载恢复", ShadowToast.getTextOfLatestToast());
        assertTrue(resumed.done.await(10, TimeUnit.SECONDS));
        // Idling again lets the completion reach the list before it is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        layout(root);
        assertEquals(1, list.getChildCount());
        assertEquals("more.bin", name(list.getChildAt(0)));

        // Clearing removes the rest, with its file.
        root.findViewById(R.id.download_history_delete).performClick();
        // The empty view shows once no running task remains, and more.bin's file is deleted with
        // its row.
        assertEquals(View.VISIBLE, root.findViewById(R.id.download_no_loadingitem).getVisibility());
        assertTrue(!new File(dir, "more.bin").exists());

        // Finished tab: newest first; a tap opens the file, delete removes it.
        root = show(activity, new DownloadHistoryFragment());
        ListView history = (ListView) root.findViewById(R.id.download_history_list);
        // Newest first: part.bin finished after done.bin, so it is row 0.
        assertEquals(2, history.getChildCount());
        assertEquals("part.bin", name(history.getChildAt(0)));
        assertEquals("done.bin", name(history.getChildAt(1)));
        // Clicks row 1, done.bin, which is opened with a view intent through the file provider as
        // a content URI.
        history.performItemClick(history.getChildAt(1), 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://cn.draromex.browser.fileprovider/external/MQDownLoad/done.bin", open.getData().toString());

        history.getChildAt(0).findViewById(R.id.download_item_delete).performClick();
        layout(root);
        assertEquals(1, history.getChildCount());
        assertTrue(!new File(dir, "part.bin").exists());
        // The deletion is saved: a fresh manager finds a single finished task.
        assertEquals(1, new DownloadManager(app).getFinishedTasks().size());
    }

    /** Edit mode by long press or the edit button deletes only the checked rows; leaving the page leaves it. */
    @Test
    public void downloadingTabDeletesTheCheckedRows() throws Exception {
        DownloadManager manager = DownloadManager.getInstance(app);
        // Four paused tasks, a.bin to d.bin, listed in that order.
        for (String id : new String[] {"a.bin", "b.bin", "c.bin", "d.bin"}) {
            Recorder paused = new Recorder(manager);
            manager.addTask(task(id, "http://files.example/app.bin", dir), paused);
            assertTrue(paused.paused.await(10, TimeUnit.SECONDS));
        }
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        View root = show(screen.get(), new DownloadingFragment());
        RecyclerView list = (RecyclerView) root.findViewById(R.id.downloading_list);
        TextView edit = (TextView) root.findViewById(R.id.download_history_edit);

        // Rows bound again keep one listener on their task (besides the Recorder).
        list.getAdapter().notifyDataSetChanged();
        layout(root);
        list.getAdapter().notifyDataSetChanged();
        layout(root);
        DownloadTask a = manager.getTasks().get(0);
        // Two listeners: the Recorder and one row listener. Binding the rows again twice must
        // replace the row's listener, not add another each time.
        assertEquals(2, a.listeners.size());

        // A long press enters edit mode with the pressed row checked, so delete removes a.bin
        // alone and leaves 3 rows.
        list.getChildAt(0).performLongClick();
        layout(root);
        assertEquals("完成", edit.getText().toString());
        root.findViewById(R.id.download_history_delete).performClick();
        layout(root);
        assertEquals(3, list.getChildCount());

        // Back in edit mode, checking rows 0 and 1 (b.bin and c.bin) leaves only d.bin after
        // delete.
        edit.performClick();
        layout(root);
        list.getChildAt(0).findViewById(R.id.download_item_box).performClick();
        list.getChildAt(1).findViewById(R.id.download_item_box).performClick();
        root.findViewById(R.id.download_history_delete).performClick();
        layout(root);
        assertEquals(1, list.getChildCount());
        assertEquals("d.bin", name(list.getChildAt(0)));

        edit.performClick();
        // Pausing and resuming the screen must end edit mode: the label returns and the check
        // boxes are hidden.
        screen.pause().resume();
        layout(root);
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.download_item_box).getVisibility());

        // A long press (here leaving edit mode) is not a tap as well, which would resume the task.
        edit.performClick();
        layout(root);
        View row = list.getChildAt(0);
        // A real touch held down for 2 s of looper time counts as a long press, and the up that
        // follows must not also count as a tap.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("编辑", edit.getText().toString());
        // No toast means the row was not tapped, since a tap on a paused row shows the resume
        // toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageDownloadIsListedAmongFinishedDownloads() throws Exception {
        // Fetches the file through the app's own HTTP client and hands the open response to
        // ApkInstaller as a page download.
        okhttp3.Response response = ApiClient.getInstance().getHttpClient()
                .newCall(new okhttp3.Request.Builder().url("http://files.example/app.bin").build()).execute();
        // handleDownload gets a Handler on its own background thread; the main looper is then
        // idled for anything posted back to it.
        android.os.HandlerThread thread = new android.os.HandlerThread("page");
        thread.start();
        ApkInstaller.handleDownload(app, new android.os.Handler(thread.getLooper()), "http://files.example/app.bin", response);
        shadowOf(Looper.getMainLooper()).idle();
        DownloadTask task = DownloadManager.getInstance(app).getFinishedTasks().get(0);
        assertArrayEquals(FILE, Files.readAllBytes(task.getFile().toPath()));
        // Dropping the singleton makes getInstance load again from saved state, where the page
        // download must still be listed.
        DownloadManager.instance = null;
        assertEquals("app.bin", DownloadManager.getInstance(app).getFinishedTasks().get(0).getFileName());
    }
}
