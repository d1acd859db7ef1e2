/*
 * Robolectric tests of the app wall against a StandInServer, with a logged-in session and granted
 * permissions set up before each test. The helpers build on one another: wall opens
 * AppListActivity from the home tile and waits for both lists, openNotesTask opens the first row's
 * AppDetailActivity, and startTask starts that task and waits for its download. taskState reads a
 * task's state back from the server, so each step of a trial is checked there. Other tests cover
 * tab caching, ad cache pruning, list answers reaching the lists on the main thread, the trial
 * IntegralService ignoring late answers and a recycled list row; those that reroute a path restore
 * it with AppServer.register in a finally block.
 */
package cn.draromex.browser.integralwall;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.Screens;
import cn.draromex.browser.StandInSession;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.gen.AppAdItemDao;
import cn.draromex.browser.gen.GreenDaoManager;
import cn.draromex.browser.integralwall.adapter.AppListAdapter;
import cn.draromex.browser.integralwall.items.AppAdItem;
import cn.draromex.browser.integralwall.items.AppListItem;
import cn.draromex.browser.integralwall.interfaces.JsAppDetailInterface;
import cn.draromex.browser.integralwall.service.IntegralService;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.standin.AppServer;
import cn.draromex.standin.StandInServer;
import cn.draromex.standin.TaskPages;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static cn.draromex.browser.StandInSession.await;
import static cn.draromex.browser.StandInSession.get;
import static cn.draromex.browser.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app wall: its task lists, trying an app for points, and screenshots for a task (stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class AppWallTest {

    /** Before the app starts, so that its config request reaches the stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private Application app;
    private SharedPreferences prefs;
    private String userId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cn.draromex.standin.StandInServer.start();
        // The phone-state, storage, location and camera permissions are granted up front, so
        // checks for them find them granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        prefs = PrefsUtils.getPreferences(app);
        StandInSession.logIn(prefs);
        // Read after logIn, so it is the logged-in user whose tasks and uploads the tests check.
        userId = PrefsUtils.getUserId(app);
        StandInSession.forgetFileProviderRoots();
    }

    /** Installs an app with a launcher screen. */
    private void install(String pkg) throws Exception {
        // Registers the package with the shadow PackageManager and gives it a "<pkg>.Main"
        // activity with a MAIN and LAUNCHER filter, so the package is installed and a launch
        // intent can be resolved for it.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * Asks the task info endpoint for this user and task id and returns the status of the first
     * Data entry; an empty Data throws. The tests read 2 after a start, 4 after the install, 5
     * after the trial and 0 after ending.
     */
    private int taskState(String onlyId) throws Exception {
        return new JSONObject(get("http://api.browser.example/api/v2/AppTaskInfo.ashx?userid=" + userId + "&onlyid=" + onlyId))
                .getJSONArray("Data").getJSONObject(0).getInt("status");
    }

    /**
     * The item count of the fragment's app list; the fragment's view must already exist, since
     * getView is null before then.
     */
    private static int rows(Fragment list) {
        RecyclerView recycler = (RecyclerView) list.getView().findViewById(R.id.app_list_recycler);
        return recycler.getAdapter().getItemCount();
    }

    @After
    public void closeScreens() {
        Screens.close();
    }

    /** The wall as the home's app-try tile opens it, with its first list loaded. */
    private AppListActivity wall() throws Exception {
        StandInSession.config(prefs);   // the normal channel
        SparrowActivity main = Screens.main();
        // Robolectric records the intent the tile starts without launching it, so Screens.next
        // hands it over and the wall is built from it; the wait then needs two fragments, the
        // second with a view and the first with one row.
        main.findViewById(R.id.home_app_try_rl).performClick();
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class, Screens.next(main, AppListActivity.class)).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.integral_view_pager);
        Screens.until(() -> {   // as in openWall
            List<Fragment> lists = activity.getSupportFragmentManager().getFragments();
            return pager.getAdapter() != null && lists.size() == 2 && lists.get(1).getView() != null && rows(lists.get(0)) == 1;
        });
        return activity;
    }

    // the home's app-try tile opens the wall: two tabs from the server, the ad-backed tasks and the installed apps' tasks
    @Test
    public void theWallListsTheTasksOfBothTabs() throws Exception {
        // The installed weather app gives the second tab its one row.
        install("com.example.weather");
        AppListActivity activity = wall();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.integral_view_pager);
        final List<Fragment> lists = activity.getSupportFragmentManager().getFragments();
        waitFor(() -> rows(lists.get(1)) == 1);
        assertEquals("Try apps", pager.getAdapter().getPageTitle(0));
        assertEquals("Inst(1)", pager.getAdapter().getPageTitle(1));
        assertTrue(texts(firstRow(activity)).contains("Notes app"));
    }

    /**
     * Creates and binds a holder for position 0 straight through the adapter, without layout, so
     * the row exists even if the list has attached none; the returned view is not attached to the
     * list.
     */
    private static View firstRow(AppListActivity wall) {
        RecyclerView first = (RecyclerView) wall.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.app_list_recycler);
        RecyclerView.ViewHolder row = first.getAdapter().createViewHolder(first, first.getAdapter().getItemViewType(0));
        first.getAdapter().bindViewHolder(row, 0);
        return row.itemView;
    }

    /**
     * Collects the text of every TextView in the tree, depth-first in child order; views that are
     * neither TextView nor ViewGroup add nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private AppDetailActivity openNotesTask() throws Exception {
        AppListActivity wall = wall();   // the task's row on the wall
        // Clicking the row's layout records the start of AppDetailActivity, which is built from
        // that intent; the status text is awaited before the task can be started.
        firstRow(wall).findViewById(R.id.app_item_three_rl).performClick();
        final AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class, Screens.next(wall, AppDetailActivity.class)).setup().get();
        final TextView status = (TextView) activity.findViewById(R.id.app_detail_status_tv);
        waitFor(() -> "开始安装".equals(status.getText().toString()));
        return activity;
    }

    /** Starts the task on the detail screen (no other task under way: no start sheet): the download of the ad's APK. */
    private void startTask(AppDetailActivity activity) throws Exception {
        activity.findViewById(R.id.app_detail_status_rl).performClick();
        // The task counts as started once the APK under external storage has content and the
        // server reports state 2; both are polled in one condition.
        final File apk = new File(Environment.getExternalStorageDirectory(), "pearApp/notes9001apk.apk");
        waitFor(() -> apk.length() > 0 && taskState("9001-a") == 2);
    }

    // start the task, download, install, start the trial: each step moves the task's state on the server
    @Test
    public void tryingAnAppMovesItsTaskOn() throws Exception {
        AppDetailActivity activity = openNotesTask();
        startTask(activity);
        final TextView status = (TextView) activity.findViewById(R.id.app_detail_status_tv);
        waitFor(() -> "开始任务".equals(status.getText().toString()));
        // The application's next started activity is the installer, typed as an APK and pointing
        // at the downloaded file.
        Intent installer = shadowOf(app).getNextStartedActivity();   // the downloaded APK is offered for install
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().toString().endsWith("notes9001apk.apk"));

        install("com.example.notes");
        // The PACKAGE_ADDED broadcast with the package's address is what moves the server's state
        // to 4; the install just before makes the package findable.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        waitFor(() -> taskState("9001-a") == 4);

        // The trial service is started with the package, APK id, task id and number extras;
        // startCommand passes flags 0 and start id 1. The wait is on getTime reaching 180, after
        // which the server state must be 5 and the trial app launched.
        IntegralService service = Robolectric.buildService(IntegralService.class,
                new Intent().putExtra("pkName", "com.example.notes").putExtra("apkId", "9001")
                        .putExtra("onlyId", "9001-a").putExtra("number", 1)).create().startCommand(0, 1).get();
        waitFor(() -> service.getTime() == 180);
        assertEquals(5, taskState("9001-a"));
        assertEquals("com.example.notes", shadowOf(app).getNextStartedActivity().getPackage());
    }

    // backing out of a started task asks, then ends it on the server
    @Test
    public void backingOutOfAStartedTaskEndsIt() throws Exception {
        AppDetailActivity activity = openNotesTask();
        startTask(activity);
        // A back key during a started task shows a PopupWindow instead of leaving; its end button
        // must set the server state to 0 and finish the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PopupWindow ask = shadowOf(app).getLatestPopupWindow();
        assertTrue(ask.isShowing());
        ask.getContentView().findViewById(R.id.integral_task_end).performClick();
        waitFor(() -> taskState("9001-a") == 0);
        assertTrue(activity.isFinishing());
    }

    // the trial service's "done" broadcast gives the detail screen the task's new state
    @Test
    public void theTrialsEndReachesTheDetailScreen() throws Exception {
        AppDetailActivity activity = openNotesTask();
        // The service is only created, not started; a TASK_SUCCESS message carrying appState 9
        // goes to its handler, and idling the main looper handles it and brings the state to the
        // open detail screen, whose private status field is read by reflection.
        IntegralService service = Robolectric.buildService(IntegralService.class).create().get();
        Bundle state = new Bundle();
        state.putInt("appState", 9); // done, for a task of the second list
        Message done = service.getHandler().obtainMessage(IntegralService.TASK_SUCCESS);
        done.setData(state);
        done.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        Field status = AppDetailActivity.class.getDeclaredField("status");
        status.setAccessible(true);
        assertEquals(9, status.getInt(activity));
    }

    // the detail page asks for screenshots; the picked ones are uploaded for the task's module
    @Test
    public void screenshotsForATaskAreUploaded() throws Exception {
        AppDetailActivity activity = openNotesTask();
        WebView web = (WebView) activity.findViewById(R.id.app_detail_web);
        // The detail page's bridge under the name "android"; getInfo returns JSON holding the user
        // id.
        JsAppDetailInterface page = (JsAppDetailInterface) shadowOf(web).getJavascriptInterface("android");
        assertEquals(userId, new JSONObject(page.getInfo()).getString("user_id"));
        page.startUploadPic(2, 1, 3, "w9001", "reload", 0);
        // The picker is started for a result; the test answers it with result code 1004 and a
        // picked temporary picture, then waits for the upload-done toast.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // TaskPages.uploads holds every upload the server recorded, so indexing at the size taken
        // before picks this test's upload.
        int before = TaskPages.uploads.size();
        shadowOf(activity).receiveResult(pick, 1004, StandInSession.pickedPicture(File.createTempFile("task", ".png")));
        waitFor(() -> "上传完成".equals(ShadowToast.getTextOfLatestToast()));
        String upload = TaskPages.uploads.get(before);
        // The upload must be for this user and carry the water id passed to startUploadPic above.
        assertTrue(upload, upload.startsWith("/api/UploadPic.ashx userid=" + userId) && upload.contains("water_id=w9001"));
    }
    // the detail page comes over https, and only the task site's own links load under its bridge
    @Test
    public void theDetailPageLoadsOnlyTheTaskSitesLinks() throws Exception {
        AppDetailActivity activity = openNotesTask();
        WebView web = (WebView) activity.findViewById(R.id.app_detail_web);
        assertEquals("https://api.app-portal.example/task/apply/appdetail.html", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        String own = "https://api.app-portal.example/task/apply/appdetail.html?step=2";
        // A link on the task site loads in the same view; a link elsewhere leaves the last loaded
        // address unchanged and is opened through an ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(web, own);
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "https://offers.example/notes.html");
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        Intent other = shadowOf(app).getNextStartedActivity();   // opened outside the bridged view
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("https://offers.example/notes.html", other.getDataString());
    }

    /** The wall opened on its own, with both lists loaded. */
    private ActivityController<AppListActivity> openWall() throws Exception {
        ActivityController<AppListActivity> controller = Robolectric.buildActivity(AppListActivity.class).setup();
        final ViewPager pager = (ViewPager) controller.get().findViewById(R.id.integral_view_pager);
        // the pages are read again each time (getFragments() is a copy), and the clock runs: a tab
        // answer that comes after setup has its pages added in a later frame
        Screens.until(() -> {
            List<Fragment> lists = controller.get().getSupportFragmentManager().getFragments();
            return pager.getAdapter() != null && lists.size() == 2 && lists.get(1).getView() != null && rows(lists.get(0)) == 1;
        });
        return controller;
    }

    // a tab answer with fewer than two tabs, or another Result, shows the tabs last cached, or at first the default ones
    @Test
    public void aShortTabAnswerShowsTheCachedTabs() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            server.route("*", "/api/v2/GetApkTab.ashx", call -> StandInServer.Reply.json("{\"Result\":0}"));
            // With a Result of 0 and nothing cached, the wall shows its default tab titles, the
            // first of which is checked here.
            ActivityController<AppListActivity> first = Robolectric.buildActivity(AppListActivity.class).setup();   // nothing cached
            final ViewPager pager = (ViewPager) first.get().findViewById(R.id.integral_view_pager);
            waitFor(() -> pager.getAdapter() != null);
            assertEquals("应用", pager.getAdapter().getPageTitle(0));
            first.pause().stop().destroy();
            AppServer.register(server);
            // After the routes are restored, a full open caches the server's tabs, which the later
            // answers fall back to.
            openWall().pause().stop().destroy();   // caches the server's tabs
            // Each answer, one with a single tab and one with Result 0, replaces the route in
            // turn, and the wall must still show the cached first title; the lambda captures the
            // loop's answer, a fresh variable on each round.
            for (String answer : new String[]{"{\"Result\":1,\"Data\":[{\"name\":\"New\",\"url\":\"\",\"num\":1}]}", "{\"Result\":0}"}) {
                server.route("*", "/api/v2/GetApkTab.ashx", call -> StandInServer.Reply.json(answer));
                ActivityController<AppListActivity> wall = openWall();
                assertEquals("Try apps", ((ViewPager) wall.get().findViewById(R.id.integral_view_pager)).getAdapter().getPageTitle(0));
                wall.pause().stop().destroy();
            }
        } finally {
            AppServer.register(server);
        }
    }

    // the wall prunes its ad cache to the ads of the started tasks, all of them
    @Test
    public void theAdCacheKeepsTheAdOfEachStartedTask() throws Exception {
        AppAdItemDao cache = GreenDaoManager.getInstance().getSession().getAppAdItemDao();
        // The cache starts with three ads; the list route reports s-1 and s-2 as started for mode
        // 0 and nothing for other modes, so only "ended" has no started task.
        cache.deleteAll();
        for (String onlyId : new String[]{"s-1", "s-2", "ended"}) {
            cache.insert(new AppAdItem(null, onlyId, "App " + onlyId, "Try it", "http://adx.example/img?w=8&h=8&c=000000", 1, onlyId));
        }
        StandInServer server = StandInServer.start();
        server.route("*", "/api/v2/GetApkList.ashx", call -> StandInServer.Reply.json("0".equals(call.param("mode"))
                ? "{\"Result\":1,\"Data\":[{\"onlyid\":\"s-1\",\"status\":2},{\"onlyid\":\"s-2\",\"status\":3}]}" : "{\"Result\":1,\"Data\":[]}"));
        server.clearCalls();
        ActivityController<AppListActivity> wall = Robolectric.buildActivity(AppListActivity.class).setup();
        try {
            // The Bid request comes after the pruning, so once it is seen the cache can be read.
            waitFor(() -> server.calls().stream().anyMatch(call -> call.path.equals("/api/Bid.ashx")));   // after the pruning
            List<String> kept = new ArrayList<>();
            for (AppAdItem ad : cache.loadAll()) {
                kept.add(ad.getOnlyId());
            }
            assertTrue(kept.toString(), kept.contains("s-1") && kept.contains("s-2") && !kept.contains("ended"));
        } finally {
            wall.pause().stop().destroy();
            AppServer.register(server);
        }
    }

    // a reload's answers change the lists only on the main thread, also when they come after the wall closed
    @Test
    public void listAnswersReachTheListsOnlyOnTheMainThread() throws Exception {
        install("com.example.weather");
        ActivityController<AppListActivity> wall = openWall();
        final Fragment installed = wall.get().getSupportFragmentManager().getFragments().get(1);
        waitFor(() -> rows(installed) == 1);
        StandInServer server = StandInServer.start();
        // Requests with num 1 get an empty list and all others get one weather task, so the two
        // reloads answer differently.
        server.route("*", "/api/v2/GetApkList.ashx", call -> StandInServer.Reply.json("1".equals(call.param("num")) ? "{\"Result\":1,\"Data\":[]}"
                : "{\"Result\":1,\"Data\":[{\"onlyid\":\"own-1\",\"name\":\"Weather\",\"pkname\":\"com.example.weather\",\"rec\":1,\"score\":\"30\",\"status\":0}]}"));
        try {
            server.clearCalls();
            wall.pause().resume();   // both lists reload
            // The test sleeps in real time rather than idling the looper, up to 500 rounds of 20
            // ms, until at least two calls are recorded and the client runs none; the count read
            // then reflects only what the main thread did before any answer was handled.
            for (int i = 0; i < 500 && (server.calls().size() < 2 || ApiClient.getInstance().getHttpClient().dispatcher().runningCallsCount() > 0); i++) {
                Thread.sleep(20);   // until both answers are read, without running the main looper
            }
            assertEquals(0, rows(installed));
            wall.pause().stop().destroy();
            // Idling after destroy runs the queued answers against the closed wall; the test
            // passes only if handling them throws nothing.
            shadowOf(Looper.getMainLooper()).idle();   // the empty first list after the wall closed
        } finally {
            AppServer.register(server);
        }
    }

    // the trial service stopped while its start or finish request is under way ignores their answers
    @Test
    public void aStoppedTrialServiceIgnoresLateAnswers() throws Exception {
        StandInServer server = StandInServer.start();
        CountDownLatch answer = new CountDownLatch(1);
        // The state route holds each request until the latch is released, so the answer arrives
        // only after the service is destroyed.
        server.route("*", "/api/v2/AppTaskState.ashx", call -> {
            await(answer);
            return StandInServer.Reply.json("{\"Result\":0}");
        });
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A default handler collects exceptions left uncaught on any thread, such as one in a
        // callback on a network thread; the finally puts the previous handler back.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ServiceController<IntegralService> trial = Robolectric.buildService(IntegralService.class,
                    new Intent().putExtra("pkName", "com.example.notes").putExtra("onlyId", "9001-a").putExtra("number", 1)).create().startCommand(0, 1);
            // TASK_FINISH is handled by idling the main looper, then the service is destroyed
            // before the held answer is released.
            trial.get().getHandler().sendEmptyMessage(IntegralService.TASK_FINISH);
            shadowOf(Looper.getMainLooper()).idle();
            trial.destroy();
            answer.countDown();
            waitFor(() -> ApiClient.getInstance().getHttpClient().dispatcher().runningCallsCount() == 0);
            // After the client's calls finish, 200 ms more lets their callbacks run before the
            // list of crashes must be empty.
            Thread.sleep(200);
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            AppServer.register(server);
        }
    }

    // a recycled row bound to an item with no score shows no score box, not the last row's
    @Test
    public void aRowWithoutAScoreShowsNoScore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AppListItem> items = new ArrayList<>();
        items.add(new AppListItem("Notes app", "Keep notes", "", "http://adx.example/img?w=8&h=8&c=000000", 0, "进行中", 2, "com.example.notes", "", "9001", 1, "9001-a", 1));
        AppListAdapter adapter = new AppListAdapter(activity, items);
        // One holder is bound to the first item, item 0 of the list is then replaced and the same
        // holder bound again, as a recycled row would be; the score box must then be hidden.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new RecyclerView(activity), adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        items.set(0, new AppListItem("Weather", "Daily forecasts", "", "http://adx.example/img?w=8&h=8&c=000000", 0, "", 0, "com.example.weather", "", "7001", 2, "own-1", 1));
        adapter.bindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.app_score_three_rl).getVisibility());
    }
}
