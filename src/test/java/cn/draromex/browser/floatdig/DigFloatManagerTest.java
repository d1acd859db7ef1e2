/*
 * Robolectric tests of the floating dig icon that the floatdig and floatshaking managers add to an
 * activity's window. The first test nulls both managers' static singletons, lets one activity
 * build them and be destroyed, then checks that a later activity gets both floating views with
 * itself as their context. The second logs a new member in through the app's ApiClient, waits for
 * a DigFloatView on the main screen and taps it, then checks the icon stays away after the screen
 * asks the treasure endpoint again.
 */
package cn.draromex.browser.floatdig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.draromex.browser.activities.MissionActivity;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.floatshaking.DigTreasureViewManager;
import cn.draromex.browser.floatshaking.DigView;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.network.StringUtils;
import cn.draromex.standin.StandInServer;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DigFloatManagerTest {

    /**
     * Sends a blocking GET through the app's own ApiClient client and request builder, so it takes
     * the same route as the app's calls, and parses the body as a JSON object; an I/O error or a
     * non-JSON body throws.
     */
    private static JSONObject get(String url) throws Exception {
        return new JSONObject(ApiClient.getInstance().getHttpClient().newCall(
                ApiClient.getInstance().newRequestBuilder().url(url).build()).execute().body().string());
    }

    /**
     * The short real sleep lets network threads post their results; then the paused main looper's
     * clock moves 20 ms and runs what is due, so 300 rounds allow about 6 seconds of looper time.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Returns the first view of the given type among those Robolectric's shadow window manager has
     * recorded for this activity's window manager, or null when there is none.
     */
    private static View floatOn(Activity activity, Class<? extends View> type) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (View view : views) {
            if (type.isInstance(view)) {
                return view;
            }
        }
        return null;
    }

    private static DigFloatView floatOn(SparrowActivity activity) {
        return (DigFloatView) floatOn(activity, DigFloatView.class);
    }

    @Test
    public void aLaterScreenShowsTheIconOnceTheFirstIsDestroyed() throws Exception {
        // Both static singleton fields are nulled, so the getInstance calls below build fresh
        // managers from the first activity.
        for (java.lang.reflect.Field manager : new java.lang.reflect.Field[]{DigFloatManager.class.getDeclaredField("instance"),
                DigTreasureViewManager.class.getDeclaredField("floatManager")}) {
            manager.setAccessible(true);
            manager.set(null, null);   // an earlier test's screen may still be up
        }
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        DigFloatManager.getInstance(first.get());
        DigTreasureViewManager.getInstance(first.get());
        // The managers were built from this activity; after it is destroyed, the asserts below
        // require that the views shown for the later activity have the later activity as their
        // context, not this one.
        first.pause().stop().destroy();
        Activity later = Robolectric.buildActivity(Activity.class).setup().get();
        DigFloatManager.getInstance(later).sendStatusMessage(DigFloatManager.MSG_DIG_AFTER);
        DigTreasureViewManager.getInstance(later).changeStatus(DigTreasureViewManager.SHOW_WABAO_AFTER);
        idle();
        assertSame(later, floatOn(later, DigFloatView.class).getContext());
        assertSame(later, floatOn(later, DigView.class).getContext());
    }

    @Test
    public void aMemberWithATreasureToDigSeesTheIconUntilATapOpensTheTreasurePage() throws Exception {
        StandInServer server = StandInServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // The manager keeps the activity it was given while that is not destroyed; an earlier test's screen is gone.
        java.lang.reflect.Field instance = DigFloatManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        String phone = "13800000077"; // a new member: the stand-in gives one treasure to dig
        get("https://authapi.example/api/GetAuthCode.ashx?Mobile=" + phone + "&sign=" + StringUtils.md5("Mobile=" + phone));
        // A one-element array lets the anonymous handler write the result; 0 means no reply yet,
        // so the loop idles up to 300 rounds until a message with a nonzero what arrives, and a
        // reply whose what is 0 would run all 300.
        final int[] login = {0};
        ApiClient.validateCode(phone, get("http://sms.example/inbox?mobile=" + phone).getString("code"),
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        login[0] = msg.what;
                    }
                }, PrefsUtils.getPreferences(app).edit());
        for (int i = 0; i < 300 && login[0] == 0; i++) {
            idle();
        }

        ActivityController<SparrowActivity> screen = Robolectric.buildActivity(SparrowActivity.class).setup();
        SparrowActivity activity = screen.get();
        for (int i = 0; i < 300 && floatOn(activity) == null; i++) {
            idle();
        }
        DigFloatView dig = floatOn(activity);
        assertNotNull(dig);

        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, sharing the down time t and 50 ms apart, make one
        // tap on the icon.
        dig.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        dig.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Robolectric records the started intent without launching it; it must name
        // MissionActivity with the treasure page as its action, and the tap must also have removed
        // the icon.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MissionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://api.app.example/task/treasure.html", next.getAction());
        assertNull(floatOn(activity));

        // Back on the main screen the server still says "dig", but the tap's flag keeps the icon away.
        server.clearCalls();
        // Pausing and resuming makes the screen ask the treasure endpoint again; the calls were
        // cleared just before, so asked sees only this new request.
        screen.pause().resume();
        for (int i = 0; i < 300 && !asked(server); i++) {
            idle();
        }
        // Twenty more rounds, about 400 ms of looper time, let the reply be handled, so the null
        // check below does not pass merely because the answer is still pending.
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertTrue(asked(server));
        assertNull(floatOn(activity));
    }

    /**
     * True when any recorded call's path is exactly the treasure endpoint; query parameters are
     * not compared.
     */
    private static boolean asked(StandInServer server) {
        for (StandInServer.Call call : server.calls()) {
            if (call.path.equals("/api/Itreasure.ashx")) {
                return true;
            }
        }
        return false;
    }
}
