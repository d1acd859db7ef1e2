package cn.valvorix.ad.sdk.listener;

/**
 * 获取下载地址的监听器(在工作线程回调)
 */
public interface DownloadInfoListener {

    void onSuccess(String url);

    void onFailed();
}
