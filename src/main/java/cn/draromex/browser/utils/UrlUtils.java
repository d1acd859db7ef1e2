package cn.draromex.browser.utils;

import android.content.Context;

import cn.draromex.browser.network.PrefsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * What the text typed into the address bar means: an address to open, or words to search for.
 */
public final class UrlUtils {

    private static final Pattern SCHEME = Pattern.compile("^(https?|ftp|file)://.*|^(about|javascript|data):.*",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern ADDRESS = Pattern.compile("(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/\\S*)?");

    private UrlUtils() {
    }

    /** An address with a scheme, or a host name or IP (with port and path) without one. */
    public static boolean looksLikeUrl(String text) {
        String s = text.trim();
        return SCHEME.matcher(s).matches() || ADDRESS.matcher(s).matches();
    }

    /** The address with "http://" before it when it has no scheme. */
    public static String normalizeUrl(String url) {
        String s = url.trim();
        return SCHEME.matcher(s).matches() ? s : "http://" + s;
    }

    /** The search page for the words: the search platform set in the preferences, or Baidu. */
    public static String getSearchUrl(Context context, String terms) {
        String encoded;
        try {
            encoded = URLEncoder.encode(terms.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encoded = terms.trim();
        }
        String platform = PrefsUtils.getPreferences(context).getString("searchplatform", "");
        if (platform.length() > 0) {
            return platform.replace("__keyword__", encoded);
        }
        return "http://m.baidu.com/s?word=" + encoded;
    }
}
