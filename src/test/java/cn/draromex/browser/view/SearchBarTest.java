/*
 * Opens the main browser screen through Screens.main and checks the address bar and the home
 * header. Typed words become a search, a bare host opens over http, history suggestions open their
 * page and can be cleared, and a scanner result is loaded. Header tiles, the banner and the
 * red-packet countdown start their pages, and a task-page callback collapses the header until the
 * home button expands it. StandInServer starts once before the class, and Screens.close runs after
 * each test. Results are read as the last URL the current web view was asked to load, with
 * Screens.run and until giving posted work time first.
 */
package cn.draromex.browser.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.Screens;
import cn.draromex.browser.StandInSession;
import cn.draromex.browser.activities.NewsActivity;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.model.bean.ViewTrace;
import cn.draromex.browser.network.PermissionUtils;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.providers.BookmarksProviderWrapper;
import cn.draromex.standin.StandInServer;
import cn.hugo.android.scanner.CaptureActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static cn.draromex.browser.Screens.main;
import static cn.draromex.browser.Screens.next;
import static cn.draromex.browser.Screens.run;
import static cn.draromex.browser.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address bar, its suggestions, the scanner, the header tiles, banner, red packet and header drag. */
@RunWith(RobolectricTestRunner.class)
public class SearchBarTest {

    /** Before the app starts, so that its config request reaches the stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @After
    public void closeScreens() {
        Screens.close();
    }


    /**
     * Robolectric's application, used for the content resolver, preferences and permission grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String loaded(SparrowActivity activity) {
        // The shadow records the last URL passed to the web view, so this reads what the browser
        // asked for, not a rendered page.
        return shadowOf(activity.getBrowserView().getCurrentWebView()).getLastLoadedUrl();
    }

    private static EditText type(SparrowActivity activity, String text) {
        EditText field = (EditText) activity.findViewById(R.id.et_url);
        // Focusing and running 100 ms lets the bar's focus handling finish before the text
        // changes.
        field.requestFocus();
        run(100);
        field.setText(text);
        field.setText(text);   // the first change after focusing still offers "取消"
        // The second wait lets the bar react to the text, such as relabelling the button and
        // querying suggestions.
        run(100);
        return field;
    }

    @Test
    public void wordsAreSearchedAndAddressesOpened() throws Exception {
        SparrowActivity activity = main();
        type(activity, "hello");
        // With words in the field the button carries the go label.
        assertEquals("前往", ((TextView) activity.findViewById(R.id.btn_go)).getText().toString());
        activity.findViewById(R.id.btn_go).performClick();
        // Plain words go to the search address with the word as the query value.
        assertEquals("https://m.baidu.com/BAIDU_FROM_ID/s?word=hello", loaded(activity));

        EditText field = type(activity, "news.example.com");
        // Enter acts like the go button; a host without scheme is opened as http with a trailing
        // slash.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://news.example.com/", loaded(activity));
    }

    @Test
    public void suggestionsOpenAndHistoryIsCleared() throws Exception {
        // One history row is written before the screen opens so the query for "page" has something
        // to find.
        BookmarksProviderWrapper.addToHistory(app.getContentResolver(), "Example page", "http://page.example/", null);
        SparrowActivity activity = main();
        type(activity, "page");
        ListView list = (ListView) activity.findViewById(R.id.UrlSuggestion);
        // Suggestions fill in after typing, so the test waits for a non-empty adapter.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Without measure and layout the list has no child views and getChildAt(1) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(1), 1, 1);   // row 0 searches the typed words
        assertEquals("http://page.example/", loaded(activity));

        type(activity, "");
        // With the field empty, the delete control asks through a dialog, and its positive button
        // clears the history.
        activity.findViewById(R.id.deleteSearch).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polled, so a deletion finishing after the click still counts.
        until(() -> BookmarksProviderWrapper.getUrlSuggestions(app, "page", false).getCount() == 1);   // only the search row
    }

    @Test
    public void scannedAddressOpens() throws Exception {
        SparrowActivity activity = main();
        // Grants every permission the app reports as denied, so the scan button starts the capture
        // screen.
        shadowOf(app).grantPermissions(PermissionUtils.getInstance().getDeniedPermissions(app));
        activity.findViewById(R.id.scanBtn).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The capture screen answers in the "result" extra; receiveResult hands it to the
        // activity, which loads it.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://qr.example/page"));
        assertEquals("http://qr.example/page", loaded(activity));
    }

    @Test
    public void headerTilesBannerAndRedPacketOpenTheirPages() throws Exception {
        // Writes the config into the app preferences before startup; the ad_top_url read below
        // comes from there.
        StandInSession.config(PrefsUtils.getPreferences(app));   // the header banner
        SparrowActivity activity = main();
        activity.findViewById(R.id.home_web_rl).performClick();
        assertEquals("http://m.browser.example/sites.html", loaded(activity));
        // Marks the page load complete by hand before the header is used again.
        activity.getBrowserView().onComplete();

        activity.findViewById(R.id.sdv_ad_top).performClick();
        // The banner opens NewsActivity with the stored ad_top_url; next checks the started class
        // and returns its intent.
        assertEquals(PrefsUtils.getPreferences(app).getString("ad_top_url", ""), next(activity, NewsActivity.class).getStringExtra("EXTRA_NEWS_URL"));

        TextView countdown = (TextView) activity.findViewById(R.id.home_search_red_bag_tv);
        // Waits for two-digit minutes and seconds such as "04 : 59" before tapping.
        until(() -> countdown.getText().toString().matches("\\d\\d : \\d\\d"));
        activity.findViewById(R.id.home_search_red_bag_rl).performClick();
        Intent redPacket = next(activity, NewsActivity.class);
        // Action and URL extra share the name EXTRA_SHAKE_URL, and SHAKING_TIMES carries the
        // countdown text.
        assertEquals("EXTRA_SHAKE_URL", redPacket.getAction());
        assertTrue(redPacket.getStringExtra("EXTRA_SHAKE_URL").startsWith("http://"));
        assertTrue(redPacket.getStringExtra("SHAKING_TIMES").contains(" : "));
    }

    @Test
    public void headerCollapsesOnTheTaskPageCallAndHomeExpandsIt() throws Exception {
        SparrowActivity activity = main();
        BrowserTabView tabs = activity.getBrowserView();
        // As the asserts read it, stateY 0 is the expanded header and 1 the collapsed one.
        assertEquals(0, tabs.stateY);
        // Callback value 4 is set on the intent, and a restart makes the activity read it.
        activity.setIntent(new Intent("EXTRA_MISSION_JS_CALLBACK").putExtra("EXTRA_MISSION_JS_CALLBACK", 4));
        new Instrumentation().callActivityOnRestart(activity);
        // 500 ms lets the header change finish before stateY is read.
        run(500);
        assertEquals(1, tabs.stateY);
        assertTrue(tabs.getChannelManagerView().isEnabled());

        activity.findViewById(R.id.returnHomeTabBtn).performClick();
        run(500);
        assertEquals(0, tabs.stateY);

        // the field focused while the page view has no page loaded yet
        tabs.setCurrView(new ViewTrace(BrowserTabView.WEB_VIEW_SUB_ID, null, null));
        // Even with no page loaded in the current view, the typed text reaches the field.
        type(activity, "hello");
        assertEquals("hello", tabs.getEtUrl().getText().toString());
    }
}
