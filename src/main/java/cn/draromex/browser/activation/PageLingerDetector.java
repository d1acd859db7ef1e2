/*
 * Times how long each page stays open and logs it when the next page starts, capping the counted
 * seconds at the base time, or base plus extra once the user has scrolled up, and never above the
 * max.
 */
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
    private Clock clock;

    /** 一页的计时 */
    private static class Clock {
        final String page;
        final long startedAt = SystemClock.elapsedRealtime();
        int scrolledUp;

        Clock(String page) {
            this.page = page;
        }
    }

    public void setLinger(int max, int base, int extra) {
        maxSeconds = max;
        baseSeconds = base;
        extraSeconds = extra;
    }

    public void setFor(int base, int extra) {
        baseSeconds = base;
        extraSeconds = extra;
    }

    public void up(int distance) {
        if (clock != null && distance > 0) {
            clock.scrolledUp += distance;
        }
    }

    public Object getClock() {
        return clock;
    }

    public void started(String page) {
        if (clock != null) {
            // Whole seconds only; the remainder is dropped, so 9.9 s counts as 9.
            int stayed = (int) ((SystemClock.elapsedRealtime() - clock.startedAt) / 1000);
            // E.g. max 60, base 30, extra 20: after any upward scroll the limit is 50, so a 70 s
            // stay counts 50; without scrolling it counts 30.
            int limit = Math.min(maxSeconds, clock.scrolledUp > 0 ? baseSeconds + extraSeconds : baseSeconds);
            Log.d(LOG_TAG, "page " + clock.page + " lingered " + stayed + "s, counted " + Math.min(stayed, limit) + "s");
        }
        clock = new Clock(page);
    }
}
