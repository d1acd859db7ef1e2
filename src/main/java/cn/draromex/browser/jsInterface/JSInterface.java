/*
 * A bridge object that a mission WebView page calls from JavaScript. It forwards each call to the
 * MissionActivity it was built with. Most calls either post to the UI thread through runOnUiThread
 * or send a Message to the activity's Handler, with the arguments in a Bundle under the keys the
 * handler reads. showAward, requestOverlayPermission, setTitle and getTitle instead call the
 * activity directly. backToHome leaves the mission screen by starting SparrowActivity and
 * finishing this one.
 */
package cn.draromex.browser.jsInterface;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;

import cn.draromex.browser.activities.MissionActivity;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.network.ApkInstaller;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 任务页的 JS 对象 "android"：页面通过它调用任务中心的分享、上传、绑定微信、奖励、挖宝、下载等功能
 */
public class JSInterface {

    /**
     * The only target of every call. It is fixed at construction.
     */
    private final MissionActivity activity;

    public JSInterface(MissionActivity activity) {
        this.activity = activity;
    }

    /** 分享任务：先记下分享内容，再弹出分享面板 */
    @JavascriptInterface
    public void share(final String title, final String url, final String description, final String imageUrl, final String tag, final int type) {
        // JavaScript interface methods are called on a WebView background thread. Posting moves
        // the activity work onto the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setShareParams(title, url, description, imageUrl, tag, type);
            }
        });
    }

    /** 直接分享到某个平台(WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA)，成功后签到 */
    @JavascriptInterface
    public void shareTo(final String platform, final String url, final String imageUrl, final String title) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // platform must be the exact name of a SHARE_MEDIA constant, such as "QQ" or
                // "SINA". Any other string makes valueOf throw IllegalArgumentException.
                activity.shareWebPage(SHARE_MEDIA.valueOf(platform), url, imageUrl, title);
            }
        });
    }

    /** 选图上传 */
    @JavascriptInterface
    public void uploadImages(final int maxSize, final int width, final int height, final String format, final String outputPath, final int quality) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setUploadParams(maxSize, width, height, format, outputPath, quality);
            }
        });
    }

    @JavascriptInterface
    public void bindWeixin() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.fetchWeixinInfo();
            }
        });
    }

    @JavascriptInterface
    public void unbindWeixin() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.deleteWeixinOauth();
            }
        });
    }

    /** 活动奖励提示 */
    @JavascriptInterface
    public void showAward(int position, String packageName, String userId, String deviceId) {
        // Called directly on the bridge thread, without runOnUiThread.
        activity.requestAdPopup(position, packageName, userId, deviceId);
    }

    /** 挖宝：开始任务 */
    @JavascriptInterface
    public void startDig() {
        // No arguments are sent. The handler starts the job when it processes MSG_START_P4_JOB.
        activity.getHandler().sendEmptyMessage(MissionActivity.MSG_START_P4_JOB);
    }

    /** 挖宝需要悬浮窗权限 */
    @JavascriptInterface
    public void requestOverlayPermission() {
        activity.requestOverlayPermission();
    }

    @JavascriptInterface
    public void setTitle(String title) {
        activity.setTitleText(title);
    }

    @JavascriptInterface
    public String getTitle() {
        return activity.getTitleText().getText().toString();
    }

    /** 返回到页面指定的地址 */
    @JavascriptInterface
    public void goBack(String backUrl) {
        // obtainMessage sets the handler as the target, so sendToTarget below delivers it there.
        // The URL travels under the key "back_url".
        Message message = activity.getHandler().obtainMessage(MissionActivity.MSG_GO_BACK_URL);
        Bundle bundle = new Bundle();
        bundle.putString("back_url", backUrl);
        message.setData(bundle);
        message.sendToTarget();
    }

    /** 下载安装包 */
    @JavascriptInterface
    public void downloadApk(String url) {
        // The handler reads the address under the key "url".
        Message message = activity.getHandler().obtainMessage(MissionActivity.MSG_DOWNLOAD_APK);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        message.setData(bundle);
        message.sendToTarget();
    }

    /** 下载文件到指定目录 */
    @JavascriptInterface
    public void downloadFile(String url, String folder, String fileName, int noticeId) {
        // The message code comes from ApkInstaller but is sent to the activity's handler. Its four
        // values go under the keys urlLoad, folder, fileName and noticeId.
        Message message = activity.getHandler().obtainMessage(ApkInstaller.MSG_OFFER_FILE);
        Bundle bundle = new Bundle();
        bundle.putString("urlLoad", url);
        bundle.putString("folder", folder);
        bundle.putString("fileName", fileName);
        bundle.putInt("noticeId", noticeId);
        message.setData(bundle);
        message.sendToTarget();
    }

    /** 回到首页，并让首页执行 code 对应的动作(4 展开/收起头部) */
    @JavascriptInterface
    public void backToHome(int code) {
        Intent intent = new Intent(activity, SparrowActivity.class);
        // The action and the extra key are the same string. The extra carries the code, for
        // example 4, which the comment above says expands or collapses the home page header.
        intent.setAction("EXTRA_MISSION_JS_CALLBACK");
        intent.putExtra("EXTRA_MISSION_JS_CALLBACK", code);
        activity.startActivity(intent);
        // Finishing removes the mission screen, so going back from the home page does not return
        // to it.
        activity.finish();
    }
}
