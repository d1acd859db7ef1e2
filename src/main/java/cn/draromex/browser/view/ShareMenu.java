/*
 * Presents a full-screen share sheet whose visible targets depend on a platform code, and turns a
 * tap on a target into a message on the caller's Handler. The constructor inflates the layout,
 * binds every row to this class's onClick and builds a focusable PopupWindow that also closes on
 * the menu key. Each show call first narrows the visible, clickable rows and then opens the window
 * at the bottom. onClick dispatches by view id: the five share rows post codes 33 to 37 and close
 * the sheet, while the close and others rows only close it.
 */
package cn.draromex.browser.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.draromex.browser.R;
import cn.draromex.browser.network.PrefsUtils;

public class ShareMenu implements View.OnClickListener {
    private View contentView;
    private PopupWindow popupWindow;

    private Context context;

    private RelativeLayout momentLayout;
    private RelativeLayout friendsLayout;
    private RelativeLayout qqLayout;
    private RelativeLayout qzoneLayout;
    private RelativeLayout weiboLayout;
    RelativeLayout closeButton;  //关闭
    private RelativeLayout othersLayout;

    /**
     * This Handler receives the MSG_SHARE_* codes. It is set only in the constructor.
     */
    private Handler handler;

    public ShareMenu(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
        // The cast throws ClassCastException if the Context is not an Activity, for example an
        // application context.
        contentView = ((Activity) context).getLayoutInflater().inflate(R.layout.popmenu_share, null);
        initViews();
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        // The content view must be able to take focus in touch mode so that the key listener below
        // receives key presses while the focusable popup is open.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the menu key is consumed, and only while the sheet is open. Returning false
                // leaves every other key to default handling.
                if ((keyCode == KeyEvent.KEYCODE_MENU) && (popupWindow.isShowing())) {
                    popupWindow.dismiss();// 这里写明模拟menu的PopupWindow退出就行
                    return true;
                }
                return false;
            }
        });
    }

    private void initViews() {
        momentLayout = (RelativeLayout) contentView.findViewById(R.id.shareWeChatMoment);
        friendsLayout = (RelativeLayout) contentView.findViewById(R.id.shareWeChatFriends);
        qqLayout = (RelativeLayout) contentView.findViewById(R.id.shareQQ);
        qzoneLayout = (RelativeLayout) contentView.findViewById(R.id.shareQZone);
        weiboLayout = (RelativeLayout) contentView.findViewById(R.id.shareSinaWB);
        closeButton = (RelativeLayout) contentView.findViewById(R.id.rlShareClose);
        othersLayout = (RelativeLayout) contentView.findViewById(R.id.rl_share_others);
        momentLayout.setOnClickListener(this);
        friendsLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        qzoneLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        othersLayout.setOnClickListener(this);
    }

    /**
     * The platform code picks the target set: 0 shows all rows, 1 the two shareWeChat rows, 2
     * shareQQ and shareQZone, and 3 shareSinaWB. Any other value changes nothing, so the rows keep
     * the state the previous show call set. For example, show(v, 2) after show(v, 1) hides both
     * shareWeChat rows and reveals shareQQ and shareQZone.
     */
    public void show(View rootView, int platform) {
        PrefsUtils.refresh(context);
        switch (platform) {
            case 0:
                showAllChannels();
                break;
            case 1:
                showWeChatChannels();
                break;
            case 2:
                showQqChannels();
                break;
            case 3:
                showWeiboChannel();
                break;
            default:
                break;
        }
        // The window opens only after the rows have been set, so it does not appear with the
        // previous target set.
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 70);
        popupWindow.update();
    }

    /**
     * Each helper sets both clickable and visibility for all five rows. GONE rows also give up
     * their space, and the clickable flag is kept in step with what is shown.
     */
    private void showAllChannels() {
        friendsLayout.setClickable(true);
        momentLayout.setClickable(true);
        qqLayout.setClickable(true);
        qzoneLayout.setClickable(true);
        weiboLayout.setClickable(true);
        friendsLayout.setVisibility(View.VISIBLE);
        momentLayout.setVisibility(View.VISIBLE);
        qqLayout.setVisibility(View.VISIBLE);
        qzoneLayout.setVisibility(View.VISIBLE);
        weiboLayout.setVisibility(View.VISIBLE);
    }

    private void showWeChatChannels() {
        friendsLayout.setClickable(true);
        momentLayout.setClickable(true);
        qqLayout.setClickable(false);
        qzoneLayout.setClickable(false);
        weiboLayout.setClickable(false);
        friendsLayout.setVisibility(View.VISIBLE);
        momentLayout.setVisibility(View.VISIBLE);
        qqLayout.setVisibility(View.GONE);
        qzoneLayout.setVisibility(View.GONE);
        weiboLayout.setVisibility(View.GONE);
    }

    private void showQqChannels() {
        friendsLayout.setClickable(false);
        momentLayout.setClickable(false);
        qqLayout.setClickable(true);
        qzoneLayout.setClickable(true);
        weiboLayout.setClickable(false);
        friendsLayout.setVisibility(View.GONE);
        momentLayout.setVisibility(View.GONE);
        qqLayout.setVisibility(View.VISIBLE);
        qzoneLayout.setVisibility(View.VISIBLE);
        weiboLayout.setVisibility(View.GONE);
    }

    private void showWeiboChannel() {
        friendsLayout.setClickable(false);
        momentLayout.setClickable(false);
        qqLayout.setClickable(false);
        qzoneLayout.setClickable(false);
        weiboLayout.setClickable(true);
        friendsLayout.setVisibility(View.GONE);
        momentLayout.setVisibility(View.GONE);
        qqLayout.setVisibility(View.GONE);
        qzoneLayout.setVisibility(View.GONE);
        weiboLayout.setVisibility(View.VISIBLE);
    }

    /**
     * There is no null check, unlike in isShowing. popupWindow is assigned in the constructor, so
     * it is not null here.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return (popupWindow != null && popupWindow.isShowing());
    }

    @Override
    public void onClick(View v) {
        // Each share case sends its code before dismissing. The close and others rows only
        // dismiss, so the Handler hears nothing when the user leaves without sharing.
        switch (v.getId()) {
            case R.id.shareWeChatMoment:
                handler.sendEmptyMessage(MSG_SHARE_WECHAT_MOMENT);
                dismiss();
                break;
            case R.id.shareWeChatFriends:
                handler.sendEmptyMessage(MSG_SHARE_WECHAT_FRIENDS);
                dismiss();
                break;
            case R.id.shareQQ:
                handler.sendEmptyMessage(MSG_SHARE_QQ);
                dismiss();
                break;
            case R.id.shareQZone:
                handler.sendEmptyMessage(MSG_SHARE_QZONE);
                dismiss();
                break;
            case R.id.shareSinaWB:
                handler.sendEmptyMessage(MSG_SHARE_WEIBO);
                dismiss();
                break;
            case R.id.rlShareClose:
                dismiss();
                break;
            case R.id.rl_share_others:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * These codes are consecutive, one per share target, in the same order as the onClick cases.
     */
    public final static int MSG_SHARE_WECHAT_MOMENT = 33;
    public final static int MSG_SHARE_WECHAT_FRIENDS = 34;
    public final static int MSG_SHARE_QQ = 35;
    public final static int MSG_SHARE_QZONE = 36;
    public final static int MSG_SHARE_WEIBO = 37;
}
