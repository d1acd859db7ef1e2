package cn.draromex.browser;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Weibo app returns to the share screen named in the manifest; it hands over and closes. */
@RunWith(RobolectricTestRunner.class)
public class WBShareActivityTest {

    @Test
    public void theWeiboAppsReturnClosesTheShareScreen() {
        Intent back = new Intent().setComponent(new ComponentName("cn.draromex.browser", "cn.draromex.browser.WBShareActivity"));
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(back, 0));
        ResolveInfo fromWeibo = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(   // the SDK's return action
                new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY").setPackage("cn.draromex.browser"), 0);
        assertEquals(WBShareActivity.class.getName(), fromWeibo.activityInfo.name);
        assertTrue(fromWeibo.activityInfo.exported);
        Activity screen = Robolectric.buildActivity(WBShareActivity.class, back).setup().get();
        assertTrue(screen.isFinishing());
    }
}
