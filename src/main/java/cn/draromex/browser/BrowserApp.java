package cn.draromex.browser;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import cn.draromex.browser.callback.JsonCallback;
import cn.draromex.browser.controllers.AppState;
import cn.draromex.browser.integralwall.items.AppAdItem;
import cn.draromex.browser.model.bean.DeviceBean;
import cn.draromex.browser.model.items.LogItem;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.DeviceUtils;
import cn.draromex.browser.network.DownloadSuccessReceiver;
import cn.draromex.browser.network.Logger;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.ksdk.rece.KSdkBroadcastReceiver;
import cn.draromex.ksdk.Job4Proxy;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The application: the state the screens share while the process lives, and the set-up they
 * assume is done before the first one opens.
 */
public class BrowserApp extends Application {

    private static final String USER_INFO_URL = "http://api.browser.example/api/UserInfo.ashx";
    /** The config's text values, kept in the preferences under their own names, where the screens read them. */
    private static final String[] CONFIG_KEYS = {"ad_welcome_img", "ad_welcome_url", "ad_top_img", "ad_top_url",
            "regx_news", "url_from", "searchplatform", "homeurl", "raver", "adpid", "apktime", "apkcount", "apkpid", "ua_maque"};

    private static BrowserApp instance;

    /** The open screens of the main chain, finished together on a forced update. */
    public static List<Activity> activities = new ArrayList<Activity>();
    public static boolean hasShowUpdate = false;
    public static boolean showForceUpdate = false;
    public static boolean ksdkInitFlag = false;
    /** Chance in percent that the welcome screen shows the SDK splash ad. */
    public static int splashRate = 0;
    /** Chance in percent (from 100 down) that the feed loads a GDT ad. */
    public static int gdtAd_rate = 0;
    /** The open AppDetailActivity, if any. */
    public static Activity appDetailActivity;

    public String novelJsString;
    public String novelSDKJsString;
    public View viewP4v;
    public Job4Proxy jobP4Proxy;

    /** The page visit being timed, logged when the next one starts. */
    public long timeStart;
    public String logUrl;
    public String logFromUrl;

    /** Ads of the app wall, shared by its list pages. */
    public List<AppAdItem> appAdItems = new ArrayList<AppAdItem>();
    public int loadAdTimes;

    private final List<LogItem> logs = new ArrayList<LogItem>();

    public static BrowserApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The browser settings (user agent, zoom, cookies ...) are read through AppState.
        AppState.getInstance().setPreferences(PreferenceManager.getDefaultSharedPreferences(this));
        // The app wall's "download ended" broadcast (implicit) opens the installer.
        registerReceiver(new DownloadSuccessReceiver(), new IntentFilter(DownloadSuccessReceiver.ACTION));
        // Before any layout with a SimpleDraweeView is inflated; Java memory, no native code.
        Fresco.initialize(this,
                ImagePipelineConfig.newBuilder(this)
                        .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                        .experiment().setNativeCodeDisabled(true)
                        .build(),
                null, false);
        loadConfig();
    }

    /** Asks the server for the app's config once and stores what it holds; a value it lacks keeps its default. */
    private void loadConfig() {
        ApiClient.getInstance().loadConfig(this, new JsonCallback() {
            @Override
            public void onJsonArray(JSONArray json) {
                JSONObject config = json.optJSONObject(0);
                if (config == null) {
                    return;
                }
                splashRate = config.optInt("splashRate", splashRate);
                gdtAd_rate = config.optInt("gdtAd_rate", gdtAd_rate);
                SharedPreferences.Editor editor = PrefsUtils.getPreferences(BrowserApp.this).edit();
                if (config.has("alt_channel")) {
                    editor.putBoolean("alt_channel", config.optBoolean("alt_channel"));
                }
                for (String key : CONFIG_KEYS) {
                    if (config.has(key)) {
                        editor.putString(key, config.optString(key));
                    }
                }
                editor.apply();
            }

            @Override
            public void onCodeMessage(int code, String message) {
                Logger.log("loadConfig", " failed " + code + " " + message);
            }
        });
    }

    public Application getApplication() {
        return this;
    }

    /** Page visits not uploaded yet. */
    public List<LogItem> getLogs() {
        return logs;
    }

    /**
     * Starts the app's SDK side once the permissions are granted: the KSdk receiver passes its
     * switches to the KSdk service, and the flag lets the main screen refresh the dig state when
     * the network comes back.
     */
    public void initAdMax() {
        sendBroadcast(new Intent(this, KSdkBroadcastReceiver.class));
        ksdkInitFlag = true;
    }

    /** Reports this device (its push token, device id and model) and the signed-in user. */
    public void sendUserInfo(String deviceToken) {
        RequestBody body = new FormBody.Builder()
                .add("devicetoken", deviceToken == null ? "" : deviceToken)
                .add("phonedid", DeviceBean.getInstance().getPhoneDid())
                .add("userid", PrefsUtils.getUserId(this))
                .add("model", DeviceUtils.getModel())
                .build();
        Request request = ApiClient.getInstance().newRequestBuilder().url(USER_INFO_URL).post(body).build();
        ApiClient.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("sendUserInfo", " failed " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /** Closes the app-detail screen, if open. */
    public void stopAppDetailActivity() {
        if (appDetailActivity != null && !appDetailActivity.isFinishing()) {
            appDetailActivity.finish();
        }
    }
}
