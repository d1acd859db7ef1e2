/*
 * Shows a full-screen popup asking whether to download a QR code. Tapping the download row sends
 * RecruitActivity.MSG_DOWNLOAD_QR_CODE to the supplied Handler. The cancel row, the surrounding
 * layout and the menu key only close the popup. The window is built once in the constructor and
 * reused on every show.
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

import cn.draromex.browser.R;
import cn.draromex.browser.activities.RecruitActivity;

/**
 * This is the Qr-code download Dialog.
 * This Dialog provide 2 menu:download , cancel
 */
public class QrCodePopup implements View.OnClickListener {
    private Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private RelativeLayout okLayout;
    private RelativeLayout cancelLayout;
    private RelativeLayout otherLayout;
    private Handler handler;
    public QrCodePopup(Context context,Handler handler){
        this.context = context;
        this.handler = handler;
        initViews();
    }
    //bind Views for Dialog
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.pop_download_qr_code,null);
        okLayout = (RelativeLayout) contentView.findViewById(R.id.download_qr_code_ok);
        cancelLayout = (RelativeLayout) contentView.findViewById(R.id.download_qr_code_cancel);
        otherLayout = (RelativeLayout) contentView.findViewById(R.id.down_load_other_rl);
        okLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // do nothing but dismiss the menu when   press the  menu_btn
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
    //click event processing
    @Override
    public void onClick(View v) {
        // Every branch dismisses. Only the ok row sends a message, and it does so before
        // dismissing.
        switch (v.getId()){
            case R.id.download_qr_code_ok:
                handler.sendEmptyMessage(RecruitActivity.MSG_DOWNLOAD_QR_CODE);
                dismiss();
                break;
            case R.id.download_qr_code_cancel:
                dismiss();
                break;
            case R.id.down_load_other_rl:
                dismiss();
                break;
        }
    }
    //show the Dialog
    public void show(View view){
        // There is no isShowing check here, so each call goes straight to showAtLocation, 70
        // pixels above the bottom edge.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 70);
        popupWindow.update();
    }

    /**
     * dismiss uses this check, so dismiss does nothing when the popup is hidden.
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
    //dismiss the Dialog
    public void dismiss(){
        if(isShowing()){
            popupWindow.dismiss();
        }
    }

}
