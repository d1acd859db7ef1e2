/*
 * Builds and drives a pull-up tool menu: a five-column grid of page actions plus a user panel with
 * name, avatar, points, cash and an unread-message badge. The constructor requires a NewsActivity,
 * and it creates one shared click listener before inflating the views, because initView attaches
 * that listener. Grid taps and the settings row log an analytics event, post a MSG_* code to the
 * Handler and hide the menu. Taps on the user panel either start the login flow or open a user or
 * mission page, depending on the should_login preference. Each show masks the counts, fills in
 * guest or user info from preferences, and starts an asynchronous user-info fetch whose result is
 * applied on the UI thread.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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
import cn.draromex.browser.activities.NewsActivity;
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

public class ToolMenu {
    private View contentView;
    private PopupWindow popupWindow;
    private NewsActivity activity;
    private GridView toolGrid;
    private ToolGridAdapter adapter;

    private RelativeLayout userMenuLayout;
    private TextView userNameText;
    private TextView guestNameText;
    private TextView hbCountText;
    private TextView milletText;
    private TextView cashText;
    private SimpleDraweeView userIcon;
    private TextView messageCountText;
    private Button moneyIssueButton;
    private Button cashDrawButton;    //提现

    private LinearLayout settingsLayout;
    private LinearLayout messageLayout; //消息中心

    private RelativeLayout otherMenuLayout;

    private RelativeLayout closeLayout;

    /**
     * Codes posted to the Handler for grid positions 0 to 3 and for the settings row. The
     * traceless toggle at grid position 4 is handled in this class and posts nothing.
     */
    public final static int MSG_FAVORITE = 12;
    public final static int MSG_SHARE = 14;
    public final static int MSG_ADD_FAVORITE = 16;
    public final static int MSG_SETTINGS = 18;
    public static final int MSG_DOWNLOAD_MANAGE = 109; //下载管理

    Handler handler;
    UMShareAPI shareApi;
    /**
     * Login state, user name, avatar and guest id are read from these preferences. The traceless
     * flag is read from PreferenceManager's default preferences, not from this field.
     */
    SharedPreferences preferences;
    final SharedPreferences.Editor editor;
    private View.OnClickListener clickListener;

    /**
     * The context must be a NewsActivity, or the cast fails. The views and the popup are built
     * once here and reused on every show call.
     */
    public ToolMenu(Context context, Handler handler) {

        this.activity = (NewsActivity) context;
        this.handler = handler;
        this.shareApi = UMShareAPI.get(activity);
        preferences = PrefsUtils.getPreferences(activity);
        editor = preferences.edit();

        // The listener must exist before initView runs, because initView hands it to several
        // views. Reversing these two calls would register null listeners.
        initClickListener();
        initView();
    }

    private void initClickListener() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name, the avatar and the money-issue button all open the user page with type
                // 0. The cash-draw button uses type 1, which leads to a mission page once the user
                // is logged in.
                switch (v.getId()) {
                    case R.id.tv_user_name:
                        openUserPage(0);
                        break;
                    case R.id.iv_user_icon:
                        openUserPage(0);
                        break;
                    case R.id.btn_money_issue:
                        openUserPage(0);
                        break;
                    case R.id.btn_cash_draw: //提现
                        openUserPage(1);
                        break;
                    case R.id.ll_user_message: //消息中心
                        // The message-center page opens whatever the login state is.
                        openMissionPage("http://api.browser.example/task/messageCenter.html");
                        break;
                    case R.id.ll_tool_settings:
                        MobclickAgent.onEvent(activity, "clickSettingBtn");
                        handler.sendEmptyMessage(MSG_SETTINGS);
                        hide();
                        break;
                    case R.id.rl_tool_close:
                        hide();
                        break;
                    case R.id.rl_menu_other:
                        hide();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initView() {
        contentView = activity.getLayoutInflater().inflate(R.layout.popmenu_tool, null);
        userMenuLayout = (RelativeLayout) contentView.findViewById(R.id.rl_menu_user);
        //获取屏幕宽度和分辨率
        DisplayMetrics dm = new DisplayMetrics();
        // columnCount is a float so that the grid width is computed in floating point and then
        // cast back to int.
        float columnCount = 5;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // Each column is a sixth of the screen width and there are five columns, so the grid spans
        // five sixths of the screen. For example, at 1080 px wide, columnWidth is 180 and the grid
        // is 900 px, plus 10 px margins on each side.
        int columnWidth = width / 6;

        //根据item多少，设置GridView的长度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (columnWidth * columnCount * 1), LinearLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = 10;
        params.rightMargin = 10;

        toolGrid = (GridView) contentView.findViewById(R.id.tollGrid);
        toolGrid.setLayoutParams(params); //设置GridView长
        toolGrid.setColumnWidth(columnWidth);
        // NO_STRETCH keeps every column at exactly columnWidth instead of widening the columns to
        // fill the grid.
        toolGrid.setStretchMode(GridView.NO_STRETCH);
        toolGrid.setNumColumns((int) columnCount); //这里设置5条为1行

        adapter = new ToolGridAdapter(activity);
        toolGrid.setAdapter(adapter);

        otherMenuLayout = (RelativeLayout) contentView.findViewById(R.id.rl_menu_other);
        otherMenuLayout.setOnClickListener(clickListener);

        closeLayout = (RelativeLayout) contentView.findViewById(R.id.rl_tool_close);
        closeLayout.setOnClickListener(clickListener);

        messageCountText = (TextView) contentView.findViewById(R.id.tv_user_message);
        milletText = (TextView) contentView.findViewById(R.id.tv_toolmenu_millet);
        cashText = (TextView) contentView.findViewById(R.id.tv_toolmenu_cash);
        userIcon = (SimpleDraweeView) contentView.findViewById(R.id.iv_user_icon);
        userIcon.setOnClickListener(clickListener);

        hbCountText = (TextView) contentView.findViewById(R.id.tv_hb_count);
        userNameText = (TextView) contentView.findViewById(R.id.tv_user_name);
        userNameText.setOnClickListener(clickListener);
        guestNameText = (TextView) contentView.findViewById(R.id.tv_guest_name);

        moneyIssueButton = (Button) contentView.findViewById(R.id.btn_money_issue);
        moneyIssueButton.setOnClickListener(clickListener);

        cashDrawButton = (Button) contentView.findViewById(R.id.btn_cash_draw); //提现
        cashDrawButton.setOnClickListener(clickListener);

        settingsLayout = (LinearLayout) contentView.findViewById(R.id.ll_tool_settings);
        settingsLayout.setOnClickListener(clickListener);
        messageLayout = (LinearLayout) contentView.findViewById(R.id.ll_user_message);
        messageLayout.setOnClickListener(clickListener);

        toolGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the adapter's item order. A position with no case, 5 or higher,
                // does nothing and leaves the menu open.
                switch (position) {
                    case 0:
                        MobclickAgent.onEvent(activity, "clickAddFavBtn");
                        handler.sendEmptyMessage(MSG_ADD_FAVORITE);
                        hide();
                        break;
                    case 1:
                        MobclickAgent.onEvent(activity, "clickFavaoriteMangBtn");
                        handler.sendEmptyMessage(MSG_FAVORITE);
                        hide();
                        break;
                    case 2:
                        MobclickAgent.onEvent(activity, "clickShareBtn");
                        handler.sendEmptyMessage(MSG_SHARE);
                        hide();
                        break;
                    case 3:
                        MobclickAgent.onEvent(activity, "clickDownloadMangBtn");
                        handler.sendEmptyMessage(MSG_DOWNLOAD_MANAGE);
                        hide();
                        break;
                    case 4: //无痕模式
                        MobclickAgent.onEvent(activity, "clickTracelessBtn");
                        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                        final SharedPreferences.Editor editor = prefs.edit();
                        // The flag defaults to true when unset, so the first tap writes false.
                        // Each later tap flips it and shows a toast for the new state. commit
                        // writes synchronously before the grid is refreshed.
                        boolean noHistory = prefs.getBoolean("isNoHistory", true);
                        if (noHistory) {
                            //切换 无痕模式
                            editor.putBoolean("isNoHistory", false);
                            editor.commit();
                            Toast.makeText(activity, "已切换至无痕模式", Toast.LENGTH_SHORT).show();
                        } else {
                            //关闭 无痕模式
                            editor.putBoolean("isNoHistory", true);
                            editor.commit();
                            Toast.makeText(activity, "已关闭无痕模式", Toast.LENGTH_SHORT).show();
                        }
                        adapter.reloadItems();
                        adapter.notifyDataSetChanged();
                        hide();
                        break;
                }
            }
        });

        contentView.setFocusableInTouchMode(true);
        // This listener mirrors the share sheet's handling: the menu key closes the popup while it
        // is open, and every other key is passed on.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_MENU) && (popupWindow.isShowing())) {
                    popupWindow.dismiss();// 这里写明模拟menu的PopupWindow退出就行
                    return true;
                }
                return false;
            }
        });

        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popwindow_menu_alpha_anim_style);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
    }

    private void openUserPage(int openType) {
        // should_login defaults to true, so a user with no stored state is treated as a guest.
        Boolean shouldLogin = preferences.getBoolean("should_login", true);
        if (shouldLogin) {
            String deviceId = DeviceBean.getInstance().getPhoneDid();
            // With no usable device id (null, empty or the canNotGetPhoneDid marker), the
            // activity's own Handler gets code 202 and the login screen does not open. The menu
            // hides in both cases.
            if (deviceId == null || deviceId.equals("") || deviceId.equals("canNotGetPhoneDid")) {
                activity.getHandler().sendEmptyMessage(202);
            } else {
                activity.startActivity(new Intent(activity, LoginActivity.class));
                activity.overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
            }
            hide();
        } else {
            // When logged in, openType 0 opens the user center and 1 opens the withdraw mission
            // page. Any other value does nothing and the menu stays open.
            switch (openType) {
                case 0:
                    openUserCenter();
                    break;
                case 1:
                    openMissionPage("http://api.browser.example/task/withdraw.html");
                    break;
                default:
                    break;
            }
        }
    }

    private void openLoginActivity() {
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        activity.startActivity(loginIntent);
        activity.overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
        hide();
    }

    private void openUserCenter() {
        Intent userIntent = new Intent(activity, UserCenterActivity.class);
        activity.startActivity(userIntent);
        activity.overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
        hide();
    }


    /**
     * The page address travels as the Intent's action string, not as its data.
     */
    private void openMissionPage(String uri) {
        Intent missionIntent = new Intent(activity, MissionActivity.class);
        missionIntent.setAction(uri);
        activity.startActivity(missionIntent);
        activity.overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
        hide();
    }


    public ToolGridAdapter getAdapter() {
        return adapter;
    }

    /**
     * The popup opens before its views are filled. resetCounts runs before showGuestInfo or
     * refreshUserInfo starts the fetch, so old numbers stay masked until the callback arrives.
     */
    public void show(View rootView) {
        PrefsUtils.refresh(activity);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 70);
        popupWindow.update();
        resetCounts();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // This uses the same true default as openUserPage, so the panel layout and the click
        // behaviour agree on who counts as a guest.
        if (preferences.getBoolean("should_login", true)) {
            showGuestInfo();
        } else {
            refreshUserInfo();
        }

        Log.i("test", System.currentTimeMillis() + "：end");

        Animation animBottomIn = AnimationUtils.loadAnimation(activity, R.anim.bottom_in);
        userMenuLayout.setVisibility(View.VISIBLE);
        // hide sets the panel to GONE, so each show makes it visible again before sliding it in.
        userMenuLayout.startAnimation(animBottomIn);

    }

    public void hide() {
        Animation bottomOut = AnimationUtils.loadAnimation(activity, R.anim.bottom_out);
        // Any running bottom_in is cleared first so bottom_out starts from the current state.
        // Visibility is set to GONE at once, so the next show always starts from hidden.
        userMenuLayout.clearAnimation();
        userMenuLayout.startAnimation(bottomOut);
        userMenuLayout.setVisibility(View.GONE);

        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Shows the stored user details, starts a fetch, and hides the guest-only name and hint lines.
     */
    public void refreshUserInfo() {
        setUserInfo();
        fetchUserData();
        guestNameText.setVisibility(View.GONE);
        hbCountText.setVisibility(View.GONE);
    }

    private void setUserInfo() {
        String userName = preferences.getString("user_name", "");
        String headIcon = preferences.getString("user_head_img", "");
        if (!userName.equals("")) {
            // A mobile number is shown through formatMobileNumber and any other name is shown as
            // it is. An empty name clears the text.
            if (StringUtils.isMobileNumber(userName)) {
                userNameText.setText(StringUtils.formatMobileNumber(userName));
            } else {
                userNameText.setText(userName);
            }
        } else {
            userNameText.setText("");
        }
        // An empty avatar URL falls back to the bundled tool_head_ing image.
        if (!headIcon.equals("")) {
            userIcon.setImageURI(Uri.parse(headIcon));
        } else {
            userIcon.setImageResource(R.drawable.tool_head_ing);
        }
    }


    private void showGuestInfo() {
        showLoginPrompt();
        fetchUserData();
        guestNameText.setVisibility(View.VISIBLE);
        hbCountText.setText(R.string.user_menu_detail);
        hbCountText.setVisibility(View.VISIBLE);
    }

    private void showLoginPrompt() {
        userNameText.setText(R.string.login_auth);
        userIcon.setImageResource(R.drawable.tool_head_none);
        String guestId = preferences.getString("guest_name", "");
        // The guest id is shown in parentheses, for example "(abc)". When the id is empty, the
        // previous text is left in place.
        if (!TextUtils.isEmpty(guestId)) {
            guestNameText.setText("(" + guestId + ")");
        }
    }

    private void fetchUserData() {
        // 获取用户信息，成功时跳转登录页，否则刷新积分与余额
        ApiClient.fetchUserInfo(activity.getApplicationContext(), new BoolTextCallback() {
            @Override
            public void onBoolText(final Boolean success, final String text) {
                // View updates are posted to contentView so they run on the UI thread, whichever
                // thread delivers the callback.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        // On success, the returned text is shown as a long toast and the login
                        // screen opens. Otherwise the stored counts are applied to the panel.
                        if (success) {
                            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                            openLoginActivity();
                            hide();
                        } else {
                            updateCounts();
                        }
                    }
                });
            }
        });
    }

    /**
     * These placeholders show while a fetch is pending. The badge stays hidden until updateCounts
     * finds a non-zero message count.
     */
    private void resetCounts() {
        milletText.setText("***");
        cashText.setText("***");
        messageCountText.setVisibility(View.GONE);
    }

    private void updateCounts() {
        // When offline, the counts show *** even if values are stored.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            int score = PrefsUtils.getPreferences(activity).getInt("score", 0);
            double amount = Double.parseDouble(PrefsUtils.getPreferences(activity).getString("amount", "0.00"));
            milletText.setText("" + score);
            // The amount is formatted with two fixed decimals: 3.5 shows as 3.50 and 12 as 12.00.
            cashText.setText(new DecimalFormat("#0.00").format(amount));
        } else {
            milletText.setText("***");
            cashText.setText("***");
        }

        int msgCount = PrefsUtils.getPreferences(activity).getInt("msgcount", 0);
        // The badge appears only for a non-zero count, and the count is checked whether or not the
        // network is available.
        if (msgCount != 0) {
            messageCountText.setText("" + msgCount);
            messageCountText.setVisibility(View.VISIBLE);
        } else {
            messageCountText.setVisibility(View.GONE);
        }
    }
}
