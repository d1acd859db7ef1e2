/*
 * Adapts Glide to two image-loading interfaces so the picker and the nine-grid views can share one
 * loader. Both display paths show the same default drawable while loading and on error. Both keep
 * the source data in Glide's disk cache. They differ only in whether the source is a URL string or
 * a local file path.
 */
package cn.draromex.browser.integralwall.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.draromex.browser.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

import pear.cn.imagepicker.loader.ImageLoader;
import pear.cn.imagepicker.ninegridview.NineGridView;

public class GlideImageLoader implements ImageLoader, NineGridView.GridImageLoader {

    @Override
    public void onDisplayImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url)
                .placeholder(R.drawable.ic_default_color)
                .error(R.drawable.ic_default_color)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {

    }

    @Override
    public Bitmap getCacheImage(String url) {
        return null;
    }

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // The path is wrapped in a File, so it must name a local file rather than a URL.
        Glide.with(activity)
                .load(new File(path))
                .placeholder(R.drawable.ic_default_color)
                .error(R.drawable.ic_default_color)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }
}
