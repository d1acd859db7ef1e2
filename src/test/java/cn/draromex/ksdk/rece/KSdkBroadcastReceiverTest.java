package cn.draromex.ksdk.rece;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.draromex.browser.BrowserApp;

import cn.draromex.ksdk.KSdkContext;
import cn.draromex.ksdk.srv.KSdkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KSdkBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent receiveAndGetStartedService() {
        ((BrowserApp) app).initAdMax();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KSdkService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void startsServiceWithTheSwitchesTheServiceWasGiven() {
        Robolectric.buildService(KSdkService.class, new Intent().putExtra("p4", "false").putExtra("p5", "true"))
                .create().startCommand(0, 1);

        Intent started = receiveAndGetStartedService();
        assertEquals("false", started.getStringExtra("p4"));
        assertEquals("true", started.getStringExtra("p5"));
        try {
            KSdkContext.getInstance().newJob4Proxy(app);
            fail("the p4 job runs while p4 is off");
        } catch (IllegalStateException expected) {
        }
    }
}
