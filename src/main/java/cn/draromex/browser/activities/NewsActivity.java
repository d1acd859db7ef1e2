/*
 * Loads one page into a web view, picking the url from the extra that the intent's action names,
 * and carries out each popup's choice in a single Handler keyed by message code. While alive it
 * sits in BrowserApp.activities so a forced update can finish it. The text size is stored in the
 * preferences and reapplied on each open. Shares made for the forward-for-money task are reported
 * to the server on success. Results from the bookmarks list, the login screen and the permission
 * prompt return through onActivityResult and onRequestPermissionsResult.
 */
package cn.draromex.browser.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.draromex.browser.BrowserApp;
import cn.draromex.browser.R;
import cn.draromex.browser.components.NewsChromeClient;
import cn.draromex.browser.model.bean.DeviceBean;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.ApkInstaller;
import cn.draromex.browser.network.ChannelUtils;
import cn.draromex.browser.network.PermissionUtils;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.tasks.HistoryAddTask;
import cn.draromex.browser.view.ImageDownloadMenu;
import cn.draromex.browser.view.ShareMenu;
import cn.draromex.browser.view.ShareNewsPopup;
import cn.draromex.browser.view.TextSizePopup;
import cn.draromex.browser.view.ToolMenu;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * The article screen: one page in a web view, opened by the intent action with its page in the
 * extra of the same family: EXTRA_NEWS_URL (a news link), EXTRA_SHAKE_URL (the red-packet page,
 * with SHAKING_TIMES as the tile showed it), EXTRA_AD_URL (extra_ad_item) or EXTRA_NATIVE_AD_URL
 * (extra_ad_url). The share, text-size, tool and image menus send their codes to getHandler().
 */
public class NewsActivity extends BaseActivity implements View.OnClickListener {

    /** Request code of the login started by the share menu (LoginActivity answers 45). */
    public static final int REQUEST_LOGIN = 45;
    private static final int REQUEST_BOOKMARKS = 119;
    /**
     * Request code of the device-info permission prompt; a full grant makes the app send the user
     * info.
     */
    private static final int REQUEST_USER_INFO = 203;

    /**
     * Raised by load at the start of each navigation; this class itself only ever sets it to true.
     */
    public boolean isPageLoading;

    private WebView webView;
    private TextView titleText;
    private TextView closeText;
    private TextView refreshText;
    private View bottomBar;
    /**
     * Title set through setBookmarkTitle; while null, shares fall back to the web view's own
     * title, and a new bookmark goes out with a null title.
     */
    private String bookmarkTitle;
    /**
     * Url of the image last long-pressed; the copy (46) and download (47) codes act on it.
     */
    private String imageUrl;

    private ShareNewsPopup sharePopup;
    private TextSizePopup textSizePopup;
    private ToolMenu toolMenu;
    private ImageDownloadMenu imageMenu;
    /** The share under way is the forward-for-money task's (38/39). */
    private boolean forwarding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_news);
        // Registered so the forced-update path can finish this screen with the others; onDestroy
        // removes it.
        BrowserApp.activities.add(this);

        webView = (WebView) findViewById(R.id.news_web_view);
        titleText = (TextView) findViewById(R.id.news_title);
        closeText = (TextView) findViewById(R.id.news_close);
        refreshText = (TextView) findViewById(R.id.news_refresh);
        bottomBar = findViewById(R.id.news_bottom_bar);
        findViewById(R.id.news_back).setOnClickListener(this);
        closeText.setOnClickListener(this);
        refreshText.setOnClickListener(this);
        findViewById(R.id.news_text_size).setOnClickListener(this);
        findViewById(R.id.news_share).setOnClickListener(this);
        findViewById(R.id.news_menu).setOnClickListener(this);

        // A plain WebViewClient keeps link clicks loading inside this view instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new NewsChromeClient(this));
        // The stored size (0, middle, when never set) is applied before the first load so the
        // first page already renders at the saved zoom.
        applyTextSize(PrefsUtils.getPreferences(this).getInt("text_size", 0));
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = webView.getHitTestResult();
                // Only image hits open the image menu and consume the press; other long presses
                // return false so the web view's default handling still runs.
                if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    imageUrl = result.getExtra();
                    imageMenu.show(bottomBar, imageUrl);
                    return true;
                }
                return false;
            }
        });

        // All four popups post to the same handler, so their message codes must not clash with
        // each other or with the literal codes handled below.
        sharePopup = new ShareNewsPopup(this, handler);
        textSizePopup = new TextSizePopup(this, handler);
        toolMenu = new ToolMenu(this, handler);
        imageMenu = new ImageDownloadMenu(this, handler);

        String url = pageUrl(getIntent());
        // An unknown action or a missing url closes the screen at once; the return skips the title
        // and the load.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        if ("EXTRA_SHAKE_URL".equals(getIntent().getAction())) {
            String times = getIntent().getStringExtra("SHAKING_TIMES");
            // For the red-packet page the title shows the count from the tile, or a fixed label
            // when that count is "0".
            titleText.setText("0".equals(times) ? "抢红包" : times);
        }
        load(url);
    }

    /** The page an intent opens, read from the extra its action names. */
    private static String pageUrl(Intent intent) {
        String action = intent.getAction();
        // For these two actions the action string doubles as the extra's key; the two ad actions
        // use fixed keys instead.
        if ("EXTRA_NEWS_URL".equals(action) || "EXTRA_SHAKE_URL".equals(action)) {
            return intent.getStringExtra(action);
        } else if ("EXTRA_AD_URL".equals(action)) {
            return intent.getStringExtra("extra_ad_item");
        } else if ("EXTRA_NATIVE_AD_URL".equals(action)) {
            return intent.getStringExtra("extra_ad_url");
        }
        return null;
    }

    private void load(String url) {
        isPageLoading = true;
        // The refresh button stays hidden during a load; showRefreshIcon brings it back.
        refreshText.setVisibility(View.GONE);
        findViewById(R.id.news_web_progress_bar).setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        return webView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void showRefreshIcon() {
        refreshText.setVisibility(View.VISIBLE);
    }

    /** The close button is there while the back button goes back a page rather than leaving. */
    public void updateBackButton() {
        closeText.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // titleText is null until onCreate has found it, so an earlier call only sets the window
        // title.
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setBookmarkTitle(String title) {
        bookmarkTitle = title;
    }

    /** Records the visited page in the history. */
    public void addToHistory(String title, String url, String originalUrl) {
        // Null or empty urls are skipped; the history task runs on a new thread so its work stays
        // off the UI thread.
        if (url != null && url.length() > 0) {
            new Thread(new HistoryAddTask(this, title, url, originalUrl)).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_back:
                // Back walks the page history first and leaves the screen only when there is none.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.news_close:
                finish();
                break;
            case R.id.news_refresh:
                // Refresh reloads whatever url the view shows now, which may differ from the one
                // the intent opened.
                load(webView.getUrl());
                break;
            case R.id.news_text_size:
                textSizePopup.show(bottomBar, this);
                break;
            case R.id.news_share:
                sharePopup.show(bottomBar);
                break;
            case R.id.news_menu:
                toolMenu.getAdapter().reloadItems();
                toolMenu.show(bottomBar);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves like the on-screen back button; with no page history it
        // falls through to the default, which finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** -1 small, 0 middle, 1 big, as TextSizePopup shows them. */
    private void applyTextSize(int size) {
        // Maps the three sizes to text zoom: -1 gives 85%, 0 gives 100%, 1 gives 120%; any other
        // negative or positive value counts as small or big.
        webView.getSettings().setTextZoom(size < 0 ? 85 : size > 0 ? 120 : 100);
    }

    private void saveTextSize(int size) {
        // Saved first so the choice survives a restart, then the page and the popup's selected
        // option follow.
        PrefsUtils.getPreferences(this).edit().putInt("text_size", size).apply();
        applyTextSize(size);
        textSizePopup.updateTextSizeSelection(this, size);
    }

    private void shareTo(SHARE_MEDIA platform, boolean forward) {
        MobclickAgent.onEvent(this, "clickShareBtn");
        // Set on every share, so a plain share after a forward clears the flag; onResult reads it.
        forwarding = forward;
        UMWeb web = new UMWeb(webView.getUrl());
        // The url and title are read at share time, so they follow any navigation since the screen
        // opened.
        String title = bookmarkTitle == null ? webView.getTitle() : bookmarkTitle;
        web.setTitle(title);
        web.setDescription(title);
        web.setThumb(new UMImage(this, R.drawable.ico_make_money));
        new ShareAction(this).withMedia(web).setPlatform(platform).setCallback(shareListener).share();
    }

    private final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(NewsActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            if (forwarding) {   // channel as MissionActivity reports it: 0 WeChat, 1 moments
                // forwarding is only true after codes 38 (moments) and 39 (WeChat friends), so
                // this reports 1 or 0 respectively.
                ApiClient.reportShare(NewsActivity.this, webView.getUrl(), null, platform == SHARE_MEDIA.WEIXIN ? 0 : 1, webView);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(NewsActivity.this, "分享失败了", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    private void addBookmark() {
        Intent intent = new Intent(this, EditBookmarkActivity.class);
        // Passed as a long since EditBookmarkActivity reads it with getLongExtra; -1 makes that
        // screen add rather than edit.
        intent.putExtra("EXTRA_ID_BOOKMARK_ID", -1L);
        intent.putExtra("EXTRA_ID_BOOKMARK_TITLE", bookmarkTitle);
        intent.putExtra("EXTRA_ID_BOOKMARK_URL", webView.getUrl());
        // Started without asking for a result, so the RESULT_OK that screen sets is not seen here.
        startActivity(intent);
    }

    private void downloadImage() {
        ApkInstaller.download(getApplicationContext(), imageUrl, new ApkInstaller.DownloadCallback() {
            // The file name passed back is not used; a toast is the only sign of completion.
            @Override
            public void onDownloaded(String filename) {
                Toast.makeText(NewsActivity.this, "下载完成", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Created on the UI thread with no looper argument, so it binds to the main looper and every
     * menu action runs on the UI thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ToolMenu.MSG_FAVORITE:
                    startActivityForResult(new Intent(NewsActivity.this, BookmarksHistoryActivity.class), REQUEST_BOOKMARKS);
                    break;
                case ToolMenu.MSG_SHARE:
                    sharePopup.show(bottomBar);
                    break;
                case ToolMenu.MSG_ADD_FAVORITE:
                    addBookmark();
                    break;
                case ToolMenu.MSG_SETTINGS:
                    startActivity(new Intent(NewsActivity.this, SettingsActivity.class));
                    break;
                case ToolMenu.MSG_DOWNLOAD_MANAGE:
                    startActivity(new Intent(NewsActivity.this, DownLoadActivity.class));
                    break;
                case ShareMenu.MSG_SHARE_WECHAT_MOMENT:
                // The share menu's code and 38 both share to moments, but only 38 marks the share
                // as the paid forward; 39 does the same for WeChat friends.
                case 38:
                    shareTo(SHARE_MEDIA.WEIXIN_CIRCLE, msg.what == 38);
                    break;
                case ShareMenu.MSG_SHARE_WECHAT_FRIENDS:
                case 39:
                    shareTo(SHARE_MEDIA.WEIXIN, msg.what == 39);
                    break;
                case ShareMenu.MSG_SHARE_QQ:
                    shareTo(SHARE_MEDIA.QQ, false);
                    break;
                case ShareMenu.MSG_SHARE_QZONE:
                    shareTo(SHARE_MEDIA.QZONE, false);
                    break;
                case ShareMenu.MSG_SHARE_WEIBO:
                    shareTo(SHARE_MEDIA.SINA, false);
                    break;
                // 46 and 47 come from the image menu and act on imageUrl from the last long press;
                // 50 to 52 come from the text-size popup.
                case 46:
                    ChannelUtils.copyTextToClipboard(NewsActivity.this, imageUrl, getString(R.string.Commons_UrlCopyToastMessage));
                    break;
                case 47:
                    downloadImage();
                    break;
                case 50:
                    saveTextSize(-1);
                    break;
                case 51:
                    saveTextSize(0);
                    break;
                case 52:
                    saveTextSize(1);
                    break;
                case SparrowActivity.MSG_NO_DEVICE_ID:
                    // The answer to this prompt arrives in onRequestPermissionsResult under
                    // REQUEST_USER_INFO.
                    PermissionUtils.getInstance().requestUserInfoPermission(NewsActivity.this, REQUEST_USER_INFO);
                    break;
                case ApiClient.MSG_BIG_TASK_LIST:
                    // The bundle carries done and total as strings and mission as an int, passed
                    // straight to the share popup.
                    Bundle task = msg.getData();
                    sharePopup.updateMission(task.getString("done"), task.getString("total"), task.getInt("mission"));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_USER_INFO) {
            // Any denied permission shows a toast and stops; an empty result array, as when the
            // prompt is interrupted, passes the loop and still sends.
            for (int result : grantResults) {
                if (result != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.need_permission, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            BrowserApp.getInstance().sendUserInfo(DeviceBean.getInstance().getDeviceTokenOriginal());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the share SDK first, since its share flows return through this
        // activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // The bookmarks screen returns the chosen url in EXTRA_ID_URL; a result without it, e.g.
        // after back is pressed, loads nothing.
        if (requestCode == REQUEST_BOOKMARKS && data != null && data.getStringExtra("EXTRA_ID_URL") != null) {
            load(data.getStringExtra("EXTRA_ID_URL"));
        } else if (requestCode == REQUEST_LOGIN && resultCode == REQUEST_LOGIN) {
            sharePopup.show(bottomBar);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session and the web view's timers follow the screen's visibility.
        MobclickAgent.onResume(this);
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed here so the forced-update list drops this screen before its web view is
        // destroyed.
        BrowserApp.activities.remove(this);
        webView.destroy();
    }
}
