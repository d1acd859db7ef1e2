/*
 * Shows a strip of five input-shortcut buttons at the bottom of a parent view. Each button sends
 * its own message code, 200 to 204, to the handler, and the strip stays open. One shared listener
 * maps the clicked view id to its message, and the window height comes from a dimension resource.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.draromex.browser.R;

public class TextHelperPopup {
    Context context;
    Handler handler;
    private Button slashButton;
    private Button dotButton;
    private Button comButton;
    private Button cnButton;//cn按钮
    private Button netButton;
    private View contentView;

    /**
     * The handler's owner matches on these codes, 200 through 204, one per button.
     */
    public static final int MSG_SLASH = 200;
    public static final int MSG_DOT = 201;
    public static final int MSG_COM = 202;
    public static final int MSG_CN = 203;
    public static final int MSG_NET = 204;
    private PopupWindow popupWindow;
    private View.OnClickListener clickListener;

    public TextHelperPopup(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        contentView = LayoutInflater.from(context).inflate(R.layout.popmenu_texthelper, null);

        // initListener must run first, because initViews attaches clickListener to the buttons. If
        // it were still null, the buttons would get no click handler.
        initListener();
        initViews();
    }

    private void initListener() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_xiexian:
                        handler.sendEmptyMessage(MSG_SLASH);
                        break;
                    case R.id.btn_dian:
                        handler.sendEmptyMessage(MSG_DOT);
                        break;
                    case R.id.btn_com:
                        handler.sendEmptyMessage(MSG_COM);
                        break;
                    case R.id.btn_cn:
                        handler.sendEmptyMessage(MSG_CN);
                        break;
                    case R.id.btn_net:
                        handler.sendEmptyMessage(MSG_NET);
                        break;
                }
            }
        };
    }

    private void initViews() {
        slashButton = (Button) contentView.findViewById(R.id.btn_xiexian);
        dotButton = (Button) contentView.findViewById(R.id.btn_dian);
        comButton = (Button) contentView.findViewById(R.id.btn_com);
        cnButton = (Button) contentView.findViewById(R.id.btn_cn);
        netButton = (Button) contentView.findViewById(R.id.btn_net);

        // Full width, with a fixed height from pop_text_helper_h. No focus or outside-touch flags
        // are set, so PopupWindow's defaults apply.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.pop_text_helper_h));
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setAnimationStyle(R.style.pop_texthelper_anim_style);
        slashButton.setOnClickListener(clickListener);
        dotButton.setOnClickListener(clickListener);
        comButton.setOnClickListener(clickListener);
        cnButton.setOnClickListener(clickListener);
        netButton.setOnClickListener(clickListener);
    }

    public  void show(View parent, int y) {
        // y is the offset up from the bottom of the parent's window, supplied by the caller rather
        // than fixed. Unlike the other popups here, no isShowing check guards this call.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, y);
        Log.i("TAG","POPWINDOW===SHOW");
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean  isShowing() {
        return  popupWindow != null && popupWindow.isShowing();
    }
}
