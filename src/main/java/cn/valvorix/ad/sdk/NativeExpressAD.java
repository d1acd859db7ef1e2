package cn.valvorix.ad.sdk;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.valvorix.ad.sdk.net.Bidder;
import cn.valvorix.ad.sdk.util.DebugLog;
import cn.valvorix.ad.sdk.util.ReflectUtil;
import cn.valvorix.ad.sdk.model.BidResponse;
import cn.valvorix.ad.sdk.listener.NativeExpressADListener;

import com.qq.e.ads.cfg.GDTAD;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流模板类广告
 * (支持自研的以及广点通的info_flow类型的广告位ID)
 */
public class NativeExpressAD extends BaseAD {

    private Activity act;
    private String pid; //广告位ID
    private com.qq.e.ads.nativ.NativeExpressAD nativeExpressAD; //广点通专用的广告类实例
    private ADSize adSize; //广告宽高，只有广点通会用到
    private NativeExpressADListener adListener; //自定义的广告监听器
    private int type; //广告类型

    public NativeExpressAD(@NonNull Activity activity, @NonNull String pid, @NonNull NativeExpressADListener adListener) {
        this(activity, new ADSize(-1, -2), pid, adListener);
    }

    public NativeExpressAD(Activity act, ADSize adSize, String pid, NativeExpressADListener adListener) {
        this.act = act;
        this.pid = pid;
        this.adListener = adListener;
        this.adSize = adSize;
    }

    /**
     * 加载广告
     */
    public void loadAD() {
        if (hasPermission(act)) { //有必要的权限
            Bidder.requestBid(act, pid, new Bidder.BidCallback<BidResponse>() {
                @Override
                public void onSuccess(BidResponse bidResponse) {

                    List<AdItem> adItems = bidResponse.getAdItems(); //到底是广点通还是自己的广告

                    if (adItems != null && adItems.size() > 0 && adListener != null) {
                        final AdItem adItem = adItems.get(0);
                        type = adItem.getType();

                        if (type == 101) {
                            String appId = adItem.getAppID();
                            String posId = adItem.getPosID();

                            String appName = adItem.getAppName();
                            String pkgName = adItem.getPkgName();

                            //GDTAD存在这两个字段且尚未设置时，用非空的值填充
                            if (ReflectUtil.hasField("com.qq.e.ads.cfg.GDTAD", "APP_NAME") &&
                                    ReflectUtil.hasField("com.qq.e.ads.cfg.GDTAD", "PKG_NAME") &&
                                    (TextUtils.isEmpty(GDTAD.APP_NAME) ||
                                    TextUtils.isEmpty(GDTAD.PKG_NAME)) &&
                                    !TextUtils.isEmpty(appName) &&
                                    !TextUtils.isEmpty(pkgName)) {

                                GDTAD.APP_NAME = appName;
                                GDTAD.PKG_NAME = pkgName;
                            }

                            if (TextUtils.isEmpty(appId) && TextUtils.isEmpty(posId)) {
                                adListener.onNoAD(Bidder.CODE_NO_AD); //当appId和posId都为空时，直接调用onNoAD的方法
                            } else {
                                nativeExpressAD = new com.qq.e.ads.nativ.NativeExpressAD(act, adSize, appId, posId, new com.qq.e.ads.nativ.NativeExpressAD.NativeExpressADListener() {
                                    @Override
                                    public void onNoAD(AdError adError) {
                                        if (adListener != null) {
                                            adListener.onNoAD(adError.getErrorCode());
                                        }
                                    }

                                    @Override
                                    public void onADLoaded(List<NativeExpressADView> list) {
                                        List<NativeExpressADItem> items = new ArrayList<>();
                                        for (NativeExpressADView view : list) {
                                            NativeExpressADItem item = new NativeExpressADItem();
                                            item.setAdView(view);
                                            item.setAdItem(adItem);
                                            items.add(item);
                                        }
                                        if (adListener != null) {
                                            adListener.onADLoaded(items);
                                        }
                                    }

                                    @Override
                                    public void onRenderFail(NativeExpressADView nativeExpressADView) {
                                        if (adListener != null) {
                                            adListener.onRenderFail(nativeExpressADView);
                                        }
                                    }

                                    @Override
                                    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                                        if (adListener != null) {
                                            adListener.onRenderSuccess(nativeExpressADView);
                                        }
                                    }

                                    @Override
                                    public void onADExposure(NativeExpressADView nativeExpressADView) {
                                        if (adListener != null) {
                                            adListener.onADExposure(nativeExpressADView);
                                        }
                                    }

                                    @Override
                                    public void onADClicked(NativeExpressADView nativeExpressADView) {
                                        if (adListener != null) {
                                            adListener.onADClicked(nativeExpressADView);
                                        }
                                    }

                                    @Override
                                    public void onADClosed(NativeExpressADView nativeExpressADView) {
                                        if (adListener != null) {
                                            adListener.onADClosed(nativeExpressADView);
                                        }
                                    }

                                    @Override
                                    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                                        if (adListener != null) {
                                            adListener.onADLeftApplication(nativeExpressADView);
                                        }
                                    }

                                    @Override
                                    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                                        if (adListener != null) {
                                            adListener.onADOpenOverlay(nativeExpressADView);
                                        }
                                    }

                                    @Override
                                    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                                        if (adListener != null) {
                                            adListener.onADCloseOverlay(nativeExpressADView);
                                        }
                                    }
                                });

                                nativeExpressAD.loadAD(1);
                            }
                        } else {
                            List<NativeExpressADItem> items = new ArrayList<>();
                            for (AdItem adItem1 : adItems) {
                                NativeExpressADItem item = new NativeExpressADItem();
                                item.setAdItem(adItem1);
                                items.add(item);
                            }

                            if (adListener != null) {
                                adListener.onADLoaded(items);
                            }
                        }
                    } else if (adListener != null) {
                        adListener.onNoAD(Bidder.CODE_NO_AD);
                    }
                }

                @Override
                public void onFailure(int code) {
                    if (adListener != null) {
                        if (code == Bidder.CODE_NO_AD) {
                            adListener.onNoAD(code);
                        } else {
                            adListener.onADLoadFail(code);
                        }
                    }
                }
            }, 0, secret);
        } else {
            if (adListener != null) {
                adListener.onADLoadFail(2005);
            }

            DebugLog.error("permission error!");
        }
    }
}
