/*
 * Builds the full-screen tool menu: a user bar with avatar, name, score, cash and message count, a
 * five-column grid of browser actions, and settings and close controls. Most actions send a
 * message code to the caller's Handler and then hide the menu. User-bar actions open login, the
 * user center or a mission page, depending on the should_login preference. show reloads
 * preferences, resets the numbers to placeholders, draws the guest or logged-in look and starts a
 * user-info fetch whose callback fills in the stored values on the UI thread. The window and its
 * views are built once in the constructor and reused for every show.
 */
package cn.draromex.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.LoginActivity;
import cn.draromex.browser.activities.MissionActivity;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.activities.UserCenterActivity;
import cn.draromex.browser.callback.BoolTextCallback;
import cn.draromex.browser.model.adapters.ToolGridAdapter;
import cn.draromex.browser.model.bean.DeviceBean;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.NetworkUtils;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.network.StringUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.text.DecimalFormat;

public class ToolMenuPopup {

    /**
     * These codes are sent to the Handler for grid and settings actions, so the receiving activity
     * must handle these exact values.
     */
    public static final int MSG_FAV_MANAGE = 12;
    public static final int MSG_SHARE = 14;
    public static final int MSG_ADD_FAV = 16;
    public static final int MSG_SETTINGS = 18;
    public static final int MSG_DOWNLOAD = 109;
    private Activity activity;
    private View menuView;
    private GridView toolGrid;
    private RelativeLayout otherLayout;
    private RelativeLayout closeLayout;
    private PopupWindow menuPopup;
    private ToolGridAdapter toolAdapter;
    private TextView milletText;
    private TextView cashText;
    private TextView messageCountText;
    private LinearLayout messageLayout;
    private TextView hbCountText;
    private TextView guestNameText;
    private TextView userNameText;
    private Button moneyIssueButton;
    private Button cashDrawButton;
    private LinearLayout settingsLayout;
    private SimpleDraweeView userIcon;
    private RelativeLayout userMenuLayout;

    /**
     * should_login in this store, defaulting to true, decides guest or logged-in behaviour
     * throughout the menu.
     */
    SharedPreferences prefs;
    final SharedPreferences.Editor prefsEditor;

    Handler handler;

    UMShareAPI shareApi;

    /**
     * One listener serves all user-bar, settings and close controls and dispatches on the clicked
     * view's id.
     */
    private View.OnClickListener menuClickListener;

    /**
     * The context must be an Activity, or the cast below throws ClassCastException.
     */
    public ToolMenuPopup(Context context, Handler handler) {
        super();
        this.activity = (Activity) context;
        this.handler = handler;
        this.shareApi = UMShareAPI.get(activity);
        prefs = PrefsUtils.getPreferences(activity);
        prefsEditor = prefs.edit();
        // The listener must exist before initMenu attaches it to views. Reversing these two calls
        // would attach null listeners.
        initClickListener();
        initMenu();
    }

    /**
     * 初始化点击事件
     */
    private void initClickListener() {
        menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // No.1 用户头像
                    case R.id.iv_user_icon:
                        // Argument 0 opens the user center when logged in. The cash-draw button
                        // passes 1 instead, which opens the withdraw page.
                        handleUserAction(0);
                        break;
                    // No.2 消息
                    case R.id.ll_user_message:
                        openMission("http://api.appservice.example/task/messageCenter.html");
                        break;
                    // No.3 用户昵称
                    case R.id.tv_user_name:
                        handleUserAction(0);
                        break;
                    // No.4 用户中心按钮
                    case R.id.btn_money_issue:
                        handleUserAction(0);
                        break;
                    // No.5 提现按钮
                    case R.id.btn_cash_draw:
                        handleUserAction(1);
                        break;
                    // No.6 设置
                    case R.id.ll_tool_settings:
                        MobclickAgent.onEvent(activity, "clickSettingBtn");
                        // The menu only signals and hides; the Handler's owner opens the settings
                        // screen.
                        handler.sendEmptyMessage(MSG_SETTINGS);
                        hide();
                        break;
                    // No.7 点击关闭
                    case R.id.rl_tool_close:
                        hide();
                        break;
                    // No.8 点击空白处关闭
                    case R.id.rl_menu_other:
                        hide();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initMenu() {
        menuView = activity.getLayoutInflater().inflate(R.layout.popmenu_tool, null);
        // 用户栏
        userMenuLayout = (RelativeLayout) menuView.findViewById(R.id.rl_menu_user);

        // grid
        int width;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each column is one sixth of the screen width and the grid spans five columns. For
        // example, on a 1080-pixel screen the columns are 180 pixels and the grid is 900 pixels
        // wide, plus 10-pixel side margins.
        width = dm.widthPixels / 6;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(5 * width, ViewGroup.LayoutParams.MATCH_PARENT);

        linearParams.leftMargin = 10;
        linearParams.rightMargin = 10;
        toolGrid = (GridView) menuView.findViewById(R.id.tollGrid);
        toolGrid.setLayoutParams(linearParams);
        toolGrid.setColumnWidth(width);
        // NO_STRETCH keeps the columns at exactly the computed width, so five of them fill the
        // grid's set width.
        toolGrid.setStretchMode(GridView.NO_STRETCH);
        toolGrid.setNumColumns(5);
        toolAdapter = new ToolGridAdapter(activity);
        toolGrid.setAdapter(toolAdapter);


        otherLayout = (RelativeLayout) menuView.findViewById(R.id.rl_menu_other);
        otherLayout.setOnClickListener(menuClickListener);

        closeLayout = (RelativeLayout) menuView.findViewById(R.id.rl_tool_close);
        closeLayout.setOnClickListener(menuClickListener);

        messageCountText = (TextView) menuView.findViewById(R.id.tv_user_message);
        milletText = (TextView) menuView.findViewById(R.id.tv_toolmenu_millet);
        cashText = (TextView) menuView.findViewById(R.id.tv_toolmenu_cash);
        userIcon = (SimpleDraweeView) menuView.findViewById(R.id.iv_user_icon);
        userIcon.setOnClickListener(menuClickListener);
        hbCountText = (TextView) menuView.findViewById(R.id.tv_hb_count);
        userNameText = (TextView) menuView.findViewById(R.id.tv_user_name);
        userNameText.setOnClickListener(menuClickListener);
        guestNameText = (TextView) menuView.findViewById(R.id.tv_guest_name);
        moneyIssueButton = (Button) menuView.findViewById(R.id.btn_money_issue);
        moneyIssueButton.setOnClickListener(menuClickListener);
        cashDrawButton = (Button) menuView.findViewById(R.id.btn_cash_draw);
        cashDrawButton.setOnClickListener(menuClickListener);
        settingsLayout = (LinearLayout) menuView.findViewById(R.id.ll_tool_settings);
        settingsLayout.setOnClickListener(menuClickListener);
        messageLayout = (LinearLayout) menuView.findViewById(R.id.ll_user_message);
        messageLayout.setOnClickListener(menuClickListener);

        toolGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 4 map to fixed actions, so any reordering of the adapter's items
                // must be matched here. Other positions do nothing.
                switch (position) {
                    case 0:
                        MobclickAgent.onEvent(activity, "clickAddFavBtn");
                        // Adding a favorite is skipped, and the menu stays open, only when the
                        // activity is a SparrowActivity whose current view id is NATIVE_VIEW. Any
                        // other activity always sends MSG_ADD_FAV.
                        if (!(activity instanceof SparrowActivity) || !((SparrowActivity) activity).getBrowserView().getCurrView().getViewId().equals("NATIVE_VIEW")) {
                            handler.sendEmptyMessage(MSG_ADD_FAV);
                            hide();
                        }
                        break;
                    case 1:
                        MobclickAgent.onEvent(activity, "clickFavaoriteMangBtn");
                        handler.sendEmptyMessage(MSG_FAV_MANAGE);
                        hide();
                        break;
                    case 2:
                        MobclickAgent.onEvent(activity, "clickShareBtn");
                        handler.sendEmptyMessage(MSG_SHARE);
                        hide();
                        break;
                    case 3:
                        MobclickAgent.onEvent(activity, "clickDownloadMangBtn");
                        handler.sendEmptyMessage(MSG_DOWNLOAD);
                        hide();
                        break;
                    case 4:
                        MobclickAgent.onEvent(activity, "clickTracelessBtn");
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                        SharedPreferences.Editor editor = pref.edit();
                        // The flag defaults to true when unset, so the first tap stores false.
                        // commit writes synchronously before the adapter reloads and redraws its
                        // items.
                        if (pref.getBoolean("isNoHistory",true)) {
                            editor.putBoolean("isNoHistory", false);
                            editor.commit();
                            Toast.makeText(activity, "已切换至无痕模式",  Toast.LENGTH_SHORT).show();
                        } else {
                            editor.putBoolean("isNoHistory", true);
                            editor.commit();
                            Toast.makeText(activity, "已关闭无痕模式",  Toast.LENGTH_SHORT).show();
                        }
                        toolAdapter.reloadItems();
                        toolAdapter.notifyDataSetChanged();
                        hide();
                        break;
                }
            }
        });

        // Focus in touch mode lets the root view get the menu key, so pressing menu while the menu
        // is open closes it.
        menuView.setFocusableInTouchMode(true);
        menuView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // menuPopup is assigned further down, but this listener runs only after the window
                // exists.
                if ((keyCode == KeyEvent.KEYCODE_MENU)
                        && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                    return true;
                }
                return false;
            }
        });

        menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable on the window is what lets outside touches dismiss it on older
        // platform versions.
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setAnimationStyle(R.style.popwindow_menu_alpha_anim_style);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setTouchable(true);
    }

    // 用户行为，目前包括去提现或者跳转到用户中心（若已登录）
    private void handleUserAction(int which) {
        // Logged-out users go to login. If the device id is empty or equals canNotGetPhoneDid,
        // MSG_NO_DEVICE_ID is sent instead: to the SparrowActivity's own UI handler when the
        // activity is one, otherwise to this menu's handler.
        if (prefs.getBoolean("should_login", true)) {
            String phoneDid = DeviceBean.getInstance().getPhoneDid();
            if (TextUtils.isEmpty(phoneDid)
                    || phoneDid.equals("canNotGetPhoneDid")) {
                (activity instanceof SparrowActivity ? ((SparrowActivity) activity).getUiHandler() : handler).sendEmptyMessage(SparrowActivity.MSG_NO_DEVICE_ID);
            } else {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
                        R.anim.umeng_socialize_fade_out);
            }
            // The menu is hidden in both logged-out branches.
            hide();
        } else {
            // A which value other than 0 or 1 does nothing and leaves the menu open.
            if (which == 0) {
                openUserCenter();
            } else if (which == 1) {
                openMission("http://api.appservice.example/task/withdraw.html");
            }
        }
    }

    // 打开登录
    private void openLogin() {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
                R.anim.umeng_socialize_fade_out);
        hide();
    }

    // 打开用户中心
    private void openUserCenter() {
        Intent intent = new Intent(activity, UserCenterActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
                R.anim.umeng_socialize_fade_out);
        hide();
    }

    private void openMission(String action) {
        Intent intent = new Intent(activity, MissionActivity.class);
        intent.putExtra("check", false);
        // The page URL travels as the intent action rather than as an extra.
        intent.setAction(action);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
                R.anim.umeng_socialize_fade_out);
        hide();
    }

    public ToolGridAdapter getToolAdapter() {
        return toolAdapter;
    }

    /**
     * 显示
     *
     * @param view
     */
    public void show(View view) {
        // PrefsUtils.refresh runs before any preference below is read.
        PrefsUtils.refresh(activity);
        // The numbers are reset to placeholders on every show. The fetch started by the state
        // methods fills them in later.
        resetScoreViews();

        if (this.toolAdapter != null) {
            this.toolAdapter.notifyDataSetChanged();
        }

        if (prefs.getBoolean("should_login", true)) {
            showGuestState();
        } else {
            showLoggedInState();
        }

        // The window shows 70 pixels up from the bottom of the anchor's window, and then the user
        // bar runs its own bottom-in animation.
        menuPopup.showAtLocation(view, Gravity.BOTTOM, 0, 70);
        menuPopup.update();

        Animation userMenuAnim = AnimationUtils.loadAnimation(activity, R.anim.bottom_in);
        userMenuLayout.setVisibility(View.VISIBLE);
        userMenuLayout.startAnimation(userMenuAnim);
    }

    /**
     * 隐藏
     */
    public void hide() {
        // hide is reached from most click paths and from fetchScore. Dismissing a window that is
        // not showing has no effect.
        Animation menuAnim = AnimationUtils.loadAnimation(activity, R.anim.bottom_out);
        userMenuLayout.clearAnimation();
        userMenuLayout.startAnimation(menuAnim);
        userMenuLayout.setVisibility(View.GONE);
        menuPopup.dismiss();
    }

    /**
     * 是否显示
     *
     * @return true正在显示，反之false
     */
    public boolean isShowing() {
        return menuPopup == null ?
                false : menuPopup.isShowing();
    }

    /**
     * 进入已登录状态
     */
    public void showLoggedInState() {
        // The name and icon are drawn from stored values at once, and again when fetchScore
        // completes with status 0.
        updateUserInfo();
        fetchScore(0);
        guestNameText.setVisibility(View.GONE);
        hbCountText.setVisibility(View.GONE);
    }

    // 更新用户信息
    private void updateUserInfo() {
        String user_name = prefs.getString("user_name", "");
        String user_head_img = prefs.getString("user_head_img", "");
        // Names that pass isMobileNumber are shown through formatMobileNumber; an empty name
        // clears the text.
        if (!user_name.equals("")) {
            if (StringUtils.isMobileNumber(user_name) == true) {
                user_name = StringUtils.formatMobileNumber(user_name);
                userNameText.setText(user_name);
            } else {
                userNameText.setText(user_name);
            }
        } else {
            userNameText.setText("");
        }

        // 用户头像
        if (!user_head_img.equals("")) {
            // The stored head image string is parsed as a URI and loaded by the drawee view. An
            // empty value falls back to the default head drawable.
            userIcon.setImageURI(Uri.parse(user_head_img));
        } else {
            userIcon.setImageResource(R.drawable.tool_head_ing);
        }
    }

    /**
     * 设置为游客状态
     */
    private void showGuestState() {
        // The guest look is drawn before the fetch, so the bar is filled right away.
        applyGuestView();
        fetchScore(1);
        guestNameText.setVisibility(View.VISIBLE);
        // Guests see the detail hint in the count text instead of a count.
        hbCountText.setText(R.string.user_menu_detail);
        hbCountText.setVisibility(View.VISIBLE);
    }

    private void applyGuestView() {
        userNameText.setText(R.string.login_auth);
        userIcon.setImageResource(R.drawable.tool_head_none);
        String nickName = prefs.getString("guest_name", "");
        // An empty nickname leaves guestNameText with whatever text it already had.
        if (!TextUtils.isEmpty(nickName)) {
            guestNameText.setText("(" + nickName + ")");
        }
    }

    /**
     * 请求积分
     */
    private void fetchScore(final int status) {
        // A true flag shows msg, opens login and hides the menu. A false flag redraws from stored
        // values, with status 0 for the logged-in view and 1 for the guest view.
        ApiClient.fetchUserInfo(activity.getApplicationContext(), new BoolTextCallback() {
            @Override
            public void onBoolText(final Boolean success, final String msg) {
                // The callback may arrive off the main thread, so all view work is posted to
                // menuView's queue.
                menuView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                            openLogin();
                            // openLogin has already hidden the menu, so this call only dismisses
                            // an already closed window again.
                            hide();
                        } else {
                            updateScoreView(status);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs at the start of each show, so numbers from the previous show do not appear while the
     * fetch runs.
     */
    private void resetScoreViews() {
        milletText.setText("***");
        cashText.setText("***");
        messageCountText.setVisibility(View.GONE);
    }

    private void updateScoreView(int status) {
        // Without a network the placeholders stay, even when stored values exist.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            int score = PrefsUtils.getPreferences(activity).getInt("score", 0);
            // The amount is stored as text, and a non-numeric value throws NumberFormatException
            // here. For example, "12.5" is shown as 12.50 and "0" as 0.00.
            double amount = Double.parseDouble(PrefsUtils.getPreferences(activity).getString("amount", "0.00"));
            milletText.setText("" + score);
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            cashText.setText(decimalFormat.format(amount));
        } else {
            milletText.setText("***");
            cashText.setText("***");
        }

        int msgCount = PrefsUtils.getPreferences(activity).getInt("msgcount", 0);
        // A zero count hides the badge; any other value is shown as it is.
        if (msgCount == 0) {
            messageCountText.setVisibility(View.GONE);
        } else {
            messageCountText.setText("" + msgCount);
            messageCountText.setVisibility(View.VISIBLE);
        }

        // Status 0 redraws the logged-in name and icon, and any other value redraws the guest
        // view. update then refreshes the shown window.
        if (status == 0) {
            updateUserInfo();
        } else {
            applyGuestView();
        }
        menuPopup.update();
    }
}
