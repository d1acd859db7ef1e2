/*
 * Holds the SDK's process-wide state, namely the channel and the download-ad cache in dm.
 * DataManager keeps each DownloadItem in memory and also as JSON in SharedPreferences under its
 * onlyID. get reloads entries from storage after a restart. checkExpired removes entries whose
 * expiry time has passed. All DataManager methods are synchronized on the single dm instance.
 */
package cn.valvorix.ad.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.valvorix.ad.sdk.util.Logger;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * SdkContext(SDK的全局状态：下载物料的缓存和渠道)
 */
public class SdkContext {

    public static final DataManager dm = new DataManager();

    private static String channel; //请求广告时上报的渠道，null为不上报

    public static void setChannel(String channel) {
        SdkContext.channel = channel;
    }

    public static String getChannel() {
        return channel;
    }

    /**
     * 当前进程的Application
     */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Logger.logException(e, 100);
            return null;
        }
    }

    /**
     * DataManager(下载物料的缓存，按onlyID存在SharedPreferences里，过期后清除)
     */
    public static class DataManager {

        private static final String PREFS_NAME = "adsdk_items";

        private final Gson gson = new Gson();
        private final Map<String, DownloadItem> items = new HashMap<>();

        public synchronized boolean save(DownloadItem item) {
            SharedPreferences prefs = prefs();
            // Items without an onlyID cannot be keyed, so they are refused rather than stored.
            if (prefs == null || item == null || TextUtils.isEmpty(item.getOnlyID())) {
                return false;
            }
            // An expiry already set, for example when an item is saved again, is kept as it was.
            if (item.getExpireTime() == 0) {
                item.setExpireTime(System.currentTimeMillis() + DownloadAD.EXPIRE_INVERVAL);
            }
            items.put(item.getOnlyID(), item);
            // commit writes synchronously, so the return value reports whether the item actually
            // reached storage.
            return prefs.edit().putString(item.getOnlyID(), gson.toJson(item)).commit();
        }

        public synchronized DownloadItem get(String id) {
            DownloadItem item = items.get(id);
            SharedPreferences prefs = prefs();
            // On a cache miss, the stored JSON is parsed and kept in memory, so later calls skip
            // parsing.
            if (item == null && id != null && prefs != null) {
                String json = prefs.getString(id, null);
                if (json != null) {
                    item = gson.fromJson(json, DownloadItem.class);
                    items.put(id, item);
                }
            }
            return item;
        }

        public synchronized void checkExpired() {
            SharedPreferences prefs = prefs();
            if (prefs == null) {
                return;
            }
            long now = System.currentTimeMillis();
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                // Every stored value is parsed as a DownloadItem; a value that parses to null is
                // removed together with expired ones.
                DownloadItem item = gson.fromJson(String.valueOf(entry.getValue()), DownloadItem.class);
                // An item expires once its time is strictly before now; one expiring at exactly
                // now is kept until the next check.
                if (item == null || item.getExpireTime() < now) {
                    editor.remove(entry.getKey());
                    items.remove(entry.getKey());
                }
            }
            editor.commit();
        }

        private static SharedPreferences prefs() {
            Context context = getContext();
            return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }
}
