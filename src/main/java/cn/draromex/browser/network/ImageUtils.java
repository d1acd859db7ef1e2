package cn.draromex.browser.network;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 图片加载
 */
public class ImageUtils {

    /** 用 Fresco 的 res:// 地址显示本应用的一张图片资源 */
    public static void loadDrawable(SimpleDraweeView view, int resId) {
        view.setImageURI(Uri.parse("res://" + view.getContext().getPackageName() + "/" + resId));
    }
}
