/*
 * Robolectric tests that open SparrowActivity, the main screen, through Screens.main and check
 * what it shows, starts, requests and broadcasts. StandInServer is started once per class before
 * the app launches. Tests that read requests call StandInServer.start again to get the server
 * whose recorded calls they inspect. Popups are awaited by polling until the application's latest
 * PopupWindow is showing and holds a wanted view; then that view is clicked and run(100) is called
 * before the result is read. Static flags such as BrowserApp.hasShowUpdate are reset at the start
 * of the tests that depend on them, and Screens.close runs after every test.
 */
package cn.draromex.browser.activities;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import cn.draromex.browser.BrowserApp;
import cn.draromex.browser.R;
import cn.draromex.browser.Screens;
import cn.draromex.browser.StandInSession;
import cn.draromex.browser.model.bean.ViewTrace;
import cn.draromex.browser.network.PermissionUtils;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.ksdk.srv.KSdkService;
import cn.draromex.standin.StandInServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

import static cn.draromex.browser.Screens.main;
import static cn.draromex.browser.Screens.next;
import static cn.draromex.browser.Screens.run;
import static cn.draromex.browser.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the main screen does after it opens, and the actions sent to it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Before the app starts, so that its config request reaches the stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        // Inside a test the same call is made again, and its returned server is the one whose
        // calls are checked.
        StandInServer.start();
    }

    @After
    public void closeScreens() {
        // Runs after each test, so a screen opened by one test is closed before the next test
        // opens its own.
        Screens.close();
    }


    /**
     * The Robolectric application; its shadow is where the tests read popups, started services and
     * activities, and granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls until the latest popup is showing and its content has a view with this id. An earlier
     * popup that is still the latest, such as the permission popup while the update popup is
     * pending, does not end the wait.
     */
    private PopupWindow popupWith(int id) {
        until(() -> {
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(id) != null;
        });
        // Reads the latest popup again after the wait; it is the one that matched, as long as
        // nothing opens another popup in between.
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void firstFocusAsksPermissionsReportsTheDeviceAndOffersTheUpdate() throws Exception {
        // Config goes into the preferences before main() so the screen starts with it;
        // hasShowUpdate is static, so a previous test may have left it set and hidden the update
        // popup this test ends on.
        StandInSession.config(PrefsUtils.getPreferences(app));   // the normal channel
        BrowserApp.hasShowUpdate = false;
        SparrowActivity activity = main();
        // The server returned here is the one whose calls and clearCalls are used below.
        StandInServer server = StandInServer.start();
        // The test calls the focus callback directly; the permission popup that is awaited next
        // appears after it.
        activity.onWindowFocusChanged(true);
        popupWith(R.id.permission_pop_next).getContentView().findViewById(R.id.permission_pop_next).performClick();
        run(100);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The same code 120 is passed back to onRequestPermissionsResult below, together with the
        // permissions the screen asked for.
        assertEquals(120, request.requestCode);

        // Grants in the shadow application so later permission checks pass, then builds a result
        // array with one PERMISSION_GRANTED for each requested permission, matching the length of
        // the request.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(120, request.requestedPermissions, granted);
        // The KSdk flag is checked straight after the result; the UserInfo.ashx request is made
        // asynchronously, so it is polled for.
        assertTrue(BrowserApp.ksdkInitFlag);
        until(() -> server.calls().stream().anyMatch(c -> c.path.endsWith("UserInfo.ashx")));
        // The app's broadcast to the KSdk receiver starts the KSdk service with its switches
        Intent ksdk = shadowOf(app).getNextStartedService();
        // getNextStartedService takes the service start out of the shadow's queue, so it can be
        // read only once.
        assertEquals(KSdkService.class.getName(), ksdk.getComponent().getClassName());
        assertEquals("true", ksdk.getStringExtra("p4"));
        // A network change while the screen is up asks the dig state again
        server.clearCalls();
        // A plain broadcast with the connectivity action; the assertion below depends on the
        // running screen receiving it.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        until(() -> server.calls().stream().anyMatch(c -> c.path.endsWith("Itreasure.ashx") && "state".equals(c.param("action"))));

        // the stand-in offers version 1.2: the optional update popup; yes downloads the APK
        popupWith(R.id.update_yes).getContentView().findViewById(R.id.update_yes).performClick();
        // Polls for the downloaded file under external storage; its name carries the offered
        // version.
        until(() -> new File(Environment.getExternalStorageDirectory(), "麻雀浏览器下载/browser-1.2.apk").exists());
    }

    // The update check finds the app up to date; the notice popup follows
    @Test
    public void noticeAdShowsAndOpensItsTaskPage() throws Exception {
        // Matches the installed versionName to the 1.2 the server offers, so the notice popup is
        // the one that appears.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2";
        // Grants every permission PermissionUtils reports as denied, so the permission popup does
        // not come first.
        shadowOf(app).grantPermissions(PermissionUtils.getInstance().getDeniedPermissions(app));
        BrowserApp.hasShowUpdate = false;
        SparrowActivity activity = main();
        activity.onWindowFocusChanged(true);
        // Clicking the notice image starts MissionActivity; next returns that intent, and its
        // action carries the page URL.
        popupWith(R.id.pop_show_ad_sdv).getContentView().findViewById(R.id.pop_show_ad_sdv).performClick();
        run(100);
        assertEquals("http://api.browser.example/task/lottery/index.html", next(activity, MissionActivity.class).getAction());

        // a notice of type 12 opens the rule page the first time
        Bundle notice = new Bundle();
        notice.putInt("actionType", 12);
        notice.putString("imgUrl", "http://adx.example/img?w=600&h=800&c=d84315");
        // Sends MSG_SHOW_AD_POP with the bundle through the activity's UI handler, so the second
        // popup comes from this message and its data.
        Message message = activity.getUiHandler().obtainMessage(SparrowActivity.MSG_SHOW_AD_POP);
        message.setData(notice);
        message.sendToTarget();
        popupWith(R.id.pop_show_ad_sdv).getContentView().findViewById(R.id.pop_show_ad_sdv).performClick();
        run(100);
        assertEquals("http://api.browser.example/task/acceptRule.html", next(activity, MissionActivity.class).getAction());
    }

    // a channel page that has no url yet shares the browser's own link
    @Test
    public void aPageWithNoUrlYetSharesTheBrowsersLink() throws Exception {
        SparrowActivity activity = main();
        // A ViewTrace of type WEB_VIEW_SUB with both other arguments null makes the current page
        // one with no URL.
        activity.getBrowserView().setCurrView(new ViewTrace("WEB_VIEW_SUB", null, null));
        activity.getUiHandler().sendEmptyMessage(34);   // the share menu's WeChat
        run(100);
        // The share is started as an ACTION_CHOOSER that wraps the intent whose EXTRA_TEXT holds
        // the link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Passing the text as the message shows the actual text if the check fails.
        assertTrue(text, text.contains("http://m.browser.example"));
    }

    // a page's video full screen with rotation covers the tabs, and leaving it shows them again
    @Test
    public void aVideoFullScreenWithRotationCoversTheTabsUntilItEnds() throws Exception {
        SparrowActivity activity = main();
        View video = new View(activity);
        View tabs = activity.findViewById(R.id.fl_tab_container);
        // The empty lambda is the custom-view callback, which this test never calls; true is the
        // rotation flag.
        activity.onShowCustomView(video, () -> { }, true);
        // The video's parent is the full-screen container, and it must be visible while the tabs
        // are hidden.
        assertEquals(View.VISIBLE, ((View) video.getParent()).getVisibility());
        assertEquals(View.INVISIBLE, tabs.getVisibility());
        activity.onHideCustomView(true);
        // Hiding the custom view detaches the video, so its parent is null again.
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void actionsSentToTheMainScreenOpenTheirScreens() throws Exception {
        // The action and extra come in with the launch intent; the screen passes both on to
        // NewsActivity unchanged.
        SparrowActivity activity = main(new Intent(app, SparrowActivity.class).setAction("EXTRA_NATIVE_AD_URL")
                .putExtra("extra_ad_url", "http://adx.example/landing.html"));
        Intent news = next(activity, NewsActivity.class);
        assertEquals("EXTRA_NATIVE_AD_URL", news.getAction());
        assertEquals("http://adx.example/landing.html", news.getStringExtra("extra_ad_url"));

        // Later actions reach the running screen through onNewIntent. The cUrl field in the
        // extra_ad_item JSON is what NewsActivity receives in its own extra_ad_item.
        activity.onNewIntent(new Intent("EXTRA_AD_URL").putExtra("ad_mode", 1).putExtra("ad_said", 7)
                .putExtra("extra_ad_item", "{\"cUrl\":\"http://adx.example/click.html\"}"));
        assertEquals("http://adx.example/click.html", next(activity, NewsActivity.class).getStringExtra("extra_ad_item"));

        activity.onNewIntent(new Intent("EXTRA_MA_NOTICE_FEED"));
        // next is used here only to check that FeedbackActivity was started.
        next(activity, FeedbackActivity.class);
        activity.onNewIntent(new Intent("EXTRA_MQ_AD_MISSION").putExtra("ad_url", "http://api.taskcenter.example/task/income.html"));
        // As with the notice pages, the ad_url becomes the action of the MissionActivity intent.
        assertEquals("http://api.taskcenter.example/task/income.html", next(activity, MissionActivity.class).getAction());
    }
}
