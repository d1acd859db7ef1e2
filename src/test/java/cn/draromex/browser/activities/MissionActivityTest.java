/*
 * Robolectric tests for MissionActivity, the task-centre screen. Each test opens it from an action
 * that is the page URL, or from a tap on the main screen, and waits until its WebView has loaded a
 * URL. It then calls the JSInterface registered as "android" directly, as a page would. setUp
 * starts the server, grants runtime permissions, logs a session into the shared preferences,
 * applies config, and keeps the user id and device id. The assertions rebuild expected URLs and
 * signs from those ids. Requests the screen sends are read from server.calls(), usually after
 * clearCalls. Results are polled with waitFor because answers arrive off the main thread, and the
 * main looper is idled after bridge calls before their effects are checked.
 */
package cn.draromex.browser.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.draromex.browser.BrowserApp;
import cn.draromex.browser.R;
import cn.draromex.browser.Screens;
import cn.draromex.browser.StandInSession;
import cn.draromex.browser.jsInterface.JSInterface;
import cn.draromex.browser.jsInterface.JsNovelSourceInterface;
import cn.draromex.browser.model.bean.DeviceBean;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.network.StringUtils;
import cn.draromex.ksdk.Job4Proxy;
import cn.draromex.standin.AppServer;
import cn.draromex.standin.StandInServer;
import cn.draromex.standin.TaskPages;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import pear.cn.imagepicker.ui.ImageGridActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cn.draromex.browser.StandInSession.get;
import static cn.draromex.browser.StandInSession.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** The task centre: its pages (on the stand-in) and what they ask of the app through its bridges. */
@RunWith(RobolectricTestRunner.class)
public class MissionActivityTest {

    /** Before the app starts, so that its config request reaches the stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /**
     * This test's server; route overrides, clearCalls and the recorded calls all go through it.
     */
    private StandInServer server;
    private Application app;
    private SharedPreferences prefs;
    private String userId;
    private String phoneDid;
    /**
     * Set by tap so that tests can check the main screen afterwards, as the treasure test does
     * with the chest.
     */
    private SparrowActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // Granting these up front keeps permission prompts out of the flows under test, such as
        // camera and storage for picture upload.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        prefs = PrefsUtils.getPreferences(app);
        StandInSession.logIn(prefs);
        StandInSession.forgetFileProviderRoots();
        // Read after logIn, so this is the logged-in user's id that the assertions expect in URLs,
        // uploads and reports.
        userId = PrefsUtils.getUserId(app);
        phoneDid = DeviceBean.getInstance().getPhoneDid();
        // Config is applied last, after the session is in the preferences.
        StandInSession.config(prefs);
    }

    /**
     * The page URL is the intent's action; setup runs the activity through create, start and
     * resume but does not wait for the page.
     */
    private MissionActivity open(String action) {
        return Robolectric.buildActivity(MissionActivity.class, new Intent(action)).setup().get();
    }

    /**
     * wv_misson is the screen's main task page, as distinct from any extra WebView it adds.
     */
    private static WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.wv_misson);
    }

    /** Opens the page and waits until the login check let it load. */
    private MissionActivity openPage(String action) throws Exception {
        final MissionActivity activity = open(action);
        // The page is loaded only after the login check answers, so the last loaded URL stays null
        // until then.
        waitFor(() -> shadowOf(web(activity)).getLastLoadedUrl() != null);
        return activity;
    }

    /** The task page a tap on the main screen opens (a home tile, or a button of the tool menu), loaded. */
    private MissionActivity tap(int id, boolean inMenu) throws Exception {
        // inMenu chooses between the tool menu popup's content and the main window's decor view as
        // the place to find the tapped view.
        main = Screens.main();
        (inMenu ? Screens.toolMenu(main).getContentView() : main.getWindow().getDecorView()).findViewById(id).performClick();
        // Building MissionActivity from the intent main started replays the same start the system
        // would perform.
        final MissionActivity activity = Robolectric.buildActivity(MissionActivity.class, Screens.next(main, MissionActivity.class)).setup().get();
        waitFor(() -> shadowOf(web(activity)).getLastLoadedUrl() != null);
        return activity;
    }

    private static JSInterface bridge(Activity activity) {
        // The cast object is whatever the page was given under the name "android"; calling it here
        // stands in for page script.
        return (JSInterface) shadowOf(web(activity)).getJavascriptInterface("android");
    }

    @After
    public void closeScreens() {
        Screens.close();
    }

    // The URL rule: the tool menu's withdraw button; a caller's host still gets the page with the user id, device and sign
    @Test
    public void aTaskPageNamedOnAnotherHostLoadsWithTheUserAndSign() throws Exception {
        // The expected sign is md5 of "user_id=<id>&phonedid=<did>" followed directly by user_key,
        // with no separator; for user 42, device abc and key k, that is
        // md5("user_id=42&phonedid=abck").
        String url = shadowOf(web(tap(R.id.btn_cash_draw, true))).getLastLoadedUrl();
        String sign = StringUtils.md5("user_id=" + userId + "&phonedid=" + phoneDid + prefs.getString("user_key", ""));
        // Parameters come in the order raver, user_id, phonedid, sign; raver is read from the
        // preferences with an empty default.
        assertEquals("https://api.taskcenter.example/task/withdraw.html?raver=" + prefs.getString("raver", "") + "&user_id=" + userId + "&phonedid=" + phoneDid
                + "&sign=" + sign, url);
        // Fetching the loaded URL from the server shows that it received the user id.
        assertTrue(get(url).contains("用户 " + userId + " 提现到微信"));

        MissionActivity manage = openPage("http://api.browser.example/task/apprenticeManage.html");
        // The apprenticeManage page makes the recruit-manager entry visible.
        assertEquals(View.VISIBLE, manage.findViewById(R.id.recruit_manager_enter).getVisibility());
    }

    // a link on a task page to another site (or to its own host over http) is handed on (to the browser), not
    // opened under the page's bridges; the task centre's other page host stays; the bridge's goBack takes the same rule
    @Test
    public void aLinkToAnotherSiteLeavesTheTaskPage() throws Exception {
        MissionActivity activity = openPage("http://api.app.example/task/income.html");
        WebView web = web(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the WebView keeps the load: https on api.taskcenter and the m.taskcenter
        // host both stay on the task page.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://api.taskcenter.example/task/dailyMission.html"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://m.taskcenter.example/guide/index.html"));
        // true means the client took the link and started an ACTION_VIEW intent with it, checked
        // next.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://m.example.org/article.html"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://m.example.org/article.html", view.getDataString());
        // The task host over plain http is handed out like any other site.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://api.taskcenter.example/task/dailyMission.html"));
        assertEquals("http://api.taskcenter.example/task/dailyMission.html", shadowOf(activity).getNextStartedActivity().getDataString());

        String loaded = shadowOf(web).getLastLoadedUrl();
        // The bridge's work is posted to the main looper, so it runs only after idle. A URL to
        // another site leaves the page as it was and starts a view intent.
        bridge(activity).goBack("http://m.example.org/article.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loaded, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://m.example.org/article.html", shadowOf(activity).getNextStartedActivity().getDataString());
        bridge(activity).goBack("https://api.taskcenter.example/task/dailyMission.html");
        shadowOf(Looper.getMainLooper()).idle();
        // A task-centre URL passed to goBack is loaded in the task WebView itself.
        assertEquals("https://api.taskcenter.example/task/dailyMission.html", shadowOf(web).getLastLoadedUrl());
    }

    // A session the server no longer knows sends the user to log in
    @Test
    public void anExpiredSessionGoesToLogin() throws Exception {
        // A user id of "0" makes the login check reject the session in this test.
        prefs.edit().putString("user_id", "0").apply();
        final MissionActivity activity = open("http://api.newsapp.example/task/signIn/index.html");
        // The screen finishes itself once the check fails, so the test waits for isFinishing
        // before reading what it started.
        waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Please log in", ShadowToast.getTextOfLatestToast());
        // The stored user id is cleared to an empty string, and no page was ever loaded.
        assertEquals("", PrefsUtils.getUserId(app));
        assertEquals(null, shadowOf(web(activity)).getLastLoadedUrl());
    }

    // leaving before the login check answers: its late answer is dropped with the closed screen
    @Test
    public void aLoginAnswerAfterTheScreenClosedIsDropped() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        // The "*" route replaces LoginState.ashx on every host with one that blocks until the
        // latch opens, so the answer can only come after the screen is destroyed.
        server.route("*", "/api/LoginState.ashx", call -> {
            StandInSession.await(left);
            return StandInServer.Reply.json("{\"Result\":1,\"Message\":\"\",\"Data\":[]}");
        });
        try {
            // The screen goes through its full lifecycle to destroy while the login request is
            // still blocked.
            Robolectric.buildActivity(MissionActivity.class, new Intent("http://api.app.example/task/income.html")).setup().pause().stop().destroy();
            left.countDown();
            // The sleep lets the released request finish and post its answer; idle then runs it
            // against the destroyed screen. The test passes if nothing throws.
            Thread.sleep(500);   // the answer reaches the handler
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // In finally, so AppServer.register runs on the server even when a step above throws,
            // and the blocking route is not left for later tests.
            AppServer.register(server);
        }
    }

    // The page's share goes out through the share menu and is reported for points
    @Test
    public void aShareFromTheDailyPageIsReported() throws Exception {
        final MissionActivity activity = tap(R.id.home_day_mission_rl, false);
        // Clearing first means reported finds the report made by this share and not an earlier
        // one.
        server.clearCalls();
        bridge(activity).share("浏览器日常任务", "http://m.browser.example/", "每天分享领小米", "", "daily", 1);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.shareWeChatFriends).performClick();
        // The page reload is the sign that the report was sent, so the recorded calls are read
        // only after it.
        waitFor(() -> shadowOf(web(activity)).getReloadInvocations() > 0);
        StandInServer.Call report = reported("/api/ShareReport.ashx");
        // The WeChat friends button is reported as channel "0", and the tag passed to share is
        // sent on as is.
        assertEquals("0", report.param("channel"));
        assertEquals("daily", report.param("tag"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Returns the first recorded call whose path equals the given one exactly, so the path must
     * include its /api/ prefix. It throws AssertionError naming the path when there is none.
     */
    private StandInServer.Call reported(String path) {
        for (StandInServer.Call call : server.calls()) {
            if (call.path.equals(path)) {
                return call;
            }
        }
        throw new AssertionError("no " + path);
    }

    // The feedback page asks for pictures; the picked ones are uploaded for the user
    @Test
    public void picturesPickedForTheFeedbackPageAreUploaded() throws Exception {
        MissionActivity activity = openPage("http://api.app.example/task/feedback.html");
        // The first argument becomes the picker's selection limit, and 720 shows up as the
        // upload's width.
        bridge(activity).uploadImages(3, 720, 1280, "jpg", "feedback", 80);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(3, pick.getIntExtra(ImageGridActivity.EXTRA_SELECT_LIMIT, 0));

        File picture = File.createTempFile("shot", ".jpg");
        // The size is taken before the upload so that the entry this test adds is the one at index
        // before, even when earlier tests uploaded.
        int before = TaskPages.uploads.size();
        // Result code 1004 with the data from pickedPicture is delivered as the picker's answer to
        // the intent it started.
        shadowOf(activity).receiveResult(pick, 1004, StandInSession.pickedPicture(picture));
        // The progress view is visible while the upload runs and is gone once the completion toast
        // has shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mission_upload_progress_rl).getVisibility());
        waitFor(() -> "上传完成".equals(ShadowToast.getTextOfLatestToast()));
        String upload = TaskPages.uploads.get(before);
        assertTrue(upload, upload.contains("userid=" + userId) && upload.contains("width=720") && upload.contains("file=" + picture.getName()));
        assertEquals(View.GONE, activity.findViewById(R.id.mission_upload_progress_rl).getVisibility());
    }

    // Binding WeChat on the withdraw page sends the profile's openid and token for the user
    @Test
    public void bindingWeChatIsSentForTheUser() throws Exception {
        MissionActivity activity = openPage("http://api.app.example/task/withdraw.html");
        server.clearCalls();
        bridge(activity).bindWeixin();
        // The bind answer arrives asynchronously, so the test waits for any toast before reading
        // the request.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        StandInServer.Call bind = reported("/api/ThirtPartBind.ashx");
        assertEquals(userId, bind.param("userid"));
        assertEquals("openid-weixin", bind.param("openid"));
        assertEquals("token-weixin", bind.param("token"));
        String toast = ShadowToast.getTextOfLatestToast();
        // Either server answer is accepted, so the test holds whether or not the account was
        // already bound.
        assertTrue(toast, toast.equals("Bound") || toast.equals("This account is bound to another user"));
    }

    // An activity award the achievements page (home tile) asks for is shown with its points
    @Test
    public void anActivityAwardIsShownWithItsPoints() throws Exception {
        MissionActivity activity = tap(R.id.home_achieve_rl, false);
        bridge(activity).showAward(2, "cn.draromex.browser", userId, phoneDid);
        // The expected text formats 30 points with pop_activity_award_score, the points this award
        // carries in the server's answer.
        String expected = activity.getString(R.string.pop_activity_award_score, 30);
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    // The message centre's "clear" marks the messages read and reloads the page
    @Test
    public void clearingTheMessageCentreMarksMessagesRead() throws Exception {
        // A message count of 2 is what makes the clear button show; clearing must bring it to 0.
        prefs.edit().putInt("msgcount", 2).apply();
        final MissionActivity activity = tap(R.id.ll_user_message, true);
        WebView web = web(activity);
        String url = shadowOf(web).getLastLoadedUrl();
        // The regex pulls the digits of r out of the URL, so "...&r=123&sign=..." gives "123". The
        // sign is then rebuilt as md5 over "user_id=<id>&phonedid=<did>&r=<r>" followed by
        // user_key.
        String r = url.replaceAll(".*&r=(\\d+).*", "$1");
        assertTrue(url.endsWith("&r=" + r + "&sign=" + StringUtils.md5("user_id=" + userId + "&phonedid=" + phoneDid
                + "&r=" + r + prefs.getString("user_key", ""))));
        // onPageStarted is called by hand with the loaded URL; the clear button's visibility is
        // checked only after it.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        View clear = activity.findViewById(R.id.tv_meassage_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive button of the confirmation dialog clears the messages.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(web).getReloadInvocations() > 0);
        assertEquals(0, prefs.getInt("msgcount", -1));
    }

    // The treasure page asks for the overlay permission and starts the dig job over the screen;
    // the job's page says the dig is done: the job's view goes and the home shows the open chest
    @Test
    public void theTreasurePageStartsTheDigJob() throws Exception {
        MissionActivity activity = tap(R.id.home_treasure_rl, false);
        final ImageView chest = (ImageView) main.findViewById(R.id.home_treasure_state);
        // The chest on the main screen must show before the treasure page is checked.
        waitFor(() -> chest.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(web(activity)).getLastLoadedUrl().contains("&appchannel="));
        bridge(activity).requestOverlayPermission();
        // Idling runs the bridge's posted work, so the overlay settings intent has been started
        // when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        bridge(activity).startDig();
        shadowOf(Looper.getMainLooper()).idle();
        // startDig sets both the proxy and the job's view on the application instance; the view is
        // attached to a parent while the dig runs.
        assertNotNull(BrowserApp.getInstance().jobP4Proxy);
        final View job = BrowserApp.getInstance().viewP4v;
        assertNotNull(job.getParent());
        // The job page's script calls ksdk.digDone(); the test makes the same call directly on the
        // Java interface registered as "ksdk".
        assertTrue(get(shadowOf((WebView) job).getLastLoadedUrl()).contains("ksdk.digDone()"));
        ((Job4Proxy) shadowOf((WebView) job).getJavascriptInterface("ksdk")).digDone();
        waitFor(() -> job.getParent() == null);
        // Once the job's view is detached, the chest image must be the one created from
        // home_lable_treasure_open.
        assertEquals(R.drawable.home_lable_treasure_open, shadowOf(chest.getDrawable()).getCreatedFromResId());
    }

    // The novel token signs the user in to the novel service and shows its page
    @Test
    public void theNovelTokenShowsTheUsersNovelPage() throws Exception {
        SparrowActivity main = Screens.main();
        main.findViewById(R.id.home_novel_rl).performClick();   // the header's novel tile
        final MissionActivity activity = Robolectric.buildActivity(MissionActivity.class, Screens.next(main, MissionActivity.class)).setup().get();
        // The novel WebView is added as a child of mission_container_rl next to wv_misson, which
        // is how novelView finds it.
        final ViewGroup container = (ViewGroup) activity.findViewById(R.id.mission_container_rl);
        waitFor(() -> novelView(container) != null);
        WebView novel = novelView(container);
        String url = shadowOf(novel).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://novel.example/index.html?memberid=" + userId));
        assertTrue(get(url).contains("会员 " + userId + " 的书架"));
        // While the novel page shows, the task WebView is GONE; closing through the jsResource
        // interface finishes the screen.
        assertEquals(View.GONE, web(activity).getVisibility());
        ((JsNovelSourceInterface) shadowOf(novel).getJavascriptInterface("jsResource")).close();
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the first WebView child other than the task page, or null while none has been added
     * yet.
     */
    private static WebView novelView(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof WebView && child.getId() != R.id.wv_misson) {
                return (WebView) child;
            }
        }
        return null;
    }

    // The alt channel's "everyday hot" tile opens the home URL the app was given
    @Test
    public void everydayHotOpensTheGivenHomeUrl() throws Exception {
        // With alt_channel on, the tile loads the stored homeurl exactly, with nothing appended.
        prefs.edit().putBoolean("alt_channel", true).apply();
        assertEquals(prefs.getString("homeurl", ""), shadowOf(web(tap(R.id.home_lottery_rl, false))).getLastLoadedUrl());
    }

    // An APK the rebate page (home tile) offers is downloaded once confirmed
    @Test
    public void anApkFromTheRebatePageIsDownloaded() throws Exception {
        MissionActivity activity = tap(R.id.home_rebate_rl, false);
        // The bridge posts its work, so the confirmation popup is shown only after the main looper
        // is idled.
        bridge(activity).downloadApk("http://api.taskcenter.example/apk/rebate.apk");
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.loadapk_yes).performClick();
        final File apk = new File(Environment.getExternalStorageDirectory(), "麻雀浏览器下载/rebate.apk");
        // Waits until the file has content and the application has a started activity queued; peek
        // leaves the queued intent for the next line to read.
        waitFor(() -> apk.length() > 0 && shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }
}
