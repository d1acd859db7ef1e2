/*
 * Keeps the SDK switches in a process-wide singleton. put records a value only in memory. getValue
 * reads the pending value first and falls back to the stored preferences. sync writes everything
 * pending to SharedPreferences and then clears it. All public methods are synchronized on the
 * instance.
 */
package cn.draromex.ksdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK的开关(p4、p5等，值为"true"/"false")，存在SharedPreferences里；
 * put的值在sync之前只在内存中
 */
public class SdkConfig {
    private static final String TAG = "KSdkConfig";
    private static final String PREFS_NAME = "ksdk_config";

    private static SdkConfig instance;

    /**
     * Values set by put and not yet written; when a key is present here, getValue returns this
     * value even if it is null.
     */
    private final Map<String, String> pending = new HashMap<>();

    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    /**
     * 开关的值，未设置时为null
     */
    public synchronized String getValue(String key) {
        if (pending.containsKey(key)) {
            return pending.get(key);
        }
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    public synchronized void put(String key, String value) {
        pending.put(key, value);
    }

    /**
     * 把设置的值存下来
     */
    public synchronized void sync() {
        SharedPreferences prefs = prefs();
        // If the application context is unavailable, the pending values are kept so a later sync
        // can still write them.
        if (prefs == null || pending.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> entry : pending.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // apply writes in the background, but the in-memory preferences already hold the new
        // values, so getValue sees them right after pending is cleared.
        editor.apply();
        pending.clear();
    }

    /**
     * Obtains the current Application through reflection on ActivityThread, so no Context has to
     * be passed in; any failure is logged and yields null.
     */
    private static SharedPreferences prefs() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        } catch (Exception e) {
            Log.e(TAG, "no application", e);
            return null;
        }
    }
}
