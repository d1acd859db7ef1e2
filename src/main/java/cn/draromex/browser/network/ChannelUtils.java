package cn.draromex.browser.network;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import cn.draromex.browser.BrowserApp;

/**
 * The app's channel and version, and the small dialogs and clipboard copy the screens share.
 */
public final class ChannelUtils {

    private ChannelUtils() {
    }

    /** A manifest meta-data value of the application, e.g. "UMENG_CHANNEL"; "" when absent. */
    public static String getChannel(Context context, String metaKey) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(metaKey);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** What the app appends to a page's user agent to name itself: " package/version". */
    public static String getChannelTag() {
        return " " + BrowserApp.getInstance().getPackageName() + "/" + getVersionName();
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /** The version of the hot patch in use, kept as "patch_version"; "0" when none is installed. */
    public static String getPatchVersion(Context context) {
        return PrefsUtils.getPreferences(context).getString("patch_version", "0");
    }

    /** The size in pixels favicons are shown at in lists (16 dp). */
    public static int getFaviconSize(Context context) {
        return DisplayUtils.dpToPx(context, 16);
    }

    private static PackageInfo packageInfo() {
        Context app = BrowserApp.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A yes/no dialog; onYes runs on yes, no just closes it. */
    public static void showConfirmDialog(Context context, int iconRes, int titleRes, int msgRes,
                                         DialogInterface.OnClickListener onYes) {
        new AlertDialog.Builder(context)
                .setIcon(iconRes)
                .setTitle(titleRes)
                .setMessage(msgRes)
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, onYes)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** Puts text on the clipboard and shows toast, if given. */
    public static void copyTextToClipboard(Context context, String text, String toast) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(toast, text));
        if (toast != null && toast.length() > 0) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    }
}
