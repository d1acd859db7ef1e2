/*
 * Shows a full-screen popup for a long-pressed image that displays the image URL and offers copy
 * and download actions. A tap on the copy or download row sends a bare message code to the
 * supplied Handler and closes the menu. A tap on the background layout, or the menu key, only
 * closes it. The constructor casts the context to NewsActivity, so it must be given one.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.NewsActivity;

/**
 * This is the menu for a long-pressed image.
 * It shows the image url and provides 2 menu:copy url , download
 */
public class ImageDownloadMenu implements View.OnClickListener {
    private NewsActivity activity;
    private Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private RelativeLayout parentLayout;
    private TextView imageUrlText;
    private RelativeLayout copyUrlLayout;
    private RelativeLayout downloadOkLayout;
    private Handler handler;
    private  LayoutInflater inflater;
    public ImageDownloadMenu(Context context, Handler handler){
        this.context = context;
        this.handler = handler;
        this.inflater = LayoutInflater.from(context);
        // This cast throws ClassCastException if the menu is built from any other kind of context.
        this.activity = (NewsActivity) context;
        initViews();
    }
    //bind views including click events
    private void initViews() {
        contentView = inflater.inflate(R.layout.pop_menu_download_image,null);
        parentLayout = (RelativeLayout)contentView.findViewById(R.id.pop_menu_download_parent);
        imageUrlText = (TextView) contentView.findViewById(R.id.download_image_url);
        copyUrlLayout = (RelativeLayout) contentView.findViewById(R.id.copy_image_url);
        downloadOkLayout = (RelativeLayout) contentView.findViewById(R.id.download_image_ok);
        // The parent layout fills the window, so a tap outside both rows lands here and dismisses
        // the menu.
        parentLayout.setOnClickListener(this);
        copyUrlLayout.setOnClickListener(this);
        downloadOkLayout.setOnClickListener(this);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        //do nothing but dismiss the menu when   press the  menu_btn
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }
    //show this menu
    public void show(View view,String url) {
        // The URL text is replaced on every show, so one instance can be reused for different
        // images.
        imageUrlText.setText(url);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 70);
        popupWindow.update();
    }

    //dismiss this menu
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
    //click event processing
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_menu_download_parent:
                dismiss();
                break;
            case R.id.copy_image_url:
                // The codes are bare numbers: 46 here for copy and 47 below for download. The
                // handler must switch on exactly these values.
                handler.sendEmptyMessage(46);
                dismiss();
                break;
            case R.id.download_image_ok:
                handler.sendEmptyMessage(47);
                dismiss();
                break;
            default:
                break;
        }
    }
}
