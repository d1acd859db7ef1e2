/*
 * Writes the app's log lines through android.util.Log under the caller's tag: log at debug level,
 * info at info, and debug at verbose.
 */
package cn.draromex.browser.network;

import android.util.Log;

/**
 * The app's log lines, at three levels, through android.util.Log.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
