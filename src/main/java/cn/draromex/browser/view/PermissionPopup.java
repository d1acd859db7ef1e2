/*
 * Shows a full-screen popup holding one of two permission layouts, chosen by an int type, and
 * reports a tap on it to the caller's Handler. The constructor inflates the layout, wires its
 * click views and then wraps it in a focusable PopupWindow. A tap on the parent layout or on the
 * next image sends MSG_PERMISSION_NEXT and closes the popup. show and dismiss both check whether
 * the window is showing, so calling either one again does nothing.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.draromex.browser.R;

public class PermissionPopup {
    private View contentView;
    private PopupWindow popupWindow;
    private RelativeLayout parentLayout;
    private ImageView nextImage;

    private RelativeLayout usageParentLayout;
    private ImageView usageNextImage;

    public PermissionPopup(Context context, Handler handler, int type) {
        initView(context, handler, type);
    }

    /**
     * Only type 0 and type 1 inflate a layout. bindListeners must receive the same type, because
     * each of its branches looks up ids that exist only in its own layout.
     */
    private void initView(Context context, Handler handler, int type) {
        if (type == 0) {
            contentView = LayoutInflater.from(context).inflate(R.layout.pop_permission, null);
        } else if (type == 1) {
            contentView = LayoutInflater.from(context).inflate(R.layout.pop_permisson_usage, null);
        }
        bindListeners(handler, type);

        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
    }

    /**
     * Both views of a layout get the same action, so a tap on the background and a tap on the next
     * image behave alike.
     */
    private void bindListeners(final Handler handler, final int type) {
        if (type == 0) {
            parentLayout = (RelativeLayout) contentView.findViewById(R.id.permission_pop_parent);
            nextImage = (ImageView) contentView.findViewById(R.id.permission_pop_next);
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message is queued before dismiss, so the Handler still gets the tap
                    // after the window has closed.
                    handler.sendEmptyMessage(MSG_PERMISSION_NEXT);
                    dismiss();
                }
            });

            nextImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(MSG_PERMISSION_NEXT);
                    dismiss();
                }
            });
        } else if (type == 1) {
            usageParentLayout = (RelativeLayout) contentView.findViewById(R.id.permission_pop_parent_usage);
            usageNextImage = (ImageView) contentView.findViewById(R.id.permission_pop_next_usage);
            usageParentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(MSG_PERMISSION_NEXT);
                    dismiss();
                }
            });

            usageNextImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(MSG_PERMISSION_NEXT);
                    dismiss();
                }
            });
        }

    }

    public void show(View rootView) {
        // The isShowing check makes a second show call a no-op, so an open popup is not shown
        // again.
        if (popupWindow != null && !popupWindow.isShowing()) {
            // The popup is placed at the bottom of the window that holds rootView, offset 70
            // pixels on the y axis.
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 70);
            popupWindow.update();
        }
    }

    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return (popupWindow != null && popupWindow.isShowing());
    }

    /**
     * The message carries no type, so both layouts report the same value, 800.
     */
    public final static int MSG_PERMISSION_NEXT = 800;
}
