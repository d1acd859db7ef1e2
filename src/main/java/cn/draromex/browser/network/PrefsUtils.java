package cn.draromex.browser.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's one preferences store: the default SharedPreferences, the same file AppState hands
 * out, so a key written anywhere is read everywhere.
 */
public final class PrefsUtils {

    private PrefsUtils() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The signed-in (or guest) user's id; "" when there is none. */
    public static String getUserId(Context context) {
        return getPreferences(context).getString("user_id", "");
    }

    /** The account of the signed-in user, its mobile number; "" when there is none. */
    public static String getUserAccount(Context context) {
        return getPreferences(context).getString("user_mobile", "");
    }

    /** Forgets the signed-in user, so the next tap on the account asks to sign in again. */
    public static void clearUserInfo(Context context) {
        getPreferences(context).edit()
                .remove("user_name")
                .remove("user_sid")
                .remove("user_key")
                .remove("user_mobile")
                .remove("user_id")
                .remove("user_head_img")
                .putBoolean("should_login", true)
                .apply();
    }

    /**
     * Called before a popup shows the stored values. SharedPreferences reads are always current,
     * so there is nothing to reload.
     */
    public static void refresh(Context context) {
    }
}
