package cn.valvorix.ad.sdk.listener;

/**
 * 开屏广告的监听器
 */
public interface SplashADListener {

    void onNoAD(int code);

    void onADDismissed();

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADLoadFail(int code);
}
