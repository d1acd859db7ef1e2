/*
 * Asks the user to confirm starting a task in a full-screen popup. Confirm sends
 * MESSAGE_CONFIRM_TASK to the handler and closes; cancel only closes.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.draromex.browser.R;

public class StartTaskPopup {

    /**
     * Value 9. The handler that receives confirmations has to match on this constant.
     */
    public static final int MESSAGE_CONFIRM_TASK = 0x09;

    private PopupWindow popupWindow;
    private View contentView;
    private TextView confirmText; //confirm
    private TextView cancelText; //cancel


    public StartTaskPopup(final Context context, final Handler handler) {
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_start_task, null);
        // initViews runs before the PopupWindow exists. This works because its listeners call
        // dismiss only on a click, by which time the window has been created.
        initViews(handler);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
    }

    private void initViews(final Handler handler) {
        confirmText = (TextView) contentView.findViewById(R.id.integral_task_conform);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(MESSAGE_CONFIRM_TASK);
                dismiss();
            }
        });
        cancelText = (TextView) contentView.findViewById(R.id.integral_task_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(View parent) {
        // show does nothing if the popup is already showing. Otherwise the window is
        // bottom-aligned and raised 70 pixels.
        if(popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 70);
            popupWindow.update();
        }
    }

    public void dismiss() {
        if(isShowing()) popupWindow.dismiss();
    }

    public boolean  isShowing() {
        return  popupWindow != null && popupWindow.isShowing();
    }
}
