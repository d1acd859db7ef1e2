package cn.draromex.browser.network;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps kept as text in the preferences, and the time passed since one.
 */
public final class TimeUtils {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private TimeUtils() {
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
    }

    /** Seconds since the stamp; a missing or unreadable stamp counts from 1970, so it is long past. */
    public static long getSecondsSince(String time) {
        return (System.currentTimeMillis() - parse(time)) / 1000L;
    }

    public static long getHoursSince(String time) {
        return getSecondsSince(time) / 3600L;
    }

    private static long parse(String time) {
        if (time == null || time.length() == 0) {
            return 0L;
        }
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}
