package cn.draromex.browser.network;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * File names of downloads, and the install of a saved APK through Android.
 */
public final class ApkInstaller2 {

    private ApkInstaller2() {
    }

    /** The name a download is saved under: the url's last part without '?', '=' and '&'; "" for no url. */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        return url.substring(url.lastIndexOf('/') + 1).replace("?", "").replace("=", "").replace("&", "");
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Opens the installer for the APK at apkPath; null when there is no such file. */
    public static PendingIntent getInstallPendingIntent(Context context, String apkPath) {
        if (!isFileExists(apkPath)) {
            return null;
        }
        return PendingIntent.getActivity(context, 0, installIntent(context, new File(apkPath)), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** ACTION_VIEW of the APK; on Android 7+ through the app's FileProvider. */
    static Intent installIntent(Context context, File apk) {
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
