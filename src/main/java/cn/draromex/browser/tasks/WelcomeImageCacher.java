/*
 * Fetches the launch ad image ahead of time. On run it reads the image URL saved in preferences
 * under "ad_welcome_img" and builds the expected local file path. It passes the URL to
 * ApkInstaller.download only when no file exists at that path, so running it on every launch skips
 * the download once the file is present.
 */
package cn.draromex.browser.tasks;

import android.content.Context;
import android.os.Environment;

import cn.draromex.browser.network.ApkInstaller;
import cn.draromex.browser.network.PrefsUtils;

import java.io.File;

/**
 *  启动广告页使用的是网络的URL图片，为了获取到启动广告图片的路径
 *  因此达到启动广告显示的效果
 */
public class WelcomeImageCacher implements Runnable{

    private Context context;

    @Override
    public void run() {
        cacheWelcomeImage();
    }

    public WelcomeImageCacher(Context context){
        this.context = context;
    }

    // 对获取到的广告url网址进行图片的缓存
    private void cacheWelcomeImage(){
        String url = PrefsUtils.getPreferences(context).getString("ad_welcome_img",null);
        // The cached image lives under external storage in pearFiles, named by
        // ApkInstaller.getFileName from the URL.
        String fileName = Environment.getExternalStorageDirectory().getPath() + File.separator + "pearFiles" + File.separator + ApkInstaller.getFileName(url);
        File file = new File(fileName);
        // Both conditions must hold: an existing file or a missing preference (null url) skips the
        // download.
        if (!file.exists() && url != null){
            ApkInstaller.download(context,url,new ApkInstaller.DownloadCallback() {
                @Override
                public void onDownloaded(String savePath) {
                }
            });
        }
    }
}
