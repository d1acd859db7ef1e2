package cn.draromex.browser.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import cn.draromex.browser.R;
import cn.draromex.browser.StandInSession;
import cn.draromex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aNewerVersionOnTheServerIsMarkedAndOpensTheUpdateScreen() throws Exception {
        StandInServer.start();
        StandInSession.forgetFileProviderRoots();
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

        // the update screen downloads an https link as given
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class,
                update.putExtra("url", "https://api.update-service.example/download/browser-1.2.apk")).setup().get();
        screen.findViewById(R.id.updateButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File apk = new File(Environment.getExternalStorageDirectory(), "示例浏览器下载/browser-1.2.apk");
        for (int i = 0; i < 300 && !apk.exists(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(apk.exists());
    }
}
