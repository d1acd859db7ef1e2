package cn.valvorix.ad.sdk.listener;

import cn.valvorix.ad.sdk.AdItem;

import java.util.List;

/**
 * 自研信息流广告的监听器，按需覆盖
 */
public abstract class AbstractNativeAdListener {

    public void onADLoaded(List<AdItem> list) {
    }

    public void onADLoadFail(int code) {
    }

    public void onNoAD(int code) {
    }
}
