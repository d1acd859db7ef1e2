/*
 * Shows update and APK download prompts in a PopupWindow. With no download URL, the constructor
 * starts checkVersion, which asks the update server asynchronously and reports to the caller's
 * Handler with one of four message codes; the caller then calls showUpdatePopup. With a URL, or a
 * local file, the download popup is built at once, with updateType 0, and a background thread
 * fills in the file size. updateType picks the layout and bindings in bindPopupButtons and
 * showUpdatePopup, and onConfirmClick either asks for denied permissions or starts the download
 * through ApkInstaller. installPatch downloads a patch from the URL stored by checkVersion.
 */
package cn.draromex.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.draromex.browser.BrowserApp;
import cn.draromex.browser.R;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.ApkInstaller;
import cn.draromex.browser.network.ChannelUtils;
import cn.draromex.browser.network.JsonUtils;
import cn.draromex.browser.network.Logger;
import cn.draromex.browser.network.PermissionUtils;
import cn.draromex.browser.network.PrefsUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 升级管理类
 */
public class UpdatePopupManager {
    private CheckBox ignoreCheckBox;
    private TextView forceDetailView;
    private TextView descriptionView;
    private TextView newVersionView;
    private Button confirmButton;
    private Button cancelButton;
    private TextView forceVersionView;
    private String channelName;
    private TextView cancelTextView;
    /**
     * localUrl and localFlag are set only by initLocalDownload and are used only when
     * isLocalDownload is true.
     */
    private String localUrl;
    private int localFlag;
    private TextView fileSizeView;
    private TextView fileNameView;

    /**
     * The view ids looked up depend on updateType, so contentView must come from the matching
     * layout: popmenu_update for 2, popmenu_update_force for 3, popmenu_loadout for 0.
     * confirmButton is assigned only in these three cases.
     */
    public void bindPopupButtons(View contentView, final Context context) {
        switch (updateType) {
            case 2:
                confirmButton = (Button) contentView.findViewById(R.id.update_yes);
                cancelButton = (Button) contentView.findViewById(R.id.update_no);
                newVersionView = (TextView) contentView.findViewById(R.id.update_text_new);
                ignoreCheckBox = (CheckBox) contentView.findViewById(R.id.update_check_box);
                descriptionView = (TextView) contentView.findViewById(R.id.update_text_descriptionA);
                newVersionView.setText(versionTitle);
                descriptionView.setText(updateDescription);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The saved code makes checkVersion skip the optional prompt for this
                        // exact version; a later, different version code prompts again.
                        if (ignoreCheckBox.isChecked()) {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            preferences.edit()
                                    .putInt("userVercode", versionCode)
                                    .apply();
                        }
                        popupWindow.dismiss();
                    }
                });
                break;
            // The forced layout binds no cancel control, so the confirm button is its only action.
            case 3:
                confirmButton = (Button) contentView.findViewById(R.id.update_force_ok);
                forceVersionView = (TextView) contentView.findViewById(R.id.update_force_version);
                forceDetailView = (TextView) contentView.findViewById(R.id.update_force_explain_detail);
                forceVersionView.setText(versionTitle);
                forceDetailView.setText(updateDescription);
                break;
            case 0:
                confirmButton = (Button) contentView.findViewById(R.id.loadapk_yes);
                cancelTextView = (TextView) contentView.findViewById(R.id.loadapk_no);
                fileNameView = (TextView) contentView.findViewById(R.id.loadapk_file_name);
                fileSizeView = (TextView) contentView.findViewById(R.id.loadapk_file_size);
                fileNameView.setText("文件名："+apkName);
                cancelTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                break;
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick(context);
            }
        });
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Consecutive codes 310 to 313 sent to the Handler given to checkVersion; the caller's
     * handleMessage must match on these values.
     */
    public static final int optionalUpdateMsg = 310;
    public static final int forceUpdateMsg = optionalUpdateMsg + 1;
    public static final int apkDownloadMsg = optionalUpdateMsg + 2;
    public static final int checkFailedMsg = optionalUpdateMsg + 3;

    /**
     * The default 1 matches no case in bindPopupButtons or showUpdatePopup; checkVersion replaces
     * it from VerType, and the download setups set it to 0.
     */
    private int updateType = 1; // 0=下载弹窗，2=可选更新，3=强制更新
    private int apkType = 0; // 1=源码升级，2=apk升级
    private int versionCode;
    private String versionTitle;
    private String versionName;
    private String updateDescription;
    /**
     * Static, so every instance shares one name and the latest initDownload, initLocalDownload or
     * checkVersion overwrites it for all of them.
     */
    private static String apkName;
    public String downloadUrl;
    private PopupWindow popupWindow;
    private LayoutInflater layoutInflater;
    private String defaultTitle;
    private boolean isLocalDownload = false;

    /**
     * The context must be an Activity for the cast. A null URL starts the version check and builds
     * no popup yet; otherwise the download popup is built now.
     */
    public UpdatePopupManager(Context activity, Handler handler, String downloadUrl) {
        layoutInflater = ((Activity) activity).getLayoutInflater();
        defaultTitle = "麻雀浏览器下载";

        if (downloadUrl == null) {
            checkVersion(activity, handler);
        } else {
            this.initDownload(downloadUrl, activity);
        }
    }

    public void initDownload(final String url, final Context activity) {
        downloadUrl = url;
        updateType = 0;
        String decodedUrl = URLDecoder.decode(downloadUrl);
        apkName = decodedUrl.substring(decodedUrl.lastIndexOf("/") + 1, decodedUrl.length())
                .replace("?", "")
                .replace("=", "")
                .replace("&", "");

        View popupView = layoutInflater.inflate(R.layout.popmenu_loadout, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Binding must come before the thread starts, because the thread posts to fileSizeView,
        // which is assigned only by the updateType 0 branch.
        bindPopupButtons(popupView, activity);
        // The connection is opened only to read the Content-Length header; the size text is posted
        // back so the view is changed on the UI thread, and errors leave the size text unset.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(downloadUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    final int contentLength = connection.getContentLength();
                    fileSizeView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The division runs on ints before the float cast, so whole megabytes
                            // remain: 5,500,000 bytes gives 5, shown as "5.0M", and an unknown
                            // length of -1 shows "0.0M".
                            String size = (float) (contentLength / 1024 / 1024) + "M";
                            fileSizeView.setText("文件大小：" + size);
                        }
                    });
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Same popup as the URL constructor, but it sets isLocalDownload, so onConfirmClick calls
     * downloadLocal with the given path and flag.
     */
    public UpdatePopupManager(Context activity, String localFilePath,
                              String fileName, String url, int localFlag) {
        // popup view
        layoutInflater = ((Activity) activity).getLayoutInflater();
        defaultTitle = "麻雀浏览器下载";
        this.initLocalDownload(activity, localFilePath, fileName, url, localFlag);
    }

    public void initLocalDownload(final Context context, String localFilePath,
                                  final String fileName, final String url, int localFlag) {
        downloadUrl = url;
        updateType = 0;
        apkName = fileName;
        localUrl = localFilePath;
        this.localFlag = localFlag;
        isLocalDownload = true;
        View popupView = layoutInflater.inflate(R.layout.popmenu_loadout, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bindPopupButtons(popupView, context);
        // Same size lookup as in initDownload, using the URL stored just above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(downloadUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    final int contentLength = connection.getContentLength();
                    fileSizeView.post(new Runnable() {
                        @Override
                        public void run() {
                            String size = (float) (contentLength / 1024 / 1024) + "M";
                            fileSizeView.setText("文件大小：" + size);
                        }
                    });
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * The query carries the app's version name, patch version and channel. onFailure is empty, so
     * a network failure sends no message at all; only a non-1 Result or an exception during
     * parsing sends checkFailedMsg. The callback runs off the UI thread, which is why results go
     * through the Handler.
     */
    public void checkVersion(final Context activity, final Handler handler) {
        OkHttpClient client = ApiClient.getInstance().getHttpClient();

        channelName = ChannelUtils.getChannel(activity, "UMENG_CHANNEL");
        String urlStr = "https://api.update.example/api/GetVersionsData.ashx?type=android" +
                "&ver=" + ChannelUtils.getVersionName() +
                "&verPatch=" + ChannelUtils.getPatchVersion(activity) +
                "&channel=" + channelName;
        Request request = ApiClient.getInstance().newRequestBuilder()
                .url(urlStr).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject != null) {
                        // A missing Result reads as -1 and takes the failure branch.
                        if (JsonUtils.getInt(jsonObject, "Result", -1) == 1) {

                            JSONObject appInfo = jsonObject.getJSONObject("Data");
                            if (appInfo != null) {

                                apkType = JsonUtils.getInt(appInfo, "ApkType", -1);
                                updateType = JsonUtils.getInt(appInfo, "VerType", -1);
                                versionCode = JsonUtils.getInt(appInfo, "VerCode", -1);
                                versionName = JsonUtils.getString(appInfo, "VerName", "null");
                                updateDescription = JsonUtils.getString(appInfo, "Description", "null");
                                // getString throws when ApkName or Url is absent, which the catch
                                // below turns into checkFailedMsg.
                                apkName = appInfo.getString("ApkName");
                                downloadUrl = appInfo.getString("Url");


                                if (downloadUrl != null) {
                                    if (!downloadUrl.contains("://")) {
                                        downloadUrl = "https://" + downloadUrl;
                                    }
                                    versionTitle = "发现新版本 " + versionName;
                                    // For patch updates a message is sent only when the server's
                                    // code is above the installed one; an optional update is also
                                    // skipped when its code equals the ignored one, while a forced
                                    // update is always sent. Any other VerType sends nothing.
                                    if (apkType == 1) {
                                        // update by patch
                                        int localVerCode = ChannelUtils.getVersionCode();
                                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                                        int ignoredVerCode = preferences.getInt("userVercode", 0);
                                        if (localVerCode < versionCode) {
                                            if (updateType == 2 &&
                                                    versionCode != ignoredVerCode)
                                                handler.sendEmptyMessage(optionalUpdateMsg);
                                            else if (updateType == 3) {
                                                handler.sendEmptyMessage(forceUpdateMsg);
                                            }
                                        }
                                    } else if (apkType == 2) {
                                        // update by apk
                                        downloadUrl += channelName + "/" + apkName;
                                        handler.sendEmptyMessage(apkDownloadMsg);
                                    }
                                }
                            }
                        } else {
                            handler.sendEmptyMessage(checkFailedMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(checkFailedMsg);
                }
            }
        });
    }

    /**
     * Case 0 reuses the popup built by the download setup; cases 2 and 3 inflate a new layout and
     * rebind it, replacing any earlier popup. The window is centered with a y offset of 100.
     */
    public void showUpdatePopup(View parent, Context activity) {
        PrefsUtils.refresh(activity);
        View popupView;
        switch (updateType) {
            case 0:
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(true);
                break;
            case 2:
                popupView = layoutInflater.inflate(R.layout.popmenu_update, null);
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bindPopupButtons(popupView, activity);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(true);
                break;
            case 3:
                popupView = layoutInflater.inflate(R.layout.popmenu_update_force, null);
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bindPopupButtons(popupView, activity);
                // The forced popup is neither focusable nor outside-touchable, unlike the other
                // two, so it has no way to be closed without confirming.
                popupWindow.setFocusable(false);
                break;
        }
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 100);
        popupWindow.update();
    }

    /**
     * On API 23 and above, any denied permission is requested with REQUEST_UPDATE_DOWNLOAD and no
     * download starts on that call; the popup is still dismissed in every branch.
     */
    public void onConfirmClick(Context activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = PermissionUtils.getInstance().getDeniedPermissions(activity);
            if (permissions != null && permissions.length > 0) {
                PermissionUtils.getInstance().requestPermissions(activity, permissions, SparrowActivity.REQUEST_UPDATE_DOWNLOAD);
            } else {
                if (isLocalDownload) {
                    ApkInstaller.downloadLocal(activity, localUrl, apkName, downloadUrl, localFlag);
                } else {
                    ApkInstaller.downloadApk(activity, downloadUrl, apkName, defaultTitle);
                }
            }
        } else {
            if (isLocalDownload) {
                ApkInstaller.downloadLocal(activity, localUrl, apkName, downloadUrl, localFlag);
            } else {
                ApkInstaller.downloadApk(activity, downloadUrl, apkName, defaultTitle);
            }
        }
        dismissPopup();
        // For a forced update every activity in BrowserApp.activities is finished after the
        // download starts, closing the app's screens.
        if (updateType == 3) {
            for (int i = 0; i < BrowserApp.activities.size(); i++) {
                BrowserApp.activities.get(i).finish();
            }
        }
    }

    /**
     * The patch file name is prefixed with the installed version code, so code 42 gives
     * "42pearBrowserPatch.app". It downloads from downloadUrl, so it needs a successful
     * checkVersion first; denied permissions go out under REQUEST_PATCH_DOWNLOAD, a different code
     * from the APK path.
     */
    public void installPatch(Context context) {
        String localPatchFileName = "pearBrowserPatch.app";
        localPatchFileName = String.valueOf(ChannelUtils.getVersionCode()) + localPatchFileName;
        Logger.log("patchLoad", " patch file name " + localPatchFileName + " verCode " + versionCode);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = PermissionUtils.getInstance().getDeniedPermissions(context);
            if (permissions != null && permissions.length > 0) {
                PermissionUtils.getInstance().requestPermissions(context, permissions, SparrowActivity.REQUEST_PATCH_DOWNLOAD);
            } else {
                ApkInstaller.downloadPatch(context, downloadUrl, localPatchFileName);
            }
        } else {
            ApkInstaller.downloadPatch(context, downloadUrl, localPatchFileName);
        }
    }

    }
