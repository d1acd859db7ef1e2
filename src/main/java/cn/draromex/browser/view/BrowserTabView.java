/*
 * Hosts one browser tab: a home screen of channel pages in a view pager under a collapsible search
 * bar, plus a web view for pages opened from the search box or from links. dispatchTouchEvent
 * turns vertical drags on the home screen into search-bar height changes, and setMoveListener then
 * snaps the bar to expanded (stateY 0) or collapsed (stateY 1). onSelect, onCancel, onRetry and
 * onComplete switch between the native pager and the web view and refresh the bottom-bar buttons.
 * Channel lists are read from a content provider, merged with a server list fetched through
 * OkHttp, and turned into pager fragments by createFragments.
 */
package cn.draromex.browser.view;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.NewsActivity;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.components.CustomWebView;
import cn.draromex.browser.download.DownloadManager;
import cn.draromex.browser.fragments.BodyMainChildrenFragments.BodyMainTabFragment;
import cn.draromex.browser.fragments.BodyMainChildrenFragments.RecommendFragment;
import cn.draromex.browser.jsInterface.JsChannelManagerInterface;
import cn.draromex.browser.model.adapters.MyFragmentViewPagerAdapter;
import cn.draromex.browser.model.bean.DeviceBean;
import cn.draromex.browser.model.bean.ViewTrace;
import cn.draromex.browser.model.items.ChannelItem;
import cn.draromex.browser.model.items.ChannelManager;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.ApkInstaller;
import cn.draromex.browser.network.DisplayUtils;
import cn.draromex.browser.network.Logger;
import cn.draromex.browser.network.NetworkUtils;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.network.StatusBarUtils;
import cn.draromex.browser.network.StringUtils;
import cn.draromex.browser.providers.BookmarksProviderWrapper;
import cn.draromex.browser.tasks.HistoryRemoveTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserTabView extends RelativeLayout implements SearchCallback, ScrollController {

    /**
     * View ids stored in ViewTrace; NATIVE_VIEW_ID also works as a pseudo URL in onSelect that
     * means "go back to the channel pager".
     */
    public static final String WEB_VIEW_SUB_ID = "WEB_VIEW_SUB";
    public static final String NATIVE_VIEW_ID = "NATIVE_VIEW";

    public static final int MENU_OPEN = 503;
    public static final int MENU_DOWNLOAD = 505;
    public static final int MENU_COPY_URL = 506;

    /**
     * Drag thresholds in pixels, set from 5dp and 10dp in initViews; a drag must pass one of them
     * before the gesture counts as horizontal or vertical.
     */
    private int touchSlopX = 0;
    private int touchSlopY = 0;
    // 0 nothing,1 x,2 y
    private int touchState = 0;
    /**
     * 0 means the search bar is fully expanded and 1 means it is collapsed to its title height;
     * setMoveListener writes it when a snap ends, and most show and hide methods read it to decide
     * whether the tab strip and channel button take input.
     */
    public int stateY = 0;
    public boolean firstFormHome = true;
    private String logTag = "myevent";

    /**
     * True while the snap animation from setMoveListener runs; onSelect and onComplete ignore
     * calls during that time so a page switch cannot happen mid-animation.
     */
    private boolean animating = false;

    /**
     * Distance from the top of this view to the bottom of the tab strip, measured after the first
     * layout; synthetic taps sent to the recommend list are shifted up by this amount.
     */
    private int topOffset = 0;

    public BrowserViewHolder views;
    /**
     * Whether the tab shows the native pager or a web page, and that page's URL;
     * dispatchTouchEvent and onComplete dereference it, so it has to be set before the first touch
     * or home click.
     */
    private ViewTrace currView;

    private float downY = 0.0f;
    private float downX = 0.0f;

    private List<String> urlList = new ArrayList<>();

    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Built once in createFragments(true); later calls only notify it.
     */
    private MyFragmentViewPagerAdapter pagerAdapter;
    private RecommendFragment recommendFragment;


    /**
     * True when the provider already held subscribed channels at start-up; fetchChannelList uses
     * it to choose between merging with the saved subscription and creating a first subscription.
     */
    private boolean localChannelsLoaded = false;
    /**
     * Records whether any selectable channels were found in the provider at start-up.
     */
    private boolean selectChannelsLoaded = false;
    private ExecutorService executor = Executors.newSingleThreadExecutor();


    private SparrowActivity activity;
    private FragmentManager fragmentManager;
    private DownloadManager downloadManager;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    /**
     * ChannelItem copies of the subscribed and selectable channels, kept in step with the parallel
     * ChannelManager lists by the add and clear helpers below.
     */
    public List<ChannelItem> localChannelItems = new ArrayList<>();
    public List<ChannelItem> selectChannelItems = new ArrayList<>();

    public BrowserTabView(Context context) {
        this(context, null);
    }

    public BrowserTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrowserTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    // 初始化 屏幕 所有View
    private void initViews(Context context) {
        // The context must be a SparrowActivity, since the cast fails for any other context and
        // the tab relies on the activity for its bottom bar, handler and fragment manager.
        activity = (SparrowActivity) context;
        touchSlopX = DisplayUtils.dpToPx(context, 5);
        touchSlopY = DisplayUtils.dpToPx(context, 10);
        // The layout is inflated with no parent and then added, so its root layout params come
        // from addView rather than from the XML parent.
        View v = LayoutInflater.from(context).inflate(
                R.layout.tab_view_content, null);
        addView(v);
        // The view holder has to exist before initFragments, initSearchView and initHomeButton,
        // which all reach their widgets through views.
        views = new BrowserViewHolder(this);
        views.initViews();
        initFragments();

        initSearchView();
        initHomeButton();

        setupWebView(views.channelWebView, activity);


        // The tab strip has no measured height until the first layout pass, so topOffset is
        // computed in a posted runnable instead of here.
        post(new Runnable() {
            @Override
            public void run() {
                MarginLayoutParams layoutParams = (MarginLayoutParams) views.moreTabLayout.getLayoutParams();
                topOffset = layoutParams.topMargin + views.moreTabLayout.getMeasuredHeight();
                Log.i(logTag, "init: top " + topOffset + " " + layoutParams.topMargin + " " + views.moreTabLayout.getMeasuredHeight());
            }
        });

        downloadManager = DownloadManager.getInstance(activity);
    }


    /**
     * The channel-management button opens the channel editor page in the dedicated channel web
     * view over the pager, and hides the bottom bar; createFragments hides the editor again once
     * the channels are rebuilt.
     */
    private void initHomeButton() {
        views.channelManagerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                views.channelWebView.loadUrl("https://api.browser.example/task/channelManage/index.html");
                views.channelWebView.setVisibility(VISIBLE);
                views.searchView.setChannelTitleVisitable(true);

                activity.setBottomBarVisible(false);
            }
        });
    }

    /**
     * Sets up a web view so its links are routed by the rule below, its new-window requests follow
     * the same path, and its script can call back into this tab through the object registered as
     * "android".
     */
    public void setupWebView(final WebView wv, Context context) {
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 频道管理页带有 android 接口：只在此页打开自家 https 页面，其余链接交给文章页
                Uri uri = Uri.parse(url);
                // Only https pages on the app's own API host load in place; anything else,
                // including http on that host, opens NewsActivity with the URL as an extra, so the
                // page holding the script interface never loads other content. Both branches
                // return true, so the web view never handles the load itself.
                if (!"https".equals(uri.getScheme()) || !"api.browser.example".equals(uri.getHost())) {
                    Intent intent = new Intent(activity, NewsActivity.class);
                    intent.setAction("EXTRA_NEWS_URL");
                    intent.putExtra("EXTRA_NEWS_URL", url);
                    activity.startActivity(intent);
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
        };


        webChromeClient = new WebChromeClient() {

            // 打开新窗口触发这个事件
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // requestFocusNodeHref fills the message's data bundle with the href of the link
                // under focus, stored under the key "url"; that is how the link target is obtained
                // here.
                Message href = view.getHandler().obtainMessage();
                wv.requestFocusNodeHref(href);
                String url = href.getData().getString("url");
                // a new-window link takes the same rule as the page's links
                if (url == null || !webViewClient.shouldOverrideUrlLoading(view, url)) {
                    wv.loadUrl(url);
                }

                // The super call returns false, so no new window is created; the link was already
                // handled above.
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

        };


        wv.setWebViewClient(webViewClient);
        wv.setWebChromeClient(webChromeClient);

        // Shared web-view settings come from StatusBarUtils; the transparent color followed by a
        // drawable shows a placeholder image behind the page until content is drawn.
        StatusBarUtils.initWebView(wv, context);

        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.setBackgroundResource(R.drawable.load_noun);

        JsChannelManagerInterface jsInterface = new JsChannelManagerInterface(this);

        // Removing the name first means a second call on the same web view replaces the earlier
        // interface object instead of adding another one.
        wv.removeJavascriptInterface("android");
        wv.addJavascriptInterface(jsInterface, "android");

    }


    /**
     * While the search box has focus, the input-assist panel replaces the main body and the bottom
     * bar is hidden; losing focus restores both.
     */
    private void initSearchView() {
        views.searchView.setFocusedChangedListener(new BrowserSearchView.FocusChangedListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                // 获取焦点输入框
                if (hasFocus) {
                    activity.setBottomBarVisible(false);
                    views.inputAssistView.setVisibility(VISIBLE);
                    views.mainBodyView.setVisibility(GONE);
                } else {
                    activity.setBottomBarVisible(true);
                    views.inputAssistView.setVisibility(GONE);
                    Logger.log("search", (views.bodyPager.getVisibility() == VISIBLE) + "/" + (views.webView.getVisibility() == GONE) + "/" + activity.getMoreMenu().isShowing());
                    views.mainBodyView.setVisibility(VISIBLE);
                }
            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Drag handling only applies while the native pager is shown, the search bar is not
        // collapsed and the search box has no focus; in every other case the event goes to the
        // children and the pager is allowed to take it.
        if (stateY != 1 && currView.getViewId().equals(NATIVE_VIEW_ID) && !views.searchView.isSearchFocused()) {
            switch (ev.getAction()) {
                // A new gesture resets the axis decision and stops the pager and tab strip from
                // taking the touch, so the first moves can be read as a search-bar drag.
                case MotionEvent.ACTION_DOWN: {
                    Log.i(logTag, "dispatchTouchEvent: down action_index "
                            + " index " + ev.getActionIndex() + " per_xy "
                            + touchState);
                    downX = ev.getX();
                    downY = ev.getY();
                    touchState = 0;
                    views.bodyPager.setStopDispatchTouchEvent(true);
                    views.tabStrip.setStopDispatch(true);
                    setChannelButtonEnabled(false, 1);
                    Log.i(logTag, "dispatchTouchEvent: down  last_x " + downX + " last_y " + downY);
                    break;

                }
                case MotionEvent.ACTION_MOVE: {
                    Log.i(logTag, "dispatchTouchEvent: move1 action_index "
                            + " index " + ev.getActionIndex() + " per_xy "
                            + touchState);
                    views.bodyPager.setStopDispatchTouchEvent(true);
                    views.tabStrip.setStopDispatch(true);
                    setChannelButtonEnabled(false, 2);
                    float currX = ev.getX();
                    float currY = ev.getY();
                    Log.i(logTag, "dispatchTouchEvent: move2 action_index "
                            + " per_xy " + touchState + " c_x " + currX
                            + " c_y " + currY);
                    // 第一次 move
                    if (touchState == 0) {

                        if (Math.abs(currX - downX) > touchSlopX) {
                            touchState = 1;
                        } else if (Math.abs(currY - downY) > touchSlopY) {
                            touchState = 2;
                        }
                        Log.i(logTag, "dispatchTouchEvent: move3 per_xy "
                                + touchState);

                    } else {
                        // 纵向滑动时按偏移收缩或展开搜索栏
                        if (touchState == 2) {
                            views.searchView.setInterceptTouchEvent(true);
                            Log.i(logTag, "dispatchTouchEvent: move4 startY " + stateY);

                            int heightInit = views.searchView.getHeightInit();
                            int heightTitleInit = views.searchView.getHeightTitleInit();
                            //state Y =0 表示当前是全展开，向上滑动，
                            float scroll_y = 0;
                            if (stateY == 0) {
                                scroll_y = downY - currY;
                                if (scroll_y < 0)
                                    scroll_y = 0;
                                else if (scroll_y > heightInit
                                        - heightTitleInit)
                                    scroll_y = heightInit
                                            - heightTitleInit;

                                scroll_y = scroll_y / (heightInit
                                        - heightTitleInit);
                            } else {
                                scroll_y = currY - downY;
                                if (scroll_y < 0)
                                    scroll_y = 0;
                                else if (scroll_y > heightInit
                                        - heightTitleInit)
                                    scroll_y = heightInit
                                            - heightTitleInit;

                                scroll_y = 1 - scroll_y / (heightInit
                                        - heightTitleInit);
                            }

                            Logger.log("myevent", " " + heightInit + "/" + heightTitleInit
                                    + " offset " + scroll_y);
                            // No animation here, so scrollTo resizes the search bar at once,
                            // following the finger.
                            scrollTo(scroll_y, false);

                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    Log.i(logTag, "dispatchTouchEvent: cancel ");
                    break;
                case MotionEvent.ACTION_UP: {
                    Log.i(logTag, "dispatchTouchEvent: up  index " + ev.getActionIndex());
                    float upX = ev.getX();
                    float upY = ev.getY();
                    Log.i(logTag, "dispatchTouchEvent: up " + ev.getActionIndex()
                            + " c_x " + upX + " c_y " + upY
                            + " per_xy " + touchState + " raw x " + ev.getRawX() + " y " + ev.getRawY() + " top " + topOffset);

                    // A tap with no drag, landing below the expanded search bar, is sent again to
                    // the recommend fragment as a fresh down and up pair with y shifted up by
                    // topOffset, so the tap lands in the fragment's own coordinates even though
                    // the pager was blocked from taking it.
                    if (touchState == 0 && upY > views.searchView.getHeightInit()) {
                        MotionEvent down = MotionEvent.obtain(
                                SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_DOWN, ev.getX(), ev.getY() - topOffset, 0);
                        recommendFragment.dispatchTouch(down);
                        MotionEvent up = MotionEvent.obtain(
                                SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_UP, ev.getX(), ev.getY() - topOffset, 0);
                        recommendFragment.dispatchTouch(up);
                    }

                    // When a vertical drag ends while the bar counts as expanded, setMoveListener
                    // snaps the bar to the nearer end; the search view clears its own touch
                    // interception once it settles, and the recommend fragment runs its hide
                    // animation. The no-op filters return false and only mark the end of each
                    // snap.
                    if (touchState == 2 && stateY == 0) {
                        setMoveListener(new ItemFilter() {
                            @Override
                            public boolean accept(Object obj) {
                                return false;
                            }
                        });
                        views.searchView.setMoveListener(new ItemFilter() {
                            @Override
                            public boolean accept(Object obj) {
                                views.searchView.setInterceptTouchEvent(false);
                                return false;
                            }
                        });
                        if (recommendFragment != null) {
                            recommendFragment.animateHide(null);
                            recommendFragment.setMoveListener(new ItemFilter() {
                                @Override
                                public boolean accept(Object obj) {
                                    return false;
                                }
                            });
                        }
                    }

                    break;
                }
            }
            return super.dispatchTouchEvent(ev);
        } else {
            // Outside the drag mode the pager always takes touches; the tab strip and channel
            // button stay blocked only while a web page covers the pager.
            views.bodyPager.setStopDispatchTouchEvent(false);

            if (views.webContainer.getVisibility() == VISIBLE) {
                views.tabStrip.setStopDispatch(true);
                setChannelButtonEnabled(false, -1);
            } else {
                views.tabStrip.setStopDispatch(false);
                setChannelButtonEnabled(true, 0);
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Both overrides only log and keep the default RelativeLayout behavior; all the drag logic is
     * in dispatchTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.i(logTag, "onInterceptTouchEvent: tab ");
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.i(logTag, "onTouchEvent: tab ");
        return super.onTouchEvent(ev);
    }

    @Override
    public void setStateY(int y) {
        this.stateY = y;
    }

    @Override
    public void scrollTo(float offset, boolean animation) {
        views.searchView.scrollTo(offset, animation);
        recommendFragment.scrollTo(offset, animation);
        if (animation || stateY != 1) {
            Logger.log(logTag, "force " + animation + " stateY " + stateY);
            ViewGroup.LayoutParams params = views.searchView.getLayoutParams();
            int heightInit = views.searchView.getHeightInit();
            params.height = (int) (heightInit - offset * (heightInit - views.searchView.getHeightTitleInit()));
            views.searchView.setLayoutParams(params);
        }
    }

    @Override
    public void setMoveListener(final ItemFilter listener) {
        final int heightInit = views.searchView.getHeightInit();
        final int heightTitleInit = views.searchView.getHeightTitleInit();
        final ViewGroup.LayoutParams params = views.searchView.getLayoutParams();
        // progress is 0 at full height and 1 at title height: height 140 with heights 200 and 80
        // gives 1 - 60/120 = 0.5.
        float progress = 1 - (params.height - heightTitleInit) * 1.0f / (heightInit - heightTitleInit);
        int finalOffset;

        // Past the halfway point the bar collapses: at height 110, progress is 0.75, finalOffset
        // is -(110 - 80) = -30 and the bar shrinks to 80. At height 140, progress 0.5 is not past
        // halfway, so finalOffset is 200 - 140 = 60 and the bar grows back to 200.
        if (isMostlyCollapsed()) {
            finalOffset = -(params.height - heightTitleInit);
            stateY = 1;
            views.bodyPager.setStopDispatchTouchEvent(false);
            views.tabStrip.setStopDispatch(false);
            setChannelButtonEnabled(true, 3);
        } else {
            stateY = 0;
            finalOffset = heightInit - params.height;
            views.tabStrip.setStopDispatch(true);
            setChannelButtonEnabled(false, 4);
        }


        // The animator runs from 0 to finalOffset over 300 ms and adds each value to the starting
        // height; the listener fires when the animated value reaches finalOffset, which
        // ValueAnimator delivers as the last frame.
        if (progress > 0 && progress < 1) {
            final int startHeight = params.height;
            final int endOffset = finalOffset;
            final ValueAnimator animator = ValueAnimator.ofInt(0, finalOffset);
            animator.setDuration(300);
            animator.setTarget(views.searchView);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float offset = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = views.searchView.getLayoutParams();
                    params.height = (int) (startHeight + offset);
                    views.searchView.setLayoutParams(params);

                    if (offset == endOffset) {
                        animating = false;
                        if (listener != null) {
                            listener.accept(animation);
                        }
                    }
                }

            });

            animating = true;
            animator.start();
        } else {
            if (listener != null) {
                listener.accept(null);
            }
        }
    }

    @Override
    public boolean isExpanded() {
        return animating;
    }


    /**
     * Uses the same progress formula as setMoveListener; exactly 0.5 counts as not collapsed.
     */
    public boolean isMostlyCollapsed() {
        final int heightInit = views.searchView.getHeightInit();
        final int heightTitleInit = views.searchView.getHeightTitleInit();
        final ViewGroup.LayoutParams params = views.searchView.getLayoutParams();
        float progress = 1 - (params.height - heightTitleInit) * 1.0f / (heightInit - heightTitleInit);
        return progress > 0.5f;
    }


    /**
     * Only removes an earlier history entry, and only when forgetVisit is set; the entry is named
     * by the search keyword for searches and by the URL otherwise. The page itself is loaded by
     * the caller.
     */
    private void loadRequest(boolean forgetVisit, String originUrl, String keyword, String referUrl) {
        if (forgetVisit) {
            if (keyword == null) {
                removeFromHistory(originUrl, originUrl, referUrl);
            } else {
                removeFromHistory(keyword, originUrl, referUrl);
            }
        }
    }


    public synchronized void reloadPage() {
        views.webView.reload();
    }

    public synchronized void stopPageLoading() {
        views.webView.stopLoading();
    }

    public void setCurrentTrace(ViewTrace trace) {
        setCurrView(trace);
    }

    public boolean isNativeHidden() {
        return views.bodyPager.getVisibility() == GONE;
    }


    /**
     * Returns the tab to the channel pager: it clears the search text, hides the web view, error
     * and loading layers, and sets the search-bar mode and tab-strip input from whether the bar is
     * expanded or collapsed.
     */
    public synchronized void showNativeView() {
        views.searchView.resetSearchBar();
        views.searchView.setUrl("");
        views.webView.setVisibility(GONE);
        views.webContainer.setVisibility(GONE);
        views.errorLayout.setVisibility(GONE);
        views.loadingLayout.setVisibility(GONE);
        views.loadingAnimation.stop();
        views.bodyPager.setVisibility(VISIBLE);

        setCurrView(new ViewTrace(NATIVE_VIEW_ID, NATIVE_VIEW_ID, null));

        if(stateY==0){
            views.searchView.setVisitMod(BrowserSearchView.MODE_EDIT_HOME);
            views.tabStrip.setStopDispatch(true);
            setChannelButtonEnabled(false, 5);
        }else{
            views.searchView.setVisitMod(BrowserSearchView.MODE_NATIVE_VIEW);
            views.tabStrip.setStopDispatch(false);
            setChannelButtonEnabled(true, 6);

        }

    }


    @Override
    public synchronized void onCancel() {
        if (views.webView.canGoBack()) {
            views.webView.goBack();
            setCurrView(new ViewTrace(WEB_VIEW_SUB_ID, views.webView.getUrl(), null));
        } else {
            views.webView.onPause();
            showNativeView();
        }
        updateNavigationButtons();
        views.searchView.setUrl(getCurrentWebView().getTitle());
    }

    @Override
    public synchronized void onRetry() {
        boolean webShown = (views.bodyPager.getVisibility() == GONE);

        boolean canGoForward = views.webView.canGoForward();
        if (webShown) {
            if (canGoForward) {
                views.webView.goForward();
            }
        } else {
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                views.errorLayout.setVisibility(VISIBLE);

                views.webView.setVisibility(GONE);
                views.webContainer.setVisibility(GONE);
            } else {
                views.errorLayout.setVisibility(GONE);
                views.webView.setVisibility(VISIBLE);
                views.webContainer.setVisibility(VISIBLE);
            }

            views.webView.onResume();
            views.bodyPager.setVisibility(GONE);
            views.tabStrip.setStopDispatch(true);
            setChannelButtonEnabled(false, 7);

            views.searchView.setAdVisitAndClickAble(false);
            views.searchView.scrollTo(0f, true);
            views.searchView.setVisitMod(BrowserSearchView.MODE_EDIT_WEB);
        }

        setCurrView(new ViewTrace(WEB_VIEW_SUB_ID, views.webView.getUrl(), null));

        updateNavigationButtons();

        String currentUrl = getCurrentWebView().getUrl();
        // For a search results URL the keyword is taken back out of the word parameter:
        // "...?word=a%20b&pn=1" splits to "a%20b", which decodes to "a b" and is shown in place of
        // the page title. A malformed escape throws IllegalArgumentException, which is caught, so
        // the text is then left as it was.
        if (currentUrl.contains("baidu.com") && currentUrl.contains("?word=")) {
            try {
                String keyword = URLDecoder.decode(currentUrl.split("word=")[1].split("&")[0], "utf-8");
                setUrl(keyword);
                views.searchView.setSearchUrlImage(true);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }

        } else {
            setUrl(getCurrentWebView().getTitle());
        }
        views.searchView.setImgUrl(currentUrl);
        views.searchView.setInterceptTouchEvent(false);
    }

    @Override
    public void onComplete() {
        Log.i("scrolled", "home: ");

        if (views.searchView.isSearchFocused()
                || views.searchView.isExpanded() || animating || recommendFragment.isExpanded()) {
            return;
        }

        synchronized (this) {
            // The do-while(false) is a block that can be left early. On the native pager with a
            // collapsed bar, the bar is expanded and the first channel selected, and the loop
            // exits; from a web page the search view is put back into home mode and currView
            // becomes the native view. The steps after the block then run in every case.
            do {

                if (currView.getViewId().equals(NATIVE_VIEW_ID)) {
                    Logger.log("homeClick", " VIEW_ID_NATIVE stateY " + stateY);
                    if (stateY == 1) {
                        scrollTo(0f, true);
                        resetDragState();
                        recommendFragment.resetStateY();
                        views.searchView.setDefaultMode();
                        views.searchView.setAdVisitAndClickAble(true);
                        break;
                    }
                } else {
                    Logger.log("homeClick", " else stateY " + stateY);
                    if (stateY == 0) {
                        views.searchView.setVisitMod(BrowserSearchView.MODE_EDIT_HOME);

                    } else {
                        views.searchView.setVisitMod(BrowserSearchView.MODE_NATIVE_VIEW);
                    }
                    views.searchView.applyMode(BrowserSearchView.MODE_NATIVE_VIEW);
                    setCurrView(new ViewTrace(NATIVE_VIEW_ID, NATIVE_VIEW_ID, null));
                }
            } while (false);
            views.searchView.setAdVisitAndClickAble(false);
            views.searchView.setInterceptTouchEvent(false);

            // The recommend list goes back to its top item, and the web view is paused and
            // covered, so its page stays available to onRetry.
            if (recommendFragment.getNewsRecyclerView() != null) {
                recommendFragment.getNewsRecyclerView().scrollToPosition(0);
            }

            views.bodyPager.setVisibility(VISIBLE);
            if(stateY==0){
                views.tabStrip.setStopDispatch(true);
                setChannelButtonEnabled(false, 8);
            }else{
                views.tabStrip.setStopDispatch(false);
                setChannelButtonEnabled(true, 9);
            }
            views.webContainer.setVisibility(GONE);
            views.webView.onPause();
            views.errorLayout.setVisibility(GONE);
            views.loadingLayout.setVisibility(GONE);
            views.loadingAnimation.stop();
        }
        updateNavigationButtons();

    }


    @Override
    public synchronized void onSelect(String url, boolean forgetVisit,
                                      boolean interceptNews, boolean novelMode) {
        String originUrl = null;
        if (interceptNews && Pattern.compile(PrefsUtils.getPreferences(activity).getString("regx_news",
                "((http|ftp|https)://)((cpu.baidu.com|m.redianribao.com|wap.redianribao.com)|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-,+!]*)?"))
                .matcher(url).matches()) {
            Intent intent = new Intent(activity, NewsActivity.class);
            intent.setAction("EXTRA_NEWS_URL");
            intent.putExtra("EXTRA_NEWS_URL", url);
            activity.startActivity(intent);
        } else if (!animating && !views.searchView.isExpanded()) {
            // NATIVE_VIEW_ID passed as the URL switches back to the channel pager without loading
            // anything.
            if (NATIVE_VIEW_ID.equals(url)) {
                setCurrView(new ViewTrace(NATIVE_VIEW_ID, NATIVE_VIEW_ID, null));
                views.bodyPager.setVisibility(VISIBLE);
                if(stateY==0){
                    views.tabStrip.setStopDispatch(true);
                    setChannelButtonEnabled(false, 10);
                }else{
                    views.tabStrip.setStopDispatch(false);
                    setChannelButtonEnabled(true, 11);
                }
                views.webContainer.setVisibility(GONE);
                views.errorLayout.setVisibility(GONE);
                views.loadingLayout.setVisibility(GONE);
                views.loadingAnimation.stop();
            } else {
                setCurrView(new ViewTrace(WEB_VIEW_SUB_ID, null, null));
                // setupWebView on the holder receives novelMode before the load.
                views.setupWebView(novelMode);
                views.bodyPager.setVisibility(GONE);
                Logger.log("channelClick", " channel click load url");
                views.tabStrip.setStopDispatch(true);
                setChannelButtonEnabled(false, 12);

                views.webContainer.setVisibility(VISIBLE);

                views.searchView.setAdVisitAndClickAble(false);
                String fullUrl;
                if (!(url.contains("http://") || url.contains("https://"))) {
                    fullUrl = "http://" + url + "/";
                } else {
                    fullUrl = url;
                }
                Pattern patternDomain = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-+]*)?");
                // The URL of the view shown before this request becomes the referrer for the
                // history entry.
                String referUrl = getCurrView().getUrl();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    if (patternDomain.matcher(fullUrl).matches()) {
                        loadRequest(forgetVisit, fullUrl, null, referUrl);
                        originUrl = fullUrl;
                    } else {
                        // 非网址时按关键词搜索
                        try {
                            // The search URL is taken from the "searchplatform" preference with
                            // its "__keyword__" placeholder replaced; when that preference is
                            // empty a fixed search URL is built with the "url_from" preference as
                            // a path segment.
                            String part = PrefsUtils.getPreferences(activity).getString("url_from", "BAIDU_FROM_ID");
                            String replaceUrl = PrefsUtils.getPreferences(activity).getString("searchplatform", "");
                            Logger.log("load_from", " part " + part + " replaceUrl " + replaceUrl);
                            if (StringUtils.isEmpty(replaceUrl)) {
                                // Escaping '%' first keeps the later escapes from being escaped
                                // twice: "a&b%" becomes "a%26b%25". Other characters, spaces among
                                // them, are passed unchanged.
                                originUrl = "https://m.baidu.com/" + part + "/s?word=" + new String(url.getBytes("UTF-8"), "UTF-8").replace("%", "%25").replace("&", "%26").replace("#", "%23");
                            } else {
                                originUrl = replaceUrl.replace("__keyword__", new String(url.getBytes("UTF-8"), "UTF-8").replace("%", "%25").replace("&", "%26").replace("#", "%23"));
                            }


                            loadRequest(forgetVisit, originUrl, url, referUrl);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    loadRequest(forgetVisit, url, null, referUrl);
                    originUrl = url;
                }


                views.searchView.applyMode(BrowserSearchView.MODE_WEB_BROWSE);
                views.searchView.setVisitMod(BrowserSearchView.MODE_EDIT_WEB);
                views.searchView.scrollTo(0f, true);
                views.searchView.setImgUrl(originUrl);
                // originUrl stays null only when the keyword branch threw, in which case nothing
                // is loaded and the trace URL is null.
                if (originUrl != null) {
                    views.webView.loadUrl(originUrl);
                }
                currView.setUrl(originUrl);
            }

            updateNavigationButtons();
        }

    }


    /**
     * Previous is enabled only while a page is shown, since onCancel can then go back or close it.
     * On the native pager, Next is enabled whenever the web view still holds a URL, because
     * onRetry can bring that page back; on a page it follows canGoForward.
     */
    public synchronized void updateNavigationButtons() {
        boolean webShown = (views.bodyPager.getVisibility() == GONE);
        boolean canGoForward = views.webView.canGoForward();

        if (webShown) {
            activity.getBottomBar().setPreviousEnabled(true);
        } else {
            activity.getBottomBar().setPreviousEnabled(false);
        }

        if (webShown) {
            activity.getBottomBar().setNextEnabled(canGoForward);
        } else {
            String url = views.webView.getUrl();
            if (url != null && !"".equals(url)) {
                activity.getBottomBar().setNextEnabled(true);
            } else {
                activity.getBottomBar().setNextEnabled(false);
            }
        }
    }

    /**
     * 重置为展开状态并回到第一个频道
     */
    public void resetDragState() {
        // Also locks the tab strip and channel button, matching the expanded-bar state used by the
        // other show methods.
        stateY = 0;
        views.bodyPager.setCurrentItem(0);
        views.tabStrip.setStopDispatch(true);
        setChannelButtonEnabled(false, 13);
    }

    /**
     * position only labels the caller in the log, so each call site can be told apart; the button
     * is enabled and clickable only together.
     */
    public void setChannelButtonEnabled(boolean enable, int position) {
        if (enable) {
            Logger.log("channelClick", " channelClick true location " + position);
            views.channelManagerLayout.setEnabled(true);
            views.channelManagerLayout.setClickable(true);
        } else {
            Logger.log("channelClick", " channelClick false location " + position);
            views.channelManagerLayout.setEnabled(false);
            views.channelManagerLayout.setClickable(false);
        }
    }


    public RelativeLayout getDeleteSearch() {
        return views.deleteSearchLayout;
    }

    /**
     * Removes the url's earlier visit from the history on a new thread if the url is not empty.
     */
    public void removeFromHistory(String name, String url, String referUrl) {
        if (url != null) {
            if (url.length() > 0) {
                new Thread(new HistoryRemoveTask(getContext(), name, url, referUrl)).start();
            }
        }
    }


    protected void saveResponse(final String url, final Response result) {
        ApkInstaller.handleDownload(activity, activity.getUiHandler(), url, result);
    }


    /**
     * 影藏软键盘
     */
    public void hideSoftInput() {
        // softInputState follows whether the suggestion popup was last shown or dismissed; it
        // starts as true.
        views.suggestionController.dismiss();
        softInputState = false;

    }

    public void showSoftInput(int type) {
        // The suggestion popup is only shown while the URL box has focus, anchored to the main
        // body; type is passed through unchanged.
        if (views.searchView.getEtUrlFocus()) {
            views.suggestionController.show(views.mainBodyView, type);
            softInputState = true;
        }

    }

    public boolean getSoftInputState() {
        return softInputState;
    }


    private boolean softInputState = true;

    public void expandOrCollapse() {
        // On the native pager with an expanded bar, the bar is collapsed with animation. That
        // leaves it at title height, so setMoveListener sees progress 1, sets stateY to 1 and
        // calls the listener at once, which unlocks the tab strip and channel button.
        if (currView.getViewId().equals(NATIVE_VIEW_ID)) {
            if (stateY != 1) {
                scrollTo(1f, true);
                setMoveListener(new ItemFilter() {
                    @Override
                    public boolean accept(Object obj) {
                        if (stateY == 1) {
                            views.searchView.setAdVisitAndClickAble(false);
                            views.tabStrip.setStopDispatch(false);
                            setChannelButtonEnabled(true, 14);
                        } else {
                            views.bodyPager.setStopDispatchTouchEvent(true);
                            views.tabStrip.setStopDispatch(true);
                            setChannelButtonEnabled(false, 15);
                        }
                        return false;
                    }
                });

                views.searchView.setMoveListener(new ItemFilter() {
                    @Override
                    public boolean accept(Object obj) {
                        views.searchView.setInterceptTouchEvent(false);
                        return false;
                    }
                });
            }
        } else {
            // From a web page, onComplete first returns to the pager, and the collapse runs 100 ms
            // later so it starts after that switch.
            onComplete();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollTo(1f, true);
                    setMoveListener(new ItemFilter() {
                        @Override
                        public boolean accept(Object obj) {
                            if (stateY == 1) {
                                views.searchView.setAdVisitAndClickAble(false);
                                views.tabStrip.setStopDispatch(false);
                                setChannelButtonEnabled(true, 16);
                            } else {
                                views.bodyPager.setStopDispatchTouchEvent(true);
                                views.tabStrip.setStopDispatch(true);
                                setChannelButtonEnabled(false, 17);
                            }
                            return false;
                        }
                    });

                    views.searchView.setMoveListener(new ItemFilter() {
                        @Override
                        public boolean accept(Object obj) {
                            views.searchView.setInterceptTouchEvent(false);
                            return false;
                        }
                    });
                }
            }, 100);

        }
    }


    public SparrowActivity getSparrowActivity() {
        return activity;
    }


    /**
     * The recommend fragment is always the first page. The local channel list has to be read
     * before the selectable one, since getSelectChannelName depends on localChannelsLoaded; the
     * server fetch then runs in the background.
     */
    private void initFragments() {
        recommendFragment = new RecommendFragment();
        recommendFragment.setBodyTabs(this);
        fragmentManager = activity.getSupportFragmentManager();

        getLocalChannelName();
        getSelectChannelName();
        fetchChannelList();
    }

    private static final Uri CHANNEL_LOCAL_URI = Uri.parse("content://cn.draromex.browser.provider.Bookmaks/channellocal");
    private static final Uri CHANNEL_ALL_URI = Uri.parse("content://cn.draromex.browser.provider.Bookmaks/channelall");

    /**
     * 获取本地存储的订阅频道集合
     */
    private void getLocalChannelName() {

        // Reads the subscribed channels from the provider's local table into the parallel
        // ChannelManager lists and localChannelItems, in cursor order; any id found marks the
        // subscription as already present.
        clearLocalChannels();

        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(CHANNEL_LOCAL_URI,
                new String[]{"name", "url", "channelid"}, null, null, null);
        String channelName;
        String channelUrl;
        String channelId;
        int nameIdx = cursor.getColumnIndex("name");
        int urlIdx = cursor.getColumnIndex("url");
        int channelIdIndex = cursor.getColumnIndex("channelid");

        if (cursor.moveToFirst()) {
            do {
                channelName = cursor.getString(nameIdx);
                channelUrl = cursor.getString(urlIdx);
                channelId = cursor.getString(channelIdIndex);
                addLocalChannel(channelName, channelUrl, channelId);
                Logger.log("channelmanager updateLocal ", localChannelItems.size() + " url " + channelUrl + " name " + channelName + " channelid " + channelId);
            } while (cursor.moveToNext());
        }
        cursor.close();
        //本地已存频道状态
        if (ChannelManager.getInstance().getLocalChannelIdList().size() > 0) {
            localChannelsLoaded = true;
        } else {
            localChannelsLoaded = false;
        }
    }

    /**
     * Fills the selectable list from the provider's full table, skipping subscribed ids; with no
     * saved subscription nothing is added, and the server fetch later builds both lists.
     */
    private void getSelectChannelName() {
        clearSelectChannels();
        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(CHANNEL_ALL_URI,
                new String[]{"name", "url", "channelid"}, null, null, null);
        String channelName;
        String channelUrl;
        String channelId;
        int nameIdx = cursor.getColumnIndex("name");
        int urlIdx = cursor.getColumnIndex("url");
        int channelIdIndex = cursor.getColumnIndex("channelid");
        if (cursor.moveToFirst()) {
            do {
                channelName = cursor.getString(nameIdx);
                channelUrl = cursor.getString(urlIdx);
                channelId = cursor.getString(channelIdIndex);
                if (localChannelsLoaded && !ChannelManager.getInstance().getLocalChannelIdList().contains(channelId)) {
                    addSelectChannel(channelName, channelUrl, channelId);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        //可选通道状态
        if (ChannelManager.getInstance().getSelectChannelIdList().size() > 0) {
            selectChannelsLoaded = true;
        } else {
            selectChannelsLoaded = false;
        }
    }

    /**
     * The request is enqueued, so onFailure and onResponse run on an OkHttp worker thread; the
     * page build is only triggered through a message to the activity's UI handler. On failure the
     * message is still sent, so the pager is built from the provider data already loaded.
     */
    private void fetchChannelList() {
        String url = "http://api.browser.example/api/ChannelList.ashx";
        Request request = ApiClient.getInstance().newRequestBuilder().url(url).build();
        OkHttpClient client = ApiClient.getInstance().getHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.getUiHandler().sendEmptyMessage(SparrowActivity.MSG_LOAD_CHANNEL_PAGES);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = null;
                try {
                    json = response.body().string();
                    JSONObject jsonRoot = new JSONObject(json);
                    JSONArray channelNode = jsonRoot.getJSONArray("Data");
                    // A non-empty server list replaces the stored tables and the name, URL and
                    // selectable lists, but the subscribed id list is kept, since the merge below
                    // rebuilds the subscription from those ids in their saved order.
                    if (channelNode.length() > 0) {
                        BookmarksProviderWrapper.clearChannels(activity.getContentResolver(), false);
                        BookmarksProviderWrapper.clearChannels(activity.getContentResolver(), true);
                        ChannelManager.getInstance().getLocalUrlList().clear();
                        ChannelManager.getInstance().getLocalNames().clear();
                        localChannelItems.clear();
                        clearSelectChannels();
                    }
                    if (localChannelsLoaded) {
                        for (int i = 0; i < channelNode.length(); i++) {
                            JSONObject item = channelNode.getJSONObject(i);
                            // Channel URLs carry placeholders that are replaced with the user id,
                            // the saved user name and the device id before storing.
                            String channel_url = item.getString("Url").replace("_mquserid_", PrefsUtils.getUserId(activity)).replace("_mqmobile_", PrefsUtils.getPreferences(activity).getString("user_name", "")).replace("_mqphonedid_", DeviceBean.getInstance().getPhoneDid());
                            String channel_name = item.getString("Name");
                            String channel_id = item.getString("ChannelID");
                            Logger.log("channelManager-1 ", "name " + channel_name + " url " + channel_url + " channelid " + channel_id);
                            ChannelManager.getInstance().getAllChannelId().add(channel_id);
                            ChannelManager.getInstance().getAllChannelNames().add(channel_name);
                            ChannelManager.getInstance().getAllChannelUrl().add(channel_url);
                            if (!ChannelManager.getInstance().getLocalChannelIdList().contains(channel_id)) {
                                addSelectChannel(channel_name, channel_url, channel_id);
                            }
                            BookmarksProviderWrapper.insertChannel(activity.getContentResolver(), channel_name, channel_url, channel_id, false);
                        }

                        // Each saved subscribed id takes its name and URL from the server data in
                        // the same order; ids the server no longer lists are collected first and
                        // removed after the loop, so the indexed loop over the list is not shifted
                        // while it runs.
                        int size = ChannelManager.getInstance().getLocalChannelIdList().size();
                        List<String> removeList = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            String loadId = ChannelManager.getInstance().getLocalChannelIdList().get(i);
                            if (ChannelManager.getInstance().getAllChannelId().contains(loadId)) {
                                int index = ChannelManager.getInstance().getAllChannelId().indexOf(loadId);
                                String channelName = ChannelManager.getInstance().getAllChannelNames().get(index);
                                String channelUrl = ChannelManager.getInstance().getAllChannelUrl().get(index);
                                Logger.log("channelManager0 ", "name " + channelName + " url " + channelUrl + " channelid " + loadId);
                                ChannelManager.getInstance().getLocalNames().add(channelName);
                                ChannelManager.getInstance().getLocalUrlList().add(channelUrl);
                                localChannelItems.add(new ChannelItem(channelUrl, channelName, loadId));
                                BookmarksProviderWrapper.insertChannel(activity.getContentResolver(), channelName, channelUrl, loadId, true);
                            } else {
                                removeList.add(loadId);
                            }
                        }
                        if (removeList.size() > 0) {
                            for (int i = 0; i < removeList.size(); i++) {
                                ChannelManager.getInstance().getLocalChannelIdList().remove(removeList.get(i));
                            }
                        }
                    } else {
                        // First run: the first four server channels become the subscription and
                        // are stored in both tables, and the rest become selectable. Every channel
                        // goes into the full table.
                        for (int i = 0; i < channelNode.length(); i++) {
                            JSONObject item = channelNode.getJSONObject(i);
                            String channel_url = item.getString("Url").replace("_mquserid_", PrefsUtils.getUserId(activity)).replace("_mqmobile_", PrefsUtils.getPreferences(activity).getString("user_name", "")).replace("_mqphonedid_", DeviceBean.getInstance().getPhoneDid());
                            String channel_name = item.getString("Name");
                            String channel_id = item.getString("ChannelID");
                            Logger.log("channelManager1 ", "name " + channel_name + " url " + channel_url + " channelid " + channel_id);
                            if (i < 4) {//存入localchannels（订阅）表和channels总表
                                addLocalChannel(channel_name, channel_url, channel_id);
                                BookmarksProviderWrapper.insertChannel(activity.getContentResolver(), channel_name, channel_url, channel_id, true);
                            } else {
                                addSelectChannel(channel_name, channel_url, channel_id);
                            }
                            BookmarksProviderWrapper.insertChannel(activity.getContentResolver(), channel_name, channel_url, channel_id, false);
                        }
                    }
                    // A JSON error also sends the load message, so the pager is still built; a
                    // server list with an empty Data array leaves all lists untouched.
                    activity.getUiHandler().sendEmptyMessage(SparrowActivity.MSG_LOAD_CHANNEL_PAGES);
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.getUiHandler().sendEmptyMessage(SparrowActivity.MSG_LOAD_CHANNEL_PAGES);
                }
            }
        });
    }

    /**
     * Builds one BodyMainTabFragment per subscribed channel behind the fixed recommend fragment
     * and hides the channel editor. firstLoad creates the adapter and binds the tab strip; later
     * calls only notify the existing adapter and strip.
     */
    public void createFragments(boolean firstLoad) {
        Logger.log("channelmanager createFragments ", firstLoad + "");
        views.channelWebView.setVisibility(GONE);//隐藏频道编辑
        views.searchView.setChannelTitleVisitable(false);
        activity.setBottomBarVisible(true);
        fragments.clear();

        // With no subscription at all, three default channels with empty URLs are used so the
        // pager always has pages after the recommend one.
        if (ChannelManager.getInstance().getLocalChannelIdList().size() == 0) {
            addDefaultLocalChannels();
        }
        fragments.add(recommendFragment);//第一个是固定的默认fragment
        // The fixed first title is inserted at index 0 so each title lines up with the fragment at
        // the same index, where index 0 is the recommend fragment.
        ChannelManager.getInstance().getLocalNames().add(0, "推荐");
        for (int i = 0; i < ChannelManager.getInstance().getLocalChannelIdList().size(); i++) {
            Bundle bundle = new Bundle();
            // "number" is the channel's index among the subscribed channels, not its pager
            // position, which is one higher.
            bundle.putInt("number", i);
            bundle.putString("url", ChannelManager.getInstance().getLocalUrlList().get(i));
            bundle.putString("channelid", ChannelManager.getInstance().getLocalChannelIdList().get(i));
            BodyMainTabFragment channelFragment = new BodyMainTabFragment();
            fragments.add(channelFragment);
            channelFragment.setArguments(bundle);
            Logger.log("channelmanager creat ", "url " + ChannelManager.getInstance().getLocalUrlList().get(i) + " id " + ChannelManager.getInstance().getLocalChannelIdList().get(i));
        }

        for (int i = 0; i < ChannelManager.getInstance().getLocalNames().size(); i++) {
            Logger.log("channelmanager creat ", ChannelManager.getInstance().getLocalNames().get(i));
        }
        if (firstLoad) {
            pagerAdapter = new MyFragmentViewPagerAdapter(fragmentManager, fragments, ChannelManager.getInstance().getLocalNames());
            views.bodyPager.setAdapter(pagerAdapter);
            views.tabStrip.setViewPager(views.bodyPager);
            styleTabStrip();
        } else {
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
                views.tabStrip.notifyDataSetChanged();
            }
        }
    }

    //编辑完成，从web Message更新空间
    public void updateChannelsFromJson(String data) {
        // Applies the channel editor's result, with "channelLocal" and "channelSelect" arrays of
        // channelName, channelUrl and channelId. A missing array throws during parsing here, so
        // nothing changes; storage runs on a new thread and then posts the reload message.
        try {
            Logger.log("channelmanager json ", data);
            JSONObject jsonObj = new JSONObject(data);
            final JSONArray channelLocal = jsonObj.getJSONArray("channelLocal");
            final JSONArray channelSelect = jsonObj.getJSONArray("channelSelect");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // An empty subscribed array leaves every list and table unchanged and sends no
                    // reload. A bad entry is skipped and the rest are kept.
                    if (channelLocal != null && channelLocal.length() > 0) {
                        clearLocalChannels();
                        BookmarksProviderWrapper.clearChannels(activity.getContentResolver(), true);
                        for (int i = 0; i < channelLocal.length(); i++) {
                            try {
                                JSONObject jsobj = channelLocal.getJSONObject(i);
                                String name = jsobj.getString("channelName");
                                String url = jsobj.getString("channelUrl");
                                String id = jsobj.getString("channelId");
                                Logger.log("channelmanager updateFragmentsData ", name + "/" + url + "/" + id);
                                addLocalChannel(name, url, id);
                                BookmarksProviderWrapper.insertChannel(activity.getContentResolver(), name, url, id, true);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // The selectable list is rebuilt in memory only; the provider's full table
                        // is not written here.
                        if (channelSelect != null && channelSelect.length() >= 0) {
                            clearSelectChannels();
                            for (int i = 0; i < channelSelect.length(); i++) {
                                try {
                                    JSONObject jsobj = channelSelect.getJSONObject(i);
                                    String name = jsobj.getString("channelName");
                                    String url = jsobj.getString("channelUrl");
                                    String id = jsobj.getString("channelId");
                                    Logger.log("channelmanager select ", name + "/" + url + "/" + id);
                                    addSelectChannel(name, url, id);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        activity.getUiHandler().sendEmptyMessage(SparrowActivity.MSG_RELOAD_CHANNEL_PAGES);
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * ChannelManager keeps ids, names and URLs in parallel lists matched by index, so each clear
     * and add touches all of them together along with the ChannelItem list.
     */
    private void clearLocalChannels() {
        ChannelManager.getInstance().getLocalChannelIdList().clear();
        ChannelManager.getInstance().getLocalUrlList().clear();
        ChannelManager.getInstance().getLocalNames().clear();
        localChannelItems.clear();
    }

    private void addLocalChannel(String name, String url, String id) {
        ChannelManager.getInstance().getLocalChannelIdList().add(id);
        ChannelManager.getInstance().getLocalNames().add(name);
        ChannelManager.getInstance().getLocalUrlList().add(url);
        localChannelItems.add(new ChannelItem(url, name, id));
    }

    private void clearSelectChannels() {
        ChannelManager.getInstance().getSelectChannelIdList().clear();
        ChannelManager.getInstance().getSelectUrlList().clear();
        ChannelManager.getInstance().getSelectNames().clear();
        selectChannelItems.clear();
    }

    private void addSelectChannel(String name, String url, String id) {
        ChannelManager.getInstance().getSelectNames().add(name);
        ChannelManager.getInstance().getSelectUrlList().add(url);
        ChannelManager.getInstance().getSelectChannelIdList().add(id);
        selectChannelItems.add(new ChannelItem(url, name, id));
        Logger.log("channelmanager updateSelect ", selectChannelItems.size() + " url " + url + " name " + name + " channelid " + id);
    }

    /**
     * The three lists are filled in matching order, so each URL, id and name share an index; the
     * URLs are empty.
     */
    private void addDefaultLocalChannels() {
        ChannelManager.getInstance().getLocalUrlList().add("");
        ChannelManager.getInstance().getLocalUrlList().add("");
        ChannelManager.getInstance().getLocalUrlList().add("");

        ChannelManager.getInstance().getLocalChannelIdList().add("1021");
        ChannelManager.getInstance().getLocalChannelIdList().add("1033");
        ChannelManager.getInstance().getLocalChannelIdList().add("1007");

        ChannelManager.getInstance().getLocalNames().add(activity.getString(R.string.hot_dot));
        ChannelManager.getInstance().getLocalNames().add(activity.getString(R.string.video));
        ChannelManager.getInstance().getLocalNames().add(activity.getString(R.string.car));
    }

    /**
     * The tab strip uses no underline or indicator; the selected tab is marked by text color and a
     * zoom of up to 0.2.
     */
    private void styleTabStrip() {
        views.tabStrip.setShouldExpand(false);
        views.tabStrip.setDividerColor(Color.parseColor("#f8f8f8"));
        views.tabStrip.setDividerPaddingTopBottom(0);
        views.tabStrip.setUnderlineHeight(0);
        views.tabStrip.setIndicatorHeight(0);
        views.tabStrip.setTextSize(13);
        views.tabStrip.setSelectedTextColor(Color.parseColor("#de3031"));
        views.tabStrip.setTextColor(Color.parseColor("#7d7d7d"));
        views.tabStrip.setFadeEnabled(true);
        views.tabStrip.setZoomMax(0.2f);
        views.tabStrip.setTabPaddingLeftRight(18);
    }


    public RecommendFragment getRecommendFragment() {
        return recommendFragment;
    }


    public PagerSlidingTabStrip getBodyTabLayout() {
        return views.tabStrip;
    }

    public InputAssistView getInputAssistView() {
        return views.inputAssistView;
    }


    public void setCurrView(ViewTrace viewtrace) {
        currView = viewtrace;
    }

    public RelativeLayout getLoadingUrlView() {
        return views.loadingLayout;
    }

    public AnimationDrawable getAnimationDrawable() {
        return views.loadingAnimation;
    }

    /**
     * True when the pager is gone, meaning a web page covers the home screen; isNativeHidden makes
     * the same test directly.
     */
    public boolean isWebViewShown() {
        return views.isBodyPagerGone();
    }

    public CustomWebView getCurrentWebView() {
        return views.webView;
    }

    public ListView getUrlSuggestionList() {
        return views.suggestionList;
    }

    public ProgressBar getProgressBar() {
        return views.progressBar;
    }

    public BodyViewPager getViewPager() {
        return views.bodyPager;
    }

    /**
     * Fixed title height of 40dp converted to pixels for this device.
     */
    public int getTitleHeight() {
        return DisplayUtils.dpToPx(getContext(), 40);
    }


    /**
     * getViewUrl returns the URL recorded in the current trace, while getUrl returns whatever text
     * is in the search box, which may be a title or a keyword.
     */
    public String getViewUrl() {
        return currView.getUrl();
    }

    public String getUrl() {
        return views.searchView.getHolder().getUrlEdit().getText().toString();
    }

    public BrowserSearchView getBrowserSearchView() {
        return views.searchView;
    }

    public void setUrl(String url) {
        views.searchView.setUrl(url);
    }

    public EditText getEtUrl() {
        return views.searchView.getHolder().getUrlEdit();
    }


    public List<Fragment> getFragments() {
        return fragments;
    }

    public RelativeLayout getErrorPage() {
        return views.errorLayout;
    }

    public TextView getTextResetNet() {
        return views.netErrorText;
    }


    public void setFirstFormHome(boolean isFirstFormHome) {
        this.firstFormHome = isFirstFormHome;
    }

    /**
     * Synchronized like the page-switching methods that replace currView, so a caller does not
     * read it in the middle of one of them.
     */
    public synchronized ViewTrace getCurrView() {
        return currView;
    }

    public RelativeLayout getChannelManagerView() {
        return views.channelManagerLayout;
    }

    public CustomWebView getChannelManagerWeb() {
        return views.channelWebView;
    }
}
