/*
 * Tests UserCenterActivity for a logged-in user against a StandInServer. It covers the account
 * figures and entries the screen shows, the exchange popup, and the pages its entries open. It
 * also covers logging out, which must leave a new guest account in the shared prefs. Before each
 * test setUp starts the server and logs in, open reaches the user centre through the tool menu as
 * a user would, and Screens.close runs after each test.
 */
package cn.draromex.browser.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.Screens;
import cn.draromex.browser.StandInSession;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static cn.draromex.browser.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.draromex.browser.Screens.next;
import static cn.draromex.browser.Screens.toolMenu;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Writes the logged-in user's data into the prefs the screens read, before any screen
        // opens.
        StandInSession.logIn(PrefsUtils.getPreferences(RuntimeEnvironment.getApplication()));
    }

    @After
    public void closeScreens() {
        Screens.close();
    }

    /** The user centre as the logged-in user opens it, from the tool menu's user panel. */
    private static UserCenterActivity open() throws Exception {
        SparrowActivity main = Screens.main();
        toolMenu(main).getContentView().findViewById(R.id.tv_user_name).performClick();
        // The user-name tap on the tool menu starts the user centre, and the started intent builds
        // the activity so it opens with what the app passed.
        return Robolectric.buildActivity(UserCenterActivity.class, next(main, UserCenterActivity.class)).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theUserCentreShowsTheMemberAndOpensItsPages() throws Exception {
        final UserCenterActivity activity = open();
        final View screen = activity.getWindow().getDecorView();
        // The account figures arrive from the server after the screen opens, so the balance is
        // awaited before anything is compared.
        waitFor(() -> !text(screen, R.id.user_center_rice_number).isEmpty());
        assertEquals(PrefsUtils.getPreferences(activity).getString("user_name", "?"), text(screen, R.id.user_center_name));
        // 100 and ¥1.50 come from the server's account reply, and the exchange popup shows the
        // same two numbers as its rate.
        assertEquals("100", text(screen, R.id.user_center_rice_number));
        assertEquals("¥1.50", text(screen, R.id.user_center_change_number));
        assertTrue(activity.findViewById(R.id.user_center_treasure_enter).isEnabled());
        // The treasure status icon appears after its own load, so it gets a separate wait.
        waitFor(() -> activity.findViewById(R.id.treasure_status_iv).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.user_center_exchange_iv).performClick();
        PopupWindow exchange = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(exchange.isShowing());
        assertEquals("100小米 : ", text(exchange.getContentView(), R.id.tv_exchange_rate));
        assertEquals("1.50元", text(exchange.getContentView(), R.id.tv_exchange_rate2));
        exchange.getContentView().findViewById(R.id.button_exchange_ok).performClick();

        activity.findViewById(R.id.user_center_recruit_enter).performClick(); // the rules, the first time
        // The first tap opens MissionActivity with the rules page URL as the intent action.
        Intent rules = shadowOf(activity).getNextStartedActivity();
        assertEquals(MissionActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("http://api.app.example/task/acceptRule.html", rules.getAction());
        // The second tap goes straight to the recruit page.
        activity.findViewById(R.id.user_center_recruit_enter).performClick();
        assertEquals(RecruitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.user_center_sign_enter).performClick();
        assertEquals("http://api.app.example/task/signIn/index.html", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void loggingOutLeavesAGuestAccount() throws Exception {
        final UserCenterActivity activity = open();
        final SharedPreferences prefs = PrefsUtils.getPreferences(activity);
        // The member's id is kept so the test can check that logging out replaces it.
        String member = prefs.getString("user_id", "");

        activity.findViewById(R.id.user_center_quit).performClick();
        PopupWindow quit = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(quit.isShowing());
        quit.getContentView().findViewById(R.id.button_exit_ok).performClick();
        // Logging out runs after the confirmation, and the screen finishing marks its end.
        waitFor(activity::isFinishing);

        assertEquals("您已经退出登录状态", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("should_login", false));
        assertEquals("", prefs.getString("user_name", "?"));
        assertEquals("", prefs.getString("user_key", "?"));
        assertTrue(prefs.getString("guest_name", "").startsWith("Guest "));
        // Because member is also the default, a missing user_id fails this check too, so a new,
        // different id must have been stored.
        assertFalse(member.equals(prefs.getString("user_id", member)));

        // The guest's tool menu stays open with the guest panel and the guest's score
        PopupWindow menu = toolMenu(Screens.main());
        TextView score = (TextView) menu.getContentView().findViewById(R.id.tv_toolmenu_millet);
        // *** is the score before it loads. The wait also ends if the menu closes, so a closed
        // menu fails the assertion below instead of hanging the wait.
        waitFor(() -> !menu.isShowing() || !"***".equals(score.getText().toString()));
        assertTrue(menu.isShowing());
        assertEquals("(" + prefs.getString("guest_name", "") + ")", text(menu.getContentView(), R.id.tv_guest_name));
    }
}
