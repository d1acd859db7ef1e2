/*
 * Loads in-house native ads and hands their items to the app, which does its own display. loadAD
 * checks permissions, requests a bid for the slot, and maps the outcome to one listener call:
 * onADLoaded, onNoAD or onADLoadFail.
 */
package cn.valvorix.ad.sdk;

import android.app.Activity;

import cn.valvorix.ad.sdk.listener.AbstractNativeAdListener;
import cn.valvorix.ad.sdk.model.BidResponse;
import cn.valvorix.ad.sdk.net.Bidder;
import cn.valvorix.ad.sdk.util.DebugLog;

import java.util.List;

/**
 * 自研的信息流广告(返回物料，由应用自己展示)
 */
public class NativeAD extends BaseAD {

    private Activity act;
    private String pid; //广告位ID
    /**
     * Receives exactly one result per loadAD call.
     */
    private AbstractNativeAdListener adListener;

    public NativeAD(Activity act, String pid, AbstractNativeAdListener adListener) {
        this.act = act;
        this.pid = pid;
        this.adListener = adListener;
    }

    /**
     * 加载广告
     */
    public void loadAD() {
        if (hasPermission(act)) {
            Bidder.requestBid(act, pid, new Bidder.BidCallback<BidResponse>() {
                @Override
                public void onSuccess(BidResponse bidResponse) {
                    List<AdItem> adItems = bidResponse.getAdItems();
                    // A successful bid with a null or empty item list is reported as no ad, not as
                    // a load failure.
                    if (adItems != null && adItems.size() > 0) {
                        adListener.onADLoaded(adItems);
                    } else {
                        adListener.onNoAD(Bidder.CODE_NO_AD);
                    }
                }

                @Override
                public void onFailure(int code) {
                    // Only CODE_NO_AD counts as "no ad"; every other failure code goes to
                    // onADLoadFail unchanged.
                    if (code == Bidder.CODE_NO_AD) {
                        adListener.onNoAD(code);
                    } else {
                        adListener.onADLoadFail(code);
                    }
                }
            }, 0, secret);
        } else {
            // Missing permissions are reported with code 2005, without making any request.
            adListener.onADLoadFail(2005);
            DebugLog.error("permission error!");
        }
    }
}
