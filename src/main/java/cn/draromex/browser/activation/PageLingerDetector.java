package cn.draromex.browser.activation;

import android.os.SystemClock;
import android.util.Log;

/**
 * 页面停留(阅读时长)检测：页面开始后计时；不滚屏最多计基准时长，向上滚过屏再多计额外时长，总共不超过最大时长。
 * 换页(再次 started)时结算上一页并写日志。
 */
public class PageLingerDetector {

    private static final String LOG_TAG = "jns_call";

    private int maxSeconds;
    private int baseSeconds;
    private int extraSeconds;
    private Clock clt;

    /** 一页的计时 */
    private static class Clock {
        final String page;
        final long startedAt = SystemClock.elapsedRealtime();
        int scrolledUp;

        Clock(String page) {
            this.page = page;
        }
    }

    public void setLinger(int max, int base, int second) {
        maxSeconds = max;
        baseSeconds = base;
        extraSeconds = second;
    }

    public void setFor(int lf, int tf) {
        baseSeconds = lf;
        extraSeconds = tf;
    }

    public void up(int v) {
        if (clt != null && v > 0) {
            clt.scrolledUp += v;
        }
    }

    public Object getClt() {
        return clt;
    }

    public void started(String page) {
        if (clt != null) {
            int stayed = (int) ((SystemClock.elapsedRealtime() - clt.startedAt) / 1000);
            int limit = Math.min(maxSeconds, clt.scrolledUp > 0 ? baseSeconds + extraSeconds : baseSeconds);
            Log.d(LOG_TAG, "page " + clt.page + " lingered " + stayed + "s, counted " + Math.min(stayed, limit) + "s");
        }
        clt = new Clock(page);
    }
}
