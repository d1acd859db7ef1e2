package cn.draromex.browser.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import cn.draromex.browser.callback.ActionCallback;
import cn.draromex.browser.callback.BoolCallback;
import cn.draromex.browser.callback.BoolTextCallback;
import cn.draromex.browser.callback.IndexCallback;
import cn.draromex.browser.callback.JsonCallback;
import cn.draromex.browser.callback.NavigationCallback;
import cn.draromex.browser.callback.ShareCallback;
import cn.draromex.browser.integralwall.interfaces.GetAppTaskDataCallBack;
import cn.draromex.browser.integralwall.interfaces.GetAppTaskStateCallBack;
import cn.draromex.browser.integralwall.interfaces.UpdateAppTaskStateCallBack;
import cn.draromex.browser.integralwall.items.AppAdItem;
import cn.draromex.browser.model.bean.DeviceBean;
import cn.draromex.browser.model.bean.NavigationStateBean;
import cn.draromex.browser.model.items.LogItem;
import cn.draromex.browser.view.BrowserSearchView;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's one HTTP client and its calls to the app's servers. Answers come back on the
 * client's worker thread, as handler messages or through the callbacks the screens pass.
 * Signed requests carry sign = md5(query without sign + user_key), as the screens sign theirs.
 * <p>
 * When the JVM's HTTP proxy (http.proxyHost/http.proxyPort) points at this machine, the
 * stand-in server of the app's hosts, https requests are sent as plain http so they reach it too.
 */
public class ApiClient {

    /** To NewsActivity's handler: the article's forward task; data done, total (String), mission (int). */
    public static final int MSG_BIG_TASK_LIST = 40;

    // LoginActivity's message codes
    private static final int LOGIN_PHONE_ERROR = 5;
    private static final int LOGIN_CODE_ERROR = 6;
    private static final int LOGIN_PHONE_INVALID = 7;
    private static final int LOGIN_CODE_OVERDUE = 8;
    private static final int LOGIN_SUCCESS = 9;
    private static final int LOGIN_FAILURE = 10;
    private static final int LOGIN_SERVER_MESSAGE = 13;
    private static final int LOGIN_FAILURE_SERVICE = 14;
    // RecruitActivity's message codes
    private static final int RECRUIT_DATA = 503;
    private static final int RECRUIT_LOGIN_EXPIRED = 504;
    private static final int RECRUIT_NETWORK_ERROR = 505;
    /** SparrowActivity's "logs uploaded". */
    public static final int LOGS_UPLOADED = 889;

    private static final String AUTH = "https://authapi.example/api/";
    private static final String ACCOUNT = "https://authapi.appservice.example/api/";
    private static final String MEMBER = "https://api.app.example/api/";
    private static final String TASK = "https://api.taskcenter.example/api/";
    private static final String MAIN = "https://api.browser.example/api/";
    private static final String WALL = "https://api.browser.example/api/v2/";

    private static ApiClient instance;

    private final OkHttpClient httpClient;

    private ApiClient() {
        httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String proxy = System.getProperty("http.proxyHost");
                if (request.isHttps() && ("127.0.0.1".equals(proxy) || "localhost".equals(proxy))) {
                    request = request.newBuilder().url(request.url().newBuilder().scheme("http").build()).build();
                }
                return chain.proceed(request);
            }
        }).build();
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /** A request builder with the app's User-Agent. */
    public Request.Builder newRequestBuilder() {
        return new Request.Builder().header("User-Agent", getUserAgent());
    }

    /** The system's HTTP agent with the app's name and version appended. */
    public String getUserAgent() {
        return (System.getProperty("http.agent", "") + ChannelUtils.getChannelTag()).trim();
    }

    // ---- account ----

    /** Logs in by mobile number and SMS code: stores sid and key, then verifies the ticket. */
    public static void validateCode(String phone, String code, final Handler handler, final SharedPreferences.Editor editor) {
        if (!StringUtils.isMobileNumber(phone)) {
            handler.sendEmptyMessage(LOGIN_PHONE_ERROR);
            return;
        }
        DeviceBean device = DeviceBean.getInstance();
        getInstance().get(AUTH + "ValidateCode.ashx?" + signed("", "Mobile", phone, "vCode", code,
                "phonedid", device.getPhoneDid(), "devicetoken", device.getDeviceTokenOriginal()), new Answer() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                int result = json.getInt("Result");
                if (result != 1) {
                    sendLoginFailure(handler, result, json);
                    return;
                }
                JSONObject data = json.getJSONArray("Data").getJSONObject(0);
                String sid = data.getString("Sid");
                String key = data.getString("Key");
                editor.putString("user_sid", sid).putString("user_key", key).apply();
                loginByTicket(sid, key, data.getString("Ticket"), handler, editor);
            }

            @Override
            public void onFailure(int type) {
                handler.sendEmptyMessage(LOGIN_FAILURE);
            }
        });
    }

    /** Verifies a login ticket (as PhoneBindActivity does) and stores the user's profile. */
    public static void loginByTicket(String sid, String key, String ticket, final Handler handler, final SharedPreferences.Editor editor) {
        DeviceBean device = DeviceBean.getInstance();
        getInstance().get(AUTH + "TicketVerify.ashx?" + signed(key, "sid", sid, "Ticket", ticket,
                "phonedid", device.getPhoneDid(), "devicetoken", device.getDeviceTokenOriginal()), new Answer() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                int result = json.getInt("Result");
                if (result != 1) {
                    sendLoginFailure(handler, result, json);
                    return;
                }
                JSONObject data = json.getJSONArray("Data").getJSONObject(0);
                editor.putString("user_name", data.getString("Name"))
                        .putString("user_mobile", data.getString("Mobile"))
                        .putString("user_head_img", data.getString("HeadImg"))
                        .putString("user_id", data.getString("user_id"))
                        .putInt("user_sex", data.getInt("Sex"))
                        .putBoolean("should_login", false)
                        .apply();
                handler.sendEmptyMessage(LOGIN_SUCCESS);
            }

            @Override
            public void onFailure(int type) {
                handler.sendEmptyMessage(LOGIN_FAILURE);
            }
        });
    }

    private static void sendLoginFailure(Handler handler, int result, JSONObject json) {
        switch (result) {
            case 1003:
                handler.sendEmptyMessage(LOGIN_FAILURE_SERVICE);
                break;
            case 1004:
                handler.sendEmptyMessage(LOGIN_CODE_ERROR);
                break;
            case 1005:
                handler.sendEmptyMessage(LOGIN_PHONE_INVALID);
                break;
            case 1010:
                handler.sendEmptyMessage(LOGIN_CODE_OVERDUE);
                break;
            case 1018:
                StatusBarUtils.sendMessage(LOGIN_SERVER_MESSAGE, handler, JsonUtils.getString(json, "Message", ""));
                break;
            default:
                handler.sendEmptyMessage(LOGIN_FAILURE);
        }
    }

    /** Logs a login of the given kind (login type or app id). */
    public static void reportLoginLog(Context context, String type) {
        getInstance().get(AUTH + "LoginLog.ashx?" + query(true, user(context, "type", type)), IGNORE);
    }

    /**
     * Gets a fresh ticket of the session and hands over sid, ticket and the sign suffix (the
     * session key). Without a ticket it hands over "", so the request that follows is refused.
     */
    public static void fetchTicket(final Context context, final ShareCallback callback) {
        SharedPreferences prefs = PrefsUtils.getPreferences(context);
        final String sid = prefs.getString("user_sid", "");
        final String key = prefs.getString("user_key", "");
        getInstance().get(ACCOUNT + "GetTicket.ashx?" + signed(key, "userid", PrefsUtils.getUserId(context), "sid", sid,
                "phonedid", DeviceBean.getInstance().getPhoneDid()), new Answer() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                String ticket = json.getInt("Result") == 1 ? json.getJSONArray("Data").getJSONObject(0).getString("Ticket") : "";
                callback.onShare(sid, ticket, key, context);
            }

            @Override
            public void onFailure(int type) {
                callback.onShare(sid, "", key, context);
            }
        });
    }

    /**
     * Refreshes score, amount and message count into the preferences. The callback gets true
     * with the server's message when the session has expired (log in again), else false.
     */
    public static void fetchUserInfo(final Context context, final BoolTextCallback callback) {
        getInstance().get(MEMBER + "GetUserScore.ashx?" + userSigned(context), new Answer() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                int result = json.getInt("Result");
                if (result == 1) {
                    JSONObject data = json.getJSONArray("Data").getJSONObject(0);
                    PrefsUtils.getPreferences(context).edit()
                            .putInt("score", data.getInt("score"))
                            .putString("amount", String.valueOf(data.getDouble("amount")))
                            .putInt("msgcount", data.getInt("msgcount"))
                            .apply();
                }
                callback.onBoolText(isSessionLost(result), JsonUtils.getString(json, "Message", ""));
            }

            @Override
            public void onFailure(int type) {
                callback.onBoolText(false, "");
            }
        });
    }

    private static boolean isSessionLost(int result) {
        return result == 1002 || result == 1011 || result == 1013;
    }

    /** Sends the user's treasure state as the message's what: 0 none (hides the badge). */
    public static void queryTreasureStatus(Context context, final Handler handler) {
        getInstance().loadTreasureState(context, new Answer() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                handler.sendEmptyMessage(json.getInt("Result") == 1 ? json.getJSONObject("Data").getInt("status") : 0);
            }

            @Override
            public void onFailure(int type) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /** The treasure state 0..3 (none, have a chest, digging, open) to onRemove; a failure code to onSelect. */
    public void updateDigState(Context context, final IndexCallback callback) {
        loadTreasureState(context, new Answer() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                int result = json.getInt("Result");
                if (result == 1) {
                    callback.onRemove(json.getJSONObject("Data").getInt("status"));
                } else {
                    callback.onSelect(result);
                }
            }

            @Override
            public void onFailure(int type) {
                callback.onSelect(type);
            }
        });
    }

    private void loadTreasureState(Context context, Answer answer) {
        get(MEMBER + "Itreasure.ashx?" + query(true, "userid", PrefsUtils.getUserId(context),
                "deviceid", DeviceBean.getInstance().getPhoneDid(), "action", "state"), answer);
    }

    /** The recruit card data (503 with a Bundle, its codeUrl kept with the account it belongs to, user_code_id), 504 on a lost session, 505 else. */
    public void loadRecruitInfo(final Context context, final Handler handler) {
        get(MEMBER + "RecruitInfo.ashx?" + userSigned(context), new Answer() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                int result = json.getInt("Result");
                if (result != 1) {
                    handler.sendEmptyMessage(isSessionLost(result) ? RECRUIT_LOGIN_EXPIRED : RECRUIT_NETWORK_ERROR);
                    return;
                }
                JSONObject data = json.getJSONArray("Data").getJSONObject(0);
                Bundle bundle = new Bundle();
                for (String name : new String[]{"name", "headImage", "codeUrl", "advance", "totalAmount", "codeNumber"}) {
                    bundle.putString(name, data.getString(name));
                }
                PrefsUtils.getPreferences(context).edit().putString("codeUrl", data.getString("codeUrl"))
                        .putString("user_code_id", PrefsUtils.getUserAccount(context)).apply();
                Message message = handler.obtainMessage(RECRUIT_DATA);
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int type) {
                handler.sendEmptyMessage(RECRUIT_NETWORK_ERROR);
            }
        });
    }

    // ---- task centre ----

    /** The award of an activity position, [{title, score}], once per user, position and package. */
    public void checkActivityAward(Context context, int position, String pkg, String userId, String deviceId, JsonCallback callback) {
        getJsonArray(TASK + "ActivityAward.ashx?" + query(true, "position", String.valueOf(position), "pkg", pkg,
                "userid", userId, "deviceid", deviceId), callback);
    }

    /** Marks the system messages read; true when done (the message count is then 0). */
    public static void markSystemMessageRead(final Context context, final BoolCallback callback) {
        getInstance().get(TASK + "MessageRead.ashx?" + userSigned(context), new Answer() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                boolean done = json.getInt("Result") == 1;
                if (done) {
                    PrefsUtils.getPreferences(context).edit().putInt("msgcount", 0).apply();
                }
                callback.onBool(done);
            }

            @Override
            public void onFailure(int type) {
                callback.onBool(false);
            }
        });
    }

    /** Reports a share of the page (channel 0..4: WeChat, moments, QQ, Qzone, Weibo); the page reloads once credited. */
    public static void reportShare(Context context, String url, String tag, int channel, WebView webView) {
        getInstance().get(TASK + "ShareReport.ashx?" + userSigned(context, "url", url, "tag", tag,
                "channel", String.valueOf(channel)), reloadOnSuccess(webView));
    }

    /** Signs in for the day; the page reloads once credited. */
    public static void signIn(Context context, WebView webView) {
        getInstance().get(TASK + "SignIn.ashx?" + userSigned(context), reloadOnSuccess(webView));
    }

    private static Answer reloadOnSuccess(final WebView webView) {
        return new Answer() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                if (json.getInt("Result") == 1) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.reload();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int type) {
            }
        };
    }

    // ---- main screen ----

    /** The home tiles' task states; the answer's code to onIndex when there are none (0: no answer). */
    public void loadNavigationState(Context context, final NavigationCallback callback) {
        getJsonArray(MAIN + "NavigationState.ashx?" + query(true, user(context)), new JsonCallback() {
            @Override
            public void onJsonArray(JSONArray json) {
                JSONObject data = json.optJSONObject(0);
                if (data == null) {
                    callback.onIndex(0);
                } else {
                    callback.onNavigationState(new Gson().fromJson(data.toString(), NavigationStateBean.class));
                }
            }

            @Override
            public void onCodeMessage(int code, String message) {
                callback.onIndex(code);
            }
        });
    }

    /** The same state for the search header: each module's page (web, novel, video, picture, shop) by name. */
    public void loadNavigationState(Context context, final BrowserSearchView.NavigationUrlListener listener) {
        getJsonArray(MAIN + "NavigationState.ashx?" + query(true, user(context)), new JsonCallback() {
            @Override
            public void onJsonArray(JSONArray json) {
                JSONObject data = json.optJSONObject(0);
                HashMap<String, String> urls = new HashMap<String, String>();
                for (Iterator<String> names = data == null ? null : data.keys(); names != null && names.hasNext(); ) {
                    String name = names.next();
                    urls.put(name, data.optString(name));
                }
                listener.onNavigationUrlsLoaded(urls);
            }

            @Override
            public void onCodeMessage(int code, String message) {
                // No answer: the module pages stay unset.
            }
        });
    }

    /** The red packet: its page URL and the seconds until it opens; onAction() when there is none. */
    public void loadShakeTask(Context context, final ActionCallback callback) {
        get(MAIN + "ShakeTask.ashx?" + query(true, user(context)), new Answer() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                if (json.getInt("Result") == 1) {
                    JSONObject data = json.getJSONArray("Data").getJSONObject(0);
                    callback.onActionWithArgs(data.getString("action"), String.valueOf(data.getInt("time")));
                } else {
                    callback.onAction();
                }
            }

            @Override
            public void onFailure(int type) {
                callback.onAction();
            }
        });
    }

    /** The notice ads: [{url, actiontype, img}]. */
    public void loadPopNotice(Context context, JsonCallback callback) {
        getJsonArray(MAIN + "PopNotice.ashx?" + query(true, user(context)), callback);
    }

    /** Uploads the page visits; 889 to the handler once the server has them. */
    public void uploadUrlLogs(Context context, List<LogItem> logs, final Handler handler) {
        JSONArray items = new JSONArray();
        try {
            for (LogItem log : new ArrayList<LogItem>(logs)) {
                items.put(new JSONObject().put("start", log.getStart()).put("url", log.getUrl())
                        .put("fromUrl", log.getFromUrl()).put("end", log.getEnd()));
            }
        } catch (JSONException e) {
            Logger.log("uploadUrlLogs", e.toString());
            return;
        }
        FormBody body = new FormBody.Builder()
                .add("userid", PrefsUtils.getUserId(context))
                .add("phonedid", DeviceBean.getInstance().getPhoneDid())
                .add("logs", items.toString())
                .build();
        send(newRequestBuilder().url(MAIN + "UrlLog.ashx").post(body).build(), new Answer() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                if (json.getInt("Result") == 1) {
                    handler.sendEmptyMessage(LOGS_UPLOADED);
                }
            }

            @Override
            public void onFailure(int type) {
            }
        });
    }

    /** The app's config for its channel and version: [{name: value, ...}], only the names the server sets. */
    public void loadConfig(Context context, JsonCallback callback) {
        getJsonArray(MAIN + "Config.ashx?" + query(true, "channel", ChannelUtils.getChannel(context, "UMENG_CHANNEL"),
                "ver", ChannelUtils.getVersionName()), callback);
    }

    /** Reports a tap on the welcome ad: 0 the image ad, 1 the SDK ad. */
    public void checkAdScreen(Context context, int kind) {
        get(MAIN + "AdScreen.ashx?" + query(true, user(context, "kind", String.valueOf(kind))), IGNORE);
    }

    /** The forward task of the article at pageUrl, to the handler as MSG_BIG_TASK_LIST. */
    public void loadBigTaskList(Context context, String pageUrl, final Handler handler) {
        get(MAIN + "BigTaskList.ashx?" + userSigned(context, "url", pageUrl), new Answer() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                if (json.getInt("Result") == 1) {
                    JSONObject data = json.getJSONArray("Data").getJSONObject(0);
                    Bundle bundle = new Bundle();
                    bundle.putString("done", data.getString("done"));
                    bundle.putString("total", data.getString("total"));
                    bundle.putInt("mission", data.getInt("mission"));
                    Message message = handler.obtainMessage(MSG_BIG_TASK_LIST);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int type) {
            }
        });
    }

    // ---- app wall (failure types: 0 no answer, 1 refused, 2 unreadable answer) ----

    /** The user's state of an app task (0..9). userInfoQuery is the caller's userid/phonedid/... query. */
    public void getTaskApkInfo(Context context, String apkId, String onlyId, String userInfoQuery, final GetAppTaskStateCallBack callback) {
        get(WALL + "AppTaskInfo.ashx?" + query(true, "apkid", apkId, "onlyid", onlyId) + "&" + userInfoQuery, new Answer() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                if (json.getInt("Result") == 1) {
                    callback.getSuccess(json.getJSONArray("Data").getJSONObject(0).getInt("status"));
                } else {
                    callback.getFailure(1);
                }
            }

            @Override
            public void onFailure(int type) {
                callback.getFailure(type);
            }
        });
    }

    /**
     * Moves an app task to state (0 end, 1 downloading, 2 downloaded, 4 installed, 5/8 trial
     * started, 6/9 trial done); type 1 = a retry or an automatic end. The callback may be null.
     */
    public void updateAppTaskState(Context context, String pkName, String apkId, String onlyId, int state, int type,
                                   final UpdateAppTaskStateCallBack callback) {
        get(WALL + "AppTaskState.ashx?" + query(true, user(context, "pkname", pkName, "apkid", apkId, "onlyid", onlyId,
                "state", String.valueOf(state), "type", String.valueOf(type))), new Answer() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                if (callback == null) {
                    return;
                }
                if (json.getInt("Result") == 1) {
                    JSONObject data = json.getJSONArray("Data").getJSONObject(0);
                    callback.updateSuccess(data.getInt("state"), data.getInt("usetime"));
                } else {
                    callback.updateFailure(1);
                }
            }

            @Override
            public void onFailure(int type) {
                if (callback != null) {
                    callback.updateFailure(type);
                }
            }
        });
    }

    /** Logs a package installed during a task other than the task's own; the url comes URL-encoded. */
    public void updateTaskLog(Context context, String apkId, int kind, String taskPkName, String installedPkName, String encodedUrl) {
        get(WALL + "AppTaskLog.ashx?" + query(true, user(context, "apkid", apkId, "kind", String.valueOf(kind),
                "taskpkname", taskPkName, "pkname", installedPkName)) + "&url=" + encodedUrl, IGNORE);
    }

    /** The tasks of a wall tab: mode 0 those the user has started (to prune the ad cache), 1 all. */
    public void getAppTaskData(int mode, String url, int number, List<AppAdItem> ads, final GetAppTaskDataCallBack callback) {
        get(url + "&mode=" + mode, new Answer() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                if (json.getInt("Result") == 1) {
                    callback.loadSuccess(json.getJSONArray("Data"));
                } else {
                    callback.loadFailure(1);
                }
            }

            @Override
            public void onFailure(int type) {
                callback.loadFailure(type);
            }
        });
    }

    // ---- requests ----

    /** A JSON answer, or the kind of failure: 0 no answer, 2 an unreadable one. */
    private interface Answer {
        void onJson(JSONObject json) throws JSONException;

        void onFailure(int type);
    }

    private static final Answer IGNORE = new Answer() {
        @Override
        public void onJson(JSONObject json) {
        }

        @Override
        public void onFailure(int type) {
        }
    };

    private void get(String url, Answer answer) {
        send(newRequestBuilder().url(url).build(), answer);
    }

    private void send(Request request, final Answer answer) {
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer.onFailure(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    answer.onJson(new JSONObject(response.body().string()));
                } catch (JSONException e) {
                    answer.onFailure(2);
                }
            }
        });
    }

    /** Data (an array) to onJsonArray when Result is 1, else Result and Message to onCodeMessage (0: no answer). */
    private void getJsonArray(String url, final JsonCallback callback) {
        get(url, new Answer() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                int result = json.getInt("Result");
                if (result == 1) {
                    callback.onJsonArray(json.getJSONArray("Data"));
                } else {
                    callback.onCodeMessage(result, JsonUtils.getString(json, "Message", ""));
                }
            }

            @Override
            public void onFailure(int type) {
                callback.onCodeMessage(0, "");
            }
        });
    }

    /** userid and phonedid, then the given name/value pairs. */
    private static String[] user(Context context, String... more) {
        String[] pairs = new String[4 + more.length];
        pairs[0] = "userid";
        pairs[1] = PrefsUtils.getUserId(context);
        pairs[2] = "phonedid";
        pairs[3] = DeviceBean.getInstance().getPhoneDid();
        System.arraycopy(more, 0, pairs, 4, more.length);
        return pairs;
    }

    /** The user's query (userid, phonedid, more) signed with the session key. */
    private static String userSigned(Context context, String... more) {
        return signed(PrefsUtils.getPreferences(context).getString("user_key", ""), user(context, more));
    }

    /** The query of the pairs with sign = md5 of the plain query followed by key. */
    private static String signed(String key, String... pairs) {
        return query(true, pairs) + "&sign=" + StringUtils.md5(query(false, pairs) + key);
    }

    /** "name=value&..." of the pairs; the values URL-encoded, or as they are (for signing). */
    private static String query(boolean encode, String... pairs) {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            String value = pairs[i + 1] == null ? "" : pairs[i + 1];
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            query.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(value);
        }
        return query.toString();
    }
}
