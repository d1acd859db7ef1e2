/*
 * Robolectric tests that the app starts KSdkService in two ways. The first starts the service
 * itself with the switch extras p4 "false" and p5 "true". It then runs BrowserApp.initAdMax and
 * checks that the next service start carries the same switches and that the p4 job can't be
 * created. The second checks that the manifest gives BOOT_COMPLETED to an exported
 * KSdkBroadcastReceiver and that the app requests RECEIVE_BOOT_COMPLETED. It then checks that
 * sending that broadcast starts KSdkService. Both tests idle the main looper before reading the
 * shadow application's queue of started services, so work posted to that looper has run first.
 */
package cn.draromex.ksdk.rece;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import cn.draromex.browser.BrowserApp;

import cn.draromex.ksdk.KSdkContext;
import cn.draromex.ksdk.srv.KSdkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KSdkBroadcastReceiverTest {

    /**
     * The cast to BrowserApp at 35 throws ClassCastException if the test application is of any
     * other class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getNextStartedService removes the oldest recorded start from the shadow's queue and gives
     * null when the queue is empty, so with no start the next line fails with a
     * NullPointerException rather than an assertion.
     */
    private Intent receiveAndGetStartedService() {
        ((BrowserApp) app).initAdMax();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KSdkService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void startsServiceWithTheSwitchesTheServiceWasGiven() {
        // startCommand(0, 1) passes flags 0 and start id 1; the extras are strings, so the later
        // checks compare "false" and "true", not booleans.
        Robolectric.buildService(KSdkService.class, new Intent().putExtra("p4", "false").putExtra("p5", "true"))
                .create().startCommand(0, 1);

        Intent started = receiveAndGetStartedService();
        assertEquals("false", started.getStringExtra("p4"));
        assertEquals("true", started.getStringExtra("p5"));
        // fail() throws AssertionError, which the IllegalStateException catch does not take, so
        // the test passes only if newJob4Proxy itself throws IllegalStateException.
        try {
            KSdkContext.getInstance().newJob4Proxy(app);
            fail("the p4 job runs while p4 is off");
        } catch (IllegalStateException expected) {
        }
    }

    // the system's BOOT_COMPLETED reaches the receiver (the app may receive it) and starts the service
    @Test
    public void bootCompletedStartsTheService() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // get(0) takes the first receiver the package manager resolves for the action and throws
        // IndexOutOfBoundsException if none is declared.
        ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo;
        assertEquals(KSdkBroadcastReceiver.class.getName(), receiver.name);
        assertTrue(receiver.exported);
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.RECEIVE_BOOT_COMPLETED));
        app.sendBroadcast(boot);
        // The receiver runs on the main looper, so the service start is only recorded after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(KSdkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
