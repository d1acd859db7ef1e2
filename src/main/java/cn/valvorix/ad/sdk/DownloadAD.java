package cn.valvorix.ad.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import cn.valvorix.ad.sdk.net.Bidder;
import cn.valvorix.ad.sdk.util.Logger;
import cn.valvorix.ad.sdk.model.BidResponse;
import cn.valvorix.ad.sdk.model.Tracking;
import cn.valvorix.ad.sdk.model.ClickCoord;
import cn.valvorix.ad.sdk.listener.DownloadAdListener;
import cn.valvorix.ad.sdk.listener.DownloadInfoListener;

import java.util.List;

import org.json.JSONObject;

/**
 * DownloadAD(下载类广告的调用类)
 */
public class DownloadAD extends BaseAD {

    private static final String TAG = DownloadAD.class.getSimpleName();

    private Context context;
    private String pid; //广告位ID
    private DownloadAdListener adListener; //自定义的广告监听器
    private PendingIntent mPendingIntent;
    private boolean goCheckExpire = true; //是否允许检查缓存数据过期

    public static final long EXPIRE_INVERVAL = 1000 * 60 * 60; // 1小时的过期时效

    public static final int TYPE_PEAR_APK = 2; //自家广告

    public DownloadAD(Context context, String pid, DownloadAdListener adListener) {
        this(context, pid, adListener, null);
    }

    public DownloadAD(Context context, String pid, DownloadAdListener adListener, PendingIntent pendingIntent) {
        this.context = context;
        this.pid = pid;
        this.adListener = adListener;
        this.mPendingIntent = pendingIntent;
    }

    /**
     * 加载广告
     */
    public void loadAD() {
        if (hasPermission(context)) { //有必要的权限
            //请求数据
            Bidder.requestBid(context, pid, new Bidder.BidCallback<BidResponse>() {
                @Override
                public void onSuccess(BidResponse bidResponse) {

                    List<DownloadItem> downloadItems = bidResponse.getDownloadItems();
                    if (downloadItems != null && downloadItems.size() > 0 && adListener != null) {
                        for (DownloadItem downloadItem : downloadItems) {
                            SdkContext.dm.save(downloadItem);
                        }
                        adListener.onADLoaded(downloadItems);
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

            //加载广告时检测缓存是否过期
            if (goCheckExpire) {
                goCheckExpire = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000); //延迟5秒开始扫描

                            SdkContext.dm.checkExpired();
                        } catch (Exception e) {
                            Logger.logException(e, 100);
                        }

                        goCheckExpire = true;
                    }
                }).start();
            }
        } else {
            if (adListener != null) {
                adListener.onADLoadFail(2005);
            }
            Logger.logError(510);
        }
    }

    /**
     * 设置PendingIntent
     */
    public void setPendingIntent(PendingIntent mPendingIntent) {
        this.mPendingIntent = mPendingIntent;
    }

    /**
     * 上报下载状态
     */
    public static void reportDownloadStatus(String id, int status) {
        try {
            DownloadItem downloadItem = SdkContext.dm.get(id);

            if (downloadItem != null && status > downloadItem.getStatus()) {
                downloadItem.setStatus(status); //更新当前的物料的状态

                if (downloadItem.getType() != TYPE_PEAR_APK) {
                    downloadItem.setExpireTime(System.currentTimeMillis() + EXPIRE_INVERVAL); //更新过期时间
                }

                /**
                 * 根据状态信息做一些事情
                 */
                switch (status) {
                    case 1: {
                        SdkContext.dm.save(downloadItem);
                        break;
                    }
                    case 2:
                        SdkContext.dm.save(downloadItem);
                        break;
                    case 3: {
                        SdkContext.dm.save(downloadItem);
                        break;
                    }
                    default:
                        break;
                }

                List<Tracking> trackings = downloadItem.getTrackings(); //统一获取
                if (trackings != null) {
                    Tracking tracking = null;
                    for (Tracking t : trackings) {
                        if (t.getTracking_key() == status) {
                            tracking = t;
                            break;
                        }
                    }

                    if (tracking != null) {
                        String[] value = tracking.getTracking_value();
                        if (value.length > 0) {
                            Bidder.sendTracking(value, downloadItem.getClickID());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e, 100);
        }
    }

    /**
     * 获取地址信息
     */
    public static void getDownloadInfo(String id, final DownloadInfoListener listener) {
        final DownloadItem item = SdkContext.dm.get(id);

        if (item == null) {
            Logger.logError(539);
            if (listener != null) {
                listener.onFailed();
            }
        } else {
            handleClick(item);

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        if (item.getType() == TYPE_PEAR_APK) {
                            //直接返回可下载的url地址
                            if (listener != null &&
                                    !TextUtils.isEmpty(item.getDUrl()) &&
                                    SdkContext.dm.save(item)) {

                                listener.onSuccess(item.getDUrl());
                            } else if (listener != null) {
                                listener.onFailed();
                            }
                        } else {
                            getGDTAd(item, listener);
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onFailed();
                        }

                        Logger.logException(e, 100);
                    }
                }
            }).start();
        }
    }

    private static void getGDTAd(final DownloadItem downloadItem, final DownloadInfoListener listener) throws Exception {
        //返回的内容是json字符串，这里面包含一个data对象，有clickid和dstlink

        //广点通参数需要多加一个参数，acttype=1
        String dUrl = downloadItem.getDUrl();
        String clickId = null;
        String dstLink = null;

        if (!TextUtils.isEmpty(dUrl)) {
            if (!dUrl.contains("acttype=1")) {
                dUrl = dUrl.replace("acttype=", "acttype=1");
            }

            downloadItem.setDUrl(dUrl);

            String result = Bidder.fetchClickData(dUrl, downloadItem.getMc());

            if (TextUtils.isEmpty(result)) {
                if (listener != null) {
                    listener.onFailed();
                }

                return;
            }

            Logger.log(804, result);

            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = jsonObject.getJSONObject("data");

            if (data != null) {
                clickId = data.getString("clickid");
                dstLink = data.getString("dstlink");

                downloadItem.setClickID(clickId);
                downloadItem.setDstLink(dstLink);
            }
        } else {
            if (listener != null) {
                listener.onFailed();
            }

            return;
        }

        if (listener != null) {
            if (TextUtils.isEmpty(dstLink) ||
                    TextUtils.isEmpty(clickId) ||
                    !SdkContext.dm.save(downloadItem)) {

                listener.onFailed();
            } else {
                listener.onSuccess(dstLink);
            }
        }
    }

    /**
     * 曝光后需要将数据缓存一下
     */
    public static void onExposured(View adView, String id) {

        try {
            final DownloadItem downloadItem = SdkContext.dm.get(id);

            if (downloadItem != null && !downloadItem.getExposured()) {
                downloadItem.setExposured(true); //有了曝光的就不重复了

                //曝光的时候
                final ClickCoord clickCoord = new ClickCoord();
                downloadItem.setMc(clickCoord);

                if (LocationHelper.lastGeo != null) {
                    clickCoord.setLat(LocationHelper.lastGeo.getLat());
                    clickCoord.setLon(LocationHelper.lastGeo.getLon());
                }

                String[] value = downloadItem.getMurl();

                //设置点击的监听器
                if (adView != null) {
                    final ClickCoord target = downloadItem.getMc();

                    adView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            if (target != null && downloadItem != null) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN: //手指压屏幕
                                        target.setDown_x(event.getRawX());
                                        target.setDown_y(event.getRawY());
                                        break;

                                    case MotionEvent.ACTION_UP: //手指离开屏幕
                                        target.setUp_x(event.getRawX());
                                        target.setUp_y(event.getRawY());
                                        break;

                                    default:
                                        break;
                                }

                                SdkContext.dm.save(downloadItem); //不断更新坐标
                            }

                            return false;
                        }
                    });
                }

                if (value.length > 0) {
                    Bidder.sendMonitor(value, clickCoord);
                }
            }
        } catch (Exception e) {
            Logger.logException(e, 100);
        }
    }

    /**
     * 上报点击监测
     */
    private static void handleClick(DownloadItem downloadItem) {
        try {
            String[] value = downloadItem.getCmurl();
            ClickCoord clickCoord = downloadItem.getMc();

            if (value != null && value.length > 0) {
                Bidder.sendMonitor(value, clickCoord);
            }
        } catch (Exception e) {
            Logger.logException(e, 100);
        }
    }
}
