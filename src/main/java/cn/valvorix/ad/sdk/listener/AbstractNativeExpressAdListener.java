package cn.valvorix.ad.sdk.listener;

import cn.valvorix.ad.sdk.NativeExpressADItem;

import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

/**
 * 信息流模板广告监听器的空实现，按需覆盖
 */
public abstract class AbstractNativeExpressAdListener implements NativeExpressADListener {

    @Override
    public void onNoAD(int code) {
    }

    @Override
    public void onADLoadFail(int code) {
    }

    @Override
    public void onADLoaded(List<NativeExpressADItem> list) {
    }

    @Override
    public void onRenderFail(NativeExpressADView view) {
    }

    @Override
    public void onRenderSuccess(NativeExpressADView view) {
    }

    @Override
    public void onADExposure(NativeExpressADView view) {
    }

    @Override
    public void onADClicked(NativeExpressADView view) {
    }

    @Override
    public void onADClosed(NativeExpressADView view) {
    }

    @Override
    public void onADLeftApplication(NativeExpressADView view) {
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView view) {
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView view) {
    }
}
