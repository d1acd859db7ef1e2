package cn.valvorix.ad.sdk.util;

import android.util.Log;

import cn.valvorix.ad.sdk.SdkConst;

/**
 * DebugLog(调试日志)
 */
public class DebugLog {

    public static void error(Object msg) {
        Log.e(SdkConst.TAG_G, String.valueOf(msg));
    }

    public static void info(Object msg) {
        Log.i(SdkConst.TAG_G, String.valueOf(msg));
    }
}
