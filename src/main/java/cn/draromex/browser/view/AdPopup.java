/*
 * Shows a full-screen ad popup. Its image is read from a cached file on external storage, or
 * downloaded there first. The constructor binds the views, starts the image load and then builds
 * the PopupWindow. When a bitmap decodes, the handler gets MSG_SHOW_NOTICE_AD. A tap on the image
 * with a positive action type sends MSG_JUMP_AD with the action type and URL. The caller controls
 * visibility through show, dismiss and isShowing.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.callback.DoubleClickGuard;
import cn.draromex.browser.network.ApkInstaller;
import cn.draromex.browser.network.Logger;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class AdPopup {
    private PopupWindow popupWindow;
    private View contentView;
    private SimpleDraweeView adImage;
    private ImageView closeButton;
    private String adUrl;
    private int actionType;
    private String imageUrl;
    private String imagePath; //图片下载后的保存路径
    private File imageFile;

    public AdPopup(final Context context, String url, int open_type, final String key, final Handler handler) {
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_show_ad,null);
        this.adUrl = url;
        this.actionType = open_type;
        this.imageUrl = key;
        // bindViews must run before loadAdImage, because loadAdImage writes the decoded bitmap
        // into adImage, and bindViews is what looks adImage up.
        bindViews(handler);
        loadAdImage(context, key, handler);
        // The window fills the parent in both dimensions, with outside touches and focus enabled.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
    }

    private void bindViews(final Handler handler) {
        adImage = (SimpleDraweeView) contentView.findViewById(R.id.pop_show_ad_sdv);
        closeButton = (ImageView) contentView.findViewById(R.id.pop_show_ad_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // A click does more than log only when actionType is above zero. For zero or negative
        // types the popup stays open.
        adImage.setOnClickListener(new DoubleClickGuard() {
            @Override
            protected void onNoDoubleClick(View v) {
                Logger.log("load_ad_pop_show","  on ad click url "+adUrl+" action type "+actionType);
                if(actionType > 0) {
                    // The message data carries "actionType" and "url" keys for whoever handles
                    // MSG_JUMP_AD. The popup closes after sending.
                    Message msg = handler.obtainMessage();
                    msg.what = SparrowActivity.MSG_JUMP_AD;
                    Bundle data = new Bundle();
                    data.putInt("actionType", actionType);
                    data.putString("url", adUrl);
                    msg.setData(data);
                    handler.sendMessage(msg);
                    dismiss();
               }
            }
        });
    }

    public void loadAdImage(final Context context, final String key, final Handler handler) {
        // The cache path is the external storage root, then a "pearFiles" folder, then a file name
        // that ApkInstaller.getFileName derives from the key. The same key therefore maps to the
        // same file on every call.
        imagePath = Environment.getExternalStorageDirectory().getPath() + File.separator
                + "pearFiles" + File.separator + ApkInstaller.getFileName(key);
        imageFile = new File(imagePath);
       Logger.log("load_ad_notice", " noticeAdPath " + imagePath);
        // An existing file is decoded in place with no download. If decoding returns null, nothing
        // is shown and no message is sent.
        if (imageFile.exists()) {
           Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if(bitmap != null) {
                Logger.log("load_ad_notice", " noticeAdFile exists  1 ");
                adImage.setImageBitmap(bitmap);
                handler.sendEmptyMessage(SparrowActivity.MSG_SHOW_NOTICE_AD);
            }
        } else {
            // With no cached file, the image is fetched through ApkInstaller.download and handled
            // in its callback.
            ApkInstaller.download(context, key, new ApkInstaller.DownloadCallback() {
                @Override
                public void onDownloaded(String savedPath) {
                    Logger.log("load_ad_notice", " noticeAdFile exists  1 s =" + savedPath);
                    imageFile = new File(savedPath);
                    if (imageFile.exists()) {
                        // This decodes imagePath, not the savedPath reported by the download. The
                        // image shows only if the download was written to that same path.
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        if(bitmap != null) {
                            Logger.log("load_ad_notice", " noticeAdFile exists  2 ");
                            adImage.setImageBitmap(bitmap);
                            handler.sendEmptyMessage(SparrowActivity.MSG_SHOW_NOTICE_AD);
                        }
                    }
                }
            });
        }
    }

    public void show(View parent) {
        // Calling show while already showing does nothing. Otherwise the window is placed
        // bottom-aligned and raised 70 pixels from the bottom edge.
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
