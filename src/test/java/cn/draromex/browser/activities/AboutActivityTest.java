package cn.draromex.browser.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.draromex.browser.R;
import cn.draromex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aNewerVersionOnTheServerIsMarkedAndOpensTheUpdateScreen() throws Exception {
        StandInServer.start();
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        View tip = activity.findViewById(R.id.update_tip); // gone in the layout
        for (int i = 0; i < 300 && tip.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, tip.getVisibility());

        activity.findViewById(R.id.update_for_btn).performClick();
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("http://api.update-service.example/download/browser-1.2.apk", update.getStringExtra("url"));
    }
}
