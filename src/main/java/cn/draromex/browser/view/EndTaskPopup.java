/*
 * Shows a full-screen popup with two choices for ending a task and reports the choice to a
 * caller-supplied Handler. The constructor inflates the layout, wires both buttons, then wraps the
 * content in a PopupWindow; show places it near the bottom of the window that holds a given anchor
 * view, and dismiss hides it. Choosing end sends MESSAGE_TASK_END and then hides the popup;
 * choosing not to end only hides it.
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

/**
 * This is Dialog for ending the task.
 * This Dialog provide 2 menu:not end , end
 */
public class EndTaskPopup {
    private PopupWindow popupWindow;
    private View contentView;
    private TextView notEndText;
    private TextView endText;
    /**
     * Message code sent by the end choice; the owning handler must compare msg.what against this
     * value.
     */
    public static final int MESSAGE_TASK_END = 10;
    public EndTaskPopup(Context context, final Handler handler){
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.pop_end_task,null);
        // Wiring runs before the PopupWindow exists. This works because the listeners call dismiss
        // only when clicked, and popupWindow is set by then.
        bindViews(handler);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

    }
    //bind Views including click event processing
    private void bindViews(final Handler handler){
        notEndText = (TextView) contentView.findViewById(R.id.integral_task_end_not);
        notEndText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        endText = (TextView) contentView.findViewById(R.id.integral_task_end);
        endText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(MESSAGE_TASK_END);
                dismiss();
            }
        });
    }
    //show this Dialog
    public void show(View view){
       // The isShowing check stops a second showAtLocation on a window that is already visible.
       // The y offset of 70 places the popup 70 pixels above the bottom edge.
       if(null != popupWindow&&!popupWindow.isShowing()){
           popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 70);
           popupWindow.update();
       }
    }
    //dismiss this Dialog
    public void dismiss(){
        if(isShowing()){
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
