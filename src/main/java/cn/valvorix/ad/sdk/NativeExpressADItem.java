/*
 * Holds one native template ad as either a GDT view or an in-house AdItem. Both are set through
 * setters, so either may be null.
 */
package cn.valvorix.ad.sdk;

import com.qq.e.ads.nativ.NativeExpressADView;

/**
 * NativeExpressADItem(信息流模板广告的一条：广点通的视图或自研的物料)
 */
public class NativeExpressADItem {

    private NativeExpressADView adView;
    private AdItem adItem;

    public NativeExpressADView getAdView() {
        return adView;
    }

    public void setAdView(NativeExpressADView adView) {
        this.adView = adView;
    }

    public AdItem getAdItem() {
        return adItem;
    }

    public void setAdItem(AdItem adItem) {
        this.adItem = adItem;
    }
}
