package cn.valvorix.ad.sdk.listener;

import cn.valvorix.ad.sdk.NativeExpressADItem;

import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

/**
 * 信息流模板广告的监听器
 */
public interface NativeExpressADListener {

    void onNoAD(int code);

    void onADLoadFail(int code);

    void onADLoaded(List<NativeExpressADItem> list);

    void onRenderFail(NativeExpressADView view);

    void onRenderSuccess(NativeExpressADView view);

    void onADExposure(NativeExpressADView view);

    void onADClicked(NativeExpressADView view);

    void onADClosed(NativeExpressADView view);

    void onADLeftApplication(NativeExpressADView view);

    void onADOpenOverlay(NativeExpressADView view);

    void onADCloseOverlay(NativeExpressADView view);
}
