/*
 * Runs one app-install reward task: it shows the task's web page, turns the task's server-side
 * status into a single action button, and guides the user through downloading, installing and
 * trying the app while reporting each step to the server. onCreate reads the launching intent,
 * builds tags, paths and query strings from it, registers receivers and the download listener,
 * then sets up the views. onResume fetches the status once and calls initStatusBar to label the
 * button. A tap picks the next step from install state and status: startLoadUpdate reports the
 * start, and MyHandler then chains initDownLoad, the URL lookup and doDownLoad. Download, install
 * and trial events come back through listeners and receivers that all write the shared status
 * field, and picked images are queued to an uploader, with the page reloaded once every upload
 * ends.
 */
package cn.draromex.browser.integralwall;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.draromex.browser.BrowserApp;
import cn.draromex.browser.R;
import cn.draromex.browser.activities.BaseActivity;
import cn.draromex.browser.callback.DoubleClickGuard;
import cn.draromex.browser.controllers.UploadController;
import cn.draromex.browser.network.ActivityNavigator;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.ApkInstaller;
import cn.draromex.browser.network.ChannelUtils;
import cn.draromex.browser.network.ImageUtils;
import cn.draromex.browser.network.Logger;
import cn.draromex.browser.network.PermissionUtils;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.network.StatusBarUtils;
import cn.draromex.browser.integralwall.interfaces.GetAppTaskStateCallBack;
import cn.draromex.browser.integralwall.interfaces.JsAppDetailInterface;
import cn.draromex.browser.integralwall.interfaces.UpdateAppTaskStateCallBack;
import cn.draromex.browser.integralwall.service.IntegralService;
import cn.draromex.browser.model.bean.DeviceBean;
import cn.draromex.browser.view.EndTaskPopup;
import cn.draromex.browser.view.PermissionPopup;
import cn.draromex.browser.view.StartTaskPopup;
import cn.valvorix.ad.sdk.DownloadAD;
import cn.valvorix.ad.sdk.listener.DownloadInfoListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import pear.cn.imagepicker.bean.ImageItem;
import pear.cn.imagepicker.ui.ImageGridActivity;
import pear.cn.okmainpart.OkGo;
import pear.cn.okmainpart.okmain.model.Progress;
import pear.cn.okmainpart.okmain.request.GetRequest;
import pear.cn.okmainpart.okserver.OkDownload;
import pear.cn.okmainpart.okserver.OkUpload;
import pear.cn.okmainpart.okserver.download.DownloadListener;
import pear.cn.okmainpart.okserver.task.XExecutor;

/**
 * The activity is also the click listener for the home view and the upload overlay, and the
 * all-tasks-ended listener that initOkUpload registers with the shared uploader.
 */
public class AppDetailActivity extends BaseActivity implements View.OnClickListener, XExecutor.OnAllTaskEndListener {

    /**
     * Message codes for MyHandler: 103 carries the resolved download URL and file name in the
     * message's Bundle, and 104 counts one failed URL lookup toward the retry limit.
     */
    public static final int GET_AD_URL_SUCCESS = 103;

    public static final int GET_AD_URL_FAILURE = 104;

    /**
     * Outcomes of updateAppTaskState calls posted to MyHandler. SUCCESS_ONE follows the
     * start-download report and continues into initDownLoad, SUCCESS_TWO follows the
     * finish-download report, and FAILURE re-enables the button so the user can tap again.
     */
    public static final int UPDATE_STATE_SUCCESS_TWO = 102;

    public static final int UPDATE_STATE_SUCCESS_ONE = 101;

    public static final int UPDATE_STATE_FAILURE = 100;

    /**
     * Task steps sent to the server through updateAppTaskState. TASK_FINISH_TYR is also the
     * fallback status that NormalBroadCast takes when the install-complete broadcast has no
     * "appState" extra.
     */
    public static final int TASK_FINISH_TYR = 6;

    public static final int TASK_START_TYR = 5;

    public static final int TASK_FINISH_INSTALL = 4;
    public static final int TASK_FINISH_DOWNLOAD = 2;
    public static final int TASK_START_DOWNLOAD = 1;

    /**
     * Sent when the user confirms ending the task, or after the third failed URL lookup;
     * endTheTask only sends it for statuses 1 to 3.
     */
    public static final int TASK_END_TASK = 0;

    /**
     * Created first in onCreate, because the popups, the API callbacks and the download chain all
     * post to it.
     */
    private MyHandler myHandler;

    private StartTaskPopup popStartTask;

    private EndTaskPopup popEndTask;

    /**
     * Task values taken from the launching intent by initIntent. status is later overwritten by
     * server replies and by broadcasts, and it is what initStatusBar, the button handler and
     * onKeyBack branch on.
     */
    private String name = "";
    private int status = 0;
    private String pkName = "";
    private String apkId = "";
    private int nameId = 0;
    private boolean haveTask = false;
    /**
     * Selects the download source in initDownLoad: 1 asks DownloadAD for a URL by onlyId, and 2
     * uses apkUrl from the intent.
     */
    private int number = 1;
    private String apkUrl = "";
    private String onlyId = "";

    /**
     * Task page loaded by initWeb; its scheme and host also decide which links stay inside the
     * WebView.
     */
    private String web_url = "";

    private String user_id = "";
    private String deviceId = "";

    private RelativeLayout app_detail_go_home;
    /**
     * folder + fileName is the APK path. fileName starts as pkName plus ".apk" and is replaced by
     * the name derived from the download URL before doDownLoad runs.
     */
    private String folder;
    private String fileName = "";

    /**
     * loadTag keys the download task in OkDownload. UiTag keys only this screen's listener, so
     * onDestroy can unregister it and leave the task itself in place.
     */
    private DownloadListener downloadListener;
    private String loadTag = "";
    private String UiTag = "";
    public String TAG = "integralWall";

    /**
     * The status bar is the single action button; initStatusBar and the download listener keep its
     * text, enabled state and progress bar in step with status.
     */
    private RelativeLayout app_detail_status_rl;
    private TextView app_detail_status_tv;
    private ProgressBar app_detail_status_progress;

    /**
     * Both receivers are registered in initBroadcast and unregistered in onDestroy.
     */
    private NormalBroadCast normalBroadCast;
    private IntentFilter intentFilterNormal;

    private AppBroadCast myBroadCast;
    private IntentFilter intentFilter;

    /**
     * Query strings built once in initStrings. apk_info embeds status as it was at that moment and
     * is handed to the JavaScript bridge, so later status changes are not reflected in it.
     */
    private String apk_info = "";
    private String user_info = "";

    private WebView app_detail_web;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    private Intent intent;

    /**
     * Set by MyHandler on GET_AD_URL_SUCCESS. It is also sent URL-encoded in the task log when a
     * different package gets installed.
     */
    private String downLoadUrl = "";
    /**
     * Failed URL lookups on this screen; MyHandler gives up once the count passes two, that is, on
     * the third failure.
     */
    private int getApkUrlTimes = 0;

    private String patchVersion;
    private String versionName;

    /**
     * Stays true until initStatusBar first runs, so onResume asks the server for status only until
     * a reply or a failure has labelled the button once.
     */
    private boolean isFirstResume = true;

    /**
     * 上传界面相关的参数
     */
    //上传进度提示框
    private RelativeLayout app_detail_upload_progress_rl;
    //任务模块ID
    private int module_id;
    //任务模块类型
    private int module_type;
    //流水ID
    private String water_id;
    //ok网络工具类
    private OkUpload okUpload;
    //返回时操作类型
    private String actionType;
    //返回时操作标识
    private int actionMod;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_app_detail);
        StatusBarUtils.setStatusBarColor(this, R.color.titleBg2);

        // The handler must exist before the popups and callbacks that are set up below, since they
        // all post to it.
        myHandler = new MyHandler(AppDetailActivity.this);

        isFirstResume = true;

        // initIntent must run before initStrings, which builds tags, the file name and the query
        // strings from intent values. initStrings must run before initView, whose WebView bridge
        // is given apk_info.
        initBroadcast();
        initIntent();

        initStrings();

        // The listener must exist before the first onResume, because initStatusBar may reattach it
        // to a pending download.
        initDownLoadListener();

        initView();

        initOkUpload();

        // Publishes this instance in a static slot on the application class; onDestroy sets it
        // back to null.
        BrowserApp.appDetailActivity = AppDetailActivity.this;

    }

    /**
     * Asks the server for the task's current state. On success the reply is stored in status; on
     * failure the intent's status stays. Either way initStatusBar is posted to the button view, so
     * the label is set on the main thread.
     */
    private void initApkInfoFromNet() {

        ApiClient.getInstance().getTaskApkInfo(this, apkId, onlyId, user_info, new GetAppTaskStateCallBack() {
            @Override
            public void getFailure(int type) {
                Logger.log(TAG, " failure type " + type);
                app_detail_status_rl.post(new Runnable() {
                    @Override
                    public void run() {
                        initStatusBar();
                    }
                });
            }

            @Override
            public void getSuccess(int state) {
                Logger.log(TAG, " success state " + state);
                status = state;
                app_detail_status_rl.post(new Runnable() {
                    @Override
                    public void run() {
                        initStatusBar();
                    }
                });
            }
        });
    }

    /**
     * Listens for package installs and for the app's own install-complete, trial-complete and
     * connectivity broadcasts. The "package" data scheme is needed, because ACTION_PACKAGE_ADDED
     * intents carry a package: URI and a filter without a scheme would not match them.
     */
    private void initBroadcast() {

        // 监听应用安装的广播
        myBroadCast = new AppBroadCast();
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        registerReceiver(myBroadCast, intentFilter);

        normalBroadCast = new NormalBroadCast();
        intentFilterNormal = new IntentFilter();
        intentFilterNormal.addAction("cn.draromex.browser.app.install.complete");
        //网络状态改变监听
        intentFilterNormal.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //应用试用完成监听
        intentFilterNormal.addAction("cn.draromex.browser.app.tyr.complete");
        registerReceiver(normalBroadCast, intentFilterNormal);

    }

    /**
     * Missing string extras come back null. nameId defaults to 1, status and haveTask to 0 and
     * false, and number to 1.
     */
    private void initIntent() {
        intent = getIntent();
        if (intent != null) {
            name = intent.getStringExtra("appName");
            status = intent.getIntExtra("status", 0);
            pkName = intent.getStringExtra("pkName");
            apkId = intent.getStringExtra("apkId");
            nameId = intent.getIntExtra("nameId", 1);
            haveTask = intent.getBooleanExtra("haveTask", false);
            number = intent.getIntExtra("number", 1);
            apkUrl = intent.getStringExtra("apkUrl");
            onlyId = intent.getStringExtra("onlyId");

        }
        Logger.log(TAG, "name " + name + " status " + status + " pkName " + pkName + " apkId " + apkId + " haveTask " + haveTask + " nameId " + nameId + " number " + number + " apkUrl " + apkUrl + " onlyId " + onlyId);
    }

    //各种 参数
    private void initStrings() {
        // This is int plus String concatenation: nameId 3 with apkId "42" gives loadTag "342". A
        // null apkId becomes the text "null" in both tags.
        loadTag = nameId + apkId;
        UiTag = apkId + "";
        user_id = PrefsUtils.getUserId(this);
        deviceId = DeviceBean.getInstance().getPhoneDid();
        patchVersion = ChannelUtils.getPatchVersion(AppDetailActivity.this);
        versionName = ChannelUtils.getVersionName();

        web_url = "https://api.app-portal.example/task/apply/appdetail.html";
        // The trailing separator lets folder + fileName form a full file path without adding
        // another separator.
        folder = Environment.getExternalStorageDirectory() + File.separator + "pearApp" + File.separator;
        fileName = pkName + ".apk";

        // user_info goes with the status lookup in initApkInfoFromNet, and apk_info goes to the
        // web bridge. Both carry the user id, the device id and the app version fields.
        user_info = "userid=" + user_id + "&phonedid=" + deviceId + "&type=" + number + "&version_name=" + versionName + "&patch_version=" + patchVersion;
        apk_info = "user_id=" + user_id + "&phonedid=" + deviceId + "&apk_id=" + apkId + "&pk_name=" + pkName + "&status=" + status + "&version_name=" + versionName + "&patch_version=" + patchVersion;
        Logger.log(TAG, " apk info " + apk_info);


    }

    /**
     * Binds the views, prepares the WebView, and wires the action button's tap logic, which
     * mirrors the branches of initStatusBar.
     */
    private void initView() {
        app_detail_go_home = (RelativeLayout) findViewById(R.id.app_detail_go_home);
        app_detail_web = (WebView) findViewById(R.id.app_detail_web);
        app_detail_status_rl = (RelativeLayout) findViewById(R.id.app_detail_status_rl);
        app_detail_status_tv = (TextView) findViewById(R.id.app_detail_status_tv);
        app_detail_status_progress = (ProgressBar) findViewById(R.id.app_detail_status_progress);

        initWeb(app_detail_web);

        //上传进度提示框
        app_detail_upload_progress_rl = (RelativeLayout) findViewById(R.id.app_detail_upload_progress_rl);
        // The upload overlay starts hidden. Because it is clickable with a listener that ignores
        // its id, it absorbs taps while shown, so the views beneath it receive none.
        app_detail_upload_progress_rl.setVisibility(View.GONE);
        app_detail_upload_progress_rl.setEnabled(true);
        app_detail_upload_progress_rl.setClickable(true);
        app_detail_upload_progress_rl.setOnClickListener(this);

        // The button stays disabled until initStatusBar decides its state.
        app_detail_status_rl.setEnabled(false);
        // DoubleClickGuard keeps a quick second tap from starting a second step while the first is
        // in flight.
        app_detail_status_rl.setOnClickListener(new DoubleClickGuard() {
            @Override
            protected void onNoDoubleClick(View view) {
                switch (view.getId()) {

                    case R.id.app_detail_status_rl:

                        //如果有权限就是用户授权

                        String[] permissions = PermissionUtils.getInstance().getMissingPermissions(AppDetailActivity.this);
                        // Any missing permission is requested with code 204 and the tap ends
                        // there; the user has to tap again after granting it.
                        if (permissions != null && permissions.length > 0) {
                            PermissionUtils.getInstance().requestPermissions(AppDetailActivity.this, permissions, 204);
                            return;
                        }

                        // If the app is installed: statuses 0 and 1 refuse the task, 2 asks for a
                        // reinstall, 3, 4, 5 and 8 start IntegralService once usage access is
                        // granted (otherwise they show the permission popup), and 6, 7 and 9 only
                        // launch the app.
                        if (ActivityNavigator.isAppInstalled(AppDetailActivity.this, pkName)) {
                            if (status == 0 || status == 1) {
                                Logger.log(TAG, "have install status =1");
                                Toast.makeText(AppDetailActivity.this, "无法进行任务", Toast.LENGTH_SHORT).show();
                                return;
                            } else if (status == 2) {
                                Toast.makeText(AppDetailActivity.this, "应用未正确安装,请卸载后重新安装", Toast.LENGTH_LONG).show();
                                return;
                            } else if (status == 3 || status == 4 || status == 5 || status == 8) {
                                //监测是否有权限打开
                                if (PermissionUtils.getInstance().hasUsagePermission(AppDetailActivity.this)) {
                                    Logger.log(TAG, "have install status =2");
                                    startIntegralService();
                                } else {
                                    initPopPermission();
                                }
                                return;
                            } else if (status == 6 || status == 7 || status == 9) {
                                ActivityNavigator.launchApp(getApplication(), pkName);
                                return;
                            }
                        } else {
                            // If the app is not installed and status is 0 with a task,
                            // StartTaskPopup asks for confirmation first, and its confirm message
                            // calls startLoadUpdate(1). Without a task, and for status 1, the
                            // report is sent with type 0.
                            if (status == 0) {
                                if (haveTask) {
                                    initPopStartTask();
                                    return;
                                } else {
                                    startLoadUpdate(0);
                                    return;
                                }
                            } else if (status == 1) {
                                Logger.log(TAG, "no install status =1");
                                startLoadUpdate(0);
                                return;
                            } else if (status == 2 || status == 3 || status == 4 || status == 5) {

                                // For statuses 2 to 5, an APK already on disk is announced through
                                // the download-success broadcast instead of being downloaded
                                // again. Without the file, the flow restarts from the start
                                // report.
                                if (ApkInstaller.isFileExists(folder + fileName)) {
                                    Intent intent = new Intent();
                                    intent.setAction("cn.draromex.browser.download.success");
                                    intent.putExtra("fileName", folder + fileName);
                                    getApplication().sendBroadcast(intent);
                                    return;
                                } else {
                                    startLoadUpdate(0);
                                    return;
                                }
                            }
                        }
                        // Statuses not matched above, such as 6 to 9 for an app that is not
                        // installed, end here without any action.
                        break;
                }

            }
        });
        app_detail_go_home.setOnClickListener(this);
    }

    /**
     * Routes link clicks, binds the JavaScript bridge and loads the task page.
     */
    private void initWeb(final WebView webView) {
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the task site's own pages load here, under the "android" bridge; other links open outside.
                Uri link = Uri.parse(url), page = Uri.parse(web_url);
                // Scheme and host must both match web_url. An https link to the same host loads in
                // place; an http link to that host, or any link to another host, goes to
                // ACTION_VIEW.
                if (page.getScheme().equals(link.getScheme()) && page.getHost().equals(link.getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, link));
                    } catch (ActivityNotFoundException e) {
                        // no app takes the link: it stays unopened
                    }
                }
                // Returning true stops the WebView from loading the URL itself, because both
                // branches above have already handled it.
                return true;
            }
        };
        webChromeClient = new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // requestFocusNodeHref fills the message's data with the focused link's href under
                // the "url" key, which is read on the next line.
                Message message = view.getHandler().obtainMessage();
                webView.requestFocusNodeHref(message);
                String url = message.getData().getString("url");

                // a new-window link takes the same rule as the page's links
                if (url == null || !webViewClient.shouldOverrideUrlLoading(view, url)) {
                    webView.loadUrl(url);
                }
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        StatusBarUtils.initWebView(webView, AppDetailActivity.this);

        JsAppDetailInterface jadi = new JsAppDetailInterface(this, apk_info);
        // Removing first leaves exactly one object under "android" before the new one carrying
        // apk_info is added.
        webView.removeJavascriptInterface("android");
        webView.addJavascriptInterface(jadi, "android");

        webView.loadUrl(web_url);

    }

    @Override
    public void onClick(View view) {
        // Only the home view is acted on. Taps on the upload overlay also arrive here and fall
        // through with no action.
        switch (view.getId()) {
            case R.id.app_detail_go_home:
                // Uses the same path as the back key, so leaving mid-task still asks for
                // confirmation.
                onKeyBack();

                break;
        }
    }

    /**
     * Synchronized so that concurrent increments are not lost; MyHandler reads the count right
     * after calling this.
     */
    public synchronized void addGetApkUrlTimes() {
        getApkUrlTimes++;
    }

    private void initPopPermission() {

        // The popup posts MSG_PERMISSION_NEXT to myHandler, which opens the usage access settings.
        // The isFinishing checks here and in the two methods below keep a popup from being shown
        // over a closing activity.
        PermissionPopup popPermission = new PermissionPopup(AppDetailActivity.this, myHandler, 1);
        if (!isFinishing())
            popPermission.show(app_detail_status_rl);

    }

    private void initPopStartTask() {

        // Confirming this popup posts MESSAGE_CONFIRM_TASK, which MyHandler turns into
        // startLoadUpdate(1).
        popStartTask = new StartTaskPopup(AppDetailActivity.this, myHandler);
        if (!isFinishing())
            popStartTask.show(app_detail_status_rl);
    }

    private void initPopEndTask() {
        // Confirming this popup posts MESSAGE_TASK_END, which marks isOnKeyBack and calls
        // endTheTask(1).
        popEndTask = new EndTaskPopup(this, myHandler);
        if (!isFinishing())
            popEndTask.show(app_detail_status_rl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume asks the server for status. Later resumes relabel the button from the
        // current fields, which receivers and callbacks may have changed while the screen was in
        // the background.
        if (isFirstResume) {
            initApkInfoFromNet();
        } else {
            initStatusBar();
        }

        // Reloading refreshes the page after the user returns from an install, a trial or an
        // upload.
        app_detail_web.reload();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isFirstResume = true;

        // Only this screen's listener is unregistered before the pause, so the saved task stays in
        // OkDownload. A later screen for the same loadTag can then resume it through initStatusBar
        // or doDownLoad.
        if (OkDownload.getInstance().hasTask(loadTag)) {
            Logger.log(TAG, " destroy " + OkDownload.getInstance().getTask(loadTag));
            OkDownload.getInstance().getTask(loadTag).unRegister(UiTag);
            OkDownload.getInstance().getTask(loadTag).pause();
        }
        // The trial service is stopped with the screen, so it runs only while this activity
        // exists.
        stopIntegralService();

        if (myBroadCast != null)
            unregisterReceiver(myBroadCast);
        if (normalBroadCast != null)
            unregisterReceiver(normalBroadCast);

        app_detail_web.destroy();

        // The listener is detached and queued uploads are dropped, so the shared uploader no
        // longer refers to this activity.
        if (okUpload != null) {
            okUpload.removeOnAllTaskEndListener(this);
            okUpload.removeAll();
        }

        Logger.log(TAG, " app detail destroy BrowserApp.appDetailActivity " + BrowserApp.appDetailActivity);
        BrowserApp.appDetailActivity = null;
    }

    /**
     * Started from the button for statuses 3, 4, 5 and 8 once usage access is granted; the extras
     * identify the task to the service.
     */
    private void startIntegralService() {

        Intent intentService = new Intent(AppDetailActivity.this, IntegralService.class);
        intentService.putExtra("pkName", pkName);
        intentService.putExtra("apkId", apkId);
        intentService.putExtra("onlyId", onlyId);
        intentService.putExtra("number", number);
        startService(intentService);
    }

    private void stopIntegralService() {
        Intent intentService = new Intent(AppDetailActivity.this, IntegralService.class);
        stopService(intentService);
    }

    private void initStatusBar() {
        // Clearing the flag here makes onResume stop fetching status, whether this run came from a
        // server reply, a failure or a later resume.
        isFirstResume = false;
        if (ActivityNavigator.isAppInstalled(AppDetailActivity.this, pkName)) {
            if (status == 0 || status == 1) {
                Logger.log(TAG, "resume have install status =1");
                app_detail_status_tv.setText("应用已通过其他方式安装,无法任务");
                app_detail_status_rl.setEnabled(true);
            } else if (status == 2) {
                Logger.log(TAG, "resume have install status =  " + status);
                // Set by AppBroadCast when the install report failed. The report is sent again and
                // the button is locked meanwhile, and either reply reruns this method to relabel
                // the button.
                if (installFinishFail) {
                    app_detail_status_tv.setText("正在安装");
                    app_detail_status_rl.setEnabled(false);
                    ApiClient.getInstance().updateAppTaskState(AppDetailActivity.this, pkName, apkId, onlyId, TASK_FINISH_INSTALL, 0, new UpdateAppTaskStateCallBack() {
                        @Override
                        public void updateFailure(int type) {
                            Logger.log(TAG, "installFinishFail finish install state 4 failure type " + type);
                            app_detail_status_rl.post(new Runnable() {
                                @Override
                                public void run() {
                                    initStatusBar();
                                }
                            });
                        }

                        @Override
                        public void updateSuccess(int state, int errorType) {
                            status = state;
                            Logger.log(TAG, "installFinishFail finish install state 4 success " + status);
                            //上报下载状态
                            DownloadAD.reportDownloadStatus(onlyId, 4);
                            app_detail_status_rl.post(new Runnable() {
                                @Override
                                public void run() {
                                    initStatusBar();
                                }
                            });
                        }
                    });
                    // Cleared right after sending, before any reply, so a failed retry relabels
                    // the button for reinstall instead of sending again in a loop.
                    installFinishFail = false;
                } else {
                    app_detail_status_tv.setText("重新安装");
                    app_detail_status_rl.setEnabled(true);
                }
            } else if (status == 3 || status == 4 || status == 5 || status == 8) {
                Logger.log(TAG, "resume have install status =  " + status);

                // Set by the trial-complete broadcast. TASK_FINISH_TYR is resent the same way,
                // with the flag cleared before the reply arrives.
                if (tryFinishFail) {
                    app_detail_status_tv.setText("正在评估");
                    app_detail_status_rl.setEnabled(false);
                    ApiClient.getInstance().updateAppTaskState(AppDetailActivity.this, pkName, apkId, onlyId, TASK_FINISH_TYR, 0, new UpdateAppTaskStateCallBack() {
                        @Override
                        public void updateFailure(int type) {
                            Logger.log(TAG, "installFinishFail finish install state 6 updateFailure " + status);
                            app_detail_status_rl.post(new Runnable() {
                                @Override
                                public void run() {
                                    initStatusBar();
                                }
                            });
                        }

                        @Override
                        public void updateSuccess(int state, int errorType) {
                            status = state;
                            Logger.log(TAG, "installFinishFail finish install state 6 success " + status);
                            app_detail_status_rl.post(new Runnable() {
                                @Override
                                public void run() {
                                    initStatusBar();
                                }
                            });
                        }
                    });
                    tryFinishFail = false;
                } else {
                    app_detail_status_tv.setText("开始体验");
                    app_detail_status_rl.setEnabled(true);
                }
            } else if (status == 6 || status == 7 || status == 9) {
                // Statuses 6, 7 and 9 with the app installed offer to open it, matching the launch
                // branch of the tap handler.
                app_detail_status_tv.setText("打开应用");
                app_detail_status_rl.setEnabled(true);
            }
        } else {
            if (status == 0 || status == 1) {
                Logger.log(TAG, "resume no install no task status =1");
                app_detail_status_tv.setText("开始安装");
                app_detail_status_rl.setEnabled(true);
            } else if (status == 2 || status == 3 || status == 4 || status == 5) {
                // If the app is not installed but a download is saved under loadTag, the UI
                // listener is reattached and the task restarted, and the listener's callbacks then
                // set the text and the progress bar.
                if (OkDownload.getInstance().hasTask(loadTag)) {
                    Logger.log(TAG, "resume no install have task status =2");
                    OkDownload.getInstance().getTask(loadTag).register(downloadListener);
                    OkDownload.getInstance().getTask(loadTag).start();
                } else {
                    Logger.log(TAG, "resume no install no task status =2");
                    app_detail_status_tv.setText("重新安装");
                    app_detail_status_rl.setEnabled(true);
                }
            } else if (status == 6) {
                // Status 6 without the app installed hides the button entirely. Statuses 7 to 9
                // without the app match no branch, so the button keeps its previous state.
                app_detail_status_rl.setVisibility(View.GONE);
            }
        }
    }

    private void startLoadUpdate(int type) {
        // Locks the button before reporting TASK_START_DOWNLOAD. type is 1 when the start-task
        // popup was confirmed and 0 otherwise. Success stores the new status and posts
        // SUCCESS_ONE, which leads to initDownLoad; failure posts FAILURE, which unlocks the
        // button.
        setButtonState(0);
        ApiClient.getInstance().updateAppTaskState(getApplication(), pkName, apkId, onlyId, TASK_START_DOWNLOAD, type, new UpdateAppTaskStateCallBack() {
            @Override
            public void updateFailure(int type) {
                myHandler.sendEmptyMessage(UPDATE_STATE_FAILURE);
                Logger.log(TAG, "start download state 1 failure");
            }

            @Override
            public void updateSuccess(int state, int errorType) {
                status = state;
                myHandler.sendEmptyMessage(UPDATE_STATE_SUCCESS_ONE);
                Logger.log(TAG, "start download state 1 success " + status);
            }
        });
    }

    public void endTheTask(int type) {
        Logger.log(TAG, " endTheTask status " + status + " isOnKeyBack " + isOnKeyBack);
        // TASK_END_TASK is sent only for statuses 1 to 3, the same range for which onKeyBack asks
        // for confirmation. With a null callback, the screen closes without waiting for the reply.
        if (status > 0 && status < 4) {
            ApiClient.getInstance().updateAppTaskState(getApplication(), pkName, apkId, onlyId, TASK_END_TASK, type, null);
        }
        if (popEndTask != null && popEndTask.isShowing())
            popEndTask.dismiss();
        finishTheActivity();
    }

    private void initDownLoad() {
        Logger.log(TAG, " initDownload ");

        // For number 2 with an empty apkUrl, or for any other number, no message is posted, and
        // the button stays as startLoadUpdate left it.
        if (number == 1) {
            DownloadAD.getDownloadInfo(onlyId, new DownloadInfoListener() {
                @Override
                public void onSuccess(String url) {
                    Logger.log(TAG, " DownloadAD.getDownloadInfo url " + url);

                    // File name example: ".../dl/app.apk?v=2" decodes to the same text. The part
                    // after the last "/" is "app.apk?v=2", and stripping ?, =, &, # and dots gives
                    // "appapkv2". MyHandler then appends ".apk". This local variable shadows the
                    // field, which MyHandler sets.
                    String decodedUrl = URLDecoder.decode(url);
                    int index = decodedUrl.lastIndexOf("/");
                    String fileName = decodedUrl.substring(index + 1, decodedUrl.length());
                    fileName = fileName.replace("?", "");
                    fileName = fileName.replace("=", "");
                    fileName = fileName.replace("&", "");
                    fileName = fileName.replace("#", "");
                    fileName = fileName.replace(".", "");
                    // Posting to myHandler moves the download start onto the main thread.
                    Message message = myHandler.obtainMessage();
                    message.what = GET_AD_URL_SUCCESS;
                    Bundle bundle = new Bundle();
                    bundle.putString("adUrl", url);
                    bundle.putString("fileName", fileName);
                    message.setData(bundle);
                    myHandler.sendMessage(message);
                }

                @Override
                public void onFailed() {
                    Logger.log(TAG, " DownloadAD.getDownloadInfo failed ");
                    myHandler.sendEmptyMessage(GET_AD_URL_FAILURE);
                }
            });
        } else if (number == 2 && !TextUtils.isEmpty(apkUrl)) {
            // For number 2, fileName keeps its initStrings value, pkName plus ".apk", so MyHandler
            // adds no suffix.
            Message message = myHandler.obtainMessage();
            message.what = GET_AD_URL_SUCCESS;
            Bundle bundle = new Bundle();
            bundle.putString("adUrl", apkUrl);
            bundle.putString("fileName", fileName);
            message.setData(bundle);
            myHandler.sendMessage(message);
        }

    }

    private void doDownLoad() {
        // The path is captured here so the notification listener's finish handler builds the
        // install intent for the same file.
        final String filePath = folder + fileName;
        Logger.log(TAG, " doDownLoad  filePath " + filePath);
        // An existing task under loadTag is reused, so a paused download continues instead of
        // starting a new file.
        if (OkDownload.getInstance().hasTask(loadTag)) {
            Logger.log(TAG, "resume no install have task status =1");
            OkDownload.getInstance().getTask(loadTag).register(downloadListener);
            OkDownload.getInstance().getTask(loadTag).start();
        } else {

            // 开始下载
            final NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplication());

            // 设置图标
            builder.setSmallIcon(R.drawable.ico_make_money);
            // 设置标题
            builder.setContentTitle(fileName);
            builder.setAutoCancel(true);

            GetRequest request = OkGo.<File>get(downLoadUrl)
                    .headers("aaa", "111")
                    .params("bbb", "222");

            // The task is saved so that it outlives this screen. It gets two listeners: the
            // screen's downloadListener under UiTag, and a notification listener under
            // "notification" plus apkId. Each listener removes the task when it finishes, guarded
            // by hasTask, so the second removal finds nothing.
            OkDownload.request(loadTag, request)
                    .priority(0)
                    .folder(folder)
                    .fileName(fileName)
                    .extra1("apk")
                    .save()
                    .register(downloadListener)
                    .register(new DownloadListener("notification" + apkId) {
                        @Override
                        public void onStart(Progress progress) {
                            Toast.makeText(getApplication(), "开始下载", Toast.LENGTH_LONG).show();
                            DownloadAD.reportDownloadStatus(onlyId, 1);
                            builder.setContentText("星舟浏览器下载               " + 0 + "%");
                            // 设置通知的当前值、最大值和不确定状态
                            builder.setProgress(100, 0, false);
                            // 加载动作完成，发送通知
                            notificationManager.notify(nameId, builder.build());

                        }

                        @Override
                        public void onProgress(Progress progress) {
                            // Percent from bytes: 3,000,000 of 12,000,000 gives 25. The
                            // notification uses nameId as its id, so each update replaces the
                            // earlier one instead of adding another.
                            int p = (int) (progress.currentSize * 1.0 / progress.totalSize * 100);

                            notificationManager.notify(nameId, builder.build());
                            builder.setContentText("星舟浏览器下载               " + p + "%");

                            // 设置通知的当前值、最大值和不确定状态
                            builder.setProgress(100, p, false);

                        }

                        @Override
                        public void onError(Progress progress) {
                        }

                        @Override
                        public void onFinish(File f, Progress progress) {
                            // The install intent is built for the downloaded file. When it comes
                            // back null, the finished notification has no tap action.
                            PendingIntent intent = ApkInstaller.getInstallPendingIntent(getApplication(), filePath);

                            notificationManager.notify(nameId, builder.build());
                            builder.setContentText("下载完成");
                            builder.setProgress(100, 100, false);
                            if (intent != null) {
                                builder.setContentIntent(intent);
                            }
                            // 加载动作完成，发送通知
                            notificationManager.notify(nameId, builder.build());

                            // 把待执行任务移除
                            if (OkDownload.getInstance().hasTask(loadTag)) {
                                OkDownload.getInstance().getTask(loadTag).remove();
                            }
                            //实时上报进度
                            DownloadAD.reportDownloadStatus(onlyId, 2);
                            // Reports TASK_FINISH_DOWNLOAD. Success stores the returned status and
                            // posts SUCCESS_TWO, failure posts FAILURE, and both outcomes just
                            // re-enable the button.
                            ApiClient.getInstance().updateAppTaskState(getApplication(), pkName, apkId, onlyId, TASK_FINISH_DOWNLOAD, 0, new UpdateAppTaskStateCallBack() {
                                @Override
                                public void updateFailure(int type) {
                                    myHandler.sendEmptyMessage(UPDATE_STATE_FAILURE);
                                    Logger.log(TAG, "finish download state 2 failure");
                                }

                                @Override
                                public void updateSuccess(int state, int errorType) {
                                    status = state;
                                    myHandler.sendEmptyMessage(UPDATE_STATE_SUCCESS_TWO);
                                    Logger.log(TAG, "finish download state 2 success " + status);
                                }
                            });

                            //发送下载成功广播
                            Intent intentSuccess = new Intent();
                            intentSuccess.putExtra("onlyId", onlyId);
                            intentSuccess.setAction("cn.draromex.browser.download.success");
                            intentSuccess.putExtra("fileName", folder + fileName);
                            getApplication().sendBroadcast(intentSuccess);
                        }

                        @Override
                        public void onRemove(Progress progress) {
                        }
                    })
                    .start();
        }
    }

    private void initDownLoadListener() {
        // Keyed by UiTag, so onDestroy can detach this screen's listener alone while the saved
        // task keeps its notification listener.
        downloadListener = new DownloadListener(UiTag) {
            @Override
            public void onStart(Progress progress) {
                // Same percent formula as the notification. The button is locked for as long as
                // bytes are arriving.
                int p = (int) (progress.currentSize * 1.0 / progress.totalSize * 100);
                Logger.log(TAG, " ui listener start p " + p);

                app_detail_status_progress.setVisibility(View.VISIBLE);
                app_detail_status_progress.setProgress(p);
                app_detail_status_tv.setText("请在30分钟内完成,已下载 " + p + "%");
                app_detail_status_rl.setEnabled(false);
            }

            @Override
            public void onProgress(Progress progress) {
                int p = (int) (progress.currentSize * 1.0 / progress.totalSize * 100);
                app_detail_status_progress.setVisibility(View.VISIBLE);
                app_detail_status_progress.setProgress(p);
                // The text keeps the thirty-minute completion notice visible next to the current
                // percentage during the whole download.
                app_detail_status_tv.setText("请在30分钟内完成,已下载 " + p + "%");
                app_detail_status_rl.setEnabled(false);
            }

            @Override
            public void onError(Progress progress) {
                Logger.log(TAG, " ui listener error p");
            }

            @Override
            public void onFinish(File f, Progress progress) {
                // On finish the button unlocks with the start-task text and the saved task is
                // removed. A later initStatusBar therefore finds no task and offers a reinstall if
                // the app is still missing.
                app_detail_status_progress.setVisibility(View.GONE);
                app_detail_status_tv.setText("开始任务");
                app_detail_status_rl.setEnabled(true);

                if (OkDownload.getInstance().hasTask(loadTag)) {
                    OkDownload.getInstance().getTask(loadTag).remove();
                }


            }

            @Override
            public void onRemove(Progress progress) {
                Logger.log(TAG, " ui listener remove p");
            }
        };
    }

    private void setButtonState(int state) {
        // 0 disables and 1 enables the action button; any other value leaves it unchanged.
        if (state == 0) {
            app_detail_status_rl.setEnabled(false);
        } else if (state == 1) {
            app_detail_status_rl.setEnabled(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed. It first closes an open start-task popup, otherwise it goes
        // through onKeyBack; other keys get the default handling.
        boolean isOnKey = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (popStartTask != null && popStartTask.isShowing()) {
                    popStartTask.dismiss();
                } else {
                    onKeyBack();
                }
                break;
            default:
                isOnKey = super.onKeyDown(keyCode, event);
                break;
        }

        return isOnKey;
    }


    private void onKeyBack() {
        // Statuses 1 to 3 mean a task is under way, so ending it needs confirmation through
        // EndTaskPopup. Any other status closes the screen at once.
        if (status > 0 && status < 4) {
            initPopEndTask();
        } else {
            finishTheActivity();
        }

    }

    /**
     * Every exit path ends here, and each one uses the same fade animations.
     */
    private void finishTheActivity() {
        finish();
        overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
    }

    /**
     * Created in onCreate, so it runs on the main looper. It turns popup choices and network
     * outcomes into activity calls, reaching the activity through the field taken from the weak
     * reference at construction.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;
        private AppDetailActivity appDetailActivity;

        public MyHandler(Context context) {
            reference = new WeakReference<Context>(context);
            appDetailActivity = (AppDetailActivity) reference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_STATE_FAILURE:
                    appDetailActivity.setButtonState(1);
                    break;
                case UPDATE_STATE_SUCCESS_ONE:
                    appDetailActivity.initDownLoad();
                    break;
                case UPDATE_STATE_SUCCESS_TWO:
                    appDetailActivity.setButtonState(1);
                    break;
                case GET_AD_URL_SUCCESS:
                    Bundle bundle = msg.getData();
                    appDetailActivity.downLoadUrl = bundle.getString("adUrl");
                    String fileName = bundle.getString("fileName");
                    // The suffix check matters for names from the DownloadAD lookup, whose dots
                    // were stripped, as in the "appapkv2" example.
                    if (!fileName.endsWith(".apk")) {
                        fileName = fileName+ ".apk";
                    }
                    appDetailActivity.fileName = fileName;
                    appDetailActivity.doDownLoad();
                    break;
                case GET_AD_URL_FAILURE:
                    appDetailActivity.addGetApkUrlTimes();
                    Logger.log("integralWall", " addGetApkUrlTimes " + appDetailActivity.getApkUrlTimes);
                    // The count reaches 3 on the third failure: the user gets a toast, the button
                    // unlocks, and TASK_END_TASK is reported with type 1. The first two failures
                    // retry initDownLoad.
                    if (appDetailActivity.getApkUrlTimes > 2) {
                        Toast.makeText(appDetailActivity, "网络状态不佳", Toast.LENGTH_SHORT).show();
                        appDetailActivity.setButtonState(1);
                        ApiClient.getInstance().updateAppTaskState(appDetailActivity, appDetailActivity.pkName, appDetailActivity.apkId, appDetailActivity.onlyId, TASK_END_TASK, 1, null);
                    } else {
                        appDetailActivity.initDownLoad();
                    }
                    break;
                case StartTaskPopup.MESSAGE_CONFIRM_TASK:
                    appDetailActivity.startLoadUpdate(1);
                    break;
                case EndTaskPopup.MESSAGE_TASK_END:
                    appDetailActivity.isOnKeyBack = true;
                    appDetailActivity.endTheTask(1);
                    break;
                case PermissionPopup.MSG_PERMISSION_NEXT:
                    // The usage access settings action is used only from Lollipop on, and the
                    // trial branch of the button needs that access before it starts
                    // IntegralService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                        if (appDetailActivity != null) appDetailActivity.startActivityForResult(intent, 100);
                    }
                    break;
            }
        }
    }

    /**
     * 监听应用安装的广播
     */
    public class AppBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The package name is the URI's scheme-specific part: "package:com.example.app" gives
            // "com.example.app".
            if (intent != null && intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getData().getSchemeSpecificPart();

                // The task's own package reports TASK_FINISH_INSTALL. Failure types 0 and 2 set
                // installFinishFail, so initStatusBar resends the report on the next resume; other
                // failure types are only logged.
                if (packageName.equals(pkName)) {

                    ApiClient.getInstance().updateAppTaskState(context, packageName, apkId, onlyId, TASK_FINISH_INSTALL, 0, new UpdateAppTaskStateCallBack() {
                        @Override
                        public void updateFailure(int type) {
                            Logger.log(TAG, "finish install state 4 failure type " + type);
                            if (type == 0 || type == 2) {
                                installFinishFail = true;
                            }
                        }

                        @Override
                        public void updateSuccess(int state, int errorType) {
                            status = state;
                            Logger.log(TAG, "finish install state 4 success " + status);

                            //上报下载状态
                            DownloadAD.reportDownloadStatus(onlyId, 4);
                        }
                    });
                } else {
                    // Other packages installed after the download has started (status 2 or above)
                    // are logged against the task, with the download URL encoded for the query.
                    if (status >= 2) {
                        ApiClient.getInstance().updateTaskLog(AppDetailActivity.this, apkId, 1, pkName, packageName, URLEncoder.encode(downLoadUrl));
                    }
                }
            }
        }

    }

    /**
     * Retry flags set by the receivers; initStatusBar reads them and clears each one when it
     * resends the matching report.
     */
    public boolean installFinishFail = false;
    public boolean tryFinishFail = false;

    /**
     * Of the three actions, only install-complete changes status directly; trial-complete sets a
     * retry flag, and connectivity changes are only logged.
     */
    public class NormalBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("cn.draromex.browser.app.install.complete")) {
                // Status comes from the "appState" extra and falls back to TASK_FINISH_TYR (6),
                // which initStatusBar shows as the open-app state when the app is installed.
                status = intent.getIntExtra("appState", TASK_FINISH_TYR);
                Logger.log(TAG, " normal broadcast status " + status);
            } else if (intent != null && intent.getAction().equals("cn.draromex.browser.app.tyr.complete")) {
                // This only marks the trial report as pending; initStatusBar sends it on the next
                // resume.
                tryFinishFail = true;
            } else if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                //检查网络连接
                NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                conn.getActiveNetworkInfo();
                boolean mobileConnected = mobile != null && mobile.isConnected();
                // Wi-Fi is counted only when mobile data is not connected. Either way, this branch
                // does nothing beyond logging.
                boolean whfiConnected = !mobileConnected && wifi != null && wifi.isConnected();
                if (mobileConnected || whfiConnected) {
                    //网络连接到正常
                    Logger.log(TAG, " net work can enable ");
                } else {
                    Logger.log(TAG, " net work not enable ");
                }

            }
        }
    }


    /**
     * 选择完图片后开始上传
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Logger.log("integralUpload", " image size " + requestCode);

        //选取图片完成
        if (resultCode == ImageGridActivity.RESULT_CODE_ITEMS) {

            // Only picker results for REQUEST_PICK_IMAGES are queued. Each image goes in with its
            // index and the task context that startUploadPic saved.
            if (data != null && requestCode == ImageUtils.REQUEST_PICK_IMAGES) {
                List<ImageItem> images = (List<ImageItem>) data.getSerializableExtra("extra_result_items");
                Logger.log("integralUpload", " image size " + images.size());
                for (int index = 0; index < images.size(); index++) {

                    ImageItem image = images.get(index);
                    Logger.log("integralUpload", " image " + index + "  " + image.path);
                    ImageUtils.addUploadTask(image, user_id, deviceId, module_id, module_type, water_id, index);
                }

                // All queued uploads start together, and the overlay stays up until onAllTaskEnd
                // hides it.
                if (okUpload != null) {
                    okUpload.startAll();
                    app_detail_upload_progress_rl.setVisibility(View.VISIBLE);
                }

            } else {
                Logger.log("integralUpload", " onActivityResult no data ");
            }
        }
    }

    /**
     * 上传图片时候初始化上传工具
     */
    public void initOkUpload() {
        // Takes the shared uploader, sets its core pool size to one and registers this activity
        // for the all-tasks-ended callback. onDestroy removes both the listener and the tasks.
        okUpload = UploadController.getInstance().getUploader();
        if (okUpload != null) {
            okUpload.getThreadPool().setCorePoolSize(1);
            okUpload.addOnAllTaskEndListener(this);
        }
    }

    /**
     * Stores the task context that onActivityResult passes with each picked image, then opens the
     * picker with count as the image count.
     */
    public void startUploadPic(int count, int module_id, int module_type, String water_id, String actionType, int actionMod) {
        this.module_id = module_id;
        this.module_type = module_type;
        this.water_id = water_id;
        this.actionType = actionType;
        this.actionMod = actionMod;
        ImageUtils.requestImagePick(AppDetailActivity.this, count);
    }

    @Override
    public void onAllTaskEnd() {
        // Finished tasks are cleared, the overlay is hidden, and the page reloads so it can show
        // the uploaded images.
        Toast.makeText(AppDetailActivity.this, "上传完成", Toast.LENGTH_LONG).show();
        Logger.log("integralUpload", " up load finish all ");
        if (okUpload != null) {
            okUpload.removeAll();
        }
        app_detail_upload_progress_rl.setVisibility(View.GONE);
        app_detail_web.reload();
    }

    /**
     * MyHandler sets this to true when the end-task popup is confirmed; in the code shown, it is
     * otherwise only written to the log in endTheTask.
     */
    public boolean isOnKeyBack() {
        return isOnKeyBack;
    }

    public void setOnKeyBack(boolean onKeyBack) {
        isOnKeyBack = onKeyBack;
    }

    public boolean isOnKeyBack = false;


}
