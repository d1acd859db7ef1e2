package cn.draromex.browser.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The time of a news item as the list shows it.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** "2025-11-16 20:00:00" gives "11-16 20:00"; a text in another form is shown as it is. */
    public static String formatDate(String date) {
        if (date == null) {
            return "";
        }
        try {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
