package cn.draromex.browser.network;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Text helpers: request signs, mainland mobile numbers, URL parts and display texts.
 */
public final class StringUtils {

    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** The sign of a request: the lower-case hex MD5 of the signed string (UTF-8). */
    public static String md5(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An 11-digit mainland mobile number, e.g. 13812345678. */
    public static boolean isMobileNumber(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    /** Hides the middle four digits of a mobile number: 13812345678 gives 138****5678. */
    public static String formatMobileNumber(String s) {
        if (!isMobileNumber(s)) {
            return s;
        }
        return s.substring(0, 3) + "****" + s.substring(7);
    }

    /** The text with the first occurrence of part shown in the colour. */
    public static CharSequence highlightText(int color, String text, String part) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        int start = isEmpty(part) ? -1 : span.toString().indexOf(part);
        if (start >= 0) {
            span.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** The value of a query parameter of the url; "" when the url or the parameter is missing. */
    public static String getUrlParam(String url, String name) {
        if (isEmpty(url)) {
            return "";
        }
        try {
            String value = Uri.parse(url).getQueryParameter(name);
            return value == null ? "" : value;
        } catch (UnsupportedOperationException e) {
            return "";
        }
    }

    /**
     * The page a mission ad opens: the ad url without its query (which carries mq_activity and
     * the ad's own parameters), as MissionActivity matches page urls.
     */
    public static String parseMissionUrl(String adUrl) {
        if (adUrl == null) {
            return "";
        }
        int end = adUrl.length();
        int query = adUrl.indexOf('?');
        int fragment = adUrl.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return adUrl.substring(0, end);
    }

    /**
     * The script to inject into a finished task page: the "js_url" value of the app's
     * preferences (filled by the config download), or "" when there is none. Only http(s) pages
     * get it.
     */
    public static String getJsUrl(Context context, String pageUrl) {
        if (pageUrl == null || !pageUrl.startsWith("http")) {
            return "";
        }
        return PrefsUtils.getPreferences(context).getString("js_url", "");
    }

    /** A news title for display: trimmed, with line breaks and runs of blanks made one space. */
    public static String formatTitle(String title) {
        if (title == null) {
            return "";
        }
        return title.replaceAll("\\s+", " ").trim();
    }
}
