package cn.valvorix.ad.sdk.listener;

import cn.valvorix.ad.sdk.DownloadItem;

import java.util.List;

/**
 * 下载类广告的监听器
 */
public interface DownloadAdListener {

    void onADLoaded(List<DownloadItem> list);

    void onNoAD(int code);

    void onADLoadFail(int code);
}
