/*
 * Three checks on separate view pieces in a plain activity. InformationView and MyCircleDotView,
 * built from attribute sets without a colour, draw on a bitmap canvas without throwing.
 * MyRelativeLayout hands a vertical drag to its touch-move listener and still ends the press in a
 * child that had the DOWN, also on CANCEL. UpdatePopupManager, fed a version reply whose Url has
 * no scheme, posts forceUpdateMsg and keeps the address with https in front.
 */
package cn.draromex.browser.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.MainActivity;
import cn.draromex.standin.AppServer;
import cn.draromex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static cn.draromex.browser.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The dot views' colours, MyRelativeLayout's ends of a gesture, the update check's package address. */
@RunWith(RobolectricTestRunner.class)
public class ViewPartsTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void dotsWithoutAColourAttributeDrawInTheirDefault() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // No assert: the test passes if drawing with only these attributes set does not throw.
        new InformationView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.hasInfo, "true").build()).draw(canvas);
        new MyCircleDotView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.circleSize, "5").build()).draw(canvas);
    }

    private static MotionEvent touch(int action, float y) {
        // x stays at 50, inside the 200-pixel child; only y varies.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
    }

    @Test
    public void childrenThatHadTheDownSeeTheGestureEnd() {
        // Static MainActivity fields carry over between tests in one process, so they are set
        // before the layout exists.
        MainActivity.currentPage = 0;
        MainActivity.headerProgress = 1;
        MainActivity.scrollOffset = 0;
        MyRelativeLayout layout = new MyRelativeLayout(activity);
        View child = new View(activity);
        child.setClickable(true);
        layout.addView(child, 200, 200);
        // Exact 200 by 200 measure and layout put the child under every touch point.
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 200);
        List<Integer> dragged = new ArrayList<>();
        layout.setTouchMoveListener(ev -> dragged.add(ev.getAction()));

        // a vertical drag that the header listener takes
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50));
        // The DOWN reaches the clickable child, which becomes pressed.
        assertTrue(child.isPressed());
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 120));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150));
        // The move from y 50 to 120 and the UP at 150 reach the listener as two actions, and the
        // child loses its press.
        assertEquals(2, dragged.size());
        assertFalse(child.isPressed());

        // a gesture cancelled from above
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50));
        // A CANCEL after a DOWN clears the press too.
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 50));
        assertFalse(child.isPressed());
    }

    @Test
    public void aPackageAddressWithoutSchemeIsFetchedOverHttps() throws Exception {
        StandInServer server = StandInServer.start();
        // Any host gets a version reply whose Url lacks a scheme, with VerCode 99 and VerType 3.
        server.route("*", "/api/GetVersionsData.ashx", call -> new StandInServer.Reply(200, "application/json",
                ("{\"Result\":1,\"Data\":{\"ApkType\":1,\"VerType\":3,\"VerCode\":99,\"VerName\":\"9.9\","
                        + "\"Description\":\"d\",\"ApkName\":\"b.apk\",\"Url\":\"api.update.example/download/\"}}").getBytes("UTF-8")));
        try {
            List<Integer> answers = new ArrayList<>();
            // The handler on the main looper records each message code; until waits for the first.
            UpdatePopupManager update = new UpdatePopupManager(activity, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    answers.add(msg.what);
                }
            }, null);
            until(() -> !answers.isEmpty());
            assertEquals(UpdatePopupManager.forceUpdateMsg, (int) answers.get(0));
            assertEquals("https://api.update.example/download/", update.downloadUrl);
        } finally {
            // In finally, so the server is handed back to AppServer even when an assert fails.
            AppServer.register(server);
        }
    }
}
