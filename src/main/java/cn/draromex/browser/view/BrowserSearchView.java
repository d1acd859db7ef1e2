/*
 * Drives the browser's top header: the search and URL bar, five shortcut tiles, a top banner, a
 * red-packet countdown and a title strip that collapses as the page scrolls. Focus changes on the
 * URL field choose a pair of values (content mode and header height) and post them to the Handler,
 * which passes them to setVisitMod and then applyMode. Typing in the focused field starts a
 * background bookmark and history lookup. Its cursor comes back through the Handler into the
 * suggestion adapter. ScrollController callbacks move the title strip's top margin between its
 * measured resting value and 0. setTabView must be called before any focus, mode or URL method
 * runs, because they all go through tabController.
 */
package cn.draromex.browser.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.hugo.android.scanner.CaptureActivity;
import cn.draromex.browser.R;
import cn.draromex.browser.activities.MissionActivity;
import cn.draromex.browser.activities.NewsActivity;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.model.adapters.UrlSuggestionAdapter;
import cn.draromex.browser.model.items.UrlSuggestionItem;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.ChannelUtils;
import cn.draromex.browser.network.DisplayUtils;
import cn.draromex.browser.network.Logger;
import cn.draromex.browser.network.NetworkUtils;
import cn.draromex.browser.network.PermissionUtils;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.providers.BookmarksProviderWrapper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lays out its inflated content in a FrameLayout and tracks how far the title strip is collapsed.
 * The hosting Context must be a SparrowActivity, because initView casts to it.
 */
public class BrowserSearchView extends FrameLayout implements ScrollController {
    /**
     * Assigned only by setTabView and null until then. Nearly every mode, focus, URL and click
     * path dereferences it.
     */
    private BrowserTabView tabController;
    /**
     * Created in initView before bindViews runs. bindViews calls setRefreshTag, which reaches the
     * views through this field, so it must already be set.
     */
    private ViewHolder viewHolder = null;
    private SparrowActivity activity;
    /**
     * Built in initHandler with the no-argument Handler constructor, so messages run on the Looper
     * of the thread that built this view. Background work reaches the UI only through this
     * handler.
     */
    private Handler handler;
    // mod 用于定义type
    public final int modeMessage = 10;
    /**
     * heightInit, heightEdit, heightTitleInit and marginTopTitleInit stay 0 until the runnable
     * posted in initView reads the measured layout. A setVisitMod call before then sets the header
     * height to 0.
     */
    private int heightInit = 0;
    private int heightEdit = 0;
    private int heightTitleInit = 0;
    private int marginTopTitleInit = 0;
    /**
     * The bar's bottom margin used only in the MODE_EDIT_WEB header shape: 10dp converted to
     * pixels in initView.
     */
    private int marginBottomEdit = 0;
    // 地址栏下拉提示显示
    public static Cursor suggestionCursor;

    private UrlSuggestionAdapter suggestionAdapter;
    private List<UrlSuggestionItem> urlSuggestions = new ArrayList<UrlSuggestionItem>();
    /**
     * Becomes true once the measured sizes above have been stored.
     */
    boolean layoutReady = false;
    /**
     * Sent from the background lookup with obj = {query text, Cursor}.
     */
    public static final int MSG_SUGGESTIONS_READY = 112;
    /**
     * Sent on each text change to relabel the go button and switch the action icons.
     */
    public static final int MSG_UPDATE_BUTTONS = 113;
    /**
     * Set when the URL field gains focus and cleared by every MSG_UPDATE_BUTTONS message. Only the
     * first button update after focus takes the "pending" branch, which keeps the "取消" label even
     * when the field holds text.
     */
    private boolean pendingEdit = false;
    private final String logTag = "hdcc";
    InputMethodManager imm;

    /**
     * Paired by index with suggestionViewIds: the title column fills AutocompleteTitle and the URL
     * column fills AutocompleteUrl.
     */
    private String[] suggestionColumns =
            {"URL_SUGGESTION_TITLE", "URL_SUGGESTION_URL"};
    private int[] suggestionViewIds =
            {R.id.AutocompleteTitle, R.id.AutocompleteUrl
            };

    /**
     * Handed to the adapter once at construction; later changes to this field do not reach the
     * adapter.
     */
    private String searchPrefix = "";
    // 用于加载各个大模经导航URL
    private String webUrl = "";
    /**
     * These five URLs stay empty until the navigation callback fills them. The tile clicks skip
     * any that are still empty or null.
     */
    private String novelUrl = "";
    private String videoUrl = "";
    private String pictureUrl = "";
    private String shopUrl = "";
    /**
     * Created by clearHistory and dismissed by the 502 message that the clearing thread sends when
     * it finishes.
     */
    private ProgressDialog progressDialog;
    private FocusChangedListener focusChangedListener;
    /**
     * When true, onInterceptTouchEvent claims every touch, so no child of this header receives
     * any.
     */
    private boolean interceptTouch = false;
    /**
     * 控制滚滑动动画
     */
    private int state = 0;
    /**
     * Set during a title snap animation and during focus handling. Every message the Handler
     * processes clears it, and isExpanded returns it.
     */
    private boolean animating = false;

    /**
     * Holds only the most recent lookup task; earlier tasks are neither kept nor cancelled.
     */
    AsyncTask suggestionTask;

    /**
     * These values serve two switches: applyMode handles all seven, while setVisitMod reacts only
     * to MODE_EDIT_WEB, MODE_NATIVE_VIEW and MODE_EDIT_HOME as header-height choices.
     */
    public static final int MODE_IDLE = 0;
    public static final int MODE_EDIT_WEB = 1;
    public static final int MODE_NATIVE_VIEW = 2;
    public static final int MODE_EDIT_HOME = 3;
    public static final int MODE_WEB_BROWSE = 4;
    public static final int MODE_WEB_LOADED = 5;
    public static final int MODE_WEB_SEARCH = 6;
    /**
     * Static and shared by all instances. Here it is written only in the URL field's focus
     * listener and read by getMod.
     */
    public static int currentMode = MODE_NATIVE_VIEW;

    /**
     * True from the moment the URL field gains focus until it loses it.
     */
    public static boolean globalEditing = false;

    // 红包广告变量
    private String redBagUrl;
    /**
     * Countdown length in whole seconds, parsed in setRedBagInfo. redBagMinutes and redBagSeconds
     * are the live remainder, changed once per tick on the UI thread.
     */
    private int redBagTime;
    private Timer redBagTimer;
    private TimerTask redBagTimerTask;
    private int redBagSeconds;
    private int redBagMinutes;

    // 顶部广告变量
    private String adTopUrl;
    private String adTopImage;


    /**
     * Mirrors the URL field's focus as last reported to its focus listener; isSearchFocused
     * returns it.
     */
    boolean editFocused = false;

    /**
     * Hides the soft keyboard for the URL field's window, then lets the tab view update its own
     * soft-input handling.
     */
    public void hideKeyboard() {
        imm = (InputMethodManager) viewHolder.getUrlEdit().getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(viewHolder.getUrlEdit().getWindowToken(), 0);
        tabController.hideSoftInput();
    }

    public boolean getEtUrlFocus() {
        return viewHolder.getUrlEdit().hasFocus();
    }

    /**
     * Each constructor chains to the three-argument one, so initView runs exactly once per
     * instance.
     */
    public BrowserSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrowserSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public BrowserSearchView(Context context) {
        this(context, null);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * The order matters. The Handler must exist before the suggestion adapter is built, because
     * the adapter receives it. viewHolder must be assigned before bindViews runs. Measurement is
     * deferred until after layout.
     */
    public void initView(Context context) {
        activity = (SparrowActivity) context;
        // Inflating with a null root ignores the layout_* attributes of the layout's root element.
        // addView then gives the content the FrameLayout's default match-parent parameters.
        View contentView = LayoutInflater.from(context).inflate(R.layout.browser_search_view_content, null);
        this.addView(contentView);

        // Starts the navigation URL request first. Its answer arrives later through a callback and
        // only fills the five URL fields.
        loadNavigationUrls();

        initHandler();
        marginBottomEdit = DisplayUtils.dpToPx(activity, 10.0F);
        viewHolder = new ViewHolder(this);
        viewHolder.bindViews();
        // 获取当前组件和组件内相关组件的初始化高度
        this.post(new Runnable() {
            @Override
            public void run() {
                heightInit = getMeasuredHeight();
                heightEdit = viewHolder.searchInputWrapper.getMeasuredHeight();
                heightTitleInit = viewHolder.newsTitleLayout.getMeasuredHeight();
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.newsTitleLayout.getLayoutParams();
                // This margin is the fully expanded position: scrollTo(0) restores it and
                // scrollTo(1) collapses it to 0.
                marginTopTitleInit = layoutParams.topMargin;
                layoutReady = true;
            }
        });

        // The starting cursor is the shared static one, which may be null or left over from an
        // earlier instance; the first suggestions message replaces it.
        suggestionAdapter =
                new UrlSuggestionAdapter(
                        activity,
                        handler,
                        R.layout.url_autocomplete_line,
                        suggestionCursor, suggestionColumns,
                        suggestionViewIds, searchPrefix);
        // When a suggestion row is turned into text, the URL column is used rather than the title.
        suggestionAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                int columnIndex = cursor.getColumnIndex("URL_SUGGESTION_URL");
                return cursor.getString(columnIndex);
            }
        });

    }

    /**
     * 请求大模经的url列表
     */
    private void loadNavigationUrls() {
        ApiClient.getInstance().loadNavigationState(activity, new NavigationUrlListener() {
            @Override
            public void onNavigationUrlsLoaded(HashMap urlMap) {
                webUrl = (String) urlMap.get("web");
                novelUrl = (String) urlMap.get("novel");
                videoUrl = (String) urlMap.get("video");
                pictureUrl = (String) urlMap.get("picture");
                shopUrl = (String) urlMap.get("shop");
                Logger.log("navigationUrl", "webUrl" + webUrl + " novelUrl " + novelUrl + " video " + videoUrl
                        + " picture " + pictureUrl + " shopUlr " + shopUrl);
            }
        });
    }

    /**
     * 设置加载各个大模块的网页
     */
    public interface NavigationUrlListener {
        void onNavigationUrlsLoaded(HashMap urlMap);
    }

    /**
     * 初始化Handler
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case modeMessage: {
                        Bundle data = msg.getData();
                        int mod = data.getInt("mod");
                        int visitMod = data.getInt("visitMod");
                        // The height change is applied before the content mode, so applyMode works
                        // on a header that already has its new size.
                        setVisitMod(visitMod);
                        applyMode(mod);
                        break;
                    }
                    case MSG_SUGGESTIONS_READY: {
                        // msg.obj is the Object[] built in searchSuggestions: index 0 is the query
                        // text and index 1 is the cursor. The adapter gets the query before the
                        // new cursor so that the rows it binds see the current text.
                        suggestionAdapter.setSearchText(((Object[]) msg.obj)[0].toString());
                        tabController.getUrlSuggestionList().setAdapter(suggestionAdapter);
                        suggestionCursor = (Cursor) ((Object[]) msg.obj)[1];
                        suggestionAdapter.changeCursor(suggestionCursor);
                        // The clear-suggestions control shows only when the tab's URL is empty and
                        // the lookup returned at least one row. In every other case it is hidden.
                        if (TextUtils.isEmpty(tabController.getUrl()) && suggestionAdapter.getCount() > 0) {
                            tabController.getDeleteSearch().setVisibility(VISIBLE);
                        } else {
                            tabController.getDeleteSearch().setVisibility(GONE);
                        }
                    }
                    break;
                    case MSG_UPDATE_BUTTONS:
                        // Spaces are removed before the emptiness test, so "   " counts as empty.
                        // It then gets the same controls as an empty field: "取消", icons hidden,
                        // scan enabled.
                        if (TextUtils.isEmpty(viewHolder.urlEdit.getText().toString().replace(" ", ""))) {
                            viewHolder.goButton.setText("取消");
                            setDeleteRefreshVisitAndClickAble(false);
                            setDeleteRelativeVisitAndClickAble(false);
                            setFreshRelativeVisitAndClickAble(false);
                            setScanEnable(true);
                        } else if (pendingEdit) {
                            viewHolder.goButton.setText("取消");
                            setDeleteRefreshVisitAndClickAble(true);
                            setDeleteRelativeVisitAndClickAble(true);
                            setFreshRelativeVisitAndClickAble(false);
                            setScanEnable(false);
                        } else {
                            viewHolder.goButton.setText("前往");
                            setDeleteRefreshVisitAndClickAble(true);
                            setDeleteRelativeVisitAndClickAble(true);
                            setFreshRelativeVisitAndClickAble(false);
                            setScanEnable(false);
                        }
                        // Cleared after every update, so a later keystroke with text present
                        // reaches the "前往" branch.
                        pendingEdit = false;
                        break;
                    // Each helper key inserts its fixed fragment at the cursor through insertText.
                    case TextHelperPopup.MSG_SLASH:
                        insertText("www.");
                        break;
                    case TextHelperPopup.MSG_DOT:
                        insertText(".");
                        break;
                    case TextHelperPopup.MSG_COM:
                        insertText(".com");
                        break;
                    case TextHelperPopup.MSG_CN:
                        insertText(".cn");
                        break;
                    case TextHelperPopup.MSG_NET:
                        insertText(".net");
                        break;
                    case UrlSuggestionAdapter.MSG_FILL_URL:
                        String url = msg.obj.toString();
                        EditText etUrl = tabController.getEtUrl();
                        etUrl.setText(url);
                        // Puts the cursor after the filled URL. For "m.example.com" the selection
                        // lands at index 13.
                        etUrl.setSelection(url.length());
                        break;
                    // Sent by ClearHistoryTask after the delete finishes. It runs on the Handler's
                    // thread, so the dialog and adapter are touched there and not on the worker
                    // thread.
                    case 502:
                        MobclickAgent.onEvent(activity, "clickDeleteHisBtn");
                        progressDialog.dismiss();
                        suggestionAdapter.notifyDataSetChanged();
                        tabController.setUrl("");
                        break;
                    default:
                        break;
                }
                // Runs after every message, including unmatched ones. The animating flag set by
                // the focus listener therefore drops once the mode message has been handled.
                setAnimating(false);
            }
        };
    }

    /**
     * EditText输入框插入文本
     *
     * @param str 输入的字符串
     */
    public void insertText(String str) {
        int start = viewHolder.getUrlEdit().getSelectionStart();
        StringBuffer stringBuffer = new StringBuffer(viewHolder.getUrlEdit().getText());
        stringBuffer.insert(start, str);
        viewHolder.getUrlEdit().setText(stringBuffer.toString());
        viewHolder.getUrlEdit().setSelection(start + str.length());
    }

    /**
     * Marks the title strip as expanded, gives the header its full measured height, then applies
     * the home (native view) content.
     */
    public void setDefaultMode() {
        state = 0;
        setVisitMod(MODE_EDIT_HOME);
        applyMode(MODE_NATIVE_VIEW);
    }

    /**
     * 控制主页的滑动
     *
     * @param interceptTouch
     */
    public void setInterceptTouchEvent(boolean interceptTouch) {
        Logger.log("homeClick", " intercept " + interceptTouch);
        this.interceptTouch = interceptTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true routes the gesture to this view's own onTouchEvent, and children receive
        // a cancel.
        return interceptTouch ? true : super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setStateY(int state) {
        this.state = state;
    }

    @Override
    public void scrollTo(float move, boolean duration) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.newsTitleLayout.getLayoutParams();
        int topMargin = (int) (marginTopTitleInit - marginTopTitleInit * move);
        layoutParams.topMargin = topMargin;
        viewHolder.newsTitleLayout.setLayoutParams(layoutParams);
    }


    @Override
    public void setMoveListener(final ItemFilter filter) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.newsTitleLayout.getLayoutParams();
        // Converts the title's current top margin into a progress fraction (the inverse of
        // scrollTo), clamped above at 1 but not below at 0. For example, with marginTopTitleInit
        // 120 and a current topMargin of 90, move = (120 - 90) / 120 = 0.25.
        float move = (marginTopTitleInit - 1.0f * layoutParams.topMargin) / marginTopTitleInit;
        if (move > 1) {
            move = 1;
        }

        int offset;

        // The offset is the distance left to the resting margin. When mostly collapsed it moves to
        // topMargin 0 (state 1); otherwise it moves back to marginTopTitleInit (state 0).
        // onAnimationEnd then calls scrollTo(state), which snaps to the same margin.
        if (tabController.isMostlyCollapsed()) {
            offset = -layoutParams.topMargin;
            state = 1;
        } else {
            offset = marginTopTitleInit - layoutParams.topMargin;
            state = 0;
        }

        // Animates only when strictly between the ends. At exactly 0 or 1 the strip already rests,
        // so the filter is called with null instead. When marginTopTitleInit is 0, 0/0 gives NaN,
        // which fails both tests and takes that same null path.
        if (move > 0 && move < 1) {
            // A TranslateAnimation moves only the drawing, not the layout parameters. That is why
            // onAnimationEnd must commit the margin with scrollTo and then clear the animation, or
            // the strip would jump back.
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, offset);
            animation.setDuration(300);
            animation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // 未被回调处理时，将标题栏停在最终位置
                    if (filter == null || !filter.accept(animation)) {
                        scrollTo(state, true);
                        viewHolder.newsTitleLayout.clearAnimation();
                        Log.d(logTag, "onAnimationEnd");
                    }
                    setAnimating(false);
                }
            });
            // Set just before the animation starts, so isExpanded reports true for the whole 300
            // ms until onAnimationEnd clears it.
            setAnimating(true);
            viewHolder.newsTitleLayout.startAnimation(animation);
        } else {
            if (filter != null) {
                filter.accept(null);
            }
        }
    }

    @Override
    public boolean isExpanded() {
        return animating;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * Must be called before focus, mode, URL or scroll-snap methods, all of which dereference
     * tabController.
     */
    public void setTabView(BrowserTabView controller) {
        tabController = controller;
    }

    /**
     * 获起首页标题布局的自适应高度
     *
     * @param visitMod
     */
    public synchronized void setVisitMod(int visitMod) {
        Logger.log("search", " visit mode " + visitMod);
        // getLayoutParams is null until this view has a parent, so a call before attachment fails
        // when it assigns the height.
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if (visitMod == MODE_EDIT_WEB) {
            // 输入网址控制tab为输入状态
            layoutParams.height = heightEdit;
            viewHolder.topLayout.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) viewHolder.newsTitleLayout.getLayoutParams();
            titleParams.topMargin = marginTopTitleInit;
            viewHolder.newsTitleLayout.setLayoutParams(titleParams);
            ViewGroup.MarginLayoutParams barParams = (ViewGroup.MarginLayoutParams) viewHolder.barLayout.getLayoutParams();
            barParams.bottomMargin = marginBottomEdit;
            viewHolder.barLayout.setLayoutParams(barParams);
        } else if (visitMod == MODE_NATIVE_VIEW) {
            // 设置不可见控制tab为非输入状态
            layoutParams.height = heightTitleInit;
            viewHolder.topLayout.setVisibility(GONE);
            ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) viewHolder.newsTitleLayout.getLayoutParams();
            titleParams.topMargin = 0;
            viewHolder.newsTitleLayout.setLayoutParams(titleParams);
        } else if (visitMod == MODE_EDIT_HOME) {
            // update搜索地址栏和tab的父布局布局
            layoutParams.height = heightInit;
            ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) viewHolder.newsTitleLayout.getLayoutParams();
            titleParams.topMargin = marginTopTitleInit;
            viewHolder.newsTitleLayout.setLayoutParams(titleParams);
            ViewGroup.MarginLayoutParams barParams = (ViewGroup.MarginLayoutParams) viewHolder.barLayout.getLayoutParams();
            barParams.bottomMargin = 0;
            viewHolder.barLayout.setLayoutParams(barParams);
            viewHolder.topLayout.setVisibility(VISIBLE);
            // Clearing goes through setUrl, which fires the TextWatcher; no lookup starts unless
            // the field is focused.
            setUrl("");
        }
        this.setLayoutParams(layoutParams);
        // Invalidates the tab view so it redraws against the new header height.
        tabController.invalidate();
    }

    /**
     * 获得当前的模式
     *
     * @return 模式的状态
     */
    public int getMod() {
        // Static, so every instance reports the same last mode chosen by any focus change.
        return currentMode;
    }

    /**
     * 动态设置首页广告展位
     *
     * @return 控件名
     */
    public SimpleDraweeView getAdTop() {
        // Exposes the banner view so callers can load or change the image directly.
        return viewHolder.adTopView;
    }

    public FocusChangedListener getFocusedChangedListener() {
        return focusChangedListener;
    }

    public void setFocusedChangedListener(FocusChangedListener focusChangedListener) {
        this.focusChangedListener = focusChangedListener;
    }

    /**
     * Returns the focus value recorded by the focus listener, not a live hasFocus query.
     */
    public boolean isSearchFocused() {
        return editFocused;
    }

    public interface FocusChangedListener {
        public void onFocusChanged(View v, boolean hasFocus);
    }

    public ViewHolder getHolder() {
        return viewHolder;
    }

    public void setHolder(ViewHolder holder) {
        this.viewHolder = holder;
    }

    public void setUrl(String url) {
        if (tabController.isNativeHidden() && url != null && !"NATIVE_VIEW".equals(url)) {
            if (url.contains("baidu.com") && url.contains("?word=")) {
                try {
                    url = URLDecoder.decode(url.split("word=")[1].split("&")[0], "utf-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } else {
            url = "";
        }
        // setText fires the TextWatcher, which starts a lookup only while the field has focus.
        viewHolder.getUrlEdit().setText(url);
    }

    /**
     * 重置搜索栏的图标和按钮状态
     */
    public void resetSearchBar() {
        viewHolder.searchUrlImage.setImageResource(R.drawable.home_search_magnifying_white);
        setDeleteRefreshVisitAndClickAble(false);
        setDeleteRelativeVisitAndClickAble(false);
        setFreshRelativeVisitAndClickAble(false);
        setScanEnable(true);
    }

    /**
     *
     * 根据不同的状态设置样式
     *
     * @param mode
     */
    public synchronized void applyMode(int mode) {
        switch (mode) {
            case MODE_IDLE:
                Logger.log("search", "update Title " + 0);
                setAdVisitAndClickAble(false);
                setUrl("");
                // MODE_IDLE leaves the delete, refresh and scan controls as they were; only the
                // banner, text, button and hint change.
                viewHolder.goButton.setVisibility(VISIBLE);
                viewHolder.goButton.setText("取消");
                viewHolder.urlEdit.setHint("搜索或输入网址");
                break;
            case MODE_EDIT_WEB:
                Logger.log("search", "update Title " + 1);
                setAdVisitAndClickAble(false);
                // Only a sub web view fills the field with its URL; any other view gets null,
                // which setUrl turns into an empty field.
                if ("WEB_VIEW_SUB".equals(tabController.getCurrView().getViewId())) {
                    setUrl(tabController.getCurrView().getUrl());
                } else {
                    setUrl(null);
                }
                viewHolder.goButton.setVisibility(VISIBLE);
                // Cursor at index 0, so the start of the current URL is visible while editing.
                viewHolder.urlEdit.setSelection(0);
                viewHolder.goButton.setText("取消");
                setDeleteRefreshVisitAndClickAble(true);
                setDeleteRelativeVisitAndClickAble(true);
                setFreshRelativeVisitAndClickAble(false);
                setScanEnable(false);
                break;
            case MODE_NATIVE_VIEW:
                Logger.log("search", "update Title " + 2);
                viewHolder.goButton.setVisibility(GONE);
                setAdVisitAndClickAble(true);
                setUrl("");
                viewHolder.urlEdit.setHint("搜索或输入网址");
                viewHolder.searchUrlImage.setImageResource(R.drawable.home_search_magnifying_white);
                setDeleteRefreshVisitAndClickAble(false);
                setDeleteRelativeVisitAndClickAble(false);
                setFreshRelativeVisitAndClickAble(false);
                setScanEnable(true);
                break;
            case MODE_EDIT_HOME:
                Logger.log("search", "update Title " + 3);
                setAdVisitAndClickAble(false);
                setDeleteRefreshVisitAndClickAble(false);
                setDeleteRelativeVisitAndClickAble(false);
                setFreshRelativeVisitAndClickAble(false);
                setScanEnable(true);
                viewHolder.goButton.setVisibility(GONE);
                setUrl("");
                viewHolder.urlEdit.setHint("搜索或输入网址");
                break;
            case MODE_WEB_BROWSE:
                Logger.log("search", "update Title " + 4);
                setAdVisitAndClickAble(false);
                if (tabController.isNativeHidden()) {
                    // Whenever the current view has a title, the web view's title is shown even if
                    // that is null, which setUrl turns into an empty field. The page URL is used
                    // only when both titles are null.
                    if (tabController.getCurrView().getTitle() == null) {
                        if (tabController.getCurrentWebView().getTitle() == null) {
                            setUrl(tabController.getCurrView().getUrl());
                        } else {
                            setUrl(tabController.getCurrentWebView().getTitle());
                        }
                    } else {
                        setUrl(tabController.getCurrentWebView().getTitle());
                    }
                }
                viewHolder.goButton.setVisibility(GONE);
                setDeleteRefreshVisitAndClickAble(true);
                setFreshRelativeVisitAndClickAble(true);
                setDeleteRelativeVisitAndClickAble(false);
                setScanEnable(false);
                break;
            case MODE_WEB_LOADED:
                Logger.log("search", "update Title " + 5);
                setAdVisitAndClickAble(false);
                if (tabController.isNativeHidden()) {
                    setUrl(tabController.getCurrView().getUrl());
                }
                viewHolder.goButton.setVisibility(GONE);
                setDeleteRefreshVisitAndClickAble(true);
                setFreshRelativeVisitAndClickAble(true);
                setDeleteRelativeVisitAndClickAble(false);
                setScanEnable(false);
                break;
            case MODE_WEB_SEARCH:
                Logger.log("search", "update Title " + 6);
                setAdVisitAndClickAble(false);
                if ("WEB_VIEW_SUB".equals(tabController.getCurrView().getViewId())) {
                    setUrl(tabController.getCurrView().getUrl());
                } else {
                    setUrl(null);
                }
                viewHolder.goButton.setVisibility(VISIBLE);
                // Cursor at the end, so typing extends the search text shown by setUrl.
                viewHolder.urlEdit.setSelection(viewHolder.urlEdit.getText().length());
                viewHolder.goButton.setText("取消");
                setDeleteRefreshVisitAndClickAble(true);
                setDeleteRelativeVisitAndClickAble(true);
                setFreshRelativeVisitAndClickAble(false);
                setScanEnable(false);
                break;
            default:
                break;
        }


    }


    /**
     * Clearing focus fires the URL field's focus listener, which posts the mode change for leaving
     * edit mode.
     */
    public synchronized void clearEditFocus() {
        viewHolder.urlEdit.clearFocus();
    }


    public synchronized void setSearchUrlImage(boolean flag) {
        if (flag) {
            viewHolder.searchUrlImage.setImageResource(R.drawable.home_search_magnifying_white);
        } else {
            // false selects the a3_1 drawable in place of the magnifier.
            viewHolder.searchUrlImage.setImageResource(R.drawable.a3_1);
        }
    }

    /**
     * 操作栏edit控件状态的设置
     */
    public synchronized void setEditState(boolean flag) {
        if (flag) {
            viewHolder.headSearchBody.setBackgroundResource(R.drawable.corner_white_edit);
            viewHolder.searchUrlImage.setImageResource(R.drawable.home_search_magnifying_black);
            viewHolder.scanButton.setBackgroundResource(R.drawable.home_search_scan_black);
            viewHolder.urlEdit.setTextColor(Color.parseColor("#000000"));
            viewHolder.urlEdit.setHintTextColor(Color.parseColor("#b4b4b4"));

        } else {
            viewHolder.headSearchBody.setBackgroundResource(R.drawable.corner_white);
            viewHolder.searchUrlImage.setImageResource(R.drawable.home_search_magnifying_white);
            viewHolder.scanButton.setBackgroundResource(R.drawable.home_search_scan_white);
            viewHolder.urlEdit.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.urlEdit.setHintTextColor(Color.parseColor("#ffffff"));
        }
    }

    public void setChannelTitleVisitable(boolean flag) {
        if (flag) {
            viewHolder.channelTitleLayout.setVisibility(VISIBLE);
            viewHolder.channelTitleLayout.setEnabled(true);
            viewHolder.channelTitleLayout.setClickable(true);
        } else {
            viewHolder.channelTitleLayout.setVisibility(GONE);
            viewHolder.channelTitleLayout.setEnabled(false);
            viewHolder.channelTitleLayout.setClickable(false);
        }
    }

    /**
     * Stores the tag as an Integer that onRefreshClick unboxes. 0 shows the refresh icon and 1 the
     * close icon. Any other value is stored without changing the icon.
     */
    public synchronized void setRefreshTag(int tag) {
        viewHolder.refreshLayout.setTag(tag);
        if (tag == 0) {
            viewHolder.refreshImage.setImageResource(R.drawable.home_search_refresh);
        } else if (tag == 1) {
            viewHolder.refreshImage.setImageResource(R.drawable.home_search_close);
        }
    }

    public void setFreshRelativeVisitAndClickAble(boolean flag) {
        if (flag) {
            viewHolder.refreshLayout.setVisibility(VISIBLE);
            viewHolder.refreshLayout.setEnabled(true);
        } else {
            viewHolder.refreshLayout.setVisibility(GONE);
            viewHolder.refreshLayout.setEnabled(false);
        }
    }

    /**
     * 操作栏删除/刷新控件的显示设置
     *
     * @param flag
     */
    public void setDeleteRefreshVisitAndClickAble(boolean flag) {
        if (flag) {
            viewHolder.deleteRefreshLayout.setVisibility(VISIBLE);
        } else {
            viewHolder.deleteRefreshLayout.setVisibility(GONE);
        }
    }

    /**
     * 操作栏删除控件设置
     *
     * @param flag
     */
    public void setDeleteRelativeVisitAndClickAble(boolean flag) {
        if (flag) {
            viewHolder.deleteLayout.setVisibility(VISIBLE);
            viewHolder.deleteLayout.setEnabled(true);
        } else {
            viewHolder.deleteLayout.setVisibility(GONE);
            viewHolder.deleteLayout.setEnabled(false);
        }
    }

    public void setAdVisitAndClickAble(boolean flag) {
        // As at start: only a stored banner shows, so the header keeps its measured height.
        if (flag && adTopImage != null && !adTopImage.equals("")) {
            viewHolder.adTopView.setVisibility(VISIBLE);
            viewHolder.adTopView.setEnabled(true);
        } else {
            viewHolder.adTopView.setVisibility(GONE);
            viewHolder.adTopView.setEnabled(false);
        }

    }

    /**
     * 扫描按钮和添加按钮激活状态的切换
     *
     * @param flag 激活状态
     */
    private void setScanEnable(boolean flag) {
        if (flag) {
            viewHolder.scanButton.setEnabled(true);
            viewHolder.addLayout.setVisibility(VISIBLE);
        } else {
            viewHolder.scanButton.setEnabled(false);
            viewHolder.addLayout.setVisibility(GONE);
        }
    }

    /**
     * 判断是不是百度搜索url
     *
     * @param imgUrl
     */
    public void setImgUrl(String imgUrl) {
        if (imgUrl.contains("word=")) {
            viewHolder.searchUrlImage.setImageResource(R.drawable.home_search_magnifying_white);
        } else {
            viewHolder.searchUrlImage.setImageResource(R.drawable.a3_1);
        }
        setDeleteRefreshVisitAndClickAble(true);
        setFreshRelativeVisitAndClickAble(true);
        setDeleteRelativeVisitAndClickAble(false);
        setScanEnable(false);
    }

    /**
     * 红包倒计时，每秒刷新显示的剩余时间
     */
    public void startRedBagCountdown() {
        stopRedBagCountdown();
        redBagMinutes = redBagTime / 60;
        redBagSeconds = redBagTime % 60;
        redBagTimerTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no minutes left, seconds count down to 0. Reaching 0:00 shows "抢红包"
                        // and cancels the timer, so no further ticks change the text.
                        if (redBagMinutes == 0) {
                            if (redBagSeconds == 0) {
                                viewHolder.redBagText.setText("抢红包");
                                if (redBagTimer != null) {
                                    redBagTimer.cancel();
                                    redBagTimer = null;
                                }
                            } else {
                                redBagSeconds -= 1;
                                if (redBagSeconds >= 10) {
                                    viewHolder.redBagText.setText("0" + redBagMinutes + " : " + redBagSeconds);
                                } else {
                                    viewHolder.redBagText.setText("0" + redBagMinutes + " : 0" + redBagSeconds);
                                }
                            }
                        } else {
                            // Borrowing a minute: 1:00 becomes 0:59, shown as "00 : 59". Minutes
                            // below 10 get a leading "0" and seconds below 10 get " : 0", so 12:05
                            // shows "12 : 05".
                            if (redBagSeconds == 0) {
                                redBagSeconds = 59;
                                redBagMinutes -= 1;
                                if (redBagMinutes >= 10) {
                                    viewHolder.redBagText.setText(redBagMinutes + " : " + redBagSeconds);
                                } else {
                                    viewHolder.redBagText.setText("0" + redBagMinutes + " : " + redBagSeconds);
                                }
                            } else {
                                redBagSeconds -= 1;
                                if (redBagSeconds >= 10) {
                                    if (redBagMinutes >= 10) {
                                        viewHolder.redBagText.setText(redBagMinutes + " : " + redBagSeconds);
                                    } else {
                                        viewHolder.redBagText.setText("0" + redBagMinutes + " : " + redBagSeconds);
                                    }
                                } else {
                                    if (redBagMinutes >= 10) {
                                        viewHolder.redBagText.setText(redBagMinutes + " : 0" + redBagSeconds);
                                    } else {
                                        viewHolder.redBagText.setText("0" + redBagMinutes + " : 0" + redBagSeconds);
                                    }
                                }
                            }
                        }
                    }
                });

            }
        };
        redBagTimer = new Timer();
        // Zero delay and a 1000 ms period on the Timer's own thread; only the posted Runnable
        // touches views.
        redBagTimer.schedule(redBagTimerTask, 0, 1000);
    }

    /**
     * 停止红包倒计时
     */
    public void stopRedBagCountdown() {
        if (redBagTimer != null) {
            redBagTimer.cancel();
            redBagTimer.purge();
            redBagTimer = null;
        }
        if (redBagTimerTask != null) {
            redBagTimerTask.cancel();
            redBagTimerTask = null;
        }
    }

    /**
     * shakeTime must be a whole number of seconds: a non-numeric string throws
     * NumberFormatException before the URL is stored or the countdown starts.
     */
    public void setRedBagInfo(String shakeTime, String url) {
        redBagTime = Integer.parseInt(shakeTime);
        redBagUrl = url;
        startRedBagCountdown();
    }

    public int getRedBagTime() {
        return redBagTime;
    }

    /**
     * Only affects the next startRedBagCountdown; a running countdown keeps its own minutes and
     * seconds.
     */
    public void setRedBagTime(int redBagTime) {
        this.redBagTime = redBagTime;
    }

    public String getRedBagUrl() {
        return redBagUrl;
    }

    public void setRedBagUrl(String redBagUrl) {
        this.redBagUrl = redBagUrl;
    }

    public int getHeightInit() {
        return heightInit;
    }

    public int getHeightEdit() {
        return heightEdit;
    }

    /**
     * Overrides the height used for MODE_EDIT_HOME. If called before the measuring runnable in
     * initView runs, that runnable overwrites it.
     */
    public void setHeightInit(int heightInit) {
        this.heightInit = heightInit;
    }

    public int getHeightTitleInit() {
        return heightTitleInit;
    }

    public int getMarginTopTitleInit() {
        return marginTopTitleInit;
    }


    /**
     * Looks up the header's child views once and handles their clicks. Its package-private fields
     * are read directly by the outer class's mode and state setters.
     */
    public class ViewHolder implements View.OnClickListener {
        RelativeLayout newsTitleLayout;
        RelativeLayout searchInputWrapper;
        RelativeLayout channelTitleLayout;
        RelativeLayout headSearchBody;
        RelativeLayout deleteRefreshLayout;
        RelativeLayout refreshLayout;
        RelativeLayout deleteLayout;
        RelativeLayout topLayout;
        private EditTextPreIme urlEdit;
        ImageButton scanButton;
        Button goButton;
        ImageView searchUrlImage;
        ImageView refreshImage;
        // 操作栏添加按钮
        LinearLayout addLayout;
        // views that compose the redbag layout
        RelativeLayout redBagLayout;
        RelativeLayout homeWebLayout;
        RelativeLayout homeNovelLayout;
        RelativeLayout homeVideoLayout;
        RelativeLayout homePicLayout;
        RelativeLayout homeShopLayout;
        RelativeLayout barLayout;
        SimpleDraweeView adTopView;
        TextView redBagText;

        BrowserSearchView view;

        public EditTextPreIme getUrlEdit() {
            return urlEdit;
        }

        public ViewHolder(BrowserSearchView browserSearchView) {
            view = browserSearchView;
        }

        /**
         * Every id must exist in browser_search_view_content; a missing one leaves a null field
         * that fails on first use.
         */
        void bindViews() {
            barLayout = (RelativeLayout) view.findViewById(R.id.BarLayout_1);
            newsTitleLayout = (RelativeLayout) view.findViewById(R.id.news_title);
            searchInputWrapper = (RelativeLayout) view.findViewById(R.id.search_input_wrapper);
            topLayout = (RelativeLayout) view.findViewById(R.id.rl_top_layout);
            channelTitleLayout = (RelativeLayout) view.findViewById(R.id.channel_manager_title);
            redBagLayout = (RelativeLayout) view.findViewById(R.id.home_search_red_bag_rl);
            redBagText = (TextView) view.findViewById(R.id.home_search_red_bag_tv);
            homeWebLayout = (RelativeLayout) view.findViewById(R.id.home_web_rl);
            homeNovelLayout = (RelativeLayout) view.findViewById(R.id.home_novel_rl);
            homeVideoLayout = (RelativeLayout) view.findViewById(R.id.home_video_rl);
            homePicLayout = (RelativeLayout) view.findViewById(R.id.home_pic_rl);
            homeShopLayout = (RelativeLayout) view.findViewById(R.id.home_shop_rl);
            urlEdit = (EditTextPreIme) view.findViewById(R.id.et_url);
            goButton = (Button) view.findViewById(R.id.btn_go);
            searchUrlImage = (ImageView) view.findViewById(R.id.search_url_img);
            headSearchBody = (RelativeLayout) view.findViewById(R.id.head_search_body);
            deleteRefreshLayout = (RelativeLayout) view.findViewById(R.id.delete_refresh_relative);
            refreshImage = (ImageView) view.findViewById(R.id.refresh_image);
            deleteLayout = (RelativeLayout) view.findViewById(R.id.delete_relative);
            refreshLayout = (RelativeLayout) view.findViewById(R.id.refresh_relative);
            // Works because the outer viewHolder was assigned before bindViews and both refresh
            // views are bound above. Tag 1 means the first refresh click stops loading rather than
            // reloading.
            setRefreshTag(1);
            adTopView = (SimpleDraweeView) view.findViewById(R.id.sdv_ad_top);
            addLayout = (LinearLayout) view.findViewById(R.id.linearLayoutAdd);
            scanButton = (ImageButton) view.findViewById(R.id.scanBtn);
            scanButton.setEnabled(true);

            homeWebLayout.setOnClickListener(this);
            homeNovelLayout.setOnClickListener(this);
            homeVideoLayout.setOnClickListener(this);
            homePicLayout.setOnClickListener(this);
            homeShopLayout.setOnClickListener(this);

            scanButton.setOnClickListener(this);
            newsTitleLayout.setOnClickListener(this);
            goButton.setOnClickListener(this);
            refreshLayout.setOnClickListener(this);
            deleteLayout.setOnClickListener(this);
            adTopView.setOnClickListener(this);
            redBagLayout.setOnClickListener(this);
            // Only text changes made while the field is focused trigger a lookup, so setUrl calls
            // on an unfocused field do not query the provider.
            urlEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (urlEdit.hasFocus()) {
                        searchSuggestions();
                    }
                }
            });
            // The first back press hides the keyboard if it is up. A press with the keyboard
            // already down clears focus, which starts the leave-edit mode change.
            urlEdit.setOnKeyBackListener(new EditTextPreIme.KeyBackListener() {
                @Override
                public void onKeyBack() {
                    //当按返回键时候执行
                    boolean flag = tabController.getSoftInputState();
                    if (flag) {
                        imm = (InputMethodManager) urlEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(urlEdit.getWindowToken(), 0);
                    } else {
                        urlEdit.clearFocus();
                    }
                }
            });
            urlEdit.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter is consumed even when the text is blank, so it never adds a newline.
                    // Only non-blank text is sent to onSelect, unchanged, spaces included.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                        String url = urlEdit.getText().toString();
                        if (!TextUtils.isEmpty(url) && !url.replace(" ", "").equals("")) {
                            InputAssistView.itemClicked = true;
                            tabController.onSelect(url, true, true, false);
                            urlEdit.clearFocus();
                        }
                        return true;
                    }
                    return false;
                }
            });
            // Picks the next content mode and header height. Gaining focus always uses the
            // MODE_EDIT_WEB height: a sub web view gets MODE_WEB_SEARCH for a baidu.com URL with
            // "word=" and MODE_EDIT_WEB otherwise, and any other view stays MODE_IDLE. Losing
            // focus on "NATIVE_VIEW" gives MODE_NATIVE_VIEW with the home height; any other view
            // gives MODE_WEB_LOADED or MODE_WEB_BROWSE with the MODE_EDIT_WEB height.
            urlEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Locks the same outer instance as applyMode and setVisitMod, so a mode
                    // decision cannot run at the same time as one being applied.
                    synchronized (BrowserSearchView.this) {
                        int mod = MODE_IDLE, visitMod = MODE_EDIT_WEB;
                        String url = tabController.getCurrentWebView().getUrl();
                        // viewId must not be null because equals is called on it; url may be null
                        // and is checked before use.
                        String viewId = activity.getBrowserView().getCurrView().getViewId();
                        setAnimating(true);
                        editFocused = hasFocus;
                        if (focusChangedListener != null) {
                            focusChangedListener.onFocusChanged(v, hasFocus);
                        }

                        if (hasFocus) {
                            setEditState(true);
                            // Lets the next MSG_UPDATE_BUTTONS keep the "取消" label for the first
                            // edit after focus.
                            pendingEdit = true;
                            globalEditing = true;
                            MobclickAgent.onEvent(activity, "clickSearchBar");
                            MobclickAgent.onEvent(activity, "clickTitleBar");
                            if (viewId.equals("WEB_VIEW_SUB")) {
                                if (url != null && url.contains("baidu.com") && url.contains("word=")) {
                                    mod = MODE_WEB_SEARCH;
                                } else {
                                    mod = MODE_EDIT_WEB;
                                }
                            }
                        } else {
                            Logger.log("search", "edit false");
                            setEditState(false);
                            globalEditing = false;

                            if (viewId.equals("NATIVE_VIEW")) {
                                mod = MODE_NATIVE_VIEW;
                                visitMod = MODE_EDIT_HOME;
                            } else {
                                if (url != null && url.contains("baidu.com") && url.contains("word=")) {
                                    mod = MODE_WEB_LOADED;
                                    visitMod = MODE_EDIT_WEB;
                                } else {
                                    mod = MODE_WEB_BROWSE;
                                    visitMod = MODE_EDIT_WEB;
                                }
                            }
                            imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            tabController.hideSoftInput();
                        }

                        // The mode is posted rather than applied here, so the header changes after
                        // the focus event finishes. The Handler then clears the animating flag set
                        // above.
                        currentMode = mod;
                        Message msg = handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putInt("mod", currentMode);
                        bundle.putInt("visitMod", visitMod);
                        msg.what = modeMessage;
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }
            });

            // Both preferences are read once at bind time. A non-empty image is loaded only when
            // the network is available, and then only the image and enabled state are set;
            // visibility stays as the layout defines it.
            adTopImage = PrefsUtils.getPreferences(getContext()).getString("ad_top_img", "");
            adTopUrl = PrefsUtils.getPreferences(getContext()).getString("ad_top_url", "");
            if (NetworkUtils.isNetworkAvailable(activity) && adTopImage != null) {
                if (!(adTopImage.equals(""))) {
                    adTopView.setImageURI(Uri.parse(adTopImage));
                    adTopView.setEnabled(true);
                } else {
                    setAdVisitAndClickAble(false);
                }
            } else {
                setAdVisitAndClickAble(false);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_go:
                    onGoClick();
                    break;
                case R.id.delete_relative:
                    clearUrlOrRefresh();
                    break;
                case R.id.refresh_relative:
                    onRefreshClick();
                    break;
                case R.id.scanBtn:
                    openScan();
                    break;
                case R.id.home_web_rl:
                    if (!TextUtils.isEmpty(webUrl)) {
                        tabController.onSelect(webUrl, false, false, false);
                    }
                    break;
                case R.id.home_novel_rl:
                    Intent intentNovel = new Intent(activity, MissionActivity.class);
                    intentNovel.setAction("URL_USER_NOVEL_CWG");
                    activity.startActivity(intentNovel);
                    break;
                case R.id.home_video_rl:
                    if (!TextUtils.isEmpty(videoUrl)) {
                        tabController.onSelect(videoUrl, false, false, false);
                    }
                    break;
                case R.id.home_pic_rl:
                    Logger.log("homeClick", " pictureUrl " + pictureUrl);
                    if (!TextUtils.isEmpty(pictureUrl)) {
                        tabController.onSelect(pictureUrl, false, false, false);
                    }
                    break;
                case R.id.home_shop_rl:
                    Logger.log("homeClick", " shopUrl " + shopUrl);
                    if (!TextUtils.isEmpty(shopUrl)) {
                        tabController.onSelect(shopUrl, false, false, false);
                    }
                    break;
                case R.id.sdv_ad_top:
                    openAdUrl();
                    break;
                case R.id.home_search_red_bag_rl:
                    openRedBag();
                    break;
            }
        }

        /**
         * When the countdown has finished, "0" is sent as SHAKING_TIMES; otherwise the remaining
         * time text such as "02 : 04" is sent as it stands.
         */
        private void openRedBag() {
            Intent intent = new Intent(activity, NewsActivity.class);
            if (redBagText != null && redBagText.getText().equals("抢红包")) {
                intent.putExtra("SHAKING_TIMES", "0");
            } else {
                intent.putExtra("SHAKING_TIMES", (String) redBagText.getText());
            }
            intent.putExtra("AWARD_ENABLE", 0);
            intent.putExtra("EXTRA_SHAKE_URL", redBagUrl);
            intent.setAction("EXTRA_SHAKE_URL");
            activity.startActivity(intent);
        }

        /**
         * Requests any denied permissions first, with the result code REQUEST_SCAN_PERMISSIONS.
         * Only when none are denied does it start the capture screen for a result with
         * REQUEST_CODE_SCAN.
         */
        private void openScan() {
            String[] permissions = PermissionUtils.getInstance().getDeniedPermissions(activity);
            if (permissions != null && permissions.length > 0) {
                PermissionUtils.getInstance().requestPermissions(activity, permissions, SparrowActivity.REQUEST_SCAN_PERMISSIONS);
            } else {
                Toast.makeText(activity, "扫描二维码", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(activity, CaptureActivity.class);
                activity.startActivityForResult(intent, SparrowActivity.REQUEST_CODE_SCAN);
            }
        }

        /**
         * Reads the URL fresh from preferences rather than the adTopUrl field, so a value saved
         * after binding is used; a null or empty URL does nothing.
         */
        private void openAdUrl() {
            String url = PrefsUtils.getPreferences(getContext()).getString("ad_top_url", null);
            if (url != null && !TextUtils.isEmpty(url)) {
                Intent intent = new Intent(activity, NewsActivity.class);
                intent.putExtra("EXTRA_NEWS_URL", url);
                intent.setAction("EXTRA_NEWS_URL");
                activity.startActivity(intent);
            }
        }

        /**
         * The delete control does two things: with focus and text it clears the field; otherwise
         * it reloads the current page.
         */
        private void clearUrlOrRefresh() {
            if (urlEdit.hasFocus() && !TextUtils.isEmpty(urlEdit.getText())) {
                MobclickAgent.onEvent(activity, "clickDeleteBtn");
                setUrl("");
            } else {
                MobclickAgent.onEvent(activity, "clickRefreshBtn");
                tabController.reloadPage();
            }

        }

        /**
         * Toggles on the stored tag. With tag 0 it reloads and switches to the close icon (1);
         * with tag 1 it stops loading and switches to refresh (0).
         */
        private void onRefreshClick() {
            if ((int) refreshLayout.getTag() == 0) {
                MobclickAgent.onEvent(activity, "clickRefreshBtn");
                tabController.reloadPage();
                setRefreshTag(1);
            } else {
                tabController.stopPageLoading();
                setRefreshTag(0);
            }
        }

        /**
         * Acts as cancel, clearing focus, when the space-stripped text is empty, when the raw text
         * equals the current title or URL, or when the label is not "前往". Otherwise it navigates
         * with the spaces removed, so "a b.com" is sent as "ab.com", unlike the Enter key path,
         * which keeps them.
         */
        private void onGoClick() {
            String url = urlEdit.getText().toString().replace(" ", "");
            if (TextUtils.isEmpty(url) ||
                    urlEdit.getText().toString().equals(tabController.getCurrView().getTitle()) ||
                    urlEdit.getText().toString().equals(tabController.getCurrView().getUrl()) ||
                    !goButton.getText().equals("前往")) {
                MobclickAgent.onEvent(activity, "clickcancelBtn");
                urlEdit.clearFocus();
                Logger.log("search", "et clear");
            } else {
                MobclickAgent.onEvent(activity, "clickSearchBtn");
                MobclickAgent.onEvent(activity, "enterSearchRetPg");
                InputAssistView.itemClicked = true;
                tabController.onSelect(url, true, true, false);
                urlEdit.clearFocus();
            }
        }

        /**
         * Relabels the buttons first, then skips the lookup when the text equals the current
         * page's title or URL, for example right after focus fills the field with that URL, hiding
         * the list and clear control instead.
         */
        private synchronized void searchSuggestions() {
            final String query = urlEdit.getText().toString();
            handler.sendEmptyMessage(MSG_UPDATE_BUTTONS);
            if (!query.equals(tabController.getCurrView().getTitle()) && !query.equals(tabController.getCurrView().getUrl())) {
                // execute() uses AsyncTask's default serial executor, so lookups from rapid typing
                // run one at a time in call order and their messages reach the Handler in that
                // order.
                suggestionTask = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        // The lookup runs off the UI thread. Its cursor travels with the query
                        // text in the message; the handler stores it in the static cursor.
                        Cursor cursor = BookmarksProviderWrapper.getUrlSuggestions(activity.getApplicationContext(), query,
                                PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PREFERENCE_USE_WEAVE", false));
                        Message msg = Message.obtain();
                        msg.obj = new Object[]{query, cursor};
                        msg.what = MSG_SUGGESTIONS_READY;
                        handler.sendMessage(msg);
                        return null;

                    }
                };
                suggestionTask.execute();
                // The list is shown at once and fills when the Handler installs the cursor.
                tabController.views.suggestionList.setVisibility(VISIBLE);
            } else {
                goButton.setText("取消");
                tabController.views.suggestionList.setVisibility(GONE);
                tabController.getDeleteSearch().setVisibility(GONE);
            }
        }
    }

    // 点击历史记录弹出框，用于清除历史记录
    public void showClearHistoryDialog() {
        // The positive button dismisses the dialog and then starts clearHistory.
        ChannelUtils.showConfirmDialog(activity,
                android.R.drawable.ic_dialog_alert,
                R.string.Commons_ClearHistory,
                R.string.Commons_NoUndoMessage,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                        clearHistory();
                    }
                }
        );
    }

    /**
     * Shows a blocking progress dialog on the calling thread, then starts the background delete.
     * The 502 Handler case closes the dialog.
     */
    private void clearHistory() {
        progressDialog = ProgressDialog.show(activity,
                getResources().getString(R.string.Commons_PleaseWait),
                getResources().getString(R.string.Commons_ClearingHistory));
        new ClearHistoryTask();
    }

    // 执行清除历史记录的任务
    private class ClearHistoryTask implements Runnable {
        public ClearHistoryTask() {
            new Thread(this).start();
        }

        @Override
        public void run() {
            BookmarksProviderWrapper.clearHistoryAndOrBookmarks(
                    activity.getContentResolver(), true, false);
            // 502 is the what code the Handler matches to dismiss the dialog, refresh the adapter
            // and clear the tab URL on the Handler's thread.
            handler.sendEmptyMessage(502);
        }
    }

}
