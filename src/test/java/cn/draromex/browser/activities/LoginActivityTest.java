package cn.draromex.browser.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.Screens;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.standin.AppServer;
import cn.draromex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static cn.draromex.browser.activities.AccountFixture.called;
import static cn.draromex.browser.activities.AccountFixture.smsCode;
import static cn.draromex.browser.activities.AccountFixture.type;
import static cn.draromex.browser.StandInSession.waitFor;
import static cn.draromex.browser.Screens.next;
import static cn.draromex.browser.Screens.toolMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @After
    public void closeScreens() {
        Screens.close();
    }

    // The tool menu's guest panel stays open with the guest's answer, asks for the device id,
    // then opens login; the SMS code logs in
    @Test
    public void logInByPhoneAndSmsCodeAfterAWrongCode() throws Exception {
        SparrowActivity main = Screens.main();
        PopupWindow menu = toolMenu(main);
        TextView score = (TextView) menu.getContentView().findViewById(R.id.tv_toolmenu_millet);
        // Waits until the guest panel either closes or loses the "***" placeholder score; the
        // assert after it tells the two cases apart and requires the panel to still be open.
        waitFor(() -> !menu.isShowing() || !"***".equals(score.getText().toString()));
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.tv_user_name).performClick();
        Screens.run(100);
        // The first click, with no device id set, only asks for a permission with request code
        // 203; the id is set afterwards, and a second click opens login.
        assertEquals(203, shadowOf(main).getLastRequestedPermission().requestCode);
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        toolMenu(main).getContentView().findViewById(R.id.tv_user_name).performClick();
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, next(main, LoginActivity.class)).setup().get();
        type(activity, R.id.et_login_number, "13800001001");
        activity.findViewById(R.id.tv_login_getcode).performClick();
        String code = smsCode("13800001001");

        // Picks a six-digit code that cannot match: 111111 if the real code is 000000, otherwise
        // 000000.
        type(activity, R.id.et_login_code, code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.loginButton).performClick();
        final String wrong = activity.getString(R.string.login_code_error);
        waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        type(activity, R.id.et_login_code, code);
        activity.findViewById(R.id.loginButton).performClick();
        waitFor(activity::isFinishing);
        // The get-code click started this timer; cancelling it stops it from firing after the
        // screen has finished.
        activity.countdownTimer.cancel();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = PrefsUtils.getPreferences(activity);
        assertEquals("13800001001", prefs.getString("user_mobile", ""));
        assertFalse(prefs.getBoolean("should_login", true));
        waitFor(() -> called("/api/LoginLog.ashx"));
    }

    // a bind answer, or a ticket answer, that is not JSON ends the wait with the failure shown
    @Test
    public void aBrokenBindOrTicketAnswerEndsTheWaitWithAFailure() throws Exception {
        StandInServer server = StandInServer.start();
        String failure = RuntimeEnvironment.getApplication().getString(R.string.bind_failure);
        // Round 0 breaks the bind path and round 1 the ticket path; both answer with status 200,
        // so only the body is wrong.
        String[] broken = {"/api/ThirtPartlogin.ashx", "/api/TicketVerify.ashx"};
        try {
            for (int i = 0; i < broken.length; i++) {
                server.route("*", broken[i], call -> new StandInServer.Reply(200, "text/html", "<html></html>".getBytes()));
                Intent bind = new Intent(RuntimeEnvironment.getApplication(), PhoneBindActivity.class)
                        .putExtra("token", "token-qq").putExtra("openid", "openid-broken-" + i).putExtra("type", "qq").putExtra("name", "QQ");
                PhoneBindActivity screen = Robolectric.buildActivity(PhoneBindActivity.class, bind).setup().get();
                // Numbers 13800002000 and 13800002001, and openids ending in the round index, keep
                // each round's binding apart.
                String phone = "1380000200" + i;
                type(screen, R.id.et_phone_bind_number, phone);
                screen.findViewById(R.id.tv_phone_bind_getcode).performClick();
                type(screen, R.id.et_phone_bind_code, smsCode(phone));
                // Clears earlier toasts so the wait below can end only on this round's failure.
                ShadowToast.reset();
                screen.findViewById(R.id.bindButton).performClick();
                waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
                // The failure must also close the progress dialog, not just show the toast.
                assertFalse(screen.progressDialog.isShowing());
                screen.timer.cancel();
                // Re-registers the server with AppServer at the end of each round, and the finally
                // block does so again if a round throws, as these tests do after overriding a
                // route.
                AppServer.register(server);
            }
        } finally {
            AppServer.register(server);
        }
    }

    @Test
    public void thirdPartyLoginBindsAPhoneTheFirstTimeThenLogsStraightIn() throws Exception {
        final LoginActivity first = Robolectric.setupActivity(LoginActivity.class);
        first.findViewById(R.id.auth_sina).performClick();
        // The first time through, the third-party login has no bound phone, so the screen finishes
        // and starts PhoneBindActivity with the provider's type.
        waitFor(first::isFinishing); // not bound yet: the bind screen
        Intent bind = shadowOf(first).getNextStartedActivity();
        assertEquals(PhoneBindActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("weibo", bind.getStringExtra("type"));

        final PhoneBindActivity bindScreen = Robolectric.buildActivity(PhoneBindActivity.class, bind).setup().get();
        assertEquals("亲爱的“" + bind.getStringExtra("name") + "”，只差一步了!",
                ((TextView) bindScreen.findViewById(R.id.tv_phone_bind_hint)).getText().toString());
        type(bindScreen, R.id.et_phone_bind_number, "13800001002");
        bindScreen.findViewById(R.id.tv_phone_bind_getcode).performClick();
        type(bindScreen, R.id.et_phone_bind_code, smsCode("13800001002"));
        bindScreen.findViewById(R.id.bindButton).performClick();
        waitFor(bindScreen::isFinishing);
        bindScreen.timer.cancel();
        assertEquals("weibo", shadowOf(bindScreen).getNextStartedActivity().getStringExtra("type"));   // the user centre
        // Clears the stored user so the second login starts logged out and can succeed only
        // through the binding made above.
        PrefsUtils.clearUserInfo(bindScreen);

        final LoginActivity second = Robolectric.setupActivity(LoginActivity.class);
        second.findViewById(R.id.auth_sina).performClick();
        waitFor(second::isFinishing);
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("weibo", next.getStringExtra("type"));
        SharedPreferences prefs = PrefsUtils.getPreferences(second);
        // The second login stores the number bound in the first round, with the third-party type
        // beside it.
        assertEquals("13800001002", prefs.getString("user_mobile", ""));
        assertEquals("weibo", prefs.getString("oauth_type", ""));
    }
}
