/*
 * Hosts the task-centre screen, a WebView that loads task pages for the signed-in user and
 * connects them to sharing, account binding, image upload, downloads and a novel reader. onCreate
 * builds the views and the MissionHandler, reads the user's ids, then checks the login state for
 * the Intent action. Network and SDK callbacks arrive on other threads and post numbered messages
 * to that handler, which runs them on the main thread; a login success turns the action into a
 * page load through loadPageForUrl. Sharing runs setShareParams, then the permission check, then
 * ShareMenu, then handler messages, then shareWebPage. Upload runs setUploadParams, then the image
 * picker, then onActivityResult, then OkUpload, then onAllTaskEnd. onDestroy drops pending
 * messages and tears down both web views.
 */
package cn.draromex.browser.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.draromex.browser.BrowserApp;
import cn.draromex.browser.callback.BoolCallback;
import cn.draromex.browser.callback.JsonCallback;
import cn.draromex.browser.config.AppConfig;
import cn.draromex.browser.controllers.AppState;
import cn.draromex.browser.controllers.UploadController;
import cn.draromex.browser.floatdig.IntHolder;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.ApkInstaller;
import cn.draromex.browser.network.ChannelUtils;
import cn.draromex.browser.network.ImageUtils;
import cn.draromex.browser.network.JsonUtils;
import cn.draromex.browser.network.Logger;
import cn.draromex.browser.network.NetworkUtils;
import cn.draromex.browser.network.PermissionUtils;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.network.StatusBarUtils;
import cn.draromex.browser.network.StringUtils;
import cn.draromex.browser.jsInterface.JSInterface;
import cn.draromex.browser.jsInterface.JsNovelSourceInterface;
import cn.draromex.browser.model.bean.DeviceBean;
import cn.draromex.browser.view.ShareMenu;
import cn.draromex.browser.view.UpdatePopupManager;
import cn.draromex.ksdk.KSdkContext;
import cn.valvorix.ad.sdk.JavaScriptAdSupport;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pear.cn.imagepicker.bean.ImageItem;
import pear.cn.okmainpart.okserver.OkUpload;
import pear.cn.okmainpart.okserver.task.XExecutor;
import pear.com.novelsdk.NovelSdk;
import pear.com.novelsdk.listener.OnLoginListener;
import pear.com.novelsdk.listener.OnWebListenState;

/**
 * Also an OkUpload all-tasks-end listener, registered in initUploader, so it hears when a batch of
 * image uploads finishes.
 */
public class MissionActivity extends BaseActivity
        implements XExecutor.OnAllTaskEndListener {

    /**
     * Message codes for MissionHandler. They share one switch with ShareMenu's and ApkInstaller's
     * codes, PERMISSION_REQUEST_CODE and the literal 1. Every value must stay distinct, because a
     * duplicate constant case label does not compile.
     */
    public static final int MSG_AWARD_SCORE = 156;
    public static final int MSG_DOWNLOAD_APK = 157;
    public static final int MSG_GO_BACK_URL = 158;
    public static final int MSG_LOGIN_FAILED = 125;
    public static final int MSG_LOGIN_SUCCESS = 124;
    public static final int MSG_NETWORK_ERROR = 126;
    public static final int MSG_START_P4_JOB = 123;
    /**
     * Used both as a handler message code and as the request code for the overlay-permission
     * settings screen that MissionHandler's case 1 starts.
     */
    public static final int OVERLAY_PERMISSION_REQUEST_CODE = 155;
    /**
     * Used as a handler message code: the handler requests any permissions that are still missing.
     */
    private static final int PERMISSION_REQUEST_CODE = 120;
    /**
     * Request code for the runtime permissions asked before the share menu;
     * onRequestPermissionsResult matches it.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 122;
    /** The task centre's page hosts (loadPageForUrl's api. and m.): a link between them stays under the bridges. */
    private static final List<String> TASK_PAGE_HOSTS = Arrays.asList("api.taskcenter.example", "m.taskcenter.example");
    /**
     * Receives WEIXIN profile data after fetchWeixinInfo; on success it binds the account on the
     * server and reloads the page.
     */
    private UMAuthListener bindAuthListener;
    private WebChromeClient chromeClient;
    /**
     * Callback for shareWebPage(SHARE_MEDIA). Each of its outcomes dismisses progressDialog, which
     * the share showed; a success reports the share to the server.
     */
    private UMShareListener shareCallbackListener;
    private ShareMenu shareMenu;
    /**
     * Shown while a share started from the share menu runs, and dismissed by
     * shareCallbackListener.
     */
    ProgressDialog progressDialog;
    private Handler handler;
    /**
     * The share fields below are filled by setShareParams, normally from a page bridge call. They
     * are read later, when a ShareMenu choice reaches shareWebPage.
     */
    private String shareTitle;
    private String shareUrl;
    private String shareDescription;
    private String shareImageUrl;
    private String shareTag;
    /**
     * Task type of the item to share; it is passed to ShareMenu.show.
     */
    private int taskType;
    /**
     * Platform index reported with a successful share: 0 to 4 for the five handled platforms. Any
     * other platform keeps the previous value.
     */
    private int shareChannel;
    private RelativeLayout goHomeLayout;
    private JSInterface jsInterface;
    private OkHttpClient httpClient;
    private Timer workingUrlTimer;
    /**
     * True between onResume and onPause; onP4ViewEvent only acts while it is true.
     */
    private boolean isResumed;
    private RelativeLayout missionContainer;
    private RelativeLayout errorLayout;
    private TextView networkSettingText;
    private WebView missionWebView;
    private WebView novelWebView;
    /**
     * Shared uploader from UploadController; null if none is available, so each use is guarded.
     */
    private OkUpload uploader;
    private RelativeLayout uploadProgressLayout;
    /**
     * Image limits stored by setUploadParams and passed to ImageUtils.uploadImage for each picked
     * image.
     */
    private int uploadMaxWidth;
    private int uploadMaxHeight;
    private int uploadQuality;
    private String uploadFormat;
    private String uploadExtra;
    private RelativeLayout titleLayout;
    private RelativeLayout recruitEnterLayout;
    private TextView titleText;
    private TextView messageClearText;
    /**
     * Runs after the WEIXIN authorisation is deleted. On completion it fetches the platform info
     * again, which goes on to bindAuthListener.
     */
    private UMAuthListener unbindAuthListener;
    private UMShareAPI shareApi;
    /**
     * User and device identity read once in loadUserInfo. The task page URLs and the signed query
     * strings are built from these values.
     */
    private String userId;
    private String phoneDid;
    private String userKey;
    private String raverCode;
    /**
     * Kept as a field so that onCreateWindow and MSG_GO_BACK_URL can run their URLs through the
     * same link check as ordinary page navigation.
     */
    private WebViewClient webViewClient;

    /**
     * Only the two share callbacks are built here. Everything that needs the window or the views
     * waits until onCreate.
     */
    public MissionActivity() {
        shareCallbackListener = new UMShareListener() {

            public void onStart(SHARE_MEDIA share_media) {
            }

            public void onResult(SHARE_MEDIA share_media) {
                MobclickAgent.onEvent(MissionActivity.this, "shareSuccess");
                // Shows a success toast made from the platform's name string plus a fixed suffix.
                // Platforms outside these five get no toast.
                if (share_media.equals(SHARE_MEDIA.WEIXIN)) {
                    Toast.makeText(MissionActivity.this, getResources().getString(cn.draromex.browser.R.string.umeng_socialize_weixin) + "\u5206\u4EAB\u6210\u529F\u5566", Toast.LENGTH_SHORT).show();
                } else if (share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                    Toast.makeText(MissionActivity.this, getResources().getString(cn.draromex.browser.R.string.umeng_socialize_weixin_circle) + "\u5206\u4EAB\u6210\u529F\u5566", Toast.LENGTH_SHORT).show();
                } else if (share_media.equals(SHARE_MEDIA.QQ)) {
                    Toast.makeText(MissionActivity.this, getResources().getString(cn.draromex.browser.R.string.umeng_socialize_qq) + "\u5206\u4EAB\u6210\u529F\u5566", Toast.LENGTH_SHORT).show();
                } else if (share_media.equals(SHARE_MEDIA.QZONE)) {
                    Toast.makeText(MissionActivity.this, getResources().getString(cn.draromex.browser.R.string.umeng_socialize_qzone) + "\u5206\u4EAB\u6210\u529F\u5566", Toast.LENGTH_SHORT).show();
                } else if (share_media.equals(SHARE_MEDIA.SINA)) {
                    Toast.makeText(MissionActivity.this, getResources().getString(cn.draromex.browser.R.string.umeng_socialize_sina) + "\u5206\u4EAB\u6210\u529F\u5566", Toast.LENGTH_SHORT).show();
                }
                // Maps the platform to the index sent to the server. Example: QZONE gives 3, so
                // reportShare receives channel 3 along with the current page URL and shareTag.
                if (share_media.equals(SHARE_MEDIA.WEIXIN)) {
                    shareChannel = 0;
                } else if (share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                    shareChannel = 1;
                } else if (share_media.equals(SHARE_MEDIA.QQ)) {
                    shareChannel = 2;
                } else if (share_media.equals(SHARE_MEDIA.QZONE)) {
                    shareChannel = 3;
                } else if (share_media.equals(SHARE_MEDIA.SINA)) {
                    shareChannel = 4;
                }
                ApiClient.reportShare(MissionActivity.this, missionWebView.getUrl(), shareTag, shareChannel, missionWebView);
                progressDialog.dismiss();
            }

            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                // A null throwable shows no toast, and the dialog is still dismissed below. A
                // message containing "not install" gets a per-platform install hint; any other
                // message gets a generic failure toast.
                if (throwable != null) {
                    // Calls contains on getMessage(), so a throwable that carries no message would
                    // throw here before the dialog is dismissed.
                    if (throwable.getMessage().contains("not install")) {
                        if (share_media.equals(SHARE_MEDIA.WEIXIN) || share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                            Toast.makeText(MissionActivity.this, "\u8BF7\u5B89\u88C5\u5FAE\u4FE1\u5BA2\u6237\u7AEF", Toast.LENGTH_SHORT).show();
                        } else if (share_media.equals(SHARE_MEDIA.QQ) || share_media.equals(SHARE_MEDIA.QZONE)) {
                            Toast.makeText(MissionActivity.this, "\u8BF7\u5B89\u88C5qq\u5BA2\u6237\u7AEF", Toast.LENGTH_SHORT).show();
                        } else if (share_media.equals(SHARE_MEDIA.SINA)) {
                            Toast.makeText(MissionActivity.this, "\u8BF7\u5B89\u88C5\u65B0\u6D6A\u5FAE\u535A\u5BA2\u6237\u7AEF", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MissionActivity.this, "\u5206\u4EAB\u5931\u8D25\u4E86", Toast.LENGTH_SHORT).show();
                    }
                }
                progressDialog.dismiss();
            }

            public void onCancel(SHARE_MEDIA share_media) {
                progressDialog.dismiss();
            }
        };
        // Callback for the four-argument shareWebPage. It shows no progress dialog, and a success
        // calls ApiClient.signIn instead of reporting the share.
        shareListener = new UMShareListener() {

            public void onStart(SHARE_MEDIA share_media) {
            }

            public void onResult(SHARE_MEDIA share_media) {
                MobclickAgent.onEvent(MissionActivity.this, "shareSuccess");
                if (share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                    Toast.makeText(MissionActivity.this, getResources().getString(cn.draromex.browser.R.string.umeng_socialize_weixin_circle) + "\u5206\u4EAB\u6210\u529F\u5566", Toast.LENGTH_SHORT).show();
                } else if (share_media.equals(SHARE_MEDIA.QZONE)) {
                    Toast.makeText(MissionActivity.this, getResources().getString(cn.draromex.browser.R.string.umeng_socialize_qzone) + "\u5206\u4EAB\u6210\u529F\u5566", Toast.LENGTH_SHORT).show();
                }
                ApiClient.signIn(MissionActivity.this, missionWebView);
            }

            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                if (throwable != null) {
                    // Beyond "not install", an error whose message contains "2008" is also treated
                    // as a missing client. Only the WEIXIN and QQ families get a hint; others get
                    // no toast.
                    if (throwable.getMessage().contains("not install") || throwable.getMessage().contains("2008")) {
                        if (share_media.equals(SHARE_MEDIA.WEIXIN) || share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                            Toast.makeText(MissionActivity.this, "\u8BF7\u5B89\u88C5\u5FAE\u4FE1\u5BA2\u6237\u7AEF", Toast.LENGTH_SHORT).show();
                        } else if (share_media.equals(SHARE_MEDIA.QQ) || share_media.equals(SHARE_MEDIA.QZONE)) {
                            Toast.makeText(MissionActivity.this, "\u8BF7\u5B89\u88C5qq\u5BA2\u6237\u7AEF", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MissionActivity.this, "\u5206\u4EAB\u5931\u8D25\u4E86", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            public void onCancel(SHARE_MEDIA share_media) {
            }
        };
    }


    private UMShareListener shareListener;

    /**
     * Turns the launch action into a page load. Known task pages get https URLs with raver,
     * user_id and phonedid; a few tokens trigger special screens; anything else is loaded as
     * given. Needs loadUserInfo to have run first, and is reached only from MSG_LOGIN_SUCCESS.
     */
    private void loadPageForUrl(String url) {
        switch (url.replaceFirst("^http://(api|m)\\.[^/]+/", "http://$1.taskcenter.example/")) {
            case "http://api.taskcenter.example/task/treasure.html": {
                String appChannel = ChannelUtils.getChannel(getApplicationContext(), "UMENG_CHANNEL");
                missionWebView.loadUrl("https://api.taskcenter.example/task/treasure.html?raver=" + raverCode + "&phonedid=" + phoneDid + "&user_id=" + userId + "&appchannel=" + appChannel);
                break;
            }
            case "http://api.taskcenter.example/task/signIn/index.html": {
                missionWebView.loadUrl("https://api.taskcenter.example/task/signIn/index.html?raver=" + raverCode + "&user_id=" + userId + "&phonedid=" + phoneDid);
                break;
            }
            case "http://api.taskcenter.example/task/dailyMission.html": {
                missionWebView.loadUrl("https://api.taskcenter.example/task/dailyMission.html?raver=" + raverCode + "&user_id=" + userId + "&phonedid=" + phoneDid);
                break;
            }
            case "http://api.taskcenter.example/task/plumMission.html": {
                missionWebView.loadUrl("https://api.taskcenter.example/task/plumMission.html?raver=" + raverCode + "&user_id=" + userId + "&phonedid=" + phoneDid);
                break;
            }
            case "http://api.taskcenter.example/task/highRebate/index.html": {
                missionWebView.loadUrl("https://api.taskcenter.example/task/highRebate/index.html?raver=" + raverCode + "&user_id=" + userId + "&phonedid=" + phoneDid);
                break;
            }
            case "http://api.taskcenter.example/task/achieveAward.html": {
                missionWebView.loadUrl("https://api.taskcenter.example/task/achieveAward.html?raver=" + raverCode + "&user_id=" + userId + "&phonedid=" + phoneDid);
                break;
            }
            case "http://api.taskcenter.example/task/lottery/index.html": {
                missionWebView.loadUrl("https://api.taskcenter.example/task/lottery/index.html?raver=" + raverCode + "&user_id=" + userId + "&phonedid=" + phoneDid);
                break;
            }
            case "URL_SHARE_NEWS_DETAIL": {
                missionWebView.loadUrl("https://api.taskcenter.example/task/plumMission.html?raver=" + raverCode + "&user_id=" + userId + "&phonedid=" + phoneDid + "&active=1");
                break;
            }
            case "http://api.taskcenter.example/task/teamwork.html": {
                missionWebView.loadUrl("https://api.taskcenter.example/task/teamwork.html?raver=" + raverCode);
                break;
            }
            case "http://api.taskcenter.example/task/apprenticeManage.html": {
                missionWebView.loadUrl("https://api.taskcenter.example/task/apprenticeManage.html?raver=" + raverCode + "&user_id=" + userId + "&phonedid=" + phoneDid);
                // The recruit-management entry is shown only for this page.
                recruitEnterLayout.setVisibility(View.VISIBLE);
                break;
            }
            case "http://api.taskcenter.example/task/apprenticeRedbag.html": {
                missionWebView.loadUrl("https://api.taskcenter.example/task/apprenticeRedbag.html?raver=" + raverCode + "&user_id=" + userId + "&phonedid=" + phoneDid);
                break;
            }
            case "http://api.taskcenter.example/task/withdraw.html": {
                // The sign is the MD5 of the query text followed by userKey. Example: user 42,
                // device abc and key K hash "user_id=42&phonedid=abcK". The server can only match
                // it if the field order and separators stay exactly as written.
                missionWebView.loadUrl("https://api.taskcenter.example/task/withdraw.html?raver=" + raverCode + "&user_id=" + userId + "&phonedid=" + phoneDid + "&sign=" + StringUtils.md5("user_id=" + userId + "&" + "phonedid=" + phoneDid + userKey));
                break;
            }
            case "http://api.taskcenter.example/task/messageCenter.html": {
                // The timestamp goes into both the URL and the signed text, so each load of the
                // message centre carries a different r and sign.
                long time = System.currentTimeMillis();
                missionWebView.loadUrl("https://api.taskcenter.example/task/messageCenter.html?raver=" + raverCode + "&user_id=" + userId + "&phonedid=" + phoneDid + "&r=" + time + "&sign=" + StringUtils.md5("user_id=" + userId + "&" + "phonedid=" + phoneDid + "&r=" + time + userKey));
                break;
            }
            case "http://api.taskcenter.example/task/income.html": {
                missionWebView.loadUrl("https://api.taskcenter.example/task/income.html?raver=" + raverCode + "&user_id=" + userId + "&phonedid=" + phoneDid);
                break;
            }
            case "http://api.taskcenter.example/task/feedback.html": {
                missionWebView.loadUrl("https://api.taskcenter.example/task/feedback.html?raver=" + raverCode + "&user_id=" + userId + "&phonedid=" + phoneDid);
                break;
            }
            case "http://api.taskcenter.example/task/school.html": {
                missionWebView.loadUrl("https://api.taskcenter.example/task/school.html?raver=" + raverCode);
                break;
            }
            case "http://m.taskcenter.example/guide/index.html": {
                missionWebView.loadUrl("https://m.taskcenter.example/guide/index.html?raver=" + raverCode);
                break;
            }
            case "http://api.taskcenter.example/task/acceptRule.html": {
                missionWebView.loadUrl("https://api.taskcenter.example/task/acceptRule.html?raver=" + raverCode + "&user_id=" + userId + "&phonedid=" + phoneDid);
                break;
            }
            case "URL_USER_EVERYDAY_HOT": {
                SharedPreferences prefs = PrefsUtils.getPreferences(MissionActivity.this);
                String homeUrl = prefs.getString("homeurl", "");
                // An empty stored home URL loads nothing, so the web view stays on its placeholder
                // background.
                if (!StringUtils.isEmpty(homeUrl)) {
                    missionWebView.loadUrl(homeUrl);
                }
                break;
            }
            case "URL_USER_NOVEL_CWG": {
                // The novel reader replaces the task page: the title bar and the mission view are
                // hidden, and loginNovelSdk later adds a separate web view to the container.
                titleLayout.setVisibility(View.GONE);
                missionWebView.setVisibility(View.GONE);
                Logger.info("load_novel", " 崇文馆小说 user_id " + userId + " device id " + phoneDid);
                loginNovelSdk(userId, phoneDid);
                break;
            }
            default:
                // Tokens not listed above are passed to loadUrl unchanged.
                missionWebView.loadUrl(url);
                break;

        }
    }

    /**
     * Builds the novel SDK's web view for fileUrl and adds it full-size to missionContainer. It
     * runs through post so that the view work happens on the UI thread even when the login
     * callback does not.
     */
    private void loadNovelPage(String fileUrl) {
        missionContainer.post(new Runnable() {
            @Override
            public void run() {
                novelWebView = NovelSdk.Instance().NovelWebView(MissionActivity.this, fileUrl, new OnWebListenState() {
                    @Override
                    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                        Logger.info("load_novel", " onPageStarted url " + url);
                    }

                    @Override
                    public void onPageFinished(WebView webView, String url) {
                        Logger.info("load_novel", " onPageFinished url " + url);
                        // The SDK script is injected after each finished page load, so pages that
                        // the reader navigates to get it as well.
                        injectNovelSdkJs(webView);
                    }

                    @Override
                    public void shouldOverrideUrlLoading(WebView webView, String url) {
                        Logger.info("load_novel", " shouldOverrideUrlLoading url " + url);
                    }

                    @Override
                    public void onReceivedError(WebView webView, int errCode, String description, String url) {

                    }
                });
                // If the SDK returns no view, only a log line is written; the screen stays with
                // the mission view hidden.
                if (novelWebView == null) {
                    Logger.info("load_novel", " webView==null");
                } else {
                    RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    novelWebView.setLayoutParams(layParams);
                    missionContainer.addView(novelWebView);
                    // Gives the novel pages a "jsResource" bridge, separate from the "android"
                    // bridge that the mission view uses.
                    novelWebView.addJavascriptInterface(new JsNovelSourceInterface(MissionActivity.this), "jsResource");
                }
            }
        });
    }

    /**
     * Runs the script text that BrowserApp holds, if it is not empty. KitKat and later use
     * evaluateJavascript; older versions use a javascript: URL. The result value is ignored.
     */
    private void injectNovelSdkJs(WebView webView) {
        String novelSdkJs = BrowserApp.getInstance().novelSDKJsString;
        if (!TextUtils.isEmpty(novelSdkJs)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(novelSdkJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleResult(s);
                    }

                    public void handleResult(String result) {

                    }
                });
            } else {
                webView.loadUrl(String.format("javascript:%s", novelSdkJs));
            }
        }
    }

    /**
     * Logs into the novel SDK with the member and device ids. Only OnLoginViewSuccess continues
     * the flow, by loading the returned page; a failure shows the SDK's message as a toast.
     */
    private void loginNovelSdk(String memberId, String deviceId) {
        NovelSdk.Instance().Login(this, true, memberId, "", deviceId, "4", "4", "", new OnLoginListener() {
            @Override
            public void OnLoginSuccess(String str) {
                Logger.info("load_novel", " OnLoginSuccess s " + str);
            }

            @Override
            public void OnLoginViewSuccess(String str) {
                Logger.info("load_novel", " OnLoginViewSuccess obj " + str);
                loadNovelPage(str);
            }

            @Override
            public void OnLoginFail(String str) {
                Logger.info("load_novel", " OnLoginFail s " + str);
                Toast.makeText(MissionActivity.this, str, Toast.LENGTH_LONG).show();
            }

            @Override
            public void OnLoginCancel() {

            }

            @Override
            public void OnLogOut() {

            }
        });
    }

    /**
     * A null Intent action does nothing, so no page ever loads. With the "check" extra false, the
     * action is posted straight to the handler as a login success.
     */
    private void checkLoginAndLoad() {
        Intent intent = getIntent();
        final String action = intent.getAction();
        if (action != null) {
            boolean needLoginCheck = intent.getBooleanExtra("check", true);
            if (needLoginCheck) {
                final String userId = PrefsUtils.getUserId(getApplicationContext());
                final String phoneDid = DeviceBean.getInstance().getPhoneDid();
                String params = "?userid=" + userId + "&phonedid=" + phoneDid;
                Request request = ApiClient.getInstance().newRequestBuilder().url("https://authapi.taskcenter.example/api/LoginState.ashx" + params).build();
                // The request is asynchronous, and OkHttp calls back off the main thread. Every
                // outcome is therefore handed to handler rather than touching views here.
                httpClient.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                        try {
                            JSONObject object = new JSONObject(response.body().string());
                            if (object != null) {
                                // A missing "Result" throws JSONException, which is reported as a
                                // network error. Result 1 loads the action. 1011, 1002 and 1013
                                // log the user out. Any other code posts nothing, so the page
                                // stays blank.
                                int result = object.getInt("Result");
                                String message = JsonUtils.getString(object, "Message", "信息错误");
                                Logger.info("mission", result + "/" + message);
                                Message reply = new Message();
                                if (result == 1) {
                                    reply.what = MSG_LOGIN_SUCCESS;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("action", action);
                                    reply.setData(bundle);
                                    handler.sendMessage(reply);
                                } else if (result == 1011 || result == 1002 || result == 1013) {
                                    reply.what = MSG_LOGIN_FAILED;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("message", message);
                                    reply.setData(bundle);
                                    handler.sendMessage(reply);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                        }
                    }
                });
            } else {
                Message message = handler.obtainMessage();
                message.what = MSG_LOGIN_SUCCESS;
                Bundle bundle = new Bundle();
                bundle.putString("action", action);
                message.setData(bundle);
                handler.sendMessage(message);

            }
        }
    }

    /**
     * Order matters. The handler must exist before the listeners and views that capture it.
     * initViews must finish before any page starts loading, because onPageStarted updates
     * messageClearText. loadUserInfo must finish before checkLoginAndLoad leads to loadPageForUrl.
     */
    private void initComponents() {
        handler = new MissionHandler(this);
        initAuthListeners();
        initWebView();
        loadUserInfo();
        initViews();
    }

    /**
     * A missing user_key or raver becomes an empty string, which then appears as an empty
     * parameter in the page URLs.
     */
    private void loadUserInfo() {
        userId = PrefsUtils.getUserId(MissionActivity.this);
        phoneDid = DeviceBean.getInstance().getPhoneDid();
        SharedPreferences prefs = PrefsUtils.getPreferences(MissionActivity.this);
        userKey = prefs.getString("user_key", "");
        raverCode = prefs.getString("raver", "");
    }

    private void initAuthListeners() {
        shareApi = UMShareAPI.get(this);

        unbindAuthListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                fetchWeixinInfo();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                // Has no effect: the text is built and discarded, so an unbind error is silently
                // ignored.
                throwable.toString();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
            }
        };

        bindAuthListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                // Only WEIXIN completions bind. The reload is issued right away, before the
                // asynchronous bind request has answered.
                if (share_media.equals(SHARE_MEDIA.WEIXIN)) {
                    bindWeixin(share_media, map);
                    missionWebView.reload();
                    Log.i("tag", "BIND_onSuccess");
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                Log.i("tag", "BIND_onError" + throwable.toString());
                // Reads getMessage() directly, so it depends on the throwable carrying a message.
                if (throwable.getMessage().contains("not install") || throwable.getMessage().contains("没有")) {
                    Toast.makeText(MissionActivity.this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                Log.i("tag", "BIND_onCancel");
            }
        };
    }

    /**
     * Builds the page clients, applies settings and the user agent, adds the "android" bridge and
     * the download handler. Must run after setContentView, because it looks up wv_misson.
     */
    private void initWebView() {
        chromeClient = new WebChromeClient() {

            // A new-window request is not opened as a window. The focused link's href is read from
            // the message data and loaded in this view, unless the link check hands it elsewhere.
            public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                Message hrefMessage = webView.getHandler().obtainMessage();
                missionWebView.requestFocusNodeHref(hrefMessage);
                String hrefLink = hrefMessage.getData().getString("url");
                if (hrefLink == null || !webViewClient.shouldOverrideUrlLoading(webView, hrefLink)) {
                    missionWebView.loadUrl(hrefLink);
                }
                return super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
            }


            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }

        };
        webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // Runs for every page start, so the clear-messages button follows the page that is
                // currently loading.
                updateMessageBadge(url);
                Logger.info("load_js_activityjs", "  onPageStarted url " + url);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.info("load_js_activityjs", " onPageFinished " + url);
                // If StringUtils has a script URL for this page, a script tag pointing at it is
                // appended to the body after the page finishes loading.
                String jsurl = StringUtils.getJsUrl(MissionActivity.this, url);
                Logger.info("load_js_activityjs", " jsurl " + jsurl);
                if (!StringUtils.isEmpty(jsurl)) {
                    String js = "";
                    js += "var newscript = document.createElement(\"script\");";
                    js += "newscript.src=\"" + jsurl + "\";";
                    StatusBarUtils.evaluateJs(view, js + "document.body.appendChild(newscript);");
                }
            }

            // Returns true when this code handled the URL itself, and false to let the view load
            // it. Non-http schemes, a scheme change, and other hosts go to the system. The only
            // exception is a move between the two task hosts while on a task page.
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean retVal = false;
                Logger.info("load_novel", " one shouldOverrideUrlLoading " + url);
                // other schemes, and links to another site than the page's (another scheme, or a host
                // that is neither the page's nor, from a task page, the task centre's other page host),
                // which must not get this view's bridges, are handed on to the system
                Uri link = Uri.parse(url), page = Uri.parse(String.valueOf(webView.getUrl()));
                if (!(url.startsWith("http") || url.startsWith("https")) || !TextUtils.equals(link.getScheme(), page.getScheme())
                        || !(TextUtils.equals(link.getHost(), page.getHost()) || TASK_PAGE_HOSTS.contains(link.getHost()) && TASK_PAGE_HOSTS.contains(page.getHost()))) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        retVal = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Same-site links whose text contains ".apk" are not loaded. After 200 ms the
                    // URL is posted as MSG_DOWNLOAD_APK, which shows the update popup.
                    if (url.contains(".apk")) {
                        retVal = true;
                        final Message message = handler.obtainMessage();
                        message.what = MSG_DOWNLOAD_APK;
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        message.setData(bundle);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendMessage(message);
                            }
                        }, 200);
                    } else {
                        retVal = super.shouldOverrideUrlLoading(webView, url);
                    }
                }

                return retVal;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error swaps the page for the error layout; tapping that layout reloads
                // the page.
                errorLayout.setVisibility(View.VISIBLE);
                missionWebView.setVisibility(View.GONE);
            }

        };


        missionWebView = (WebView) findViewById(cn.draromex.browser.R.id.wv_misson);
        missionWebView.setWebViewClient(webViewClient);
        missionWebView.setWebChromeClient(chromeClient);
        WebSettings webSettings = missionWebView.getSettings();
        String zoomStr = AppState.getInstance().getPreferences().getString("DefaultZoomLevel", WebSettings.ZoomDensity.MEDIUM.toString());
        // The stored zoom name must be a ZoomDensity constant, otherwise valueOf throws during
        // setup.
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.valueOf(zoomStr));

        webSettings.setUserAgentString(AppState.getInstance().getPreferences().getString("BrowserUserAgent", AppConfig.DEFAULT_USER_AGENT));
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 适应屏幕大小
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCachePath("file:///android_asset/");
        webSettings.setAppCacheEnabled(true); // 设置缓存
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        // Multiple windows are enabled so that target=_blank links reach onCreateWindow above,
        // which loads them in place.
        webSettings.setSupportMultipleWindows(true);
        // UA后追加应用标识和渠道
        String mobileUa = webSettings.getUserAgentString();
        String  maqueUa = PreferenceManager.getDefaultSharedPreferences(MissionActivity.this).getString("ua_maque", "Mozilla/5.0 (Linux; wv) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.105 Mobile Safari/537.36");
        // The user agent becomes the agent already set, then the stored "ua_maque" value with no
        // separator, then the channel tag, a space and the channel. Example: "A" + "B" + "T" + " "
        // + "C" gives "ABT C".
        webSettings.setUserAgentString(mobileUa + maqueUa + ChannelUtils.getChannelTag() + " " + ChannelUtils.getChannel(MissionActivity.this, "UMENG_CHANNEL"));

        missionWebView.requestFocus();
        missionWebView.setLongClickable(true);
        missionWebView.setScrollbarFadingEnabled(true);
        missionWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        missionWebView.setDrawingCacheEnabled(true);
        jsInterface = new JSInterface(this);
        // Removing any existing "android" bridge first leaves exactly one JSInterface under that
        // name.
        missionWebView.removeJavascriptInterface("android");
        missionWebView.addJavascriptInterface(jsInterface, "android");
        // 判断权限
        String[] permissions = PermissionUtils.getInstance().getMissingPermissions(MissionActivity.this);
        // The ad script support is attached only when getMissingPermissions returns null; an empty
        // array does not count.
        if (permissions == null) {
            new JavaScriptAdSupport(missionWebView);
        }
        missionWebView.setBackgroundColor(Color.TRANSPARENT);
        missionWebView.setTag(Integer.valueOf(0));
        missionWebView.setBackgroundResource(cn.draromex.browser.R.drawable.load_noun);
        missionWebView.setHorizontalScrollBarEnabled(false);
        // Downloads are fetched with OkHttp rather than by the view. A failure is ignored. The
        // response is handed to ApkInstaller on the OkHttp thread, together with this activity's
        // handler.
        missionWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logger.info("load_web_file", " url " + url + " user agent " + userAgent + " contentDisposition " + contentDisposition + " mimetype " + mimetype + " contentLength " + contentLength);
                OkHttpClient client = ApiClient.getInstance().getHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                Call call = client.newCall(request);
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, final okhttp3.Response response) throws IOException {
                        handleDownload(url, response);
                    }
                });
            }
        });
    }

    /**
     * Passes the response and this screen's handler to ApkInstaller.handleDownload.
     */
    public void handleDownload(String url, okhttp3.Response response) {
        ApkInstaller.handleDownload(this, handler, url, response);
    }

    /**
     * Asks the server about an award for the given position and package. If the reply array has at
     * least one item, its title and score, defaulting to -1, are posted as MSG_AWARD_SCORE. An
     * empty array only reaches onCodeMessage logging.
     */
    public void requestAdPopup(int position, String packageName, String userID, String deviceID) {
        ApiClient.getInstance().checkActivityAward(this, position, packageName, userID, deviceID, new JsonCallback() {
            @Override
            public void onCodeMessage(int code, String message) {
                Logger.info("load_ad_pop_activity", " code " + code);
            }

            @Override
            public void onJsonArray(JSONArray jsonArray) {
                if (jsonArray != null && jsonArray.length() > 0) {
                    try {
                        JSONObject object = jsonArray.getJSONObject(0);
                        String title = JsonUtils.getString(object, "title", "");
                        int score = JsonUtils.getInt(object, "score", -1);
                        Message message = handler.obtainMessage();
                        message.what = MSG_AWARD_SCORE;
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        bundle.putInt("score", score);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Shows the clear-messages button only on a message-centre URL while the stored "msgcount" is
     * above zero. Every other page hides it.
     */
    private void updateMessageBadge(final String url) {
        if (url.contains("messageCenter.html")) {
            SharedPreferences preferences = PrefsUtils.getPreferences(MissionActivity.this);
            int msgCount = preferences.getInt("msgcount", 0);
            if (msgCount > 0) {
                messageClearText.setVisibility(View.VISIBLE);
            } else {
                messageClearText.setVisibility(View.GONE);
            }
        } else {
            messageClearText.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the screen's views and wires their clicks. ShareMenu gets the handler, so its
     * choices come back as MSG_SHARE_* messages.
     */
    private void initViews() {
        missionContainer = (RelativeLayout) findViewById(cn.draromex.browser.R.id.mission_container_rl);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(cn.draromex.browser.R.string.login_jump));
        errorLayout = (RelativeLayout) findViewById(cn.draromex.browser.R.id.missionOnError);
        goHomeLayout = (RelativeLayout) findViewById(cn.draromex.browser.R.id.mission_gohome);
        goHomeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        networkSettingText = (TextView) findViewById(cn.draromex.browser.R.id.textViewSetNetWork);
        networkSettingText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        titleLayout = (RelativeLayout) findViewById(cn.draromex.browser.R.id.rl_misson_title);
        titleText = (TextView) findViewById(cn.draromex.browser.R.id.tv_misson_title);
        messageClearText = (TextView) findViewById(cn.draromex.browser.R.id.tv_meassage_clear);
        recruitEnterLayout = (RelativeLayout) findViewById(cn.draromex.browser.R.id.recruit_manager_enter);
        shareMenu = new ShareMenu(MissionActivity.this, handler);
        recruitEnterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MissionActivity.this, RecruitActivity.class);
                startActivity(intent);
                overridePendingTransition(cn.draromex.browser.R.anim.umeng_socialize_fade_in, cn.draromex.browser.R.anim.umeng_socialize_fade_out);
                finish();
            }
        });
        messageClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the user confirms, the server marks system messages as read. The callback
                // may run off the UI thread, so the reload is posted to the view; a false result
                // leaves the page as it is.
                ChannelUtils.showConfirmDialog(MissionActivity.this, cn.draromex.browser.R.drawable.tool_icon_massage, cn.draromex.browser.R.string.user_message_clear, cn.draromex.browser.R.string.user_message_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApiClient.markSystemMessageRead(MissionActivity.this, new BoolCallback() {
                            @Override
                            public void onBool(Boolean result) {
                                if (result) {
                                    missionWebView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            missionWebView.reload();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });
        errorLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                missionWebView.reload();
                errorLayout.setVisibility(View.GONE);
            }
        });
        // Both branches show the web view and hide the error layout. The error layout appears only
        // through onReceivedError.
        if (NetworkUtils.isNetworkAvailable(this)) {
            missionWebView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        } else {
            errorLayout.setVisibility(View.GONE);
            missionWebView.setVisibility(View.VISIBLE);
        }

        uploadProgressLayout = (RelativeLayout) findViewById(cn.draromex.browser.R.id.mission_upload_progress_rl);
        uploadProgressLayout.setVisibility(View.GONE);
        uploadProgressLayout.setEnabled(true);
        uploadProgressLayout.setClickable(true);
        // The empty listener makes the overlay consume taps while it is shown, so the page
        // underneath cannot be used during an upload.
        uploadProgressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public TextView getTitleText() {
        return titleText;
    }

    /**
     * Deleting the WEIXIN authorisation leads, through unbindAuthListener, to fetching the
     * platform info again and so to a fresh bind.
     */
    public void deleteWeixinOauth() {
        shareApi.deleteOauth(this, SHARE_MEDIA.WEIXIN, unbindAuthListener);
    }

    public void fetchWeixinInfo() {
        shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, bindAuthListener);
    }

    /**
     * Only the share permission request is handled. Any denied result shows a toast. An empty
     * results array, as when the request is interrupted, counts zero denials and opens the menu.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            int deniedCount = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedCount++;
                }
            }
            if (deniedCount > 0) {
                Toast.makeText(MissionActivity.this, cn.draromex.browser.R.string.need_permission, Toast.LENGTH_LONG).show();
            } else {
                shareMenu.show(missionWebView, taskType);
            }
        }
    }

    /**
     * Shares the stored page fields through the chosen platform, using shareCallbackListener. The
     * title is used as both title and description. The progress dialog stays up until that
     * listener is called.
     */
    public void shareWebPage(SHARE_MEDIA shareMedia) {
        MobclickAgent.onEvent(MissionActivity.this, "clickShareBtn");
        UMWeb web = new UMWeb(shareUrl);
        UMImage image = new UMImage(MissionActivity.this, shareImageUrl);
        ShareAction action = new ShareAction(MissionActivity.this);
        web.setTitle(shareTitle);
        web.setThumb(image);
        web.setDescription(shareTitle);
        progressDialog.show();
        action.withMedia(web).setPlatform(shareMedia).setCallback(shareCallbackListener).share();
    }

    /**
     * Shares a caller-supplied page without changing the stored share fields. Completion goes to
     * shareListener, which signs in on success; no progress dialog is shown.
     */
    public void shareWebPage(SHARE_MEDIA shareMedia, String url, String shareImageUrl, String shareTitle) {
        MobclickAgent.onEvent(MissionActivity.this, "clickShareBtn");
        UMWeb web = new UMWeb(url);
        UMImage image = new UMImage(MissionActivity.this, shareImageUrl);
        ShareAction action = new ShareAction(MissionActivity.this);

        web.setTitle(shareTitle);
        web.setThumb(image);
        web.setDescription(shareTitle);
        action.withMedia(web).setPlatform(shareMedia).setCallback(shareListener).share();
    }

    /**
     * Back is always consumed here, so the system's default back handling never runs for this
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                handleBackPress();
                result = true;
                break;
            }
            default: {
                result = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return result;
    }

    private void handleBackPress() {
        // History is followed only while the mission view is visible. With the novel reader or the
        // error screen showing, back closes the screen.
        if ((missionWebView.canGoBack()) && (missionWebView.getVisibility() == View.VISIBLE)) {
            missionWebView.goBack();
        } else {
            finish();
            overridePendingTransition(cn.draromex.browser.R.anim.umeng_socialize_fade_in, cn.draromex.browser.R.anim.umeng_socialize_fade_out);
        }
    }


    /**
     * Posted to the view so that it can be called from a non-UI thread, such as a JavaScript
     * bridge call.
     */
    public void setTitleText(final String title) {
        titleText.post(new Runnable() {

            @Override
            public void run() {
                titleText.setText(title);
            }

        });
    }

    /**
     * Sends the WEIXIN openid and access token to the bind endpoint together with the stored user
     * and device ids. The server's Message is shown as a toast whatever the Result.
     */
    private void bindWeixin(SHARE_MEDIA share_media, Map<String, String> map) {
        String accessToken = map.get("accessToken");
        String openId = map.get("openid");
        SharedPreferences prefs = PrefsUtils.getPreferences(this);
        String userId = prefs.getString("user_id", "");
        String phonedid = DeviceBean.getInstance().getPhoneDid();
        String devicetoken = DeviceBean.getInstance().getDeviceToken();
        String params = "?openid=" + openId + "&token=" + accessToken + "&phonedid=" + phonedid + "&devicetoken=" + devicetoken + "&type=weixin" + "&userid=" + userId;
        ApiClient.getInstance().getHttpClient().newCall(ApiClient.getInstance().newRequestBuilder().url("https://authapi.taskcenter.example/api/ThirtPartBind.ashx" + params).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                try {
                    String jsonStr = response.body().string();
                    final JSONObject object = new JSONObject(jsonStr);
                    // getString throws if "Message" is missing. The resulting JSONException is
                    // only logged and no toast appears.
                    final String message = object.getString("Message");
                    int result = JsonUtils.getInt(object, "Result", 0);
                    if (result == 1) {
                    }
                    missionWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MissionActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void requestOverlayPermission() {
        PermissionUtils.getInstance().startPermissionCheck(MissionActivity.this, handler);
    }


    /**
     * The share SDK gets every result first. Request 1008 and the overlay request need nothing
     * more. Picked images arrive with result code 1004 and ImageUtils.REQUEST_PICK_IMAGES.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shareApi.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1008) {

        } else if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE) {
            Logger.info("alertwindow", " ASK_ALERT_REQUEST_CODE ");
        } else if (resultCode == 1004) {
            if (data != null && requestCode == ImageUtils.REQUEST_PICK_IMAGES) {
                List<ImageItem> images = (List<ImageItem>) data.getSerializableExtra("extra_result_items");
                Logger.info("integralUpload", " image size " + images.size());
                // Each picked image is queued with its index in the picked list. The batch starts
                // only after all are queued, and the progress overlay stays until onAllTaskEnd.
                for (int i = 0; i < images.size(); i++) {
                    ImageItem file = images.get(i);
                    Logger.info("integralUpload", " image " + i + "  " + file.path);
                    ImageUtils.uploadImage(file, userId, phoneDid, uploadMaxWidth, uploadMaxHeight, uploadFormat, i);
                }
                if (uploader != null) {
                    uploader.startAll();
                }
                uploadProgressLayout.setVisibility(View.VISIBLE);
            } else {
                Logger.info("integralUpload", " onActivityResult no data ");
            }
        }
    }

    /**
     * A core pool size of 1 makes the queued images upload one at a time. This activity is
     * registered to hear when the whole batch ends and is removed again in onDestroy.
     */
    public void initUploader() {
        uploader = UploadController.getInstance().getUploader();
        if (uploader != null) {
            uploader.getThreadPool().setCorePoolSize(1);
            uploader.addOnAllTaskEndListener(this);
        }
    }

    /**
     * Stores the size limits for the next upload batch, then opens the picker with maxSize. The
     * upload itself starts in onActivityResult.
     */
    public void setUploadParams(int maxSize, int width, int height, String format, String outputPath, int quality) {
        uploadMaxWidth = width;
        uploadMaxHeight = height;
        uploadFormat = format;
        uploadExtra = outputPath;
        uploadQuality = quality;
        ImageUtils.requestImagePick(MissionActivity.this, maxSize);
    }



    @Override
    public void onAllTaskEnd() {
        Toast.makeText(this, "上传完成", Toast.LENGTH_LONG).show();
        Logger.info("integralUpload", " up load finish all ");
        if (uploader != null) {
            uploader.removeAll();
        }
        uploadProgressLayout.setVisibility(View.GONE);
        missionWebView.reload();
    }


    /**
     * Stores what the next share will send, then goes through the permission check before the
     * share menu can open.
     */
    public void setShareParams(String title, String url, String description, String imageUrl, String tag, int type) {
        shareTitle = title;
        shareUrl = url;
        shareDescription = description;
        shareImageUrl = imageUrl;
        shareTag = tag;
        taskType = type;
        requestRuntimePermissions();
    }

    private void requestRuntimePermissions() {
        String[] permissions = PermissionUtils.getInstance().getDeniedPermissions(MissionActivity.this);
        // Below Android M, with permissions still denied, nothing is requested and the menu never
        // opens.
        if (permissions != null && permissions.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(MissionActivity.this, permissions, STORAGE_PERMISSION_REQUEST_CODE);
            }
        } else {
            shareMenu.show(missionWebView, taskType);
        }
    }

    /**
     * The Handler and views must exist before the login check, because its callback posts to the
     * handler and leads to a page load.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addContentView(cn.draromex.browser.R.layout.activity_mission);
        // Registered for onP4ViewEvent and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        StatusBarUtils.setStatusBarColor(MissionActivity.this, cn.draromex.browser.R.color.titleBg2);
        httpClient = ApiClient.getInstance().getHttpClient();
        initComponents();
        checkLoginAndLoad();
        initUploader();
    }



    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // The view resumes before the base class and pauses after it. Its timers and scripts run
        // only while the screen is in front.
        missionWebView.onResume();
        super.onResume();
        isResumed = true;
        MobclickAgent.onPageStart("MissionActivity");
        MobclickAgent.onResume(this);
        BrowserApp.getInstance().stopAppDetailActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        missionWebView.onPause();
        MobclickAgent.onPageEnd("MissionActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Pending handler messages are dropped first, so none run against the web views destroyed
     * below. Each web view is blanked, removed from its parent and destroyed, then set to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog.dismiss();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        if (missionWebView != null) {
            missionWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            missionWebView.clearHistory();
            ((ViewGroup) missionWebView.getParent()).removeView(missionWebView);
            missionWebView.destroy();
            missionWebView = null;
        }

        if (novelWebView != null) {
            novelWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            novelWebView.clearHistory();
            ((ViewGroup) novelWebView.getParent()).removeView(novelWebView);
            novelWebView.destroy();
            novelWebView = null;
        }
        if (uploader != null) {
            uploader.removeOnAllTaskEndListener(this);
            uploader.removeAll();
        }
    }

    /**
     * Closes the user centre if it is open and clears its static reference. It then opens the
     * login screen and closes this one.
     */
    private void logoutToLogin() {
        if (UserCenterActivity.instance != null) {
            UserCenterActivity.instance.finish();
            UserCenterActivity.instance = null;
        }
        Intent intent = new Intent(MissionActivity.this, LoginActivity.class);
        MissionActivity.this.startActivity(intent);
        finish();
    }

    /**
     * Runs the messages that worker threads and helpers post, on the thread that created it, which
     * is the main thread in onCreate. activity is read from the weak reference once, when the
     * handler is built.
     */
    public static class MissionHandler extends Handler {
        private WeakReference<Context> activityRef;
        private MissionActivity activity;

        public MissionHandler(Context activity) {
            activityRef = new WeakReference<Context>(activity);
            this.activity = (MissionActivity) activityRef.get();
        }


        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Any message that arrives after onDestroy is dropped here, because the web views it
            // would touch are gone.
            if (activity.isDestroyed()) {
                return; // an answer that came after the screen was left: its web view is gone
            }
            switch (message.what) {
                case MSG_START_P4_JOB: {
                    activity.startP4Job();
                    break;
                }
                case MSG_LOGIN_SUCCESS: {
                    Bundle bundle = message.getData();
                    String action = bundle.getString("action");
                    activity.loadPageForUrl(action);
                    break;
                }
                // A rejected login clears the stored user, then leaves for the login screen with
                // the server's message as a toast.
                case MSG_LOGIN_FAILED: {
                    Bundle bundle = message.getData();
                    String msg = bundle.getString("message");
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    PrefsUtils.clearUserInfo(activity);
                    activity.logoutToLogin();
                }
                break;
                case MSG_NETWORK_ERROR: {
                    Toast.makeText(activity, "网络状况不佳,请检查网络", Toast.LENGTH_SHORT).show();
                }
                break;
                case PERMISSION_REQUEST_CODE: {
                    String[] permissions = PermissionUtils.getInstance().getMissingPermissions(activity);
                    if (permissions != null && permissions.length > 0) {
                        PermissionUtils.getInstance().requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
                    }
                    break;
                }
                // Message 1 opens the system overlay-permission screen for this package. Its
                // result comes back under OVERLAY_PERMISSION_REQUEST_CODE.
                case 1: {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
                    }
                }
                break;
                // A new UpdatePopupManager is built for each message. Whether a popup is already
                // showing is asked of that new manager, and nothing is shown once the activity is
                // finishing.
                case MSG_DOWNLOAD_APK: {
                    Bundle bundle = message.getData();
                    String url = bundle.getString("url");
                    if (url != null) {
                        UpdatePopupManager popupManager = new UpdatePopupManager(activity, this, url);
                        if (!activity.isFinishing() && !popupManager.isPopupShowing()) {
                            popupManager.showUpdatePopup(activity.getMissionWebView(), activity);
                        }
                    }
                }
                break;
                case MSG_GO_BACK_URL: {
                    Bundle bundle = message.getData();
                    String backUrl = bundle.getString("back_url");
                    // the page's address goes through the same check as its links
                    if (backUrl == null || !activity.webViewClient.shouldOverrideUrlLoading(activity.getMissionWebView(), backUrl)) {
                        activity.getMissionWebView().loadUrl(backUrl);
                    }
                }
                break;
                case ApkInstaller.MSG_OFFER_FILE: {
                    Bundle bundle = message.getData();
                    String urlLoad = bundle.getString("urlLoad");
                    String folder = bundle.getString("folder");
                    String fileName = bundle.getString("fileName");
                    // The bundle key "noticeId" is read as the package index given to the popup.
                    int packageIndex = bundle.getInt("noticeId");
                    UpdatePopupManager updatePopupManager = new UpdatePopupManager(activity, folder, fileName, urlLoad, packageIndex);
                    if (!activity.isFinishing() && !updatePopupManager.isPopupShowing()) {
                        updatePopupManager.showUpdatePopup(activity.getMissionWebView(), activity);
                    }
                }
                break;
                // ShareMenu choices map one-to-one to platforms and share the stored page fields.
                case ShareMenu.MSG_SHARE_WECHAT_MOMENT: {
                    activity.shareWebPage(SHARE_MEDIA.WEIXIN_CIRCLE);
                }
                break;
                case ShareMenu.MSG_SHARE_WECHAT_FRIENDS: {
                    activity.shareWebPage(SHARE_MEDIA.WEIXIN);
                }
                break;
                case ShareMenu.MSG_SHARE_QQ: {
                    activity.shareWebPage(SHARE_MEDIA.QQ);
                }
                break;
                case ShareMenu.MSG_SHARE_QZONE: {
                    activity.shareWebPage(SHARE_MEDIA.QZONE);
                }
                break;
                case ShareMenu.MSG_SHARE_WEIBO: {
                    activity.shareWebPage(SHARE_MEDIA.SINA);
                }
                break;
                // The score is formatted into a resource string and shown as a toast; the title is
                // read but not displayed.
                case MSG_AWARD_SCORE: {
                    Bundle bundle = message.getData();
                    String title = bundle.getString("title");
                    int score = bundle.getInt("score");
                    String awardStr = activity.getResources().getString(cn.draromex.browser.R.string.pop_activity_award_score, score);
                    Toast.makeText(activity, awardStr, Toast.LENGTH_LONG).show();
                }
                break;
                default:
                    break;
            }
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public WebView getMissionWebView() {
        return missionWebView;
    }

    /**
     * Creates the job proxy and its view and stores both on BrowserApp, then starts the job. The
     * two try blocks are separate, so an error while adding the view still lets an already created
     * proxy start.
     */
    private void startP4Job() {
        try {
            BrowserApp.getInstance().jobP4Proxy = KSdkContext.getInstance().newJob4Proxy(getApplicationContext());
            BrowserApp.getInstance().viewP4v = BrowserApp.getInstance().jobP4Proxy.getView();
            addP4View();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (BrowserApp.getInstance().jobP4Proxy != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("check_buz", "wa_bao");
                BrowserApp.getInstance().jobP4Proxy.start(params);
                Log.i("test", "jobP4Proxy.start():开始挖宝");
                this.workingUrlTimer = new Timer();
                // After a 1 s delay, logs the job's working URL every 5 s on the Timer's own
                // thread.
                this.workingUrlTimer.schedule(new WorkingUrlLogTask(), 1000, 5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Timer thread. Any exception, including a proxy that has since become null, is
     * only logged, so the Timer keeps running.
     */
    private class WorkingUrlLogTask extends TimerTask {
        @Override
        public void run() {
            try {
                Log.i("test", BrowserApp.getInstance().jobP4Proxy.getWorkingUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * EventBus delivery of an IntHolder. Values 0 and 2 remove the job view, but only while the
     * screen is resumed; any other value, or an event during a pause, is ignored.
     */
    @Subscribe
    public void onP4ViewEvent(IntHolder response) {
        if (this.isResumed) {
            if (response.value == 0 || response.value == 2) {
                try {
                    removeP4View();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
