/*
 * Opens the main screen, pops the tool menu with Screens.toolMenu and taps its grid cells or
 * settings row, then checks which screen each starts. Cells are chosen by grid position: 0 opens
 * the bookmark editor with the current URL, 1 the bookmarks list whose result loads a URL, 2 a
 * share chooser carrying the URL, and 3 downloads. Settings holds the history-size and zoom
 * options and leads on to About. Screens.close runs after each test.
 */
package cn.draromex.browser.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import cn.draromex.browser.R;
import cn.draromex.browser.Screens;
import cn.draromex.browser.activities.AboutActivity;
import cn.draromex.browser.activities.BookmarksHistoryActivity;
import cn.draromex.browser.activities.DownLoadActivity;
import cn.draromex.browser.activities.EditBookmarkActivity;
import cn.draromex.browser.activities.SettingsActivity;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.network.PermissionUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static cn.draromex.browser.Screens.main;
import static cn.draromex.browser.Screens.next;
import static cn.draromex.browser.Screens.run;
import static cn.draromex.browser.Screens.toolMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tool menu from the round button, its user panel and the screens its grid opens. */
@RunWith(RobolectricTestRunner.class)
public class ToolMenuTest {

    @After
    public void closeScreens() {
        Screens.close();
    }


    private final Application app = RuntimeEnvironment.getApplication();


    private void tapCell(SparrowActivity activity, int position) throws InterruptedException {
        ((GridView) toolMenu(activity).getContentView().findViewById(R.id.tollGrid)).performItemClick(null, position, position);
        run(100);
    }

    @Test
    public void gridAddsBookmarksOpensListsAndShares() throws Exception {
        SparrowActivity activity = main();
        // Loads and titles a page so the add-bookmark cell has something to save.
        activity.getBrowserView().onSelect("http://page.example/", false, true, false);
        activity.getBrowserView().getCurrView().setTitle("A page");
        tapCell(activity, 0);
        Intent edit = next(activity, EditBookmarkActivity.class);
        // The editor receives the current URL as EXTRA_ID_BOOKMARK_URL.
        assertEquals("http://page.example/", edit.getStringExtra("EXTRA_ID_BOOKMARK_URL"));

        tapCell(activity, 1);
        // Started for a result, so the test answers with EXTRA_ID_URL and the browser loads that
        // URL.
        Intent bookmarks = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BookmarksHistoryActivity.class.getName(), bookmarks.getComponent().getClassName());
        shadowOf(activity).receiveResult(bookmarks, Activity.RESULT_OK, new Intent().putExtra("EXTRA_ID_URL", "http://saved.example/"));
        assertEquals("http://saved.example/", shadowOf(activity.getBrowserView().getCurrentWebView()).getLastLoadedUrl());

        // Share permissions first, so the share cell shows its popup rather than a request.
        shadowOf(app).grantPermissions(PermissionUtils.getInstance().getDeniedSharePermissions(app));
        tapCell(activity, 2);
        // The share popup's friends target ends in a chooser whose wrapped text holds the current
        // URL, now the one from bookmarks.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.shareWeChatFriends).performClick();
        run(100);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("http://saved.example/"));

        tapCell(activity, 3);
        // next asserts that the downloads screen was started.
        next(activity, DownLoadActivity.class);
    }

    @Test
    public void settingsKeepTheBrowserOptionsAndLeadToAbout() throws Exception {
        SparrowActivity activity = main();
        // The settings row sits outside the grid in the menu content.
        toolMenu(activity).getContentView().findViewById(R.id.ll_tool_settings).performClick();
        run(100);
        next(activity, SettingsActivity.class);

        // next only returns an intent, so a SettingsActivity is built here to inspect its
        // preferences.
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        PreferenceScreen screen = settings.getPreferenceScreen();
        assertTrue(screen.findPreference("BrowserHistorySize") != null && screen.findPreference("DefaultZoomLevel") != null);
        ListAdapter rows = screen.getRootAdapter();
        // The "about" row is found by key, not a fixed index, then clicked through the screen's
        // item handler.
        for (int i = 0; i < rows.getCount(); i++) {
            if ("about".equals(((Preference) rows.getItem(i)).getKey())) {
                screen.onItemClick(null, null, i, i);
            }
        }
        next(settings, AboutActivity.class);
    }
}
