/*
 * Shows a full-screen guide overlay from a layout and closes it when its share area is tapped or
 * the menu key is pressed. The constructor builds the PopupWindow once. show, dismiss and
 * isShowing then act on that single window.
 */
package cn.draromex.browser.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.draromex.browser.R;

/**
 * 引导分享
 */
public class GuideSharePopup {

    private PopupWindow popupWindow;
    private View guideView;
    private RelativeLayout shareLayout;

    public GuideSharePopup(Context context) {

        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        guideView = ((Activity) context).getLayoutInflater().inflate(R.layout.pop_guide_share, null);
        popupWindow = new PopupWindow(guideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        // Focus in touch mode lets the root view receive key events, so the key listener below can
        // close the window with the menu key.
        guideView.setFocusableInTouchMode(true);
        guideView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        shareLayout = (RelativeLayout) guideView.findViewById(R.id.pop_guide_share);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(View view) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            // The y offset of 70 with BOTTOM gravity places the popup 70 pixels up from the bottom
            // of the anchor's window.
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 70);
            popupWindow.update();
        }
    }

    public void dismiss() {
        // Because of this check, extra dismiss calls do nothing.
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow == null ? false : popupWindow.isShowing();
    }
}
