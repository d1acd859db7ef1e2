/*
 * Opens pages in the main screen's browser tab and plays the web engine's part by calling the
 * WebViewClient, WebChromeClient and DownloadListener taken from the CustomWebView's shadow. The
 * checks cover the title in the address field, the error page and back button, history rows unless
 * traceless mode is on, and links to news, other apps and apk downloads. They also cover copying,
 * saving and opening from the image menu, full-screen video, and a download written to storage and
 * listed. The open helper loads through onSelect and confirms the load, and history counts
 * suggestion rows less the search row.
 */
package cn.draromex.browser.view;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.Screens;
import cn.draromex.browser.activities.NewsActivity;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.components.CustomWebView;
import cn.draromex.browser.download.DownloadManager;
import cn.draromex.browser.providers.BookmarksProviderWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import static cn.draromex.browser.Screens.main;
import static cn.draromex.browser.Screens.next;
import static cn.draromex.browser.Screens.run;
import static cn.draromex.browser.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web page in the browser tab (its engine's callbacks played by the test), links, history, images, video, downloads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the saved image goes through the real decoder
public class WebPageTest {

    @After
    public void closeScreens() {
        Screens.close();
    }


    private final Application app = RuntimeEnvironment.getApplication();

    private static CustomWebView open(SparrowActivity activity, String url) {
        // Loads as a chosen address would; the assert stops a test at once if nothing was loaded.
        activity.getBrowserView().onSelect(url, false, true, false);
        CustomWebView web = activity.getBrowserView().getCurrentWebView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    private int history(String text) {
        Cursor rows = BookmarksProviderWrapper.getUrlSuggestions(app, text, false);
        // With the search row first, one history match gives 2 rows and a result of 1.
        int count = rows.getCount() - 1;   // less the search row
        // Closed before returning, since until calls this repeatedly.
        rows.close();
        return count;
    }

    @Test
    public void pageShowsItsTitleGoesBackAndShowsErrors() throws Exception {
        SparrowActivity activity = main();
        CustomWebView web = open(activity, "http://page.example/a.html");
        assertTrue(activity.getBrowserView().isWebViewShown());
        // With a page open the back button is enabled.
        assertTrue(activity.getBottomBar().getmPreviousBtn().isEnabled());
        // The shadow fires the client's start and finish callbacks as a normal load would.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page A");
        // The address field shows the page title rather than its URL.
        assertEquals("Page A", activity.getBrowserView().getEtUrl().getText().toString());

        // The four-argument error callback with a description and the failing URL.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://page.example/a.html");
        assertEquals(View.VISIBLE, activity.getBrowserView().getErrorPage().getVisibility());
        activity.getBottomBar().getmPreviousBtn().performClick();
        // Back from the error page returns home, so the web view is hidden.
        assertFalse(activity.getBrowserView().isWebViewShown());

        // a search page whose words end in a broken escape starts and takes its title
        web = open(activity, "https://m.baidu.com/s?word=50%");
        // "50%" is an unfinished percent escape; the page must still start, take its title and
        // stay shown.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://m.baidu.com/s?word=50%", null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "50%");
        assertTrue(activity.getBrowserView().isWebViewShown());
    }

    @Test
    public void historyIsRecordedUnlessTraceless() throws Exception {
        SparrowActivity activity = main();
        CustomWebView web = open(activity, "http://visited.example/");
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Visited");
        // The row appears asynchronously, hence the poll.
        until(() -> history("visited") == 1);

        activity.findViewById(R.id.img_circle_bird).performClick();
        android.widget.GridView grid = (android.widget.GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tollGrid);
        // The round button opens the tool menu; grid cell 4 is tapped directly.
        grid.performItemClick(null, 4, 4);   // traceless mode on
        web = open(activity, "http://secret.example/");
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Secret");
        // A fixed wait, not until: the row must never appear, so the test waits and then checks
        // none exists.
        run(500);
        assertEquals(0, history("secret"));
    }

    @Test
    public void linksOpenNewsApksAndOtherApps() throws Exception {
        SparrowActivity activity = main();
        CustomWebView web = open(activity, "http://page.example/");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // true means the client took the URL itself; this news link opens NewsActivity with it.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://cpu.baidu.com/News/Item7"));
        assertEquals("http://cpu.baidu.com/News/Item7", next(activity, NewsActivity.class).getStringExtra("EXTRA_NEWS_URL"));

        // A non-http scheme leaves as ACTION_VIEW with CATEGORY_BROWSABLE for another app.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/chat"));
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertTrue(other.hasCategory(Intent.CATEGORY_BROWSABLE));

        // An apk link opens a download popup whose file name fills in later, so the test waits for
        // non-empty text.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://api.browser.example/download/browser-1.2.apk"));
        until(() -> {
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.loadapk_file_name) != null
                    && ((TextView) popup.getContentView().findViewById(R.id.loadapk_file_name)).getText().length() > 0;
        });
        // An ordinary page link is left to the web view.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://page.example/b.html"));
    }

    @Test
    public void longPressedImageIsCopiedOrSaved() throws Exception {
        SparrowActivity activity = main();
        open(activity, "http://page.example/");
        String image = "http://adx.example/img?w=20&h=20&c=1565c0";
        // Each menu item carries its URL in the EXTRA_ID_URL extra; the item id selects the
        // action.
        RoboMenuItem copy = new RoboMenuItem(506);
        copy.setIntent(new Intent().putExtra("EXTRA_ID_URL", image));
        assertTrue(activity.onContextItemSelected(copy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(image, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Storage write permission comes before the save.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RoboMenuItem save = new RoboMenuItem(505);
        save.setIntent(new Intent().putExtra("EXTRA_ID_URL", image));
        assertTrue(activity.onContextItemSelected(save));
        // Here img?w=20&h=20&c=1565c0 is saved as imgw20h20c1565c0 under pearFiles.
        until(() -> new File(Environment.getExternalStorageDirectory(), "pearFiles/imgw20h20c1565c0").exists());

        // an image link's "open" loads the link in the page
        RoboMenuItem openLink = new RoboMenuItem(503);
        openLink.setIntent(new Intent().putExtra("EXTRA_ID_URL", "http://page.example/b.html"));
        assertTrue(activity.onContextItemSelected(openLink));
        assertEquals("http://page.example/b.html", shadowOf(activity.getBrowserView().getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void videoGoesFullScreenAndBack() throws Exception {
        SparrowActivity activity = main();
        CustomWebView web = open(activity, "http://page.example/video.html");
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        View video = new View(activity);
        boolean[] hidden = {false};
        // The callback sets hidden when full screen is to end.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(video.isAttachedToWindow());
        // Showing attaches the video view to the window and turns the activity to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        chrome.onHideCustomView();
        assertFalse(video.isAttachedToWindow());
        // Hiding detaches the view and calls the callback given at show.
        assertTrue(hidden[0]);
    }

    @Test
    public void pageDownloadIsOfferedAndListed() throws Exception {
        SparrowActivity activity = main();
        CustomWebView web = open(activity, "http://page.example/");
        // Starts a download as the engine would for an apk reply, with content length 0.
        shadowOf(web).getDownloadListener().onDownloadStart("http://api.browser.example/download/browser-1.2.apk",
                "agent", "attachment", "application/vnd.android.package-archive", 0);
        until(() -> {
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.loadapk_yes) != null;
        });
        // The file lands under MQDownLoad with its name from the URL, and the manager lists one
        // finished task.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MQDownLoad/browser-1.2.apk").exists());
        assertEquals(1, DownloadManager.getInstance(activity).getFinishedTasks().size());
    }
}
