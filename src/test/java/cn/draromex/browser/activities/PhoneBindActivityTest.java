package cn.draromex.browser.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static cn.draromex.browser.activities.AccountFixture.smsCode;
import static cn.draromex.browser.activities.AccountFixture.type;
import static cn.draromex.browser.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneBindActivityTest {

    @Test
    public void bindingAPhoneAfterAWeChatLoginOpensTheUserCentre() throws Exception {
        StandInServer.start();
        // the extras LoginActivity passes on when the server asks for a phone (1008)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneBindActivity.class)
                .putExtra("token", "token-weixin").putExtra("openid", "openid-weixin")
                .putExtra("type", "weixin").putExtra("name", "WEIXIN user");
        final PhoneBindActivity activity = Robolectric.buildActivity(PhoneBindActivity.class, intent).setup().get();
        assertEquals("亲爱的“WEIXIN user”，只差一步了!",
                ((TextView) activity.findViewById(R.id.tv_phone_bind_hint)).getText().toString());

        type(activity, R.id.et_phone_bind_number, "13800002001");
        activity.findViewById(R.id.tv_phone_bind_getcode).performClick();
        type(activity, R.id.et_phone_bind_code, smsCode("13800002001"));
        activity.findViewById(R.id.bindButton).performClick();
        waitFor(activity::isFinishing);
        activity.timer.cancel();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("weixin", next.getStringExtra("type"));
        SharedPreferences prefs = PrefsUtils.getPreferences(activity);
        assertEquals("13800002001", prefs.getString("user_mobile", ""));
        assertFalse(prefs.getString("user_id", "").isEmpty());
        assertFalse(prefs.getBoolean("should_login", true));
    }
}
