package cn.draromex.browser.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Opens the installer for an app-wall task's APK once its download has ended (AppDetailActivity's
 * broadcast, extra fileName: the APK's path). An implicit broadcast like this one reaches only a
 * receiver registered at run time, so BrowserApp registers it.
 */
public class DownloadSuccessReceiver extends BroadcastReceiver {

    public static final String ACTION = "cn.draromex.browser.download.success";

    @Override
    public void onReceive(Context context, Intent intent) {
        String fileName = intent.getStringExtra("fileName");
        if (ApkInstaller.isFileExists(fileName)) {
            context.startActivity(ApkInstaller.installIntent(context, new File(fileName)));
        }
    }
}
