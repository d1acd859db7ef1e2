package cn.draromex.browser.activities;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.StandInSession;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static cn.draromex.browser.activities.AccountFixture.type;
import static cn.draromex.browser.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the login and account jobs rest on: the mobile number, the code length, the countdown, a lost session. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        login = Robolectric.setupActivity(LoginActivity.class);
    }

    @Test
    public void onlyAMobileNumberIsSentACode() throws Exception {
        type(login, R.id.et_login_number, "12345678901");
        // "12345678901" has eleven digits but starts with 12, so the error line shows even though
        // the length fits; the click must then only toast and leave countdownTimer null.
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_login_error).getVisibility());
        login.findViewById(R.id.tv_login_getcode).performClick();
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        assertNull(login.countdownTimer); // no code request, no countdown

        // A seven-digit start of a valid number hides the error again, so the line flags a wrong
        // number, not one still being typed.
        type(login, R.id.et_login_number, "1380000");
        assertEquals(View.INVISIBLE, login.findViewById(R.id.et_login_error).getVisibility());
    }

    @Test
    public void loginNeedsAMobileNumberAndASixDigitCode() {
        // Five code digits keep the button off and six turn it on; putting back a number that
        // starts with 12 turns it off again, so both fields are checked on every change.
        View button = login.findViewById(R.id.loginButton);
        type(login, R.id.et_login_number, "13800004001");
        type(login, R.id.et_login_code, "12345");
        assertFalse(button.isEnabled());
        type(login, R.id.et_login_code, "123456");
        assertTrue(button.isEnabled());
        type(login, R.id.et_login_number, "12345678901");
        assertFalse(button.isEnabled());
    }

    @Test
    public void theCodeCountdownEndsAndTheCodeCanBeAskedAgain() throws Exception {
        final TextView getCode = (TextView) login.findViewById(R.id.tv_login_getcode);
        // Set before the click so the countdown lasts two seconds: the first label is "2" followed
        // by the count string, and once it ends the field is back at 60 000.
        login.remainingMillis = 2000;
        type(login, R.id.et_login_number, "13800004002");
        getCode.performClick();
        waitFor(() -> !getCode.isEnabled());
        assertEquals("2" + login.getString(R.string.login_code_count), getCode.getText().toString());
        waitFor(getCode::isEnabled);
        assertEquals(login.getString(R.string.login_code_get), getCode.getText().toString());
        assertEquals(60 * 1000, login.remainingMillis);
    }

    /** Logs the number in, then again "on another device": this device's key no longer signs. */
    private SharedPreferences sessionTakenOver(String phone) throws Exception {
        // The key from the first login is written back after the second login, so the prefs end up
        // with a key the server has replaced; doing the two steps the other way round would keep
        // the current key.
        SharedPreferences prefs = PrefsUtils.getPreferences(RuntimeEnvironment.getApplication());
        StandInSession.logIn(prefs, phone);
        String key = prefs.getString("user_key", "");
        StandInSession.logIn(prefs, phone);
        prefs.edit().putString("user_key", key).apply();
        return prefs;
    }

    @Test
    public void aLostSessionSendsTheUserCentreToLogin() throws Exception {
        SharedPreferences prefs = sessionTakenOver("13800004003");
        final UserCenterActivity center = Robolectric.setupActivity(UserCenterActivity.class);
        waitFor(center::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.contains("user_key"));
    }

    @Test
    public void aLostSessionOnTheRecruitScreenClosesTheUserCentreAndOpensLogin() throws Exception {
        SharedPreferences prefs = sessionTakenOver("13800004004");
        // Only created, never resumed, so it sits behind the recruit screen; the lost session on
        // the recruit screen must finish it too.
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).create().get();
        final RecruitActivity recruit = Robolectric.setupActivity(RecruitActivity.class);
        waitFor(recruit::isFinishing);
        assertEquals("登录失效或在其他设备登录", ShadowToast.getTextOfLatestToast());
        assertTrue(center.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(recruit).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.contains("user_key"));
        // Runs the work still posted to the main looper, so that it happens inside this test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
