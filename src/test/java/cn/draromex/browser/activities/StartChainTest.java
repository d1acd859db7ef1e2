/*
 * Exercises the app's start-up chain under Robolectric. It covers WelcomeActivity's timed jump to
 * the guide or the home, back pressed during that wait, the configured home starting the ad SDK,
 * the welcome image ad, and the two-step back that exits and uploads the visit log.
 * StandInSession.config writes the server's settings into the shared prefs before each screen
 * opens. Timing and screen changes go through the Screens helpers, where next returns the intent
 * of the activity that was started. Screens.close runs after each test.
 */
package cn.draromex.browser.activities;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.draromex.browser.BrowserApp;
import cn.draromex.browser.R;
import cn.draromex.browser.Screens;
import cn.draromex.browser.StandInSession;
import cn.draromex.browser.components.CustomWebView;
import cn.draromex.browser.integralwall.AppListActivity;
import cn.draromex.browser.model.items.LogItem;
import cn.draromex.browser.network.ApkInstaller;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.standin.StandInServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static cn.draromex.browser.Screens.main;
import static cn.draromex.browser.Screens.next;
import static cn.draromex.browser.Screens.run;
import static cn.draromex.browser.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch through the welcome screen and the guide, leaving, background upkeep. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's shared preferences: config writes to them, and the tests read back isFirst,
     * ad_welcome_img and ad_welcome_url.
     */
    private final SharedPreferences prefs = PrefsUtils.getPreferences(app);

    /** Before the app starts, so that its config request reaches the stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @After
    public void closeScreens() {
        Screens.close();
    }


    @Test
    public void firstStartShowsTheGuideThenTheBrowser() throws Exception {
        StandInSession.config(prefs);
        BrowserApp.splashRate = 0;   // no SDK splash
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        run(1600);   // the welcome image not fetched yet: after 1.5 s it goes on
        next(welcome, SplashActivity.class);

        SplashActivity guide = Robolectric.setupActivity(SplashActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.splash_view_pager);
        // The guide's start text is on page index 3, the fourth page; the short run lets the page
        // switch settle before its view is read.
        pager.setCurrentItem(3);
        run(100);
        View text = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.fragment_layout_splash_text_start);
        assertEquals(View.VISIBLE, text.getVisibility());
        text.performClick();
        next(guide, SparrowActivity.class);
        // Finishing the guide clears isFirst, and that is what sends the next welcome straight to
        // the home.
        assertFalse(PrefsUtils.getPreferences(guide).getBoolean("isFirst", true));

        run(100);
        // A second launch with isFirst now false skips the guide after the same wait.
        welcome = Robolectric.setupActivity(WelcomeActivity.class);
        run(1600);
        next(welcome, SparrowActivity.class);
    }

    // back within the splash's first 1.5 s closes it, and nothing opens afterwards
    @Test
    public void backOnTheSplashOpensNothingLater() throws Exception {
        StandInSession.config(prefs);
        BrowserApp.splashRate = 0;   // no SDK splash
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        // 500 ms is inside the 1.5 s wait, so the jump is still pending when back arrives.
        run(500);
        // Both the key-down and onBackPressed are sent, so back is covered whichever path the
        // screen handles it on.
        welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
        run(1600);
        // Running well past the wait must not start any activity from the finished screen.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    // With the server's config: the normal home, whose app-try tile opens the app wall, and on
    // a start with the permissions held, the device report and the ad SDK's start
    @Test
    public void theConfigGivesTheNormalHomeAndStartsTheAdSdk() throws Exception {
        StandInServer server = StandInServer.start();
        StandInSession.config(prefs);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // Both flags are static and are reset here, so the ksdkInitFlag checked later can only
        // have been set during this test.
        BrowserApp.hasShowUpdate = false;
        BrowserApp.ksdkInitFlag = false;
        // Drops the calls recorded so far, so the UserInfo.ashx check counts only calls made from
        // this home onward.
        server.clearCalls();
        SparrowActivity activity = main();
        activity.findViewById(R.id.home_app_try_rl).performClick();
        next(activity, AppListActivity.class);

        // Window focus is given to the home so the start-up work waiting on it can run; the short
        // run lets it finish before the flag is read.
        activity.onWindowFocusChanged(true);
        run(100);
        assertTrue(BrowserApp.ksdkInitFlag);
        until(() -> server.calls().stream().anyMatch(c -> c.path.endsWith("UserInfo.ashx")));
    }

    @Test
    public void welcomeImageAdCountsDownAndOpensItsPage() throws Exception {
        StandInServer server = StandInServer.start();
        StandInSession.config(prefs);
        BrowserApp.splashRate = 0;   // the image ad, not the SDK splash
        // With isFirst false the guide is skipped, and the welcome screen goes for the image ad.
        prefs.edit().putBoolean("isFirst", false).apply();
        String image = prefs.getString("ad_welcome_img", "");
        // The ad image is written where the app keeps it, under pearFiles with ApkInstaller's file
        // name for the URL, so the ad can show without a download.
        File file = new File(Environment.getExternalStorageDirectory(), "pearFiles/" + ApkInstaller.getFileName(image));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any small valid PNG will do; 6 by 8 pixels keeps the file tiny.
            Bitmap.createBitmap(6, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        // 1.7 s is past the 1.5 s wait, so the ad and its skip countdown are up.
        run(1700);
        TextView skip = (TextView) welcome.findViewById(R.id.tv_ad_welcome);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertTrue(skip.getText().toString().endsWith("跳过"));

        welcome.findViewById(R.id.sdv_ad_welcome).performClick();
        run(100);
        Intent intent = next(welcome, SparrowActivity.class);
        // The home is opened with this action and carries the config's ad URL as extra_ad_url.
        assertEquals("EXTRA_NATIVE_AD_URL", intent.getAction());
        assertEquals(prefs.getString("ad_welcome_url", ""), intent.getStringExtra("extra_ad_url"));
        // The ad tap must also be reported to AdScreen.ashx with kind 0.
        until(() -> server.calls().stream().anyMatch(c -> c.path.endsWith("AdScreen.ashx") && "0".equals(c.param("kind"))));
    }

    @Test
    public void backTwiceLeavesAfterUploadingTheVisits() throws Exception {
        StandInSession.config(prefs);
        String image = prefs.getString("ad_welcome_img", "");
        SparrowActivity activity = main();
        // This server handle is used below to find the UrlLog.ashx upload made on exit.
        StandInServer server = StandInServer.start();
        // the welcome image is fetched for the next start
        until(() -> new File(Environment.getExternalStorageDirectory(), "pearFiles/" + ApkInstaller.getFileName(image)).exists());

        // One visit is already in the log before the page is opened, so the upload holds more than
        // the new page.
        BrowserApp.getInstance().getLogs().add(new LogItem(1L, "http://a.example/", null, 2L));
        String page = "http://m.browser.example/news/20480.html";
        activity.getBrowserView().onSelect(page, false, true, false);
        CustomWebView web = activity.getBrowserView().getCurrentWebView();
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);   // the engine starts the page
        // Goes back to the home first, because the exit prompt is checked there.
        activity.getBottomBar().getmReturnHomeTabBtn().performClick();
        assertTrue(back(activity));   // on the home the first back asks for a second
        assertEquals(activity.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The second back finishes the activity and kills the process.
        back(activity);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        until(() -> BrowserApp.getInstance().getLogs().isEmpty());   // 889 after the server took them
        // The logs parameter escapes slashes as \/, so they are turned back into / before
        // searching; e.g. http:\/\/m.browser.example\/news\/20480.html then matches the page.
        assertTrue(server.calls().stream().anyMatch(c -> c.path.endsWith("UrlLog.ashx") && c.param("logs").replace("\\/", "/").contains(page)));
    }

    /**
     * Sends a back key-down to the home and returns whether it was handled; the first call on the
     * home must return true.
     */
    private static boolean back(SparrowActivity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
