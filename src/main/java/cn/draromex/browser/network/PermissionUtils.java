package cn.draromex.browser.network;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions the app needs and asks for: the phone state (device id), storage
 * (downloads, saved images, shares), location (ads) and the camera (QR scan).
 */
public class PermissionUtils {

    private static final String[] REQUIRED = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
    };

    private static final String[] SHARE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static final PermissionUtils INSTANCE = new PermissionUtils();

    public static PermissionUtils getInstance() {
        return INSTANCE;
    }

    /** The required permissions not granted yet; empty when all are. */
    public String[] getDeniedPermissions(Context context) {
        return denied(context, REQUIRED);
    }

    /** As getDeniedPermissions, but null when all are granted. */
    public String[] getMissingPermissions(Context context) {
        String[] denied = denied(context, REQUIRED);
        return denied.length == 0 ? null : denied;
    }

    /** The storage permissions a share needs that are not granted yet. */
    public String[] getDeniedSharePermissions(Context context) {
        return denied(context, SHARE);
    }

    private static String[] denied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[denied.size()]);
    }

    /** Asks for the permissions; the activity's onRequestPermissionsResult gets code. */
    public void requestPermissions(Context activity, String[] permissions, int code) {
        if (activity instanceof Activity && permissions != null && permissions.length > 0) {
            ActivityCompat.requestPermissions((Activity) activity, permissions, code);
        }
    }

    /** Asks for the phone state, which the device id needs. */
    public void requestUserInfoPermission(Activity activity, int code) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, code);
    }

    /** Whether the user allowed the app to read app usage (which app is in front). */
    public boolean hasUsagePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /** Sends what=1 to handler when drawing over other apps still has to be allowed (Android 6+). */
    public void startPermissionCheck(Activity activity, Handler handler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            handler.sendEmptyMessage(1);
        }
    }
}
