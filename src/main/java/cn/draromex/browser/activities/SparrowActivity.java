/*
 * Runs the browser's main screen: it holds one BrowserTabView and turns menu, popup and network
 * events into navigation, sharing, downloads, fullscreen video and ad or mission pages. The tool
 * menu, share menu, permission popup and update popups post message codes to uiHandler, whose
 * handleMessage is the central dispatcher. Startup runs from onCreate, then the first window focus
 * posts REQUEST_PHONE_STATE, which leads through permission checks to initUpdatePopup; the update
 * messages checkFailedMsg and apkDownloadMsg then call loadAdPop. onShowCustomView and
 * onHideCustomView share customView, customViewCallback, fullscreenContainer and savedOrientation,
 * so each show must be matched by a hide with the same rotate flag.
 */
package cn.draromex.browser.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.hugo.android.scanner.CaptureActivity;
import cn.draromex.browser.BrowserApp;
import cn.draromex.browser.R;
import cn.draromex.browser.callback.ActionCallback;
import cn.draromex.browser.callback.DoubleClickGuard;
import cn.draromex.browser.callback.JsonCallback;
import cn.draromex.browser.floatdig.DigFloatManager;
import cn.draromex.browser.floatdig.IntHolder;
import cn.draromex.browser.integralwall.AppListActivity;
import cn.draromex.browser.model.bean.DeviceBean;
import cn.draromex.browser.model.bean.ViewTrace;
import cn.draromex.browser.model.items.LogItem;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.ApkInstaller;
import cn.draromex.browser.network.ChannelUtils;
import cn.draromex.browser.network.JsonUtils;
import cn.draromex.browser.network.Logger;
import cn.draromex.browser.network.PermissionUtils;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.network.StatusBarUtils;
import cn.draromex.browser.network.StringUtils;
import cn.draromex.browser.providers.BookmarksProviderWrapper;
import cn.draromex.browser.tasks.HistoryAddTask;
import cn.draromex.browser.tasks.WelcomeImageCacher;
import cn.draromex.browser.view.AdPopup;
import cn.draromex.browser.view.BottomBarView;
import cn.draromex.browser.view.BrowserTabView;
import cn.draromex.browser.view.PermissionPopup;
import cn.draromex.browser.view.ShareMenu;
import cn.draromex.browser.view.ToolMenuPopup;
import cn.draromex.browser.view.UpdatePopupManager;
import cn.valvorix.ad.sdk.AdItem;

import com.google.gson.Gson;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main Window activity of the Browser. This is just a
 * Container to hold the current BrowserTabView instance. It handles the toolbar
 * visibility states and back-key tracking.
 */
public class SparrowActivity extends BaseActivity {

	/**
	 * The permission request codes and the message codes below share one int space, because
	 * several are used both ways: REQUEST_PHONE_STATE is a permission request code and also a
	 * uiHandler message code.
	 */
	private static final int REQUEST_PHONE_STATE = 120;
	private static final int REQUEST_DOWNLOAD_PERMISSION = 121;
	private static final int REQUEST_STORAGE_PERMISSION = 122;
	/**
	 * Sent by the download callback in downloadImage, with msg.obj holding the saved file path;
	 * uiHandler then adds the file to the media store.
	 */
	private static final int MSG_SAVE_IMAGE = 123;

	public static final int REQUEST_CODE_124 = 124;
	public static final int REQUEST_CODE_200 = 200;
	public static final int REQUEST_CODE_201 = 201;
	/**
	 * Handled in uiHandler by asking for the user-info permission under REQUEST_USER_INFO.
	 */
	public static final int MSG_NO_DEVICE_ID = 202;
	public static final int REQUEST_USER_INFO = 203;
	public static final int REQUEST_UPDATE_DOWNLOAD = 204;
	public static final int REQUEST_PATCH_DOWNLOAD = 205;
	public static final int REQUEST_SCAN_PERMISSIONS = 206;

	/**
	 * Both ask browserView.createFragments to rebuild the channel pages: 600 passes true and 601
	 * passes false.
	 */
	public static final int MSG_LOAD_CHANNEL_PAGES = 600;
	public static final int MSG_RELOAD_CHANNEL_PAGES = 601;
	public static final int MSG_SHOW_AD_POP = 602;
	public static final int MSG_JUMP_AD = 603;
	public static final int MSG_SHOW_NOTICE_AD = 604;
	public static final int MSG_SHOW_UPDATE_POP = 605;

	/**
	 * Request code for CaptureActivity; onActivityResult reads its "result" extra.
	 */
	public static final int REQUEST_CODE_SCAN = 9;
	/**
	 * Starts true and is never changed in this class; isReady only reports it.
	 */
	public boolean ready = true;
	public boolean isReady() {
		return ready;
	}
	private int retryCount = 0;
	private boolean permissionRequested = false;
	private boolean firstLaunch = true;

	/**
	 * Shown and hidden together with bottomBar and circleBirdView in setBottomBarVisible.
	 */
	private RelativeLayout toolBirdContainer;
	private ImageView circleBirdView;

	private ShareMenu shareMenu;
	private PermissionPopup permissionPopup;
	private AdPopup adNoticePopup;
	private UpdatePopupManager updatePopup;
	/**
	 * Extras of the last context menu item. They are kept so that downloadImage can reuse the same
	 * image url once REQUEST_DOWNLOAD_PERMISSION is granted.
	 */
	private Bundle pendingExtras;

	/**
	 * Match-parent in both directions; used for the fullscreen container and for the custom video
	 * view placed in it.
	 */
	protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Held in a field because SharedPreferences keeps registered listeners only weakly, and a
	 * listener with no other reference could be collected and stop firing.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

	public BrowserTabView browserView;
	private FrameLayout tabContainer;
	private BottomBarView bottomBar;

	private ToolMenuPopup moreMenu;

	/**
	 * True between onResume and onPause. onDigStateEvent and NetChangeReceiver act only while it
	 * is true.
	 */
	private boolean isResumed;
	/**
	 * The same object as tabContainer (set in bindViews). The rotated fullscreen path hides it
	 * while video plays.
	 */
	private FrameLayout contentContainer;
	/**
	 * Holds the fullscreen video view. On the rotated path it stays attached to the decor view and
	 * is reused; on the other path it is rebuilt on each show and set to null on hide.
	 */
	private FrameLayout fullscreenContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private View customView;
	/**
	 * Requested orientation before fullscreen started; onHideCustomView restores it on both paths.
	 */
	private int savedOrientation;

	/**
	 * 双击返回键退出应用
	 */
	private long lastBackPressTime;

	/**
	 * The order matters: the layout must be set before bindViews, bindViews before setBrowserView
	 * (which adds to tabContainer), and the popups after the views they anchor to.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // addContentView comes from BaseActivity; findViewById in bindViews depends on this layout
        // being in place first.
        addContentView(R.layout.activity_sparrow);
		// Needed for onDigStateEvent to receive IntHolder events; onDestroy unregisters it.
		org.greenrobot.eventbus.EventBus.getDefault().register(this);

		StatusBarUtils.setStatusBarColor(this, R.color.titleBg2);

		// Paired with the removal in onDestroy.
		BrowserApp.activities.add(this);

		// The bookmarks source is set once here and again whenever the bookmarks preference
		// changes.
		initBookmarksProvider();
		registerPrefsListener();

        bindViews();

		setBrowserView(createBrowserView());

        // Each popup reports the user's choice by posting a message code to uiHandler.
        moreMenu = new ToolMenuPopup(this, uiHandler);

        shareMenu = new ShareMenu(this, uiHandler);

		permissionPopup = new PermissionPopup(this, uiHandler, 0);

		// 添加键盘监听
		setupKeyboardListener();

		// Welcome images are cached on a plain background thread so onCreate does not wait for
		// them.
		new Thread(new WelcomeImageCacher(getApplicationContext())).start();

		// Each new activity clears the hide flag, so the floating dig view can show again until
		// openMissionPage(2) sets it.
		resetDigFloatFlag();

		// Listens for connectivity broadcasts until onDestroy unregisters it.
		netChangeReceiver = new NetChangeReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netChangeReceiver, filter);

		StatusBarUtils.initStatusBar(this);

		// Handles the launch intent's action; later intents reach the same method through
		// onNewIntent.
		handleIntentAction();
	}

	/**
	 * contentContainer is made an alias of tabContainer, so hiding one for fullscreen hides the
	 * tabs.
	 */
	public void bindViews() {
        tabContainer = (FrameLayout) findViewById(R.id.fl_tab_container);
        contentContainer = tabContainer;
        bottomBar = (BottomBarView) findViewById(R.id.bottom_bar);

        toolBirdContainer = (RelativeLayout) findViewById(R.id.tool_bird_animator);
        circleBirdView = (ImageView) findViewById(R.id.img_circle_bird);

		// DoubleClickGuard filters rapid repeat taps. The tool items are reloaded and the adapter
		// refreshed before every show, so the menu reflects current state.
		circleBirdView.setOnClickListener(new DoubleClickGuard() {
			@Override
			protected void onNoDoubleClick(View v) {
				MobclickAgent.onEvent(SparrowActivity.this, "enterMorePg");
				moreMenu.getToolAdapter().reloadItems();
				moreMenu.getToolAdapter().notifyDataSetChanged();
				moreMenu.show(bottomBar.getmToolMenuBtn());
			}
		});
    }

	/**
	 * Full width and wrap-content height; tabContainer is the parent it gets added to.
	 */
	public BrowserTabView createBrowserView() {
		BrowserTabView view = new BrowserTabView(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * The chosen url comes back in onActivityResult under REQUEST_BOOKMARKS.
     */
    private void openBookmarks() {
		MobclickAgent.onEvent(this, "enterFavaoriteMangBtn");
		Intent intent = new Intent(this, BookmarksHistoryActivity.class);
		startActivityForResult(intent, BookmarksHistoryActivity.REQUEST_BOOKMARKS);

		overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
    }

    /**
     * On every global layout it compares the decor view height with the bottom of the visible
     * frame. For example, with height 1920 and visible bottom 1100, h = 820, so showSoftInput(820)
     * runs; with visible bottom 1920, h = 0 and the input is treated as hidden.
     */
    public void setupKeyboardListener() {
		getWindow().getDecorView()
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								Rect r = new Rect();

								getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(r);
								int screenHeight = getWindow().getDecorView()
										.getHeight();

								int h = screenHeight - r.bottom;

								// Less than 300px covered means the soft keyboard is hidden
								if (300 > h) {
									getBrowserView().hideSoftInput();
								} else {
									getBrowserView().showSoftInput(h);
								}
							}
						});
	}

	/**
	 * When the share permissions are already granted, the share menu shows at once. Otherwise, on
	 * Android M and above, the menu waits for the REQUEST_STORAGE_PERMISSION result.
	 */
	private void requestToolMenuPermissions() {
		String[] needPermissions = PermissionUtils.getInstance().getDeniedSharePermissions(this);
		if (needPermissions != null && needPermissions.length > 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				ActivityCompat.requestPermissions(this, needPermissions, REQUEST_STORAGE_PERMISSION);
			}
		} else {
			shareMenu.show(bottomBar.getmToolMenuBtn(), 0);
		}
	}

	/**
	 * Each request code gets its own reaction. The phone-state branch is also called directly by
	 * uiHandler with empty arrays when nothing is missing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_STORAGE_PERMISSION) {
			// Counts results that are not granted; the share menu opens only when the count is
			// zero.
			int needCount = 0;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					needCount++;
				}
			}
			if (needCount > 0) {
				Toast.makeText(this, R.string.need_permission, Toast.LENGTH_LONG).show();
			} else {
				shareMenu.show(bottomBar.getmToolMenuBtn(), 0);
			}
		} else if (requestCode == REQUEST_DOWNLOAD_PERMISSION) {
			// Only WRITE_EXTERNAL_STORAGE is requested under this code, so only the first result
			// is checked.
			if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				// user rejected the permission
				Toast.makeText(this, R.string.need_permission, Toast.LENGTH_LONG).show();
			} else {
				downloadImage(pendingExtras);
			}
		} else if (requestCode == REQUEST_PHONE_STATE) {
			// This checks the live permission state rather than grantResults, so the direct call
			// from uiHandler with empty arrays still sends user info when the permission is
			// already held.
			int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
			if (result == PackageManager.PERMISSION_GRANTED) {
				String user = DeviceBean.getInstance().getDeviceTokenOriginal();
				BrowserApp.getInstance().sendUserInfo(user);
			}
			// With the empty arrays from uiHandler the count stays 0, so that call takes the
			// success path.
			int needCount = 0;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					needCount++;
				}
			}

			if (needCount > 0) {
				Toast.makeText(this, R.string.need_permission, Toast.LENGTH_LONG).show();
			} else {
				// Ad initialisation is skipped when StatusBarUtils.isAltChannel reports true.
				if (!StatusBarUtils.isAltChannel(getApplication(), true)) {
					BrowserApp.getInstance().initAdMax();
				}
			}

			// Runs whether or not the permissions were granted, so the update popup is set up
			// either way.
			initUpdatePopup();
		} else if (requestCode == REQUEST_SCAN_PERMISSIONS) {
			int needCount = 0;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					needCount++;
				}
			}
			if (needCount > 0) {
				Toast.makeText(this, R.string.need_permission, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "扫描二维码", Toast.LENGTH_SHORT).show();
				// The scan result comes back in onActivityResult under REQUEST_CODE_SCAN.
				Intent openCameraIntent = new Intent(SparrowActivity.this, CaptureActivity.class);
				startActivityForResult(openCameraIntent, SparrowActivity.REQUEST_CODE_SCAN);
			}
		} else if (requestCode == REQUEST_USER_INFO) { // 用户信息
			// Unlike the other branches, this one counts only results equal to PERMISSION_DENIED.
			int needCount = 0;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					needCount++;
				}
			}
			if (needCount > 0) {
				Toast.makeText(this, R.string.need_permission, Toast.LENGTH_LONG).show();
			} else {
				// 保存用户信息
				String user = DeviceBean.getInstance().getDeviceTokenOriginal();
				BrowserApp.getInstance().sendUserInfo(user);
			}
		} else if (requestCode == REQUEST_UPDATE_DOWNLOAD) { // 版本升级
			// Decides on the current permission state, not on grantResults, and does nothing when
			// updatePopup was never built.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				if (updatePopup != null)
					updatePopup.onConfirmClick(this);
			} else {
				Toast.makeText(this, R.string.need_permission, Toast.LENGTH_LONG).show();
			}

		} else if (requestCode == REQUEST_PATCH_DOWNLOAD) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				if (updatePopup != null)
					updatePopup.installPatch(this);
			}
		}
		// super runs after all handling, whatever the request code.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * A null url or "about:start" means the start page, which cannot be bookmarked. Otherwise the
	 * edit screen opens with id -1 plus the page title and url.
	 */
	private void addBookmark() {
		if (browserView.getCurrView().getUrl() == null || browserView.getCurrView().getUrl().equals("about:start")) {
			Toast.makeText(this, "当前是主页", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, EditBookmarkActivity.class);
			intent.putExtra("EXTRA_ID_BOOKMARK_ID", -1L);
			intent.putExtra("EXTRA_ID_BOOKMARK_TITLE",
					browserView.getCurrView().getTitle());
			intent.putExtra("EXTRA_ID_BOOKMARK_URL",
					browserView.getCurrView().getUrl());
			startActivity(intent);
		}
	}

	/**
	 * Builds the popup at most once; later calls keep the existing one. It is skipped while the
	 * activity is finishing, so uiHandler's update messages rely on it having been built earlier.
	 */
	public void initUpdatePopup() {
		if (updatePopup == null && !isFinishing()) {
			updatePopup = new UpdatePopupManager(this, uiHandler, null);
		}
	}

	private void openSettings() {
		MobclickAgent.onEvent(this, "enterSettingPage");
		Intent intentSettings = new Intent(this, SettingsActivity.class);
		startActivity(intentSettings);
	}

	/**
	 * Shares the current page as a web link with the app icon as thumbnail. Results go to
	 * shareListener.
	 */
	public void shareTo(SHARE_MEDIA platform) {

		MobclickAgent.onEvent(this, "clickShareBtn");

		String url = browserView.getCurrView().getUrl();
		UMWeb web = new UMWeb(url);
		UMImage logoImage = new UMImage(this, R.drawable.ico_make_money);

		// The same marker strings that setBrowserView stores in the current ViewTrace.
		String nativeViewUrl = "NATIVE_VIEW";
		String webViewMainUrl = "WEB_VIEW_MAIN";

		// Native pages carry these trace markers in place of a real url, and a page that has no url
		// yet has none, so they share a fixed link with a default title and description.
		if (url == null || url.equals(nativeViewUrl) || url.equals(webViewMainUrl)) {
			UMWeb defaultWeb = new UMWeb("http://m.browser.example");
			defaultWeb.setTitle("麻雀浏览器，只要你要，只要我有！");
			defaultWeb.setDescription("一应俱全的浏览器新玩法，更快更省更全面！");
			defaultWeb.setThumb(logoImage);

			new ShareAction(this).withMedia(defaultWeb)
					.setPlatform(platform)
					.setCallback(shareListener).share();

		} else {
			// The page title serves as both title and description.
			web.setTitle(browserView.getCurrView().getTitle());
			web.setDescription(browserView.getCurrView().getTitle());
			web.setThumb(logoImage);

			new ShareAction(this).withMedia(web)
					.setPlatform(platform)
					.setCallback(shareListener).share();
		}
	}


	/**
	 * Only success and failure are reported; start and cancel are ignored.
	 */
	private UMShareListener shareListener = new UMShareListener() {

		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			MobclickAgent.onEvent(SparrowActivity.this, "shareSuccess");
			Toast.makeText(SparrowActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			// A failure whose message mentions a missing install gets a platform-specific prompt
			// to install the client. Other platforms with that message get no toast, and every
			// other failure gets a generic one.
			if (t != null) {
				if (t.getMessage().contains("not install") || t.getMessage().contains("没有")) {
					if (platform.equals(SHARE_MEDIA.WEIXIN) || platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) { // 微信
						Toast.makeText(SparrowActivity.this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
					} else if (platform.equals(SHARE_MEDIA.QQ) || platform.equals(SHARE_MEDIA.QZONE)) {
						Toast.makeText(SparrowActivity.this, "请安装qq客户端", Toast.LENGTH_SHORT).show();
					} else if (platform.equals(SHARE_MEDIA.SINA)) {
						Toast.makeText(SparrowActivity.this, "请安装新浪微博客户端", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SparrowActivity.this, "分享失败了", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {

		}
	};

	/**
	 * Always selects the INTERNAL bookmarks source.
	 */
	private void initBookmarksProvider() {
        BookmarksProviderWrapper.setBookmarksSource(BookmarksProviderWrapper.BookmarksSource.INTERNAL);
    }

	private void registerPrefsListener() {
		prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs,
					String prefName) {
				// Only this key triggers a reaction; any other preference change is ignored.
				if (prefName.equals("PREFERENCE_BOOKMARKS_DATABASE")) {
					initBookmarksProvider();
				}
			}
		};
		PreferenceManager.getDefaultSharedPreferences(this).
				registerOnSharedPreferenceChangeListener(prefsListener);
	}

    /**
     * Replacing a view clears every child of tabContainer, not just the old view. The new view
     * starts with a NATIVE_VIEW trace, which shareTo treats as a native page.
     */
    public void setBrowserView(BrowserTabView browserViewIn) {

          if (browserView != null) {
              tabContainer.removeAllViews();
          }

          // Set the new current browser view and
          // add it to the view container.
          browserView = browserViewIn;
          tabContainer.addView(browserView);

        browserView.setCurrentTrace(new ViewTrace("NATIVE_VIEW", "NATIVE_VIEW", null));
    }

    /**
     * Bottom bar, bird container and bird icon always change visibility together; hidden means
     * GONE, so they take no layout space.
     */
    public void setBottomBarVisible(boolean isVisible) {
        if (isVisible) {
            bottomBar.setVisibility(View.VISIBLE);
            toolBirdContainer.setVisibility(View.VISIBLE);
            circleBirdView.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
            toolBirdContainer.setVisibility(View.GONE);
            circleBirdView.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty url is not recorded. The insert runs on its own thread through
     * HistoryAddTask.
     */
    public void addToHistory(final String title, final String url, final String originalUrl) {

        if (url == null || url.length() <= 0) return;

        new Thread(new HistoryAddTask(this, title, url, originalUrl)).start();
    }


    /**
     * The share SDK is given every result first, so its share callbacks fire whatever the request
     * code was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("onActivityResult---------");
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // The bookmarks screen opened by openBookmarks: an "EXTRA_ID_URL" result opens that url.
        if (requestCode == BookmarksHistoryActivity.REQUEST_BOOKMARKS) {

            if (data != null && data.getStringExtra("EXTRA_ID_URL") != null) {
                browserView.onSelect(data.getStringExtra("EXTRA_ID_URL"), false, true, false);
            }

        } else if (requestCode == REQUEST_CODE_SCAN) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String result = extras.getString("result");
                    // Only results starting with "http" are used. A url ending in ".apk" opens an
                    // UpdatePopupManager for that url; any other url is loaded in the browser, and
                    // the search field loses focus.
                    if (result != null && result.startsWith("http")) {
                        if (result.endsWith(".apk")) {
                            new UpdatePopupManager(this, uiHandler, result).showUpdatePopup(bottomBar.getmToolMenuBtn(), this);
                        } else {
                            browserView.onSelect(result, false, true, false);
                            browserView.getBrowserSearchView().clearEditFocus();
                        }
                    }
                }
            }
        }

    }

    /**
     * Menu items without an intent go straight to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean result = false;

        if (item == null || item.getIntent() == null) {
            return super.onContextItemSelected(item);
        }

        // Stored before the switch so the permission callback can finish a download after asking.
        pendingExtras = item.getIntent().getExtras();

        switch (item.getItemId()) {
            case BrowserTabView.MENU_OPEN:
                // Loads in the current web view, unlike the bookmark and scan results that go
                // through onSelect.
                browserView.getCurrentWebView().loadUrl(pendingExtras.getString("EXTRA_ID_URL"));
                result = true;
                break;
            // On Android M and above, a denied storage permission is requested first, and
            // onRequestPermissionsResult resumes with pendingExtras. Older releases download at
            // once.
            case BrowserTabView.MENU_DOWNLOAD:
                // 检查权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    int permissionsCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionsCheck == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(this, perms, REQUEST_DOWNLOAD_PERMISSION);
                    } else {
                        downloadImage(pendingExtras);
                    }
                } else {
                    downloadImage(pendingExtras);
                }
                result = true;
                break;

            case BrowserTabView.MENU_COPY_URL:
                if (pendingExtras != null) {
                    ChannelUtils.copyTextToClipboard(SparrowActivity.this, pendingExtras.getString("EXTRA_ID_URL"), getString(R.string.Commons_UrlCopyToastMessage));
                }
                result = true;
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Images on the start page ("about:start") are refused. Otherwise the url in the extras is
     * downloaded, and the callback posts MSG_SAVE_IMAGE so uiHandler adds the file to the media
     * store.
     */
    private void downloadImage(Bundle extras) {

        if (getBrowserView() != null && getBrowserView().getCurrView().getUrl() != null && getBrowserView().getCurrView().getUrl().equals("about:start")) {
            Toast.makeText(this,"此图片不支持下载", Toast.LENGTH_SHORT).show();
        }else if (extras != null) {
            ApkInstaller.download(getApplicationContext(), extras.getString("EXTRA_ID_URL"),
                    new ApkInstaller.DownloadCallback() {
                        @Override
                        public void onDownloaded(String filename) {
                            Toast.makeText(SparrowActivity.this, "下载完成", Toast.LENGTH_LONG).show();
                            Message msg = Message.obtain();
                            msg.obj = filename;
                            msg.what = MSG_SAVE_IMAGE;
                            uiHandler.sendMessage(msg);
                        }
                    });
        }
    }


    /**
     * Only one custom view may be shown at a time; a request that comes while one is showing is
     * dismissed at once through its own callback.
     */
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback, boolean toRotate) {

        if (toRotate) {
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // With toRotate, the view goes into fullscreenContainer (put on top of the decor view
            // when there is none, and kept there hidden afterwards) while contentContainer, the
            // tabs' container, is hidden. The other path builds a new FullscreenContainer on top
            // of the decor view each time instead.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Below Ice Cream Sandwich this path sets only the fullscreen window flag and shows
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (fullscreenContainer == null) {
                    fullscreenContainer = new FullscreenContainer(this);
                    ((FrameLayout) getWindow().getDecorView()).addView(fullscreenContainer, FULL_SCREEN_PARAMS);
                }
                fullscreenContainer.addView(view);
                customView = view;
                customViewCallback = callback;
                // Saved before forcing landscape so onHideCustomView can restore it.
                savedOrientation = getRequestedOrientation();
                contentContainer.setVisibility(View.INVISIBLE);
                fullscreenContainer.setVisibility(View.VISIBLE);
                // bringToFront keeps the reused container above anything added to the decor view
                // since it was attached.
                fullscreenContainer.bringToFront();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        } else {
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // Builds a fresh black container each time and adds it over the whole decor view;
            // onHideCustomView removes it and sets the field to null.
            savedOrientation = getRequestedOrientation();
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            fullscreenContainer = new FullscreenContainer(this);
            fullscreenContainer.addView(view, FULL_SCREEN_PARAMS);

            decorView.addView(fullscreenContainer, FULL_SCREEN_PARAMS);

            customView = view;
            setFullscreenFlag(false);
            customViewCallback = callback;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }

    }

    /**
     * The mask is always FLAG_FULLSCREEN: clear = false sets the flag, and clear = true writes 0
     * under that mask, which removes it.
     */
    private void setFullscreenFlag(boolean clear) {

        int flag = !clear ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;

        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * wasRotated undoes the toRotate path of onShowCustomView. Otherwise the container added to the
     * decor view is removed and the fullscreen flag is cleared.
     */
    public void onHideCustomView(boolean wasRotated) {

        // The content container is shown again before the null check, so the tabs come back even
        // when no custom view is active.
        if (wasRotated) {
            contentContainer.setVisibility(View.VISIBLE);
            if (customView == null)  return;
            customView.setVisibility(View.GONE);
            fullscreenContainer.removeView(customView);
            // The container is hidden but left attached to the decor view, so the next rotated
            // show reuses it.
            fullscreenContainer.setVisibility(View.GONE);
            customView = null;
            // Exceptions from the callback are swallowed so that orientation restore and web view
            // notification still run.
            try {
                customViewCallback.onCustomViewHidden();
            }catch (Exception e) {
            }
            setRequestedOrientation(savedOrientation);
            if(browserView.getCurrentWebView()!=null){
                browserView.getCurrentWebView().onExitFullscreen();
            }
            return;
        }

        // The non-rotated path needs an active custom view; without one there is nothing to
        // remove.
        if (customView == null) {
            return;
        }

        setFullscreenFlag(true);
        try {
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            if(decorView != null && fullscreenContainer != null) {
                decorView.removeView(fullscreenContainer);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            customViewCallback.onCustomViewHidden();
        }catch (Exception e) {
            e.printStackTrace();
        }

        setRequestedOrientation(savedOrientation);

        if(browserView.getCurrentWebView()!=null){
            browserView.getCurrentWebView().onExitFullscreen();
        }
        // Cleared so the next non-rotated show builds a new container, and so the state matches no
        // active video.
        fullscreenContainer = null;
        customView = null;

    }


    /**
     * Only the back key is handled here; every other key, and a back press that falls through,
     * goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK: {
			// Back is consumed in this priority order: close the more menu, then hide the channel
			// manager page, then cancel the shown web page. Only when none of these applies does
			// the double-press exit run.
			if (moreMenu.isShowing()) {
				moreMenu.hide();
				return true;
			} else {
				 if (browserView.getChannelManagerWeb() != null && browserView.getChannelManagerWeb().getVisibility() != View.GONE) {
					browserView.getChannelManagerWeb().setVisibility(View.GONE);
					browserView.getBrowserSearchView().setChannelTitleVisitable(false);
					setBottomBarVisible(true);
					return true;
				} else if (browserView.isWebViewShown()) {
					browserView.onCancel();
					return true;
				} else {
					// lastBackPressTime starts at 0, so the first press always shows the toast.
					// For example, a press at 10000 ms shows it; a second press at 11500 ms (1500
					// apart) exits, while one at 12500 ms (2500 apart) shows the toast again and
					// restarts the window.
					if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
						Toast.makeText(this,
								getResources().getString(R.string.press_again_exit), Toast.LENGTH_SHORT).show();
						lastBackPressTime = System.currentTimeMillis();
						return true;
					} else {
						// The browsing log is recorded and uploaded before finish; then the other
						// app processes and this one are killed, so the app ends completely.
						MobclickAgent.onKillProcess(this);
						recordBrowsingLog();
						finish();

						ShareTinkerInternals.killAllOtherProcess(getApplicationContext());
        				android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			}
		}
    	}
    	return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps an ad action type to a screen: 1 opens the app list, 2 to 10 open the mission page with
     * the same number, 11 opens NewsActivity with the url, and 12 opens the rules page once and
     * then RecruitActivity. Any other type does nothing.
     */
    private void jumpToAdTarget(int actionType, String url) {
		Logger.log("load_ad_pop_show", " jump type " + actionType + " url " + url);

		switch (actionType) {
			case 1:
				startActivity(new Intent(this, AppListActivity.class));
				break;
			case 2:
				openMissionPage(2);
				break;
			case 3:
                openMissionPage(3);
				break;
			case 4:
                openMissionPage(4);
				break;
			case 5:
                openMissionPage(5);
				break;
			case 6:
                openMissionPage(6);
				break;
			case 7:
                openMissionPage(7);
				break;
			case 8:
                openMissionPage(8);
				break;
			case 9:
                openMissionPage(9);
				break;
			case 10:
                openMissionPage(10);
				break;
			case 11:
				Intent intent = new Intent(this, NewsActivity.class);
				intent.putExtra("EXTRA_NEWS_URL", url);
				intent.setAction("EXTRA_NEWS_URL");
				startActivity(intent);
				break;
			case 12:
				SharedPreferences prefs = PrefsUtils.getPreferences(this);
				// Defaults to true, so the rules page shows the first time and the flag is cleared
				// straight after.
				boolean showRule = prefs.getBoolean("show_rule", true);

				if (showRule) {
					openMissionPage(12);
					prefs.edit().putBoolean("show_rule", false).apply();
				} else {
					startActivity(new Intent(SparrowActivity.this, RecruitActivity.class));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Picks a fixed page url by position. Position 2 also sets isHideDigFloatView, which
	 * resetDigFloatFlag clears later. A position not listed leaves the url null, so
	 * MissionActivity gets a null action.
	 */
	private void openMissionPage(int position) {
		Intent intent = new Intent(getApplication(), MissionActivity.class);
		String missionUrl = null;
		switch (position) {
			case 2:
				PrefsUtils.getPreferences(getApplication()).edit().putBoolean("isHideDigFloatView", true).apply();
				missionUrl = "http://api.browser.example/task/treasure.html";
				break;
			case 3:
				missionUrl = "http://api.browser.example/task/highRebate/index.html";
				break;
			case 4:
				missionUrl = "http://api.browser.example/task/lottery/index.html";
				break;
			case 5:
				missionUrl = "http://api.browser.example/task/signIn/index.html";
				break;
			case 6:
				missionUrl = "http://api.browser.example/task/dailyMission.html";
				break;
			case 7:
				missionUrl = "http://api.browser.example/task/plumMission.html";
				break;
			case 8:
				missionUrl = "http://api.browser.example/task/achieveAward.html";
				break;
			case 9:
				missionUrl = "http://api.browser.example/task/withdraw.html";
				break;
			case 10:
				missionUrl = "http://api.browser.example/task/messageCenter.html";
				break;
			case 12:
				missionUrl = "http://api.browser.example/task/acceptRule.html";
				break;
			default:
				break;
		}

		// MissionActivity takes the page url as the intent action
		intent.setAction(missionUrl);
		startActivity(intent);
		overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
	}

	/**
	 * Reads only the first element of the array. A missing "actiontype" becomes -1, and
	 * MSG_SHOW_AD_POP then drops the popup. The values travel in a Bundle to uiHandler, so the
	 * popup is built in handleMessage.
	 */
	private void loadAdPop() {
		ApiClient.getInstance().loadPopNotice(this, new JsonCallback() {
			@Override
			public void onJsonArray(JSONArray jsonArray) {
				int actionType;
				String url = "";
				String imgUrl = "";
				if (jsonArray != null && jsonArray.length() > 0) {
					try {
						JSONObject json = jsonArray.getJSONObject(0);
						url = JsonUtils.getString(json, "url", "");
						actionType = JsonUtils.getInt(json, "actiontype", -1);

						imgUrl = JsonUtils.getString(json, "img", "");
						Logger.log("load_ad_pop_show", " url " + url + " action " + actionType + " img url " + imgUrl);
						Message message = uiHandler.obtainMessage();
						message.what = MSG_SHOW_AD_POP;
						Bundle bundle = new Bundle();
						bundle.putString("url", url);
						bundle.putInt("actionType", actionType);
						bundle.putString("imgUrl", imgUrl);
						message.setData(bundle);
						uiHandler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Error replies are only logged; no popup follows.
			@Override
			public void onCodeMessage(int code, String message) {
				Logger.log("load_ad_pop_notice", " error code " + code);
			}
		});
	}

	/**
	 * Each call replaces adNoticePopup; MSG_SHOW_NOTICE_AD later shows whichever popup is current.
	 */
	private void showAdPop(String url, int actionType, String imgUrl) {
		adNoticePopup = new AdPopup(this, url, actionType, imgUrl, uiHandler);
	}

	/**
	 * BrowserApp.hasShowUpdate is static, so the permission and update chain starts once per
	 * process, on the first focus gain, not once per activity instance.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !BrowserApp.hasShowUpdate) {
			uiHandler.sendEmptyMessage(REQUEST_PHONE_STATE);
			BrowserApp.hasShowUpdate = true;
		}
	}

	/**
	 * Resumes the current web view, clears the "guideview" preference, refreshes the red-bag info
	 * through loadNoticeAd, and asks DigFloatManager for its status.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isResumed = true;
		getBrowserView().getCurrentWebView().onResume();
		PrefsUtils.getPreferences(this).edit().putBoolean("guideview", false).apply();

		loadNoticeAd();
		// The floating dig icon, as the treasure check says; isHideDigFloatView keeps it away.
		DigFloatManager.getInstance(this).requestStatus();
	}

	/**
	 * Clearing isResumed here makes event and network callbacks ignore updates until the next
	 * onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isResumed = false;
		getBrowserView().getCurrentWebView().onPause();
		browserView.getBrowserSearchView().stopRedBagCountdown();
	}

	/**
	 * Unregisters what onCreate registered, records the browsing log, and ends by killing the
	 * app's other processes and its own.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BrowserApp.activities.remove(this);
		recordBrowsingLog();

		getBrowserView().getCurrentWebView().destroy();
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        if (browserView != null) {
            browserView.getCurrentWebView().destroy();
        }

		if (netChangeReceiver != null) {
            unregisterReceiver(netChangeReceiver);
        }
        MobclickAgent.onKillProcess(this);

        ShareTinkerInternals.killAllOtherProcess(getApplicationContext());
        android.os.Process.killProcess(android.os.Process.myPid());


	}

	/**
	 * Only onActionWithArgs does anything. The update is posted to browserView so the search view
	 * changes on the UI thread whatever thread the callback came on.
	 */
	private void loadNoticeAd() {
		ApiClient.getInstance().loadShakeTask(getApplication(), new ActionCallback() {
			@Override
			public void onAction() {
			}

			@Override
			public void onActionWithArgs(final String action, final String args) {
				browserView.post(new Runnable() {
					@Override
					public void run() {
						browserView.getBrowserSearchView().setRedBagInfo(args, action);
					}
				});
			}
		});
	}

	/**
	 * Appends one LogItem from the app-wide timing and url fields. Upload starts only when there
	 * are more than one, so a first item alone (size 1) waits; LOGS_UPLOADED in uiHandler clears
	 * the list.
	 */
	private void recordBrowsingLog() {
		BrowserApp.getInstance().getLogs().add(
				new LogItem(BrowserApp.getInstance().timeStart, BrowserApp.getInstance().logUrl, BrowserApp.getInstance().logFromUrl, System.currentTimeMillis()));

		if (BrowserApp.getInstance().getLogs().size() > 1) { // 上传日志
			ApiClient.getInstance().uploadUrlLogs(getApplicationContext(), BrowserApp.getInstance().getLogs(), uiHandler);
		}
	}

	/**
	 * Handles the mission callback in the stored intent: value 4 toggles the tab view with
	 * expandOrCollapse. setIntent(null) keeps the same intent from acting again on the next
	 * restart.
	 */
	@Override
	protected void onRestart() {
		Intent intent = getIntent();
		if (intent != null && intent.getAction() != null && intent.getAction().equals("EXTRA_MISSION_JS_CALLBACK")) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				switch (bundle.getInt("EXTRA_MISSION_JS_CALLBACK")) {
					case 4:
						getBrowserView().expandOrCollapse();
						break;
					default:
						break;
				}
			}
		}
		setIntent(null);
		super.onRestart();
	}

	/**
	 * setIntent must come before handleIntentAction, which reads getIntent().
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		super.onNewIntent(intent);
		handleIntentAction();
	}

	/**
	 * Each recognised action forwards to another screen; an unknown or null action does nothing.
	 */
	private void handleIntentAction() {
		if (getIntent().getAction() != null) {
			if (getIntent().getAction().equals("EXTRA_AD_URL")) {
				int adMode = getIntent().getIntExtra("ad_mode", 0);
				int adSaid = getIntent().getIntExtra("ad_said", 0);
				Logger.log("load_pushAd", " ad_mode " + adMode + " ad_said " + adSaid);
				// Mode 1 parses the extra as JSON and forwards only its cUrl; a parse failure is
				// logged and nothing opens. Mode 2 forwards the raw extra string; any other mode
				// does nothing.
				if (adMode == 1) {
					AdItem adItem = null;
					try {
						String adJson = getIntent().getStringExtra("extra_ad_item");
						adItem = new Gson().fromJson(adJson, AdItem.class);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (adItem != null) {
						Intent intent = new Intent(this, NewsActivity.class);
						intent.setAction("EXTRA_AD_URL");

						intent.putExtra("ad_said", adSaid);
						intent.putExtra("extra_ad_item", adItem.getcUrl());
						startActivity(intent);
					}
				} else if (adMode == 2) {
					Intent intent = new Intent(this, NewsActivity.class);
					intent.setAction("EXTRA_AD_URL");

					intent.putExtra("ad_said", adSaid);
					intent.putExtra("extra_ad_item", getIntent().getStringExtra("extra_ad_item"));
					startActivity(intent);
				}
			} else if (getIntent().getAction().equals("EXTRA_NATIVE_AD_URL")) {
				String nativeAdUrl = getIntent().getStringExtra("extra_ad_url");
				Intent intent = new Intent(this, NewsActivity.class);
				intent.setAction("EXTRA_NATIVE_AD_URL");
				intent.putExtra("extra_ad_url", nativeAdUrl);
				startActivity(intent);
			} else if (getIntent().getAction().equals("EXTRA_MQ_AD_MISSION")) {
				String adUrl = getIntent().getStringExtra("ad_url");
				Logger.log("load_welcome", " ad_url " + adUrl);
				Intent intent = new Intent(this, MissionActivity.class);
				intent.setAction(adUrl);
				startActivity(intent);
			} else if (getIntent().getAction().equals("EXTRA_MA_NOTICE_FEED")) { // 提示问题反馈
				Intent intent = new Intent(this, FeedbackActivity.class);
				startActivity(intent);
			} else if (getIntent().getAction().equals("EXTRA_MQ_NOTICE_USER")) { // 用户提示
				Intent intent = new Intent(this, UserCenterActivity.class);
				startActivity(intent);
			} else if (getIntent().getAction().equals("EXTRA_MQ_NOTICE_APP")) { // 积分墙提示
				Intent intent = new Intent(this, AppListActivity.class);
				startActivity(intent);
			}

		}
	}

	/**
	 * super is not called, so the framework's own view and fragment state is not saved either.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// No state is saved for this activity.
	}

	/**
	 * Clears the flag that openMissionPage(2) sets.
	 */
	private void resetDigFloatFlag() {
		PrefsUtils.getPreferences(this).edit().putBoolean("isHideDigFloatView", false).apply();
	}

	/**
	 * Handled only while resumed. Value 0 removes the view, clears the hide flag and refreshes the
	 * treasure state; value 2 removes the view and sets treasure state 3. Other values are
	 * ignored.
	 */
	@SuppressWarnings("unused")
	@org.greenrobot.eventbus.Subscribe
	public void onDigStateEvent(IntHolder intHolder) {
		if (isResumed && intHolder.value == 0) {
			// Only the value-0 branch guards against exceptions; the value-2 branch does not.
			try {
				removeP4View();
				resetDigFloatFlag();
				if (browserView != null && browserView.getRecommendFragment() != null) {
					browserView.getRecommendFragment().refreshTreasureState();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (isResumed && intHolder.value == 2) {
			removeP4View();
			if (browserView != null && browserView.getRecommendFragment() != null) {
				Logger.log("updateDigState", " dig done receive ");
				browserView.getRecommendFragment().setTreasureState(3);
			}
		}
	}

	/**
	 * A black layer that consumes every touch, so taps during fullscreen video never reach the
	 * views below.
	 */
	class FullscreenContainer extends FrameLayout {
		public FullscreenContainer(Context context) {
			super(context);
			setBackgroundColor(context.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	}

	private BroadcastReceiver netChangeReceiver;

	/**
	 * On any connectivity broadcast, if mobile or Wi-Fi is connected, the activity is resumed and
	 * BrowserApp.ksdkInitFlag is set, the treasure state of the recommend fragment is refreshed.
	 */
	public class NetChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if ((mobNetInfo != null && mobNetInfo.isConnected())
					|| (wifiNetInfo != null && wifiNetInfo.isConnected())) {
				if (isResumed && BrowserApp.ksdkInitFlag) {
					if (browserView != null && browserView.getRecommendFragment() != null) {
						Logger.log("updateDigState", " net change ");
						browserView.getRecommendFragment().refreshTreasureState();
					}
				}
			}
		}
	}

	public BrowserTabView getBrowserView() {
		return browserView;
	}

	public ToolMenuPopup getMoreMenu() {
		return moreMenu;
	}

	public ShareMenu getShareMenu() {
		return shareMenu;
	}

    public FrameLayout getTabContainer() {
        return tabContainer;
    }

    public BottomBarView getBottomBar() {
        return bottomBar;
    }

    /**
     * Shares the same handler the popups post to, so other classes can send these message codes.
     */
    public Handler getUiHandler() {
        return uiHandler;
    }

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so every case here runs on the UI thread.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case ToolMenuPopup.MSG_FAV_MANAGE:
					openBookmarks();
					break;
				case ToolMenuPopup.MSG_SHARE:
					requestToolMenuPermissions();
					break;
				case ToolMenuPopup.MSG_ADD_FAV:
					addBookmark();
					break;
				case ToolMenuPopup.MSG_SETTINGS:
					openSettings();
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
				case ToolMenuPopup.MSG_DOWNLOAD:
					MobclickAgent.onEvent(SparrowActivity.this, "enterDownloadMangPg");
					Intent downloadListIntent = new Intent(SparrowActivity.this, DownLoadActivity.class);
					startActivity(downloadListIntent);
					break;
				// If any permission is still denied, the permission popup is shown instead of the
				// update popup. When nothing is missing, it does what a grant of them does.
				case REQUEST_PHONE_STATE: {
					String[] needPermissions = PermissionUtils.getInstance().getDeniedPermissions(SparrowActivity.this);
					if (needPermissions != null && needPermissions.length > 0) {
						if (null != permissionPopup && !SparrowActivity.this.isFinishing()) {
							permissionPopup.show(bottomBar);
						}
					} else {
						// Calls the permission result method directly with empty arrays, which it
						// treats as a grant.
						onRequestPermissionsResult(REQUEST_PHONE_STATE, new String[0], new int[0]);
					}
					break;
				}
				case MSG_SAVE_IMAGE: {
					String filename = (String) msg.obj;
					// Takes the last path segment as the image title; for "/sdcard/Download/a.jpg"
					// that gives "a.jpg". The media scanner broadcast then indexes the file.
					String[] arr = filename.split("/");
					String name = arr[arr.length - 1];
					try {
						MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), filename, name, null);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filename)));
					break;
				}
				case MSG_NO_DEVICE_ID:
					PermissionUtils.getInstance().requestUserInfoPermission(SparrowActivity.this, REQUEST_USER_INFO);
					break;
				// Both update cases need updatePopup to be built earlier by initUpdatePopup.
				case UpdatePopupManager.optionalUpdateMsg:
					updatePopup.showUpdatePopup(bottomBar.getmToolMenuBtn(), SparrowActivity.this);
					break;
				case UpdatePopupManager.forceUpdateMsg:
					updatePopup.showUpdatePopup(bottomBar.getmToolMenuBtn(), SparrowActivity.this);
					// The same popup as for an optional update, with the update marked as forced.
					BrowserApp.showForceUpdate = true;
					break;
				// After either of these update results an ad popup request follows, so the ad
				// popup never competes with the update popup.
				case UpdatePopupManager.apkDownloadMsg:
					updatePopup.installPatch(SparrowActivity.this);
					loadAdPop();
					break;
				case UpdatePopupManager.checkFailedMsg:
					loadAdPop();
					break;

				case MSG_LOAD_CHANNEL_PAGES:
					browserView.createFragments(true);
					break;

				case MSG_RELOAD_CHANNEL_PAGES:
					browserView.createFragments(false);
					break;
				case MSG_SHOW_AD_POP: {
					Bundle bundle = msg.getData();
					int actionType = bundle.getInt("actionType");
					String url = bundle.getString("url");
					String imgUrl = bundle.getString("imgUrl");
					Logger.log("load_ad_pop_show", " url " + url + " action type " + actionType + " img url " + imgUrl);

					// A -1 action type (missing in the reply) or an empty image url means no
					// popup.
					if (actionType != -1 && !StringUtils.isEmpty(imgUrl)) {
						showAdPop(url, actionType, imgUrl);
					}
					break;
				}
				case MSG_JUMP_AD: {
					Bundle bundle = msg.getData();
					if (bundle != null) {
						int actionType = bundle.getInt("actionType");
						String url = bundle.getString("url");

						jumpToAdTarget(actionType, url);
					}
					break;
				}
				case MSG_SHOW_NOTICE_AD:
					Logger.log("load_ad_notice", " SHOW_POP_NOTICE_AD ");
					// Needs showAdPop to have run earlier so that adNoticePopup exists.
					if (!adNoticePopup.isShowing() && !isFinishing()) {
						adNoticePopup.show(bottomBar.getmToolMenuBtn());
					}
					break;
				case MSG_SHOW_UPDATE_POP: {
					Bundle bundle = msg.getData();
					String urlLoad = bundle.getString("urlLoad");
					String folder = bundle.getString("folder");
					String fileName = bundle.getString("fileName");
					int noticeId = bundle.getInt("noticeId");
					// A separate, fresh UpdatePopupManager built from the bundle each time;
					// updatePopup is left untouched.
					UpdatePopupManager newsUpdatePopup = new UpdatePopupManager(SparrowActivity.this, folder, fileName, urlLoad, noticeId);
					if (!isFinishing() && !newsUpdatePopup.isPopupShowing()) {
						newsUpdatePopup.showUpdatePopup(SparrowActivity.this.getBottomBar().getmToolMenuBtn(), SparrowActivity.this);
					}
					break;
				}
				// Sent by the permission popup: still-denied permissions are requested under
				// REQUEST_PHONE_STATE, and if none remain the update popup is set up directly.
				case PermissionPopup.MSG_PERMISSION_NEXT: {
					String[] needPermissions = PermissionUtils.getInstance().getDeniedPermissions(SparrowActivity.this);
					if (needPermissions != null && needPermissions.length > 0) {
						PermissionUtils.getInstance().requestPermissions(SparrowActivity.this, needPermissions, REQUEST_PHONE_STATE);
					} else {
						initUpdatePopup();
					}
					break;
				}
				case ApiClient.LOGS_UPLOADED:
					// Confirms the upload started in recordBrowsingLog; the in-memory list is
					// emptied only on this success message.
					BrowserApp.getInstance().getLogs().clear(); // 上传日志成功，清空日志
					break;
				default:
					break;
			}
		}
	};

}
