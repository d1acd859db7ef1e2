package cn.valvorix.ad.sdk.util;

import android.util.Log;

import cn.valvorix.ad.sdk.SdkConst;

/**
 * Logger(带错误码的日志)
 */
public class Logger {

    public static void logException(Exception e, int code) {
        Log.e(SdkConst.TAG_G, "error " + code, e);
    }

    public static void logError(int code) {
        Log.e(SdkConst.TAG_G, "error " + code);
    }

    public static void log(int code, String msg) {
        Log.d(SdkConst.TAG_G, code + ": " + msg);
    }
}
