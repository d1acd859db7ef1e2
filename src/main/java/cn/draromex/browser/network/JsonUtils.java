package cn.draromex.browser.network;

import org.json.JSONObject;

/**
 * Reads a value from a JSON object, giving the default when the key is missing, null or of a
 * type that does not convert.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static String getString(JSONObject json, String key, String def) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return def;
        }
        return json.optString(key, def);
    }

    public static int getInt(JSONObject json, String key, int def) {
        if (json == null || json.isNull(key)) {
            return def;
        }
        return json.optInt(key, def);
    }

    public static double getDouble(JSONObject json, String key, double def) {
        if (json == null || json.isNull(key)) {
            return def;
        }
        return json.optDouble(key, def);
    }
}
