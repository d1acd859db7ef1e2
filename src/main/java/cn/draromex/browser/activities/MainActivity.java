/*
 * Drives the browser's main screen: a two-page pager (list fragment at index 0, home fragment at
 * index 1) under a collapsible header, and a frame of web view tabs shown in the pager's place
 * while browsing. The static currentPage (0 or 1 for pager pages, 2 for the web frame) and
 * headerProgress (1 expanded, 0 collapsed) steer the back, forward and home buttons, the URL bar
 * text and the header layout. Popups, background threads and download callbacks report through the
 * handler, so their results are applied on the UI thread. Header moves need the sizes measured
 * after the first layout pass.
 */
package cn.draromex.browser.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.draromex.browser.R;
import cn.draromex.browser.tasks.HistoryAddTask;
import cn.draromex.browser.utils.AnimationProvider;
import cn.draromex.browser.network.ChannelUtils;
import cn.draromex.browser.network.ApkInstaller;
import cn.draromex.browser.network.NetworkUtils;
import cn.draromex.browser.utils.UrlUtils;
import cn.draromex.browser.components.CustomWebView;
import cn.draromex.browser.controllers.AppState;
import cn.draromex.browser.download.DownloadListener2;
import cn.draromex.browser.download.DownloadManager;
import cn.draromex.browser.download.DownloadTask;
import cn.draromex.browser.fragments.HomeFragment;
import cn.draromex.browser.fragments.ListFragment;
import cn.draromex.browser.fragments.ViewPagerAdapter;
import cn.draromex.browser.model.adapters.HistoryExpandableAdapter;
import cn.draromex.browser.model.adapters.UrlSuggestionAdapter;
import cn.draromex.browser.providers.BookmarksProviderWrapper;
import cn.draromex.browser.view.ShareMenu;
import cn.draromex.browser.view.MyRelativeLayout;
import cn.draromex.browser.view.MyViewPager;
import cn.draromex.browser.view.OnSizeChangeRelativeLayout;
import cn.draromex.browser.view.UpdatePopupManager;
import cn.draromex.browser.view.ToolMenuPopup;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

public class MainActivity extends AppCompatActivity {
    /**
     * Return value of the tab strip's touch listener: false during moves so the scroll view keeps
     * following the finger, true after the release snap so the scroll view does not also handle
     * the lift itself.
     */
    private boolean touchConsumed = false;
    /**
     * Horizontal scroll offset of the tab strip, kept current by its scroll-change listener and
     * read on finger lift to choose which tab to snap to.
     */
    private int addTabScrollX = 0;
    /**
     * Scratch count rebuilt on every lift of the finger: the number of tabs whose left edge has
     * passed the scroll offset, adjusted by at most one step back, then reset to 0 once the snap
     * scroll has started.
     */
    private int snapIndex = 0;
    /**
     * Tab index chosen by the previous snap; its card's left edge, less the centring offset and a
     * 20 px tolerance, is the line the strip must fall behind for the next snap to step one tab
     * back.
     */
    private int lastSnapIndex = 0;
    private static final int ANIM_DURATION_SHORT = 200;
    private static final int ANIM_DURATION_LONG = 400;
    /**
     * Pager page last selected (0 or 1). Unlike currentPage it keeps its value while the web frame
     * is shown, so back and home know which pager page to return to.
     */
    private int currentPageIndex = 0;
    /**
     * Set whenever the web frame is opened; while a pager page is shown, refreshUi keeps the
     * forward button enabled because of it, letting the user return to the frame.
     */
    private boolean forwardNavigated = false;
    /**
     * Set when the back button steps back in web history and cleared when a tab is added from the
     * picker; onPageStarted uses it to leave for the pager when that step lands on the online home
     * page.
     */
    private boolean backNavigated = false;

    /**
     * Cursor column names paired by position with the two row views below: the first column fills
     * the title view, the second the URL view of each suggestion row.
     */
    private String[] suggestionFrom = new String[]{"URL_SUGGESTION_TITLE", "URL_SUGGESTION_URL"};
    private int[] suggestionTo = new int[]{R.id.AutocompleteTitle, R.id.AutocompleteUrl};
    /**
     * True while the URL bar has focus. It decides whether the clear button empties the text or
     * acts on the page, and whether the back key first just drops the focus.
     */
    public boolean urlFocused = false;
    /**
     * Set when searchQuery starts a load and cleared when the URL bar loses focus; while set,
     * refreshUi leaves the web frame's URL bar text alone instead of writing the page title.
     */
    boolean searchInProgress = false;


    /**
     * Context menu item ids that onContextItemSelected switches on. MENU_ITEM_NONE (0) serves as
     * both group id and order when the items are added.
     */
    private static final int MENU_ITEM_OPEN = 11;
    private static final int MENU_ITEM_OPEN_NEW_TAB = 12;
    private static final int MENU_ITEM_DOWNLOAD = 13;
    private static final int MENU_ITEM_COPY_URL = 14;
    private static final int MENU_ITEM_NONE = 0;

    /**
     * These codes share the handler's what space with the codes of the suggestion adapter, the
     * update popup, the share menu and the tool menu, and with the literals 25 and 111, so a new
     * code must differ from every case label in handleMessage. REQUEST_SETTINGS_PERMISSION is used
     * both as a message and as a permission request code.
     */
    private static final int MSG_SAVE_IMAGE = 110;
    private static final int REQUEST_SETTINGS_PERMISSION = 120;
    private static final int REQUEST_DOWNLOAD_PERMISSION = 121;
    private static final int REQUEST_STORAGE_PERMISSION = 122;
    private static final int MSG_CLEAR_HISTORY_DONE = 300;
    private static final int MSG_NEW_WINDOW = 100;
    private static final int MSG_ADD_WINDOW = 101;
    private static final int MSG_HIDE_ADD_TAB = 102;
    private static final int MSG_SHOW_ADD_TAB = 103;
    private static final int MSG_SHOW_TABS = 104;

    public static final int MSG_SET_URL = UrlSuggestionAdapter.MSG_FILL_URL;   // a suggestion's fill button

    /**
     * One LayoutParams instance shared by every view added with it (tab containers returning to
     * the flipper, the fullscreen video holder); changing its fields would resize all of them.
     */
    protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Index in the flipper of the tab most recently created, written by addTabAt and insertTabAt.
     * In append mode the flipper keeps only the new tab, so the value is then 0.
     */
    public static int currentTabIndex = -1;
    /**
     * Screen state read across the app: 0 and 1 are the pager pages, 2 means the web frame
     * (mainFrame) is visible and the pager is hidden.
     */
    public static int currentPage = 0;

    private TextView tabCountText;
    /**
     * Web views in tab order. The same list object is handed to AppState in initViews, so tabs
     * added here are the ones history clearing walks.
     */
    private List<CustomWebView> mTabViews;
    private FrameLayout webContainer;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Shown by clearHistory before the clearing thread starts and dismissed when that thread's
     * done message arrives.
     */
    private ProgressDialog clearHistoryDialog;

    private RelativeLayout addTabLayout;
    private ImageButton previousBtn;
    private ImageButton nextBtn;
    private ImageButton returnHomeTabBtn;
    private ImageButton newTabBtn;
    /**
     * Fullscreen view handed over by the web chrome client; non-null while shown. showCustomView
     * turns away a second view while this is set, and hideCustomView resets it.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private RelativeLayout clearContainer;
    private ImageView clearIcon;
    private RelativeLayout addTabButton;
    private RelativeLayout add_tab_nothing_btn;
    private RelativeLayout add_return_btn;
    private HorizontalScrollView horizontal_addTab;
    private LinearLayout linear_addWeb;
    /**
     * Raw screen Y of the previous touch event on the main body; each move's delta is taken
     * against it and it is then moved to the new position.
     */
    public static float lastTouchY = 0;
    /**
     * Header state: 1 fully expanded, 0 collapsed, values between while a drag is under way.
     * Several methods test it for exactly 0 or 1, so the rest states must be stored as those exact
     * values.
     */
    public static float headerProgress = 1;
    private int screenWidth;
    private int screenHeight;
    /**
     * Tab picker card size and spacing as fractions of the screen (73 % wide, 60 % high, 3 %
     * margin); a 1080 x 1920 screen gives cards of 788 x 1152 px and a margin of 32 px.
     */
    private int tabWidth;
    private int tabHeight;
    private int tabMargin;
    /**
     * Static flag set by the navigation helpers and both button-state setters; only
     * setForwardEnabled(false) and onCreate clear it.
     */
    public static boolean skipUrlUpdate = false;
    private RelativeLayout popBackground;
    private static String LOG_TAG = "hdc";
    /**
     * Most recently created activity, assigned in onCreate; openEditBookmark reads the current web
     * view through it.
     */
    public static MainActivity instance = null;
    /**
     * Latest pager positionOffset (0 to 1) reported while the pages move.
     */
    public static float scrollOffset = 0;

    private RelativeLayout titleBarLayout;
    private LinearLayout bottomBarLayout;
    private ImageButton toolMenuButton;
    private ImageView searchIcon;
    private Button goButton;
    private LinearLayout textHelperLayout;
    private boolean initialized;
    private HistoryExpandableAdapter historyAdapter;
    private UpdatePopupManager updatePopup;
    private OkHttpClient httpClient;
    private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener;
    private FrameLayout videoContainer;
    private OnSizeChangeRelativeLayout mainContent;
    private RelativeLayout deleteSearchLayout;
    private MyRelativeLayout mainBody;
    private FrameLayout customViewHolder;
    private ToolMenuPopup toolMenu;
    private ShareMenu shareMenu;
    private ListView suggestionList;
    private TextWatcher urlTextWatcher;
    private SearchReceiver searchReceiver;
    /**
     * Time of the back press that showed the exit toast; a second back press within 2000 ms of it
     * finishes the activity.
     */
    private long lastBackPressTime;
    /**
     * Orientation requested before fullscreen video forced landscape; hideCustomView restores it.
     */
    private int savedOrientation;
    /**
     * Written on the suggestion task's background thread, then read on the UI thread when message
     * 25 arrives.
     */
    private Cursor suggestionCursor;
    /**
     * Extras of the last context menu item, kept so that a download waiting on the storage
     * permission can still find its URL when the permission result comes back.
     */
    private Bundle contextExtras;
    /**
     * Header measurements taken by the one-shot layout listener; each is 0 until the first layout
     * pass, and the header methods divide by or scale with them.
     */
    private int headerFullHeight;
    private int newsTitleHeight;
    private int searchLayoutHeight;
    private int topLayoutHeight;
    /**
     * Horizontal gap between the search box and each edge of the title bar: (title width - search
     * width) / 2.
     */
    private int searchLayoutOffsetX;
    private int searchLayoutWidth;
    private int listHeaderHeight;
    private View mainTitle;
    private View topLayout;
    private View searchLayout;
    private View headSearchBody;
    private View newsTitle;
    private String[] requiredPermissions;     // 读写存储卡权限和获取设备信息权限
    private HomeFragment homeFragment;
    private ViewGroup.LayoutParams titleLayoutParams;
    private ViewGroup.MarginLayoutParams listMarginParams;
    private DownloadManager downloadManager;
    private NotificationManager notificationManager;
    public EditText urlEditText;
    public ProgressBar webProgress;
    public View errorView;
    public FrameLayout mainFrame;
    public LayoutInflater inflater;
    public CustomWebView currentWebView;
    public ViewFlipper tabFlipper;
    protected InputMethodManager inputMethodManager;
    public MyViewPager pager;
    ViewPagerAdapter pagerAdapter;
    List<Fragment> fragments;
    public ListFragment listFragment;
    protected LayoutInflater layoutInflater = null;
    /**
     * Tab containers in creation order, each tagged with its index at creation; the picker lays
     * them out, the tab counter shows their number, and the add button allows at most 10.
     */
    private List<RelativeLayout> tabLayouts = new ArrayList<RelativeLayout>();
    /**
     * Set when a tab is added from the picker so goHome restores an expanded header; refreshUi
     * clears it while it counts updateCounter up.
     */
    private boolean newTabPending = false;
    /**
     * Countdown for the forward button after a new tab: reset to 0, it makes the next three
     * refreshUi calls force the button off while stepping 0, 1, 2 up to 3, after which the normal
     * forward rule applies again.
     */
    private int updateCounter = 3;
    private boolean dragCollapsed = false;
    /**
     * Vertical finger travel between the last two move events; positive means the finger moved
     * down.
     */
    private float scrollDeltaY = 0;
    /**
     * File names of the downloads started from this screen, appended by startDownload.
     */
    private List<String> downloadUrls = new ArrayList<String>();
    /**
     * Notification builders keyed by the hash of each download task's id (its file name); progress
     * and completion updates rebuild the same notification through them, so two downloads with the
     * same file name share one entry.
     */
    private HashMap<Integer, NotificationCompat.Builder> notificationBuilders = new HashMap<Integer, NotificationCompat.Builder>();


    /**
     * Follows a vertical drag by resizing the header at half the finger's speed. headerProgress
     * becomes (current height - collapsed height ± travel / 2) / (full height - collapsed height),
     * and height, list top margin and news title offset are derived from it. Example: full 600,
     * collapsed 100, current 600, delta -40 gives (600 - 100 - 20) / 500 = 0.96, height 580, title
     * offset 4 px and a margin of 0.96 times the list header. Values are not clamped here; the
     * release handler snaps to a rest state.
     */
    private void dragHeader(float deltaY, boolean isCollapsed) {
        // Pager clicks and list scrolling stay off while the header is being dragged;
        // collapseHeader turns list scrolling back on.
        pager.setClickable(false);
        listFragment.layoutManager.setScrollEnabled(false);
        float absDeltaY = Math.abs(deltaY);
        newsTitle.setVisibility(View.VISIBLE);
        // The passed flag is replaced: the header counts as collapsed only while caught between
        // the two rest states, so a downward drag only continues an unfinished drag, while an
        // upward drag works from any state above 0.
        if (headerProgress == 1 || headerProgress == 0) isCollapsed = false;
        else isCollapsed = true;
        if (deltaY > 0 && isCollapsed) {
            if (headerProgress > 0 && headerProgress < 1) {
                headerProgress = (mainTitle.getHeight() - newsTitleHeight + absDeltaY / 2) / (headerFullHeight - newsTitleHeight);
                titleLayoutParams.height = (int) (newsTitleHeight + headerProgress * (headerFullHeight - newsTitleHeight));
                mainTitle.setLayoutParams(titleLayoutParams);
                newsTitle.setTranslationY((1 - headerProgress) * newsTitleHeight);
                listMarginParams.topMargin = (int) (headerProgress * listHeaderHeight);
                listFragment.refreshLayout.setLayoutParams(listMarginParams);
            }
        } else if (deltaY < 0 && headerProgress > 0) {
            headerProgress = (mainTitle.getHeight() - newsTitleHeight - absDeltaY / 2) / (headerFullHeight - newsTitleHeight);
            titleLayoutParams.height = (int) (newsTitleHeight + headerProgress * (headerFullHeight - newsTitleHeight));
            mainTitle.setLayoutParams(titleLayoutParams);
            listMarginParams.topMargin = (int) (headerProgress * listHeaderHeight);
            listFragment.refreshLayout.setLayoutParams(listMarginParams);
            newsTitle.setTranslationY((1 - headerProgress) * newsTitleHeight);
        }
    }


    /**
     * Jumps the header to a rest state without animation and sets headerProgress to match.
     * Collapsed, the title shrinks to the search box's height and the top and search layouts slide
     * up by the top layout's height; with full 600, search 150 and top 300 that is height 150 and
     * offset -300. Expanded restores full height and zero offset. It leaves the list margin and
     * news title alone, unlike collapseHeader and expandHeader.
     */
    public void setHeaderCollapsed(boolean isCollapsed) {
        Log.i(LOG_TAG, "setHeadViewPosition: ggggggggg");
        int progressFlag = 0;
        if (isCollapsed == true) {
            progressFlag = 1;
            headerProgress = 0;
        } else {
            progressFlag = 0;
            headerProgress = 1;
        }
        ViewGroup.LayoutParams params = mainTitle.getLayoutParams();
        params.height = headerFullHeight - progressFlag * (headerFullHeight - searchLayoutHeight);
        mainTitle.setLayoutParams(params);
        int offSet = progressFlag * topLayoutHeight;
        topLayout.setTranslationY(-offSet);
        searchLayout.setTranslationY(-offSet);

    }

    /**
     * Records header and list sizes once: the listener removes itself on its first call, so later
     * layouts do not overwrite the values; the removal call needs API 16, hence the target
     * annotation. It also fetches the list's margin params, which the header methods then change
     * in place. Example: title width 1080 and search width 900 give an offset of 90.
     */
    private void addLayoutListener() {
        searchLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                searchLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                headerFullHeight = mainTitle.getMeasuredHeight();
                newsTitleHeight = newsTitle.getMeasuredHeight();
                searchLayoutHeight = searchLayout.getMeasuredHeight();
                topLayoutHeight = topLayout.getMeasuredHeight();
                searchLayoutWidth = searchLayout.getMeasuredWidth();
                searchLayoutOffsetX = (mainTitle.getMeasuredWidth() - searchLayoutWidth) / 2;
                listHeaderHeight = listFragment.navigationLayout.getMeasuredHeight();
                listMarginParams = (ViewGroup.MarginLayoutParams) listFragment.refreshLayout.getLayoutParams();

            }
        });

    }

    /**
     * Blends two ARGB colours channel by channel: each channel is start + (int)(progress x (end -
     * start)). With progress 0.5, 0xFF000000 to 0xFFFFFFFF keeps alpha 255 and gives 127 per
     * colour channel, 0xFF7F7F7F. progress belongs in 0 to 1; outside it a channel can leave 0 to
     * 255 and spill into its neighbour's bits.
     */
    private int blendColor(float progress, int startColor, int endColor) {
        int startAlpha = (startColor >> 24) & 0xff;
        int startRed = (startColor >> 16) & 0xff;
        int startGreen = (startColor >> 8) & 0xff;
        int startBlue = startColor & 0xff;

        int endAlpha = (endColor >> 24) & 0xff;
        int endRed = (endColor >> 16) & 0xff;
        int endGreen = (endColor >> 8) & 0xff;
        int endBlue = endColor & 0xff;

        return ((startAlpha + (int) (progress * (endAlpha - startAlpha))) << 24) |
                ((startRed + (int) (progress * (endRed - startRed))) << 16) |
                ((startGreen + (int) (progress * (endGreen - startGreen))) << 8) |
                ((startBlue + (int) (progress * (endBlue - startBlue))));
    }

    /**
     * Sets up the two pages and ties the header to the swipe. addLayoutListener comes first so the
     * sizes exist by the first scroll callback. Fragment order in the list is the page order: the
     * list fragment is page 0, the home fragment page 1.
     */
    private void initPager() {
        //定义数据，为每一个页面添加一个fragment对象
        addLayoutListener();
        fragments = new ArrayList<Fragment>();
        listFragment = new ListFragment();
        homeFragment = new HomeFragment();
        fragments.add(listFragment);
        fragments.add(homeFragment);
        //数据适配器
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While swiping from page 0 toward page 1 the offset runs 0 to 1 and the header
                // follows it: at 0.5 with top height 300, search 900 wide with gap 90, full 600
                // and search height 150, the layouts rise 150 px, the search box scales to (900 +
                // 45) / 900 = 1.05 and the title height becomes 600 - 450 x 0.5 = 375. An offset
                // of exactly 0 applies nothing.
                scrollOffset = positionOffset;
                if (positionOffset > 0) {
                    int offset = (int) (topLayoutHeight * positionOffset);
                    topLayout.setTranslationY(-offset);
                    searchLayout.setTranslationY(-offset);
                    searchLayout.setScaleX((searchLayoutWidth + positionOffset * searchLayoutOffsetX) / searchLayoutWidth);
                    ViewGroup.LayoutParams params = mainTitle.getLayoutParams();

                    params.height = (int) (headerFullHeight - (headerFullHeight - searchLayoutHeight) * positionOffset);
                    mainTitle.setLayoutParams(params);
                    // Shifts the home fragment's web view by (headerProgress - 1) x (full - search
                    // height): 0 with the header expanded, up by the whole difference when
                    // collapsed.
                    homeFragment.webView.setTranslationY((int) ((headerProgress - 1) * (headerFullHeight - searchLayoutHeight)));

                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selection updates both page fields and re-enables the pager clicks that a drag
                // or goHome turned off.
                super.onPageSelected(position);
                currentPageIndex = position;
                currentPage = position;
                pager.setClickable(true);
                Log.i(LOG_TAG, "onPageSelected: gggggggggggggggggggggggggggggggggg" + currentPageIndex);
            }
        });
        // With only two pages, a limit of 1 keeps both fragments alive, so homeFragment.webView
        // exists during any scroll.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(pagerAdapter);
    }

    // 分享页面到各个平台
    public void shareToPlatform(SHARE_MEDIA target_platform) {
        // The page title serves as both text and title, the app icon drawable as image and the
        // current URL as target; the outcome arrives in shareListener.
        UMImage image = new UMImage(this, R.drawable.ico_maque);

        new ShareAction(this).withText(currentWebView.getTitle()).withTitle(currentWebView.getTitle()).withMedia(image).withTargetUrl(currentWebView.getUrl())
                .setPlatform(target_platform).setCallback(shareListener).share();
    }

    /**
     * Share outcome: success sends an analytics event, cancel does nothing, and errors become
     * toasts.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);

            MobclickAgent.onEvent(MainActivity.this, "shareSuccess");

        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
                // A message containing "not install" means the target client is missing, so the
                // toast asks to install the client of that platform group (the two WEIXIN media,
                // QQ with QZONE, or SINA); any other error gets a generic failure toast.
                if (t.getMessage().contains("not install")) {
                    if (platform.equals(SHARE_MEDIA.WEIXIN) || platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                        Toast.makeText(MainActivity.this, "请安装微信客户端", Toast.LENGTH_SHORT).show();

                    } else if (platform.equals(SHARE_MEDIA.QQ) || platform.equals(SHARE_MEDIA.QZONE)) {
                        Toast.makeText(MainActivity.this, "请安装qq客户端", Toast.LENGTH_SHORT).show();
                    } else if (platform.equals(SHARE_MEDIA.SINA)) {
                        Toast.makeText(MainActivity.this, "请安装新浪微博客户端", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(MainActivity.this, "分享失败", Toast.LENGTH_SHORT).show();

                }
            }

        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    /**
     * Starting number written into the download start notification text.
     */
    int downloadCounter = 1001;
    /**
     * Mirrors whether the current page is loading (see updateLoadingState); while true the clear
     * button stops the load instead of reloading, and losing URL focus resets it.
     */
    boolean webLoading = false;

    //handler 的消息 处理
    public Handler handler = new Handler() {
        // Dispatch point for UI work. The handler is created on the UI thread while the activity
        // is constructed, so each message runs there; background work (suggestion lookup, history
        // clearing, image saving), the popups and the menus report through it.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String url;
            switch (msg.what) {
                case MSG_SET_URL:
                    // Fills the URL bar with the chosen suggestion and puts the cursor after its
                    // last character.
                    url = msg.obj.toString();
                    urlEditText.setText(url);
                    urlEditText.setSelection(url.length());
                    break;

                case UpdatePopupManager.optionalUpdateMsg:
                    updatePopup.showUpdatePopup(toolMenuButton, MainActivity.this);
                    break;

                case MSG_SAVE_IMAGE:
                    // obj is the saved file's path; its last path segment becomes the gallery
                    // title, so dir/a.jpg is inserted as a.jpg, then a media-scan broadcast
                    // announces the file. A missing file only logs, and the scan broadcast still
                    // goes out.
                    String fileName = (String) msg.obj;
                    String[] arr = fileName.split("/");
                    String fname = arr[arr.length - 1];
                    try {
                        MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), fileName, fname, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileName)));
                    break;

                case MSG_CLEAR_HISTORY_DONE:
                    MobclickAgent.onEvent(MainActivity.this, "clickDeleteHisBtn");
                    // Clears the back-forward list of each open web view, then closes the progress
                    // dialog and refreshes the history list.
                    List<CustomWebView> mWebViews = AppState.getInstance().getWebViews();
                    for (WebView webview : mWebViews) {
                        webview.clearHistory();
                    }
                    clearHistoryDialog.dismiss();
                    if (historyAdapter != null) {
                        historyAdapter.notifyDataSetChanged();
                    }
                    // Feeding the watcher an empty text still re-runs updateSuggestions, which
                    // reads the URL bar itself, so the suggestion list is rebuilt against the
                    // cleared history.
                    urlTextWatcher.afterTextChanged(new android.text.SpannableStringBuilder());
                    break;
                case ShareMenu.MSG_SHARE_WECHAT_FRIENDS:
                    shareToPlatform(SHARE_MEDIA.WEIXIN);
                    break;
                case ShareMenu.MSG_SHARE_QQ:
                    shareToPlatform(SHARE_MEDIA.QQ);
                    break;
                case ShareMenu.MSG_SHARE_QZONE:
                    shareToPlatform(SHARE_MEDIA.QZONE);
                    break;
                case ShareMenu.MSG_SHARE_WECHAT_MOMENT:
                    shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case ShareMenu.MSG_SHARE_WEIBO:
                    shareToPlatform(SHARE_MEDIA.SINA);
                    break;
                case MSG_NEW_WINDOW:   // the tab panel shows the tabs side by side
                    // Tab containers leave the flipper before joining the picker row, because a
                    // view can have only one parent.
                    tabFlipper.removeAllViews();
                    for (RelativeLayout tab : tabLayouts) {
                        linear_addWeb.addView(tab, new LinearLayout.LayoutParams(tabWidth, tabHeight));
                    }
                    addTabLayout.setVisibility(View.VISIBLE);
                    break;
                case MSG_ADD_WINDOW:
                    // Opens a fresh tab on the home page and updates the tab count; queued before
                    // MSG_HIDE_ADD_TAB so the hide step places this new tab.
                    addTab(true);
                    updateTabCount();
                    break;
                case MSG_HIDE_ADD_TAB:   // the current tab goes back to the browser
                    // The picker row is emptied first so the current tab's container can be
                    // re-parented into the flipper; the other tabs stay detached until the picker
                    // opens again.
                    linear_addWeb.removeAllViews();
                    tabFlipper.removeAllViews();
                    tabFlipper.addView((View) currentWebView.getParent(), FULL_SCREEN_PARAMS);
                    addTabLayout.setVisibility(View.GONE);
                    break;
                case 25:   // the suggestions of the typed text are fetched
                    // The adapter is created lazily on the first result, then given the typed text
                    // and the cursor the background task left in suggestionCursor.
                    UrlSuggestionAdapter adapter = (UrlSuggestionAdapter) suggestionList.getAdapter();
                    if (adapter == null) {
                        suggestionList.setAdapter(adapter = new UrlSuggestionAdapter(MainActivity.this, handler, R.layout.url_autocomplete_line, null, suggestionFrom, suggestionTo, null));
                    }
                    adapter.setSearchText(urlEditText.getText().toString());
                    adapter.changeCursor(suggestionCursor);
                    break;
                case REQUEST_SETTINGS_PERMISSION:
                    // Asks for the startup permission set; its result only records the "first"
                    // flag in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(MainActivity.this, requiredPermissions, REQUEST_SETTINGS_PERMISSION);
                    break;
                // Tool menu entries: the share entry goes through requestStoragePermission, which
                // shows the share menu only once the permission record allows it.
                case ToolMenuPopup.MSG_FAV_MANAGE:
                    openBookmarks();
                    break;
                case ToolMenuPopup.MSG_SHARE:
                    requestStoragePermission();
                    break;
                case ToolMenuPopup.MSG_ADD_FAV:
                    openEditBookmark();
                    break;
                case ToolMenuPopup.MSG_SETTINGS:
                    openSettings();
                    break;
                case ToolMenuPopup.MSG_DOWNLOAD:
                    startActivity(new Intent(MainActivity.this, DownLoadActivity.class));
                    break;
                case 111:
                    // Download confirmation: the message carries the URL and file name in its data
                    // bundle under "url" and "filename", and the download only starts once the
                    // user confirms.
                    Bundle b = msg.getData();
                    final String downloadUrl = b.getString("url");
                    final String downloadName = b.getString("filename");
                    ChannelUtils.showConfirmDialog(MainActivity.this, android.R.drawable.ic_dialog_alert,
                            R.string.add_download_tip, R.string.add_download,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startDownload(downloadUrl, downloadName);
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Whether the header was collapsed when loadSearchUrl last opened the web frame; goHome uses
     * it to put the header back the same way.
     */
    private boolean headerWasCollapsed = true;

    /**
     * Builds the screen in a fixed order: views and tab list, bookmarks source and preference
     * listener, then the first tab, permissions, the pager and the update popup. The first tab
     * comes from intent data when present, from the saved URL when restore is enabled and one was
     * saved, and otherwise is a fresh tab on the home page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "onCreate: main11111");
        setContentView(R.layout.activity_main);
        // Published before the views exist; other classes reach this activity through instance.
        instance = this;
        downloadManager = DownloadManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        AppState.getInstance().setPreferences(PreferenceManager.getDefaultSharedPreferences(this));
        skipUrlUpdate = false;
        Log.i(LOG_TAG, "onCreate: main");
        searchReceiver = new SearchReceiver();
        // Broadcasts with the action "search" reach SearchReceiver; onDestroy unregisters it.
        this.registerReceiver(searchReceiver, new IntentFilter("search"));
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.initViews();
        // Clears whatever the inflated layout placed in the flipper so that its children are only
        // the tabs created below, matching mTabViews, which starts empty.
        tabFlipper.removeAllViews();
        this.initBookmarks();
        this.registerPrefListener();
        // restore state after rotate
        boolean intentProcessed = false;
        Intent intent = getIntent();
        // Intent data takes priority: a blank tab is opened now and the URL is loaded through the
        // web frame path.
        if (intent.getData() != null) {
            intentProcessed = true;
            this.addTab(false);
            mainContent.post(new Runnable() {
                @Override
                public void run() {
                    loadSearchUrl(intent.getDataString());   // after the first layout has measured the header
                }
            });
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PREFERENCES_BROWSER_RESTORE_LAST_PAGE", false)) {
            // Restoring needs both the restore preference and a saved URL; without either, the
            // fresh home tab below is used.
            if (savedInstanceState != null) {
                String url = savedInstanceState.getString("EXTRA_SAVED_URL");
                if (url != null) {
                    this.addTab(false);
                    loadUrl(url);
                    intentProcessed = true;
                }
            }
        }


        if (!intentProcessed) {
            this.addTab(true);
        }
        this.setupIconDatabase();
        // Requested at startup through the handler; the same array is asked for again when sharing
        // until all of it is granted.
        requiredPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE   // the ones the manifest declares: any other comes back denied
        };
        // Sent as a message so the request runs after onCreate has returned.
        handler.sendEmptyMessage(REQUEST_SETTINGS_PERMISSION);
        // initPager starts the one-shot size listener; until it fires, every header size is 0.
        initPager();
        updatePopup = new UpdatePopupManager(MainActivity.this, handler, null);
    }

    /**
     * The current tab's web view is resumed before the analytics page session starts; onPause ends
     * that session.
     */
    @Override
    public void onResume() {
        Log.i(LOG_TAG, "onResume: main");
        currentWebView.doOnResume();
        super.onResume();
        MobclickAgent.onPageStart("mainActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("mainActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Releases what onCreate opened: the icon database, the preference listener and the search
     * receiver. The current tab's cache is cleared only when PrivacyClearCacheOnExit is on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        WebIconDatabase.getInstance().close();
        currentWebView.setVisibility(View.GONE);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PrivacyClearCacheOnExit", false)) {
            currentWebView.clearCache(true);
        }
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(prefChangeListener);
        unregisterReceiver(searchReceiver);
    }

    /**
     * Keeps site icons in the app-private "icons" directory; onDestroy closes the database.
     */
    private void setupIconDatabase() {
        WebIconDatabase.getInstance().open(getDir("icons", Context.MODE_PRIVATE).getPath());
    }

    /**
     * Handles the URL bar helper buttons: each inserts its own label at the cursor and moves the
     * cursor past it, so text "abc" with the cursor at 3 and label ".com" becomes "abc.com" with
     * the cursor at 7. Selected text is not replaced, since insertion happens at the selection
     * start. Other ids are ignored.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.btn_xiexian:
            case R.id.btn_dian:
            case R.id.btn_com:
            case R.id.btn_cn:
            case R.id.btn_net: {
                // 在光标处插入按钮上的文字
                int selectionStart = urlEditText.getSelectionStart();
                String text = ((Button) view).getText().toString();
                StringBuffer buffer = new StringBuffer(urlEditText.getText().toString()).insert(selectionStart, text);
                urlEditText.setText(buffer);
                urlEditText.setSelection(selectionStart + text.length());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Finds the views and wires their listeners; it also creates the tab list and hands it to
     * AppState, which addTab needs, so it must run before the first tab is created. The API 23
     * target covers the tab strip's scroll-change listener.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initViews() {
        findHeaderViews();
        titleLayoutParams = mainTitle.getLayoutParams();
        videoContainer = (FrameLayout) findViewById(R.id.videoContainer);
        inflater = getLayoutInflater();
        errorView = inflater.inflate(R.layout.onerror, null);
        inflater = this.getLayoutInflater();
        errorView = inflater.inflate(R.layout.onerror, null);
        mainFrame = (FrameLayout) findViewById(R.id.flMain);
        mainContent = (OnSizeChangeRelativeLayout) findViewById(R.id.main_content);
        mainBody = (MyRelativeLayout) findViewById(R.id.main_body);
        textHelperLayout = (LinearLayout) findViewById(R.id.textHelper);
        popBackground = (RelativeLayout) findViewById(R.id.pop_bg);
        // Both popups send their choices to the handler as messages.
        toolMenu = new ToolMenuPopup(this, handler);
        shareMenu = new ShareMenu(this, handler);
        // Tapping the dimmed backdrop drops URL focus, which runs the focus-lost branch below.
        popBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlEditText.clearFocus();
            }
        });
        // When the root content shrinks the helper row appears; when it grows back, URL focus is
        // dropped and the helper row and backdrop are hidden. The changes are posted so they run
        // after the layout pass that reported the size change.
        mainContent.setOnSizeChangedListener(new OnSizeChangeRelativeLayout.SizeChangeListener() {
            @Override
            public void onSizeChanged(boolean isSmaller) {
                if (isSmaller) {
                    mainContent.post(new Runnable() {
                        @Override
                        public void run() {
                            textHelperLayout.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    mainContent.post(new Runnable() {
                        @Override
                        public void run() {
                            urlEditText.clearFocus();
                            textHelperLayout.setVisibility(View.GONE);
                            popBackground.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        mainContent.setFocusable(true);

        mainBody.setTouchMoveListener(new MyRelativeLayout.TouchMoveListener() {
            @Override
            public void onTouchMove(MotionEvent ev) {
                // Touches on the main body drive the header: down records the start, each move
                // drags by the change, and the lift snaps to a rest state. Above 0.5 expands and
                // 0.5 or below collapses, so 0.6 expands and 0.5 collapses. Every lift reapplies a
                // rest state, and collapsing also stops pager swipes until something calls
                // setNoScroll(false).
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchY = ev.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        scrollDeltaY = ev.getRawY() - lastTouchY;
                        lastTouchY = ev.getRawY();
                        dragHeader(scrollDeltaY, dragCollapsed);
                        break;
                    case MotionEvent.ACTION_UP:

                        if (headerProgress > 0.5) expandHeader();
                        else collapseHeader();
                        break;
                    default:
                        break;


                }
            }
        });

        deleteSearchLayout = (RelativeLayout) findViewById(R.id.deleteSearch);
        deleteSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearHistory();
            }
        });
        this.initialized = true;
        mTabViews = new ArrayList<CustomWebView>();
        // AppState gets this same list object, so tabs added later are visible there without
        // another call.
        AppState.getInstance().setWebViews(mTabViews);
        tabFlipper = (ViewFlipper) this.findViewById(R.id.ViewFlipper);
        // webContainer is the flipper itself; fullscreen video hides and shows it as a whole.
        webContainer = tabFlipper;
        titleBarLayout = (RelativeLayout) findViewById(R.id.BarLayout);
        titleBarLayout.setOnClickListener(new View.OnClickListener() {
            //title点击监听
            @Override

            public void onClick(View v) {

            }

        });
        bottomBarLayout = (LinearLayout) findViewById(R.id.BottomBarLayout);
        bottomBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

            }

        });
        goButton = (Button) findViewById(R.id.GoBtn);
        urlEditText = (EditText) findViewById(R.id.UrlText);
        suggestionList = (ListView) findViewById(R.id.UrlSuggestion);
        clearContainer = (RelativeLayout) findViewById(R.id.delete_relative);
        clearIcon = (ImageView) findViewById(R.id.delectid);
        urlEditText.setOnKeyListener(new View.OnKeyListener() {
            // Enter searches the bar's text unless it is empty or only spaces, then hides the
            // keyboard; Enter is consumed either way. Every key press is counted as an analytics
            // event.
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                MobclickAgent.onEvent(MainActivity.this, "clickSearchBar");
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String url = urlEditText.getText().toString();
                    if (!TextUtils.isEmpty(url) && !url.replace(" ", "").equals("")) {
                        searchQuery(url);
                        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true;
                }

                return false;
            }
        });
        urlTextWatcher = new TextWatcher() {
            // Every text change, including ones made by code through setText, re-runs the
            // suggestion lookup.
            public void afterTextChanged(Editable s) {
                updateSuggestions();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        urlEditText.addTextChangedListener(urlTextWatcher);
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Rows whose URL column holds the marker "search_result" are search-term suggestions,
            // so their title is searched; other rows are history entries opened by URL. Both go
            // through searchQuery.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv_url = (TextView) view.findViewById(R.id.AutocompleteUrl);
                TextView tv_title = (TextView) view.findViewById(R.id.AutocompleteTitle);
                if (tv_url.getText().toString().equals("search_result")) {
                    MobclickAgent.onEvent(MainActivity.this, "clickAssociateLink");

                    searchQuery(tv_title.getText().toString());
                } else {
                    MobclickAgent.onEvent(MainActivity.this, "clickHistoryLink");
                    searchQuery(tv_url.getText().toString());
                }

            }

        });

        urlEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Focus gained turns the bar into an editor: the header collapses on page 0 if fully
            // expanded, the go button and backdrop appear, the bottom bar hides, and the text
            // becomes empty on the pager pages or the current URL in the web frame. Each setText
            // also triggers the watcher, which relabels the go button. Focus lost restores the
            // bottom bar and, on page 0, the expanded header, then refreshUi rewrites the bar
            // text.
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus == true) {//获取焦点显示
                    headSearchBody.setBackgroundResource(R.drawable.corner_white);
                    if (currentPage == 0 && headerProgress == 1) {
                        setHeaderCollapsed(true);
                    }

                    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    urlFocused = true;
                    goButton.setVisibility(View.VISIBLE);
                    searchIcon.setImageResource(R.drawable.home_14);
                    clearIcon.setImageResource(R.drawable.ico_cancle);
                    popBackground.setVisibility(View.VISIBLE);
                    popBackground.bringToFront();
                    if (currentPage == 0) {
                        urlEditText.setText("");
                    } else if (currentPage == 1) {
                        urlEditText.setText("");
                    } else {
                        urlEditText.setText(currentWebView.getUrl());
                        urlEditText.setSelectAllOnFocus(true);//自动全选
                    }
                    bottomBarLayout.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(urlEditText.getText().toString())) {
                        clearContainer.setVisibility(View.GONE);
                        goButton.setText("取消");
                    } else {
                        clearContainer.setVisibility(View.VISIBLE);
                    }

                    // Toggles the soft keyboard open now that the bar has focus, then selects all
                    // its text.
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    urlEditText.setSelection(0, urlEditText.getText().length());


                } else {
                    if (currentPage == 0) {
                        headSearchBody.setBackgroundResource(R.drawable.corner_yellow);
                        setHeaderCollapsed(false);
                    } else {
                        headSearchBody.setBackgroundResource(R.drawable.corner_yellow);
                    }
                    urlFocused = false;
                    webLoading = false;
                    bottomBarLayout.setVisibility(View.VISIBLE);
                    goButton.setVisibility(View.GONE);
                    refreshUi();
                    searchInProgress = false;
                    // The two pages loadHomePage can load, the bundled offline page and the online
                    // home page, keep the clear/refresh button hidden.
                    if (currentWebView.getUrl().equals("file:///android_asset/sh_pear_1.html") || currentWebView.getUrl().equals("http://api.browser.example/News/Index")) {
                        clearContainer.setVisibility(View.GONE);

                    }
                    clearIcon.setImageResource(R.drawable.ico_fresh);

                    try {
                        inputMethodManager.hideSoftInputFromWindow(urlEditText.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        urlEditText.setCompoundDrawablePadding(5); //内容与右drawable距离5

        goButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button acts as go only when the text without spaces is non-empty and the
                // text differs from the page title and URL; otherwise it cancels editing. So with
                // the page title still in the bar, a tap only closes the editor.
                String url = urlEditText.getText().toString().replace(" ", "");
                if (!TextUtils.isEmpty(url) && !urlEditText.getText().toString().equals(currentWebView.getTitle()) && !urlEditText.getText().toString().equals(currentWebView.getUrl())) {
                    MobclickAgent.onEvent(MainActivity.this, "clickSearchBtn");
                    searchQuery(urlEditText.getText().toString().trim());   // the words of a search keep their spaces

                } else {
                    //取消按钮

                    MobclickAgent.onEvent(MainActivity.this, "clickcancelBtn");
                    webLoading = false;
                    urlFocused = false;

                    goButton.setVisibility(View.GONE);
                    bottomBarLayout.setVisibility(View.VISIBLE);
                    urlEditText.clearFocus();
                }

            }
        });
        clearContainer.setOnClickListener(new View.OnClickListener() {
            // One button, three jobs: while editing it empties the text and relabels go as cancel;
            // otherwise it stops a page that is loading or reloads a page that is not.
            public void onClick(View v) {
                if (urlFocused == true) {
                    urlEditText.setText("");
                    goButton.setText("取消");
                } else {
                    if (webLoading) {
                        MobclickAgent.onEvent(MainActivity.this, "clickDeleteBtn");
                        currentWebView.stopLoading();
                    } else {
                        MobclickAgent.onEvent(MainActivity.this, "clickRefreshBtn");
                        currentWebView.reload();
                    }
                }
            }
        });

        toolMenuButton = (ImageButton) findViewById(R.id.ToolMenuBtn);
        toolMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MobclickAgent.onEvent(MainActivity.this, "enterMorePg");

                toolMenu.show(toolMenuButton);


            }
        });
        searchIcon = (ImageView) findViewById(R.id.search_url_img);
        webProgress = (ProgressBar) findViewById(R.id.WebViewProgress);
        previousBtn = (ImageButton) findViewById(R.id.PreviousBtn);
        nextBtn = (ImageButton) findViewById(R.id.NextBtn);

        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only acts in the web frame. With web history it steps back; without, it
                // leaves the frame for the pager page last shown, collapsing the header and
                // re-enabling swipes if that was page 0, then disables back and enables forward so
                // forward can reopen the frame.
                if (currentWebView != null && currentPage == 2) {
                    if (currentWebView.canGoBack()) {
                        backNavigated = true;
                        goBackInWebView();
                    } else {

                        if (currentPageIndex == 0) {
                            Log.i(LOG_TAG, "onClick: pre" + currentPageIndex + "/" + currentPage);
                            collapseHeader();
                            pager.setNoScroll(false);
                        }
                        pager.setVisibility(View.VISIBLE);
                        mainFrame.setVisibility(View.GONE);
                        currentPage = currentPageIndex;
                        setBackEnabled(false);
                        setForwardEnabled(true);
                    }
                }
            }

        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In the web frame forward steps ahead in history. From a pager page it reopens
                // the web frame, with the header collapsed and the news title hidden on page 0,
                // and enables forward only when the page has forward history.
                if (currentPage == 2) {
                    Log.i(LOG_TAG, "onClick: 111next" + currentPage + "/" + currentPageIndex);
                    goForwardInWebView();

                } else {
                    if (currentPageIndex == 0) {
                        Log.i(LOG_TAG, "onClick: 222next" + currentPage + "/" + currentPageIndex);
                        setHeaderCollapsed(true);

                        newsTitle.setVisibility(View.GONE);

                    }
                    pager.setVisibility(View.GONE);
                    mainFrame.setVisibility(View.VISIBLE);
                    currentPage = 2;
                    forwardNavigated = true;
                    setForwardEnabled(currentWebView.canGoForward());
                    setBackEnabled(true);
                }
            }
        });
        returnHomeTabBtn = (ImageButton) findViewById(R.id.returnHomeTabBtn);
        returnHomeTabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MainActivity.this, "enterHomePg");
                goHome();
            }
        });
        newTabBtn = (ImageButton) findViewById(R.id.NewTabBtn);
        addTabLayout = (RelativeLayout) findViewById(R.id.relative_addTab);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        tabWidth = (int) (screenWidth * 0.73);
        tabHeight = (int) (screenHeight * 0.6);
        tabMargin = (int) (screenWidth * 0.03);

        addTabButton = (RelativeLayout) findViewById(R.id.relative_addTab_add);
        add_tab_nothing_btn = (RelativeLayout) findViewById(R.id.add_tab_btn_nothing);
        add_tab_nothing_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        add_return_btn = (RelativeLayout) findViewById(R.id.add_return_btn);
        add_return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(MSG_HIDE_ADD_TAB);
            }
        });
        linear_addWeb = (LinearLayout) findViewById(R.id.linear_add_web);
        horizontal_addTab = (HorizontalScrollView) findViewById(R.id.horizontal_addTab);
        horizontal_addTab.setSmoothScrollingEnabled(true);
        // Tracks the strip's scroll offset for the snap on release; this listener type needs API
        // 23.
        horizontal_addTab.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Log.i(LOG_TAG, "onScrollChange: " + oldScrollX + "/" + scrollX);
                addTabScrollX = scrollX;
            }
        });
        horizontal_addTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        Log.i(LOG_TAG, "onTouch: false");
                        touchConsumed = false;
                        break;
                    case MotionEvent.ACTION_UP:

                        // 松手后吸附到最近的标签页
                        Log.i(LOG_TAG, "onTouch: ---------------------" + addTabScrollX);
                        horizontal_addTab.setClickable(false);
                        // On release the strip snaps to a whole tab. pivotX centres the first card
                        // on screen; a card counts as passed when its left edge - pivotX + 20 is
                        // less than the scroll offset. Example: screen 1080 and cards 788 wide
                        // with lefts 0, 788, 1576 give pivotX 146; offset 500 passes only card 0
                        // (-126 < 500, 662 > 500), so snapIndex is 1 and the strip scrolls to 788.
                        // Needs at least one tab in tabLayouts.
                        int pivotX = (screenWidth - tabLayouts.get(0).getWidth()) / 2;
                        for (int i = 0; i < tabLayouts.size(); i++) {
                            if (linear_addWeb.getChildAt(i).getLeft() - pivotX + 20 < addTabScrollX) {
                                snapIndex += 1;
                            }
                        }
                        if (lastSnapIndex < 0)
                            lastSnapIndex = 0;
                        // Steps back one tab when the offset lies more than 20 px before the
                        // previous snap's card, less the centring offset; the index is then kept
                        // at 0 or above.
                        if (addTabScrollX < linear_addWeb.getChildAt(lastSnapIndex).getLeft() - pivotX - 20) {
                            snapIndex -= 1;
                        }
                        if (snapIndex < 0) snapIndex = 0;
                        lastSnapIndex = snapIndex;
                        // The target is card width x index, so every card is taken to be as wide
                        // as the first with no gap between cards.
                        horizontal_addTab.smoothScrollTo(tabLayouts.get(0).getWidth() * snapIndex, 0);
                        snapIndex = 0;
                        touchConsumed = true;
                        break;
                    default:
                        break;
                }

                return touchConsumed;
            }
        });

        newTabBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the tab picker only when it is hidden; MSG_NEW_WINDOW moves every tab into
                // the picker row.
                if (addTabLayout.getVisibility() == View.GONE) {
                    MobclickAgent.onEvent(MainActivity.this, "enterWindowMangPg");
                    handler.sendEmptyMessage(MSG_NEW_WINDOW);
                }
            }
        });
        addTabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { // add new tab
                MobclickAgent.onEvent(MainActivity.this, "clickAddWinPgBtn");

                // size <= 9 allows at most 10 tabs: with 9 open a tenth is added, with 10 the
                // "full" toast shows.
                if (tabLayouts.size() <= 9) {
                    // The two messages run later, add before hide, so the new tab is the one put
                    // back in the flipper. goHome below runs now, before either, so it still sees
                    // the previous tab as current; newTabPending and updateCounter are set first
                    // so goHome and the following refreshUi calls treat this as a new tab.
                    handler.sendEmptyMessage(MSG_ADD_WINDOW);
                    handler.sendEmptyMessage(MSG_HIDE_ADD_TAB);
                    Log.i(LOG_TAG, "onClick: vvvvvvvvvvvvvvvvvvvvvv");
                    newTabPending = true;
                    updateCounter = 0;
                    backNavigated = false;
                    goHome();
                    Log.i(LOG_TAG, "onClick: vvvvvvvvvvvvvvvvvvv222222");
                } else {
                    Toast.makeText(MainActivity.this, "窗口已满", Toast.LENGTH_SHORT).show();
                }


            }
        });
        tabCountText = (TextView) findViewById(R.id.number);


        this.updateTabCount();
    }

    /**
     * Home button. From the web frame it returns to the pager page last shown; on page 0 it
     * restores the header, expanded for a pending new tab, otherwise the way loadSearchUrl found
     * it. From page 1 it swipes to page 0. On page 0 a collapsed header is expanded and the list
     * scrolled to the top, a pending new tab changes nothing more, and otherwise page 1 is shown.
     * Back is then disabled and the UI refreshed.
     */
    public void goHome() {

        if (currentPage == 2) {
            Log.i(LOG_TAG, "onClick: 00000000000ttttt000000000");
            Log.i(LOG_TAG, "onClick: " + currentPageIndex);
            if (currentPageIndex == 0) {
                Log.i(LOG_TAG, "onClick: 0000000qqq0000000");
                if (newTabPending) {
                    if (headerProgress == 0) {
                        expandHeader();
                        setHeaderCollapsed(false);
                        pager.setNoScroll(false);
                    }
                } else {
                    if (headerWasCollapsed)
                        collapseHeader();
                    else {
                        expandHeader();
                        setHeaderCollapsed(false);
                        pager.setNoScroll(false);
                    }
                }
            }

            pager.setVisibility(View.VISIBLE);
            mainFrame.setVisibility(View.GONE);
            currentPage = currentPageIndex;
            // Forward stays enabled so the web frame can be reopened.
            setForwardEnabled(true);

        } else if (currentPage == 1) {

            MobclickAgent.onEvent(MainActivity.this, "enterHomePg");
            pager.setCurrentItem(0);
            currentPageIndex = 0;
            currentPage = 0;
        } else if (currentPage == 0) {
            MobclickAgent.onEvent(MainActivity.this, "enterNaviPg");
            if (headerProgress == 0) {
                expandHeader();
                setHeaderCollapsed(false);
                newsTitle.setTranslationY(0);
                pager.setClickable(false);
                pager.setNoScroll(false);
                listFragment.recyclerView.scrollToPosition(0);
                currentPage = 0;
            } else if (newTabPending) {
                pager.setClickable(false);
            } else {
                pager.setClickable(false);
                pager.setCurrentItem(1);
                currentPageIndex = 1;
                currentPage = 1;
            }
        }
        setBackEnabled(false);
        refreshUi();
    }

    /**
     * Snaps to the collapsed rest state: header at the news title's height, no list top margin,
     * title moved down by its own height, pager swipes off and list scrolling on. Needs the sizes
     * from the first layout.
     */
    public void collapseHeader() {
        titleLayoutParams.height = newsTitleHeight;
        mainTitle.setLayoutParams(titleLayoutParams);
        listMarginParams.topMargin = 0;
        listFragment.refreshLayout.setLayoutParams(listMarginParams);
        newsTitle.setTranslationY(newsTitleHeight);
        newsTitle.setVisibility(View.VISIBLE);
        headerProgress = 0;
        pager.setNoScroll(true);
        listFragment.layoutManager.setScrollEnabled(true);
    }

    /**
     * Snaps to the expanded rest state. It does not re-enable pager swipes; callers that need them
     * call setNoScroll(false) themselves.
     */
    public void expandHeader() {
        listFragment.layoutManager.setScrollEnabled(false);
        newsTitle.setTranslationY(0);
        titleLayoutParams.height = headerFullHeight;
        mainTitle.setLayoutParams(titleLayoutParams);
        listMarginParams.topMargin = listHeaderHeight;
        listFragment.refreshLayout.setLayoutParams(listMarginParams);
        headerProgress = 1;

    }

    // 寻找头部视图

    private void findHeaderViews() {
        // Must run before anything reads the header views; initViews calls it first.
        pager = (MyViewPager) findViewById(R.id.viewPager);
        mainTitle = findViewById(R.id.main_title);
        searchLayout = findViewById(R.id.search_Layout);
        topLayout = findViewById(R.id.top_Layout);
        newsTitle = findViewById(R.id.news_title);
        headSearchBody = findViewById(R.id.head_search_body);
    }

    /**
     * Labels the go button and runs the suggestion lookup. Blank text, or text equal to the page's
     * title or URL, labels it cancel; other text labels it go. In the equal case the list is
     * hidden and no lookup runs; otherwise the list is shown at once and a background task queries
     * suggestions for the text, leaving the cursor in suggestionCursor and sending message 25 for
     * the UI thread.
     */
    private void updateSuggestions() {
        if (TextUtils.isEmpty(urlEditText.getText().toString().replace(" ", ""))) {
            clearContainer.setVisibility(View.GONE);
            goButton.setText("取消");
        } else {
            clearContainer.setVisibility(View.VISIBLE);
            goButton.setText("前往");
        }
        // Captured before the task starts, so typing during the lookup does not change what it
        // searches for.
        final String query = urlEditText.getText().toString();
        if (urlEditText.getText().toString().equals(currentWebView.getTitle()) || urlEditText.getText().toString().equals(currentWebView.getUrl())) {
            goButton.setText("取消");
            suggestionList.setVisibility(View.GONE);
        } else {

            AsyncTask task = new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    MainActivity.this.suggestionCursor = BookmarksProviderWrapper.getUrlSuggestions(MainActivity.this, query, PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("PREFERENCE_USE_WEAVE", false));
                    MainActivity.this.handler.sendEmptyMessage(25);
                    return null;
                }

            };
            task.execute();
            suggestionList.setVisibility(View.VISIBLE);
        }

    }

    public void searchQuery(String url) {
        String newUrl = url;
        MobclickAgent.onEvent(MainActivity.this, "enterSearchRetPg");

        if (!(url.contains("http://") || url.contains("https://"))) {
            newUrl = "http://" + url;
        }
        // Host part: letters, digits, dots, underscores or hyphens with a 2 to 6 letter ending, or
        // four groups of 1 to 3 digits; the port group may repeat any number of times; the path
        // class includes the whole range from '/' to '~'.
        String regex = "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
        Pattern pt = Pattern.compile(regex);
        Matcher match = pt.matcher(newUrl);
        if (!match.matches()) {
            // 不是网址时按搜索词处理
            String searchUrl = "http://m.baidu.com/s?word=" + url;
            String currentUrl = currentWebView.getUrl();

            // History gets the query text as title, a differently formed search URL, and the page
            // shown before the search.
            addSearchToHistory(url, "http://m.baidu.com/from=YOUR_BAIDU_FROM_ID/s?word=" + url, currentUrl);
            newUrl = searchUrl;
        }
        searchInProgress = true;
        urlFocused = false;
        goButton.setVisibility(View.GONE);
        bottomBarLayout.setVisibility(View.VISIBLE);
        urlEditText.clearFocus();
        if (url != null) {
            loadSearchUrl(newUrl);

        }
    }

    /**
     * Steps back in history unless the page is the home page preference (default "about:start");
     * refreshUi runs either way.
     */
    private void goBackInWebView() {

        urlEditText.clearFocus();
        if (currentWebView.canGoBack()) {
            String homePage = AppState.getInstance().getPreferences().getString("GeneralHomePage", "about:start");
            String currentUrl = currentWebView.getUrl();
            Log.i(LOG_TAG, "navigatePrevious: " + homePage);
            Log.i(LOG_TAG, "navigatePrevious: " + currentUrl);
            if (!currentUrl.equals(homePage)) {
                skipUrlUpdate = true;
                currentWebView.goBack();
                Log.i(LOG_TAG, "navigatePrevious: --------------------!!!1");
                Log.i(LOG_TAG, "navigatePrevious: " + currentWebView.getUrl());
            }
            currentWebView.doOnResume();
        }
        refreshUi();


    }

    /**
     * Points bookmark storage at the internal source; re-run when the bookmarks preference
     * changes.
     */
    private void initBookmarks() {
        BookmarksProviderWrapper.setBookmarksSource(BookmarksProviderWrapper.BookmarksSource.INTERNAL);
    }

    private void goForwardInWebView() {
        urlEditText.clearFocus();
        // In fullscreen mode with hidden title bars the keyboard is hidden first; the button
        // states then follow the new history position.
        if (AppState.getInstance().getPreferences().getBoolean("GeneralFullScreen", false) && AppState.getInstance().getPreferences().getBoolean("GeneralHideTitleBars", true)) {
            hideKeyboard(true);
        }
        currentWebView.goForward();
        currentWebView.doOnResume();
        setForwardEnabled(currentWebView.canGoForward());
        setBackEnabled(true);
    }

    /**
     * Opens bookmarks and history with request code 0; the chosen URL comes back through
     * onActivityResult.
     */
    private void openBookmarks() {
        MobclickAgent.onEvent(MainActivity.this, "enterFavaoriteMangBtn");
        startActivityForResult(new Intent(this, BookmarksHistoryActivity.class), 0);
    }

    //编辑书签
    private void openEditBookmark() {

        // Opens the bookmark editor for the current page with id -1 and the page's title and URL;
        // nothing happens on the "about:start" page.
        if (instance.currentWebView != null && !instance.currentWebView.getUrl().equals("about:start")) {
            Intent intent = new Intent(this, EditBookmarkActivity.class);
            intent.putExtra("EXTRA_ID_BOOKMARK_ID", -1L);
            intent.putExtra("EXTRA_ID_BOOKMARK_TITLE", currentWebView.getTitle());
            intent.putExtra("EXTRA_ID_BOOKMARK_URL", currentWebView.getUrl());
            this.startActivity(intent);
        }
    }

    /**
     * 打开设置
     */
    private void openSettings() {
        MobclickAgent.onEvent(this, "enterSettingPage");
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void sendShiftKey() {
        // Dispatches a left-shift key-down to the current web view; a failure is rethrown as an
        // AssertionError.
        KeyEvent shiftKey = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
        try {
            shiftKey.dispatch(currentWebView);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * 加载首页
     */
    private void loadHomePage() {
        // Loads the online home page when the network is available, otherwise the bundled asset
        // page; refreshUi, onKeyDown and the focus handler test for exactly these two URLs.
        skipUrlUpdate = true;
        if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {
            loadUrl("http://api.browser.example/News/Index");
        } else {
            loadUrl("file:///android_asset/sh_pear_1.html");
        }
    }

    /**
     * Loads into the current tab without switching screens, unlike loadSearchUrl. Null or empty
     * input is ignored; text that looks like a URL is normalised, anything else becomes a search
     * URL, and "about:start" is replaced by the online home page.
     */
    private void loadUrl(String url) {
        urlEditText.clearFocus();
        currentWebView.doOnResume();
        if (url != null && url.length() > 0) {
            if (UrlUtils.looksLikeUrl(url)) {
                url = UrlUtils.normalizeUrl(url);
            } else {
                url = UrlUtils.getSearchUrl(this, url);
            }
            if (AppState.getInstance().getPreferences().getBoolean("GeneralFullScreen", false) && AppState.getInstance().getPreferences().getBoolean("GeneralHideTitleBars", true)) {
                this.hideKeyboard(true);
            }
            if (url.equals("about:start")) {
                currentWebView.loadUrl("http://api.browser.example/News/Index");
            } else {
                currentWebView.loadUrl(url);
            }


        }
    }

    /**
     * Queues a download saved in the MQDownLoad folder of external storage, with the file name as
     * task id. Callbacks may come from other threads, so each UI update is posted to the handler,
     * and the notification id is the file name's hash throughout. Only start, progress and
     * completion do anything, and progress and completion expect the builder stored at start.
     */
    private void startDownload(String url, String filename) {
        DownloadTask task = new DownloadTask();
        task.setFileName(filename);
        downloadUrls.add(filename);
        task.setId(filename);
        task.setSavePath(Environment.getExternalStorageDirectory().getPath() + "/MQDownLoad");
        task.setUrl(url);
        downloadManager.addTask(task, new DownloadListener2() {
            @Override
            public void onStart(final DownloadTask task) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDownloadNotification(task.getFileName(), "Will start to download counter " + downloadCounter, task.getId().hashCode());
                    }
                });
            }

            @Override
            public void onError(DownloadTask task, int resultCode) {

            }

            @Override
            public void onPause(DownloadTask task) {

            }

            @Override
            public void onProgress(final DownloadTask task) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDownloadProgress(task.getFileName(), (int) task.getProgress(), task.getTotalSize(), task.getId().hashCode());
                    }
                });
            }

            @Override
            public void onPending(DownloadTask task) {

            }

            @Override
            public void onCancel(DownloadTask task) {

            }

            @Override
            public void onComplete(final DownloadTask task) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadFinished(task.getId().hashCode());
                    }
                });
            }

        });


    }

    /**
     * Reuses the builder stored at start, switching its text and icon to finished; notifying with
     * the same id replaces the progress notification.
     */
    private void onDownloadFinished(int id) {
        notificationBuilders.get(id).setContentText("Finished.");
        notificationBuilders.get(id).setSmallIcon(android.R.drawable.stat_sys_download_done);
        notificationManager.notify(id, notificationBuilders.get(id).build());
    }

    /**
     * Posts the first notification and stores its builder under the id for later updates.
     */
    private void showDownloadNotification(String title, String content, int id) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(android.R.drawable.stat_sys_download);
        notificationManager.notify(id, builder.build());

        notificationBuilders.put(id, builder);
    }

    /**
     * Gate for the share menu. On API 23+ it reads the "first" flag that
     * onRequestPermissionsResult writes: true (the default, or after a denial) requests the whole
     * startup permission set and the result handler shows the menu; false shows it at once. The
     * decision rests on that stored flag rather than a live permission check, and the startup
     * request writes the same flag.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 获取权限记录
            SharedPreferences userPermission = getSharedPreferences("userPermission", Context.MODE_PRIVATE);

            boolean check = userPermission.getBoolean("first", true);
            if (check) {
                // 未记录权限
                ActivityCompat.requestPermissions(this, requiredPermissions, REQUEST_STORAGE_PERMISSION);

            } else {
                // 权限已获取
                shareMenu.show(toolMenuButton, 0);
            }
        } else {
            // 6.0以下版本直接显示
            shareMenu.show(toolMenuButton, 0);

        }
    }

    /**
     * Example: 42 % of 5,000,000 bytes gives the text "2.1/5.0 MB" and the title "42% | name"; the
     * bar runs on a scale of 100.
     */
    private void updateDownloadProgress(String title, int progress, long totalSize, int id) {


        notificationBuilders.get(id).setContentText(formatProgress(progress, totalSize));
        notificationBuilders.get(id).setContentTitle(progress + "% | " + title);
        // 设置进度条
        notificationBuilders.get(id).setProgress(100, progress, false);

        notificationManager.notify(id, notificationBuilders.get(id).build());
    }


    /**
     * Formats done and total sizes with decimal units, done being progress x total / 100 worked in
     * long. Totals of 1,000,000 or more show MB with one decimal, 1000 or more show Kb, smaller
     * ones raw numbers: 40 % of 2500 gives "1.0/2.5 Kb", 40 % of 900 gives "360/900", and a total
     * of 0 gives "0/0".
     */
    private String formatProgress(int progress, long totalSize) {
        long currSize = progress * totalSize / 100;

        String currSizeString = "";
        String totalSizeString = "";

        if (totalSize >= 1000 * 1000) {
            float f = (float) currSize / (float) (1000 * 1000);
            currSizeString = String.format(Locale.ENGLISH, "%.1f", f);
            float g = (float) totalSize / (float) (1000 * 1000);
            totalSizeString = String.format(Locale.ENGLISH, "%.1f", g);
            return currSizeString + "/" + totalSizeString + " MB";
        } else if (totalSize >= 1000) {
            float f = (float) currSize / (float) 1000;
            currSizeString = String.format(Locale.ENGLISH, "%.1f", f);
            float g = (float) totalSize / (float) 1000;
            totalSizeString = String.format(Locale.ENGLISH, "%.1f", g);
            return currSizeString + "/" + totalSizeString + " Kb";
        }
        return currSize + "/" + totalSize;
    }

    /**
     * Hides the soft keyboard through the URL bar's window token.
     */
    private void hideKeyboard(boolean inputFlag) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(urlEditText.getWindowToken(), 0);
    }


    /**
     * Page-start hook. Forward is disabled and the loading state read. A start of the online home
     * page after a back step means history has led back home, so the pager is shown instead
     * through goHome; any other page shows the progress bar.
     */
    public void onPageStarted(String url) {

        nextBtn.setEnabled(false);

        updateLoadingState();

        if (url.equals("http://api.browser.example/News/Index") && backNavigated) {
            webProgress.setVisibility(View.GONE);
            Log.i(LOG_TAG, "onPageStarted: tohome");
            goHome();

        } else {
            Log.i(LOG_TAG, "onPageStarted: show");
            showProgress();
        }

    }


    private void updateLoadingState() {
        // Loading swaps the clear button's icon to the cancel image; the refresh image returns
        // through the focus handler or refreshUi.
        System.out.println("mCurrentWebView.isLoading()----" + currentWebView.isLoading());
        if (currentWebView.isLoading()) {
            clearIcon.setImageResource(R.drawable.ico_cancle);
            webLoading = true;
        } else {
            webLoading = false;
        }
    }

    /**
     * Each history write runs on its own thread; a null or empty URL writes nothing.
     * addSearchToHistory does the same.
     */
    public void addPageToHistory(String title, String url, String currentUrl) {
        if (url != null && url.length() > 0) {
            Thread t = new Thread(new HistoryAddTask(this, title, url, currentUrl));
            t.start();
        }
    }

    public void addSearchToHistory(String title, String url, String currentUrl) {
        if (url != null && url.length() > 0) {
            Thread t = new Thread(new HistoryAddTask(this, title, url, currentUrl));
            t.start();
        }
    }

    /**
     * Page-finish hook; refreshUi picks up the new title, progress and button states.
     */
    public void onPageFinished(String url) {
        refreshUi();
    }

    public void openExternalUri(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);
    }

    public void setHttpAuthCredentials(String host, String realm, String username, String password) {
        currentWebView.setHttpAuthUsernamePassword(host, realm, username, password);
    }

    public void openAppLink(String linkString) {
        // When no app can handle the link, startActivity throws and a dialog shows the link in its
        // message instead.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkString));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.Main_VndErrorTitle)
                    .setMessage(String.format(getString(R.string.Main_VndErrorMessage), linkString))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setCancelable(true)
                    .create()
                    .show();
        }
    }

    /**
     * Appends a tab; goHome true also loads the home page into it.
     */
    public void addTab(final boolean goHome) {
        this.addTabAt(goHome, -1);
    }

    /**
     * Creates a tab and makes it current. With position -1 the web view is appended to mTabViews
     * and its container to tabLayouts, tagged with its index (first tab 0), and the flipper is
     * emptied so it holds only the new tab. Otherwise the tab goes right after position in
     * mTabViews and the flipper and is not added to tabLayouts, so the picker and tab count do not
     * include it.
     */
    public void addTabAt(final boolean goHome, int position) {

        RelativeLayout webViewContainer = (RelativeLayout) layoutInflater.inflate(R.layout.mywebview, null, false);

        // currentWebView switches to the new tab before configureWebView, which sets up whichever
        // view is current.
        currentWebView = (CustomWebView) webViewContainer.findViewById(R.id.my_webView_addTab);

        RelativeLayout deleteButton = (RelativeLayout) webViewContainer.findViewById(R.id.tab_delete);
        deleteButton.setVisibility(View.GONE);

        configureWebView();


        synchronized (tabFlipper) {

            if (position != -1) {

                mTabViews.add(position + 1, currentWebView);
                tabFlipper.addView(webViewContainer, (position + 1));
            } else {
                mTabViews.add(currentWebView);
                tabFlipper.removeAllViews();

                tabLayouts.add(webViewContainer);

                webViewContainer.setTag((tabLayouts.size() - 1));
                tabFlipper.addView(webViewContainer);
            }
            // indexOfChild finds the container wherever it landed, so the displayed child is the
            // new tab in both modes.
            currentTabIndex = tabFlipper.indexOfChild(webViewContainer);
            tabFlipper.setDisplayedChild(currentTabIndex);

        }
        if (goHome) {
            this.loadHomePage();
        }
        refreshUi();
        urlEditText.clearFocus();

    }

    /**
     * Same steps as addTabAt, except the tab's delete button keeps the visibility it has in the
     * inflated layout.
     */
    public void insertTabAt(final boolean goHome, int position) {


        RelativeLayout webViewContainer = (RelativeLayout) layoutInflater.inflate(R.layout.mywebview, null, false);

        currentWebView = (CustomWebView) webViewContainer.findViewById(R.id.my_webView_addTab);


        configureWebView();
        synchronized (tabFlipper) {
            if (position != -1) {

                mTabViews.add(position + 1, currentWebView);
                tabFlipper.addView(webViewContainer, (position + 1));
            } else {
                mTabViews.add(currentWebView);
                tabLayouts.add(webViewContainer);

                webViewContainer.setTag((tabLayouts.size() - 1));
                tabFlipper.removeAllViews();
                tabFlipper.addView(webViewContainer);

            }
            currentTabIndex = tabFlipper.indexOfChild(webViewContainer);
            tabFlipper.setDisplayedChild(currentTabIndex);


        }

        if (goHome) {
            this.loadHomePage();
        }
        refreshUi();
        urlEditText.clearFocus();
    }

    /**
     * Sets scroll bars, the long-press menu and the download hook on the current web view.
     * Long-press on a link offers open, open in new tab, copy and download; on a plain image,
     * view, copy and download. Each item carries the hit-test URL in EXTRA_ID_URL, which
     * onContextItemSelected reads back. Other hit types add no items.
     */
    public void configureWebView() {
        this.currentWebView.setScrollbarFadingEnabled(true);
        this.currentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        this.currentWebView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            //弹出菜单响应
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                WebView webView = (WebView) v;
                WebView.HitTestResult result = webView.getHitTestResult();

                int type = result.getType();

                if (type == WebView.HitTestResult.ANCHOR_TYPE // 超链接
                        || type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
                        || type == WebView.HitTestResult.SRC_ANCHOR_TYPE
                        || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_ID_URL", result.getExtra());

                    menu.add(MENU_ITEM_NONE, MENU_ITEM_OPEN, MENU_ITEM_NONE, R.string.Main_MenuOpen).setIntent(intent);
                    menu.add(MENU_ITEM_NONE, MENU_ITEM_OPEN_NEW_TAB, MENU_ITEM_NONE, R.string.Main_MenuOpenNewTab).setIntent(intent);
                    menu.add(MENU_ITEM_NONE, MENU_ITEM_COPY_URL, MENU_ITEM_NONE, R.string.Main_MenuCopyLinkUrl).setIntent(intent);
                    menu.add(MENU_ITEM_NONE, MENU_ITEM_DOWNLOAD, MENU_ITEM_NONE, R.string.Main_MenuDownload).setIntent(intent);
                    menu.setHeaderTitle(result.getExtra());
                } else if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    // 图片
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_ID_URL", result.getExtra());
                    menu.add(MENU_ITEM_NONE, MENU_ITEM_OPEN, MENU_ITEM_NONE, R.string.Main_MenuViewImage).setIntent(intent);

                    menu.add(MENU_ITEM_NONE, MENU_ITEM_COPY_URL, MENU_ITEM_NONE, R.string.Main_MenuCopyImageUrl).setIntent(intent);
                    menu.add(MENU_ITEM_NONE, MENU_ITEM_DOWNLOAD, MENU_ITEM_NONE, R.string.Main_MenuDownloadImage).setIntent(intent);

                    menu.setHeaderTitle(result.getExtra());
                }


            }
        });
        this.currentWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // Starts the download on a new thread with the name ApkInstaller derives from the
                // URL; startDownload posts all its UI updates to the handler.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startDownload(url, ApkInstaller.getFileName(url));
                    }

                });
                t.start();
            }
        });
    }

    /**
     * Opens a connection to find a download's name. The Content-Disposition header is returned as
     * is when present; otherwise the path and query of the final URL after followed redirects.
     * Returns null for a null or empty URL and an empty string when the connection fails. It does
     * network I/O on the calling thread, so it must not run on the UI thread, where Android
     * refuses network access.
     */
    public static String fetchFileName(String url) {
        HttpURLConnection urlConnection = null;
        String fileName = "";
        if (url != null && url.length() >= 1) {
            try {
                URL u = new URL(url);
                urlConnection = (HttpURLConnection) u.openConnection();
                urlConnection.connect();
                urlConnection.getResponseCode();
                URL finalUrl = urlConnection.getURL();
                Log.e("DownloadName", "x:" + finalUrl);
                fileName = urlConnection.getHeaderField("Content-Disposition");
                if (fileName == null || fileName.length() < 1) {
                    fileName = finalUrl.getFile();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }


        } else {
            fileName = null;
            return fileName;
        }
        return fileName;
    }


    /**
     * Re-reads the bookmarks source whenever PREFERENCE_BOOKMARKS_DATABASE changes. The listener
     * lives in a field because shared preferences hold registered listeners only weakly; onDestroy
     * unregisters it.
     */
    private void registerPrefListener() {
        prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if (key.equals("PREFERENCE_BOOKMARKS_DATABASE")) {
                    MainActivity.this.initBookmarks();
                }
            }
        };
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(prefChangeListener);
    }

    /**
     * Shows the number of tabs and never less than 1, since initViews calls this before the first
     * tab is added.
     */
    public void updateTabCount() {

        if (tabLayouts != null) {
            int num = tabLayouts.size();
            if (num == 0) {
                num = 1;
            }
            tabCountText.setText("" + num);
        }


    }

    /**
     * clear true removes FLAG_FULLSCREEN, false sets it; setFlags changes only the bits in the
     * mask, so other window flags are kept.
     */
    private void setFullscreenFlag(boolean clear) {

        int bits = clear ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;


        getWindow().setFlags(bits, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * Back first drops URL focus. With the tab picker open it only closes it. On "about:start" or
     * the online home page, the first press shows a toast and a second within 2 s finishes. On
     * other pages with history, back closes fullscreen video if shown, otherwise steps back. When
     * GeneralVolumeKeysBehaviour is not DEFAULT, volume down means previous tab, page down,
     * forward or zoom in, and volume up next tab, page up, back or zoom out. Back is always
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (urlFocused == true) {
                bottomBarLayout.setVisibility(View.VISIBLE);
                urlEditText.clearFocus();
                urlFocused = false;
            }

            if (addTabLayout.getVisibility() == View.GONE) {
                // "about:start" in the bar or as the page, or the online home page, counts as home
                // for the exit rule; the page checks allow for a null URL.
                if (urlEditText != null && urlEditText.getText().toString().equals("about:start") || (currentWebView != null && currentWebView.getUrl() != null
                        && currentWebView.getUrl().equals("about:start")) || (currentWebView != null && currentWebView.getUrl() != null
                        && currentWebView.getUrl().equals("http://api.browser.example/News/Index"))) {
                    if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                        Toast.makeText(this, getResources().getString(R.string.press_again_exit), Toast.LENGTH_SHORT).show();
                        lastBackPressTime = System.currentTimeMillis();

                    } else {
                        finish(); // finish activity
                    }
                } else if (currentWebView != null && currentWebView.getUrl() != null && !currentWebView.getUrl().equals("about:start")) {
                    if (currentWebView.canGoBack() || currentWebView.getUrl().equals("http://api.browser.example/News/Index")) {
                        if (customView != null) {
                            hideCustomView(false);
                        } else {

                            if (currentWebView.canGoBack()) {
                                skipUrlUpdate = true;
                                currentWebView.goBack();
                                currentWebView.doOnResume();
                            } else {
                                this.moveTaskToBack(true);
                            }
                        }
                    }
                } else {
                    if ((urlEditText.getText().equals("") || urlEditText.getText() == null) && (currentWebView.canGoBack() || mTabViews.size() <= 1)) {
                        loadHomePage();
                        refreshUi();
                    }
                }
            } else {
                handler.sendEmptyMessage(MSG_HIDE_ADD_TAB);
            }

        } else {
            // GeneralVolumeKeysBehaviour chooses the volume key role; DEFAULT leaves the keys to
            // the superclass.
            String volumeKeyAction = PreferenceManager.getDefaultSharedPreferences(this).getString("GeneralVolumeKeysBehaviour", "DEFAULT");

            if (!volumeKeyAction.equals("DEFAULT")) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (volumeKeyAction.equals("SWITCH_TABS")) {
                            switchToPreviousTab(false);
                        } else if (volumeKeyAction.equals("SCROLL")) {
                            currentWebView.pageDown(false);
                        } else if (volumeKeyAction.equals("HISTORY")) {
                            currentWebView.goForward();
                            currentWebView.doOnResume();
                        } else {
                            currentWebView.zoomIn();
                        }
                        break;

                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (volumeKeyAction.equals("SWITCH_TABS")) {
                            switchToNextTab(false);
                        } else if (volumeKeyAction.equals("SCROLL")) {
                            currentWebView.pageUp(false);
                        } else if (volumeKeyAction.equals("HISTORY")) {
                            currentWebView.doOnResume();
                            currentWebView.goBack();
                        } else {
                            currentWebView.zoomOut();
                        }
                        break;

                    default:
                        returnValue = super.onKeyDown(keyCode, event);
                        break;
                }

            } else {
                returnValue = super.onKeyDown(keyCode, event);
            }
        }
        return returnValue;
    }

    /**
     * Brings the URL bar and buttons in line with the current tab and screen. With no page title
     * the bar shows the URL; on pager pages it shows an empty bar with a hint; in the web frame,
     * when not editing or searching, it shows the title with a shield icon. Back is enabled only
     * in the web frame.
     */
    public void refreshUi() {
        Log.i("TAG", "updateUI=====================");

        currentWebView.doOnResume();

        if (this.currentWebView.getTitle() == null) {
            this.urlEditText.setText(this.currentWebView.getUrl());


        } else {
            if (currentPage == 0) {
                // 第一页
                urlEditText.setHint("搜索或输入网址");
                urlEditText.setText("");
                urlEditText.setHintTextColor(getResources().getColor(R.color.viewfinder_mask));
                searchIcon.setImageResource(R.drawable.home_14);
                clearContainer.setVisibility(View.GONE);
            } else if (currentPage == 1) {
                // 第二页
                urlEditText.setHint("搜索或输入网址");
                urlEditText.setText("");
                urlEditText.setHintTextColor(getResources().getColor(R.color.viewfinder_mask));
                searchIcon.setImageResource(R.drawable.home_14);
                clearContainer.setVisibility(View.GONE);
                headSearchBody.setBackgroundResource(R.drawable.corner_yellow);
            } else if (!urlFocused && !searchInProgress) {
                this.urlEditText.setText(this.currentWebView.getTitle());
                searchIcon.setImageResource(R.drawable.ico_shield);
                clearContainer.setVisibility(View.VISIBLE);
                clearIcon.setImageResource(R.drawable.ico_fresh);
            }
        }
        // The bar's tag keeps the real URL even when its text shows the title.
        this.urlEditText.setTag(this.currentWebView.getUrl());

        this.webProgress.setProgress(this.currentWebView.getProgress());
        Log.i(LOG_TAG, "updateUI: uiuiui11111111");
        // Example: after a new tab sets updateCounter to 0, calls one, two and three take the else
        // branch, forcing forward off and clearing newTabPending, and leave the counter at 3; the
        // fourth uses the history rule, enabling forward for forward history or, on a pager page,
        // after a web frame visit.
        if (updateCounter >= 3) {
            Log.i(LOG_TAG, "updateUI: =========================");
            if (this.currentWebView.canGoForward()) {
                setForwardEnabled(this.currentWebView.canGoForward());
            } else if (currentPage != 2) {

                if (forwardNavigated) {
                    setForwardEnabled(true);
                }
            }
        } else {
            Log.i(LOG_TAG, "updateUI: --------------------------");
            setForwardEnabled(false);
            newTabPending = false;
            updateCounter += 1;
        }
        if (currentPage == 2) {
            setBackEnabled(true);
        } else {
            setBackEnabled(false);
        }
        this.updateLoadingState();
        this.updateTitleIfEmpty();
    }

    private void setDefaultTitle() {
        setTitle(getResources().getString(R.string.ApplicationName));
    }

    /**
     * Falls back to the app name as activity title while the page has no title.
     */
    private void updateTitleIfEmpty() {
        String webViewTitle = this.currentWebView.getTitle();

        if (webViewTitle == null || webViewTitle.length() <= 0) {
            setDefaultTitle();
        }
    }

    /**
     * Enables or disables back and swaps its icon; skipUrlUpdate is set in both cases.
     */
    public void setBackEnabled(boolean enabled) {
        if (enabled) {
            skipUrlUpdate = true;
            previousBtn.setEnabled(true);
            Log.i(LOG_TAG, "setPreviousBackground: 11111111111");
            previousBtn.setImageResource(R.drawable.home_1);
        } else {
            previousBtn.setEnabled(false);
            Log.i(LOG_TAG, "setPreviousBackground: 2222222222222");
            previousBtn.setImageResource(R.drawable.home_1_a);
            skipUrlUpdate = true;
        }
    }

    /**
     * Enables or disables forward and swaps its icon; enabling sets skipUrlUpdate and disabling
     * clears it.
     */
    public void setForwardEnabled(boolean enabled) {
        if (enabled) {
            skipUrlUpdate = true;
            Log.i(LOG_TAG, "setNextBtnBackground: 11111");

            nextBtn.setEnabled(true);
            nextBtn.setImageResource(R.drawable.home_2_b);
        } else {
            Log.i(LOG_TAG, "setNextBtnBackground: 2222");
            nextBtn.setEnabled(false);
            nextBtn.setImageResource(R.drawable.home_2);

            skipUrlUpdate = false;
        }
    }

    /**
     * Black fullscreen holder for video; it reports every touch as handled, so nothing beneath it
     * receives touches while it is shown.
     */
    class BlackFrameLayout extends FrameLayout {
        public BlackFrameLayout(Context context) {
            super(context);
            this.setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * Shows a web page's fullscreen view. If one is already showing, the new one is refused at
     * once through its callback. With usesReflection on API 14+, the view goes into
     * videoContainer, the tab frame is hidden and the window goes fullscreen. Otherwise a black
     * holder carrying the view is laid over the whole decor view. Both paths save the requested
     * orientation and force landscape; hideCustomView must be called with the same flag to undo
     * the matching path.
     */
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback, boolean usesReflection) {
        Log.i(LOG_TAG, "showCustomView: ---------------------------1111");
        if (usesReflection) {
            Log.i(LOG_TAG, "showCustomView: -------------------------222");
            if (this.customView != null) {
                callback.onCustomViewHidden();
            } else {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    this.customViewHolder = videoContainer;   // the video shows in the browser's own frame, over the tabs
                    this.customViewHolder.addView(view);
                    this.customView = view;
                    this.customViewCallback = callback;
                    this.savedOrientation = this.getRequestedOrientation();
                    this.webContainer.setVisibility(View.INVISIBLE);
                    this.customViewHolder.setVisibility(View.VISIBLE);
                    this.customViewHolder.bringToFront();
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        } else {
            if (this.customView != null) {
                Log.i(LOG_TAG, "showCustomView: -------------------------3333");
                callback.onCustomViewHidden();
            } else {
                Log.i(LOG_TAG, "showCustomView: ------------------------------44444");

                this.savedOrientation = this.getRequestedOrientation();
                Window window = this.getWindow();

                FrameLayout decor = (FrameLayout) window.getDecorView();

                this.customViewHolder = new BlackFrameLayout(this);

                this.customViewHolder.addView(view, FULL_SCREEN_PARAMS);
                decor.addView(this.customViewHolder, FULL_SCREEN_PARAMS);

                this.customView = view;

                // false here sets the fullscreen flag.
                this.setFullscreenFlag(false);
                this.customViewCallback = callback;
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


            }


        }
    }

    /**
     * Removes the fullscreen and no-limits window flags; the fullscreen bit is cleared by editing
     * the attributes directly.
     */
    private void clearFullscreenFlags() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Opens the web frame and loads the URL unchanged. headerWasCollapsed records the header state
     * first so goHome can restore it; pager swipes are locked, the header collapsed, the news
     * title hidden, currentPage set to 2 and forwardNavigated set so forward can return here from
     * the pager.
     */
    public void loadSearchUrl(String url) {
        if (headerProgress == 0)
            headerWasCollapsed = true;
        else headerWasCollapsed = false;
        pager.setNoScroll(true);
        setHeaderCollapsed(true);
        pager.setVisibility(View.GONE);
        newsTitle.setVisibility(View.GONE);
        mainFrame.setVisibility(View.VISIBLE);
        currentWebView.loadUrl(url);

        currentPage = 2;
        forwardNavigated = true;
    }

    /*
     * Hide a custom view.
     */
    public void hideCustomView(boolean reflect) {
        Log.i(LOG_TAG, "hideCustomView: ------------111");
        Log.e(LOG_TAG, "onHideCustomView()===");
        // reflect must match the flag showCustomView used. The reflection path takes the view out
        // of videoContainer and shows the tab frame; the other clears the fullscreen flag and
        // detaches the black holder from the decor view. Both tell the page through the callback,
        // restore the saved orientation and resume the current tab, and callback failures are
        // caught so the cleanup finishes.
        if (reflect) {
            this.webContainer.setVisibility(View.VISIBLE);
            if (this.customView != null) {
                this.customView.setVisibility(View.GONE);
                this.customViewHolder.removeView(this.customView);
                this.customViewHolder.setVisibility(View.GONE);
                this.customView = null;

                try {
                    this.customViewCallback.onCustomViewHidden();
                } catch (Exception ex) {
                }

                this.setRequestedOrientation(this.savedOrientation);
                if (this.currentWebView != null) {
                    this.currentWebView.doOnResume();
                }
            }
        } else if (this.customView != null) {
            this.setFullscreenFlag(true);
            try {
                FrameLayout decor = (FrameLayout) getWindow().getDecorView();
                if (decor != null && this.customViewHolder != null) {
                    decor.removeView(this.customViewHolder);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                this.customViewCallback.onCustomViewHidden();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            this.setRequestedOrientation(this.savedOrientation);
            if (this.currentWebView != null) {
                this.currentWebView.doOnResume();
            }

            this.customViewHolder = null;
            this.customView = null;
        }
    }

    /**
     * Clears stored history on its own thread, started by the constructor, so creating the object
     * is enough; when done it sends MSG_CLEAR_HISTORY_DONE, whose handler dismisses the dialog
     * clearHistory opened beforehand.
     */
    private class ClearHistoryTask implements Runnable {
        public ClearHistoryTask() {
            new Thread(this).start();
        }

        @Override
        public void run() {
            BookmarksProviderWrapper.clearHistoryAndOrBookmarks(MainActivity.this.getContentResolver(), true, false);
            MainActivity.this.handler.sendEmptyMessage(MSG_CLEAR_HISTORY_DONE);
        }
    }

    /**
     * Shows the load progress bar only while the network is available.
     */
    public void showProgress() {
        if ((webProgress != null) && (NetworkUtils.isNetworkAvailable(this))) {
            webProgress.setVisibility(View.VISIBLE);
        } else {
            webProgress.setVisibility(View.GONE);
        }
    }

    public void hideProgress() {
        webProgress.setVisibility(View.GONE);
    }

    /**
     * Needs at least two children in the flipper. The outgoing web view is paused, the flipper
     * animates to its previous child, and the web view at the same index in mTabViews becomes
     * current and is resumed before the UI refresh. switchToNextTab mirrors it going forward;
     * showPrevious and showNext wrap around at the ends.
     */
    private void switchToPreviousTab(boolean recordHistory) {
        if (tabFlipper.getChildCount() > 1) {
            currentWebView.doOnPause();

            tabFlipper.setInAnimation(AnimationProvider.getInstance().getPreviousInAnimation());
            tabFlipper.setOutAnimation(AnimationProvider.getInstance().getPreviousOutAnimation());
            tabFlipper.showPrevious();
            currentWebView = mTabViews.get(tabFlipper.getDisplayedChild());

            currentWebView.doOnResume();

            this.showTabSwitchToast();

            refreshUi();
        }
    }

    private void showTabSwitchToast() {
        if (AppState.getInstance().getPreferences().getBoolean("GeneralShowToastOnTabSwitch", true)) {
            String message = null;

            int tabIndex = tabFlipper.getDisplayedChild();
            String title = currentWebView.getTitle();

            if (title != null) {
                message = String.format(getString(R.string.Main_ToastTabSwitchFullMessage), tabIndex + 1, title);
            } else {
                message = String.format(getString(R.string.Main_ToastTabSwitchMessage), tabIndex + 1);
            }
        }
    }

    private void switchToNextTab(boolean recordHistory) {
        if (tabFlipper.getChildCount() > 1) {
            currentWebView.doOnPause();

            tabFlipper.setInAnimation(AnimationProvider.getInstance().getNextInAnimation());
            tabFlipper.setOutAnimation(AnimationProvider.getInstance().getNextOutAnimation());
            tabFlipper.showNext();
            currentWebView = mTabViews.get(tabFlipper.getDisplayedChild());

            currentWebView.doOnResume();

            this.showTabSwitchToast();

            refreshUi();
        }
    }

    /**
     * Request code 0 is the bookmarks screen opened by openBookmarks. When it asks for a new tab,
     * a blank tab is opened first so the chosen URL loads there; loadUrl ignores a missing URL.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        System.out.println("onActivityResult---------");

        if (requestCode == 0 && intent != null) {
            Bundle extras = intent.getExtras();

            if (extras != null) {
                if (extras.getBoolean("EXTRA_ID_NEW_TAB")) {
                    this.addTab(false);
                }

                loadUrl(extras.getString("EXTRA_ID_URL"));
            }
        }
    }

    /**
     * Handles the "search" broadcast with one URL: a loading page is stopped, the same URL again
     * is reloaded, and any other URL opens in the web frame.
     */
    class SearchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("search")) {
                String url = intent.getStringExtra("url");
                if (currentWebView.isLoading()) {
                    currentWebView.stopLoading();
                } else if (currentWebView.isSameUrl(url)) {
                    currentWebView.reload();
                } else {
                    loadSearchUrl(url);
                }
            }
        }
    }

    /**
     * True only when an active network exists and reports itself available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isAvailable() : false;
    }

    /**
     * Three request codes. For the share request any denial shows a toast and keeps "first" true
     * so the next share asks again, while full grant shows the share menu and stores false. The
     * download request checks only the first result: granted saves the image from contextExtras
     * and stores "loadFirst" false, denied stores true. The startup request only stores "first".
     * The superclass is called for every code except the share request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            int count = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    count++;
                }
            }
            if (count > 0) {

                Toast.makeText(this, "请同意相关权限", Toast.LENGTH_SHORT).show();
                getSharedPreferences("userPermission", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("first", true)
                        .commit();
            } else {
                shareMenu.show(toolMenuButton, 0);
                getSharedPreferences("userPermission", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("first", false)
                        .commit();
            }
        } else {
            if (requestCode == REQUEST_DOWNLOAD_PERMISSION) {

                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, "请同意下载权限", Toast.LENGTH_SHORT).show();
                    getSharedPreferences("userPermission", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("loadFirst", true)
                            .commit();
                } else {
                    // 权限被允许，保存图片
                    saveImage(contextExtras);
                    getSharedPreferences("userPermission", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("loadFirst", false)
                            .commit();
                }

            } else if (requestCode == REQUEST_SETTINGS_PERMISSION) {
                int count = 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        count++;
                    }
                }
                if (count > 0) {

                    Toast.makeText(this, "请设置相关权限", Toast.LENGTH_SHORT).show();
                    getSharedPreferences("userPermission", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("first", true)
                            .commit();
                } else {
                    getSharedPreferences("userPermission", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("first", false)
                            .commit();
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Asks for confirmation before clearing history; only the positive button starts it.
     */
    private void confirmClearHistory() {
        ChannelUtils.showConfirmDialog(this, android.R.drawable.ic_dialog_alert, R.string.Commons_ClearHistory, R.string.Commons_NoUndoMessage, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MainActivity.this.clearHistory();
            }
        });
    }

    /**
     * The dialog is created before the task thread starts, so the done message always finds it to
     * dismiss.
     */
    private void clearHistory() {
        clearHistoryDialog = ProgressDialog.show(this, getResources().getString(R.string.Commons_PleaseWait), getResources().getString(R.string.Commons_ClearingHistory));
        new ClearHistoryTask();
    }

    /**
     * Each item's intent carries the link or image URL; the extras are also kept in contextExtras
     * for a download that must wait for permission. Open loads into the current tab;
     * open-in-new-tab inserts a tab after the displayed one, which becomes current, and loads
     * there. Download on API 23+ asks for storage permission until "loadFirst" is false. Unknown
     * items go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if ((item != null) && (item.getIntent() != null)) {

            Bundle extras = item.getIntent().getExtras();
            this.contextExtras = extras;
            switch (item.getItemId()) {
                case MENU_ITEM_OPEN:
                    if (extras != null) {
                        this.loadUrl(extras.getString("EXTRA_ID_URL"));
                    }
                    return true;

                case MENU_ITEM_OPEN_NEW_TAB:
                    if (extras != null) {
                        this.addTabAt(false, tabFlipper.getDisplayedChild());
                        this.loadUrl(extras.getString("EXTRA_ID_URL"));
                    }
                    return true;


                case MENU_ITEM_DOWNLOAD:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] STORAGE_PERMISSIONS = {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                        // 获取权限记录
                        SharedPreferences userPermission = getSharedPreferences("userPermission", Context.MODE_PRIVATE);

                        boolean check = userPermission.getBoolean("loadFirst", true);
                        if (check) {
                            // 请求权限
                            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, REQUEST_DOWNLOAD_PERMISSION);
                        } else {
                            // 权限已获取直接保存图片
                            saveImage(extras);
                        }
                    } else {
                        saveImage(extras);
                    }
                    return true;

                case MENU_ITEM_COPY_URL:
                    if (extras != null) {
                        ChannelUtils.copyTextToClipboard(this, extras.getString("EXTRA_ID_URL"), getString(R.string.Commons_UrlCopyToastMessage));
                    }
                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Saves a long-pressed image: refused with a toast on the "about:start" page, otherwise
     * downloaded through ApkInstaller, whose callback toasts and sends MSG_SAVE_IMAGE with the
     * file path so the handler adds it to the gallery. Null extras do nothing.
     */
    private void saveImage(Bundle extras) {
        if (currentWebView != null && currentWebView.getUrl() != null
                && currentWebView.getUrl().equals("about:start")) {
            Toast.makeText(this, "此图片不支持下载", Toast.LENGTH_SHORT).show();
        } else {
            if (extras != null) {
                ApkInstaller.download(this, extras.getString("EXTRA_ID_URL"), new ApkInstaller.DownloadCallback() {
                    @Override
                    public void onDownloaded(String fileName) {
                        Toast.makeText(MainActivity.this, "下载完成", Toast.LENGTH_LONG).show();

                        Message msg = Message.obtain();
                        msg.obj = fileName;
                        msg.what = MSG_SAVE_IMAGE;
                        MainActivity.this.handler.sendMessage(msg);
                    }

                });
            }
        }

    }

}
