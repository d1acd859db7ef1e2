/*
 * Displays a web page whose address comes from the "ad_url" intent extra, with a title bar, a
 * share button and an error panel. initViews builds a Handler that maps ShareMenu message codes to
 * shareTo calls for one platform each, and maps MSG_CHECK_PERMISSIONS to checkPermissions.
 * configureWebView applies browser preferences stored in AppState and wires up the title, error
 * and retry behaviour. The back button, the back key, a successful share and most share errors all
 * leave through backToSparrow. onActivityResult hands results to UMShareAPI so the share SDK can
 * complete its flow.
 */
package cn.draromex.browser.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.draromex.browser.R;
import cn.draromex.browser.config.AppConfig;
import cn.draromex.browser.controllers.AppState;
import cn.draromex.browser.network.PermissionUtils;
import cn.draromex.browser.view.ShareMenu;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class AdvertisementActivity extends Activity{
    private WebView webView;
    private ImageView backButton;
    private ImageView shareButton;
    private TextView titleText;
    private ShareMenu shareHelper;
    private Handler handler;
    private static final int MSG_CHECK_PERMISSIONS = 1;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to tell this request
     * apart from other callers.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 0x7a;
    private RelativeLayout errorLayout;
    private TextView networkSettingsText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        initViews();
        configureWebView();
        String adUrl = getIntent().getStringExtra("ad_url");
        webView.loadUrl(adUrl);
    }

    private void initViews(){
        // Created before ShareMenu below, because ShareMenu receives this handler and reports the
        // chosen share target back as a message whose what value selects the platform.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case MSG_CHECK_PERMISSIONS:
                        checkPermissions();
                        break;
                    case ShareMenu.MSG_SHARE_WECHAT_MOMENT:
                        shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case ShareMenu.MSG_SHARE_WECHAT_FRIENDS:
                        shareTo(SHARE_MEDIA.WEIXIN);
                        break;
                    case ShareMenu.MSG_SHARE_QQ:
                        shareTo(SHARE_MEDIA.QQ);
                        break;
                    case ShareMenu.MSG_SHARE_QZONE:
                        shareTo(SHARE_MEDIA.QZONE);
                        break;
                    case ShareMenu.MSG_SHARE_WEIBO:
                        shareTo(SHARE_MEDIA.SINA);
                        break;
                }
            }
        };
        webView = (WebView) findViewById(R.id.wv_ad);
        titleText = (TextView) findViewById(R.id.tv_ad_top);
        shareButton = (ImageView) findViewById(R.id.tv_ad_share);
        shareHelper = new ShareMenu(this,handler);
        errorLayout = (RelativeLayout) findViewById(R.id.advertisementOnError);
        networkSettingsText = (TextView) findViewById(R.id.textViewSetNetWork);
        backButton = (ImageView) findViewById(R.id.advertisement_back);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the share menu straight away. The permission path through checkPermissions
                // ends in this same call once nothing is denied.
                shareHelper.show(webView,0);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToSparrow();
            }
        });
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);

        // Form data, passwords and cookies default to enabled unless the shared preferences hold
        // false under these keys.
        webSettings.setSaveFormData(AppState.getInstance().getPreferences().getBoolean("BrowserEnableFormData", true));
        webSettings.setSavePassword(AppState.getInstance().getPreferences().getBoolean("BrowserEnablePasswords", true));
        // The stored zoom string must be the exact name of a ZoomDensity constant, such as
        // "MEDIUM". valueOf throws IllegalArgumentException for any other text.
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.valueOf(AppState.getInstance().getPreferences().getString("DefaultZoomLevel", WebSettings.ZoomDensity.MEDIUM.toString())));
        // The user agent comes from preferences and falls back to AppConfig.DEFAULT_USER_AGENT
        // when nothing is stored.
        webSettings.setUserAgentString(AppState.getInstance().getPreferences().getString("BrowserUserAgent", AppConfig.DEFAULT_USER_AGENT));
        webSettings.setUseWideViewPort(true);//自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCachePath("file:///android_asset/");
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        CookieManager.getInstance().setAcceptCookie(AppState.getInstance().getPreferences().getBoolean("BrowserEnableCookies", true));
        webSettings.setSupportZoom(true);
        webSettings.setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Falls back to the current URL when the page supplies no title, so an untitled
                // page shows its address in the bar.
                if(title != null && !TextUtils.isEmpty(title)){
                    titleText.setText(title);
                }else {
                    titleText.setText(webView.getUrl());
                }
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each followed link inside this same WebView.
                webView.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        });
        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
                webView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            }
        });
        networkSettingsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }
    /**
     * Builds a link share from the current page, using the page title as both title and
     * description and a bundled drawable as thumbnail. If the title or the URL is null, for
     * example before any page has loaded, only a toast is shown.
     */
    public void shareTo(SHARE_MEDIA type) {
        MobclickAgent.onEvent(this,"clickShareBtn");
        UMWeb uMWeb = new UMWeb(webView.getUrl());
        UMImage umImage = new UMImage(this, R.drawable.ico_make_money);
        ShareAction shareAction = new ShareAction(this);
        String webTitle = webView.getTitle();
        String webUrl = webView.getUrl();
        if(webTitle !=null && webUrl != null) {
            uMWeb.setTitle(webTitle);
            uMWeb.setThumb(umImage);
            uMWeb.setDescription(webTitle);
            shareAction.withMedia(uMWeb)
                    .setPlatform(type)
                    .setCallback(shareListener)
                    .share();
        }else{
            Toast.makeText(this, "当前页面异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A successful share returns to SparrowActivity, and a cancel only logs.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("TAG", "onResult" + platform);
            MobclickAgent.onEvent(AdvertisementActivity.this,"shareSuccess");
            backToSparrow();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.i("TAG", "onError: sina share response");
            if (t != null) {
                Log.d("TAG", "throw:" + t.getMessage());
                // An error whose message contains "not install" only shows a toast asking to
                // install the client for that platform and stays on this page. Any other error
                // shows a failure toast and returns.
                if(t.getMessage().contains("not install")) {
                    if(platform.equals(SHARE_MEDIA.WEIXIN) || platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)){
                        Toast.makeText(AdvertisementActivity.this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
                    } else if(platform.equals(SHARE_MEDIA.QQ) || platform.equals(SHARE_MEDIA.QZONE)){
                        Toast.makeText(AdvertisementActivity.this, "请安装qq客户端", Toast.LENGTH_SHORT).show();
                    }else if(platform.equals(SHARE_MEDIA.SINA)){
                        Toast.makeText(AdvertisementActivity.this, "请安装新浪微博客户端", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Log.i("TAG", "onError: " + t.toString());
                    Toast.makeText(AdvertisementActivity.this, "分享失败了" , Toast.LENGTH_SHORT).show();
                    backToSparrow();
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.i("TAG", "onCancel: sina share cancle ");
        }
    };
    /**
     * Starts SparrowActivity and then finishes this activity, with a fade animation applied after
     * the start.
     */
    private void backToSparrow(){
        Intent backIntent = new Intent(AdvertisementActivity.this, SparrowActivity.class);
        startActivity(backIntent);
        overridePendingTransition(R.anim.umeng_socialize_fade_in,R.anim.umeng_socialize_fade_out);
        finish();
    }
    private void checkPermissions() {
        // A null or empty result means nothing is missing, so the menu opens at once. Otherwise
        // permissions are requested only on API 23 and above, and the menu waits for
        // onRequestPermissionsResult.
        String[] permissions = PermissionUtils.getInstance().getDeniedPermissions(this);
        if (permissions != null && permissions.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS_CODE);
            }
        } else
            shareHelper.show(webView,0);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            int length = grantResults.length;
            // One denial is enough to withhold the menu. For example, three results with one
            // denied give deniedAmount 1 and a toast.
            int deniedAmount = 0;
            for (int i = 0; i < length; i++)
                if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                    deniedAmount++;
            if (deniedAmount > 0) {
                Toast.makeText(this, "请同意相关权限", Toast.LENGTH_SHORT).show();
            } else
                shareHelper.show(webView,0);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back returns to SparrowActivity instead of stepping back through web history, and
            // the key event is still passed to the superclass afterwards.
            case KeyEvent.KEYCODE_BACK:
                backToSparrow();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each activity result to UMShareAPI so the share SDK can process replies from
        // screens it opened during a share.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }



}
