/*
 * Shows a full-screen image splash ad, starting the request from the constructor. The flow goes
 * from a bid, to the first item's first image fetched on a background thread, to display on the UI
 * thread, to a countdown that removes the ad. Each outcome reaches the listener: onADLoadFail or
 * onNoAD, then onADPresent, onADTick and onADDismissed. A click instead sends the PendingIntent
 * and calls onADClicked.
 */
package cn.valvorix.ad.sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.valvorix.ad.sdk.listener.SplashADListener;
import cn.valvorix.ad.sdk.model.BidResponse;
import cn.valvorix.ad.sdk.net.Bidder;
import cn.valvorix.ad.sdk.util.Logger;

import java.util.List;

/**
 * 开屏广告：创建后即请求广告，把图片铺满给定的容器，倒计时结束后关闭；
 * 点击时发出PendingIntent(附带extra_ad_url为广告的落地页)
 */
public class SplashAD extends BaseAD {

    /**
     * With a one-second interval, onADTick fires about five times, starting near 5000 ms
     * remaining.
     */
    public static final long SHOW_MILLIS = 5000; //展示时长
    public static final String EXTRA_AD_URL = "extra_ad_url";

    private Activity act;
    private ViewGroup container;
    private String posId;
    private SplashADListener adListener;
    /**
     * Optional; without it a click only reaches the listener.
     */
    private PendingIntent mPendingIntent;
    /**
     * Created only once the ad is shown, and also cancelled from the click handler.
     */
    private CountDownTimer timer;

    public SplashAD(Activity act, ViewGroup container, String posId, SplashADListener adListener) {
        this.act = act;
        this.container = container;
        this.posId = posId;
        this.adListener = adListener;
        // The request starts immediately, so the listener and container must be ready before
        // construction; setPendingIntent can still be called afterwards, as long as it happens
        // before the ad is clicked.
        loadAD();
    }

    public void setPendingIntent(PendingIntent mPendingIntent) {
        this.mPendingIntent = mPendingIntent;
    }

    private void loadAD() {
        if (!hasPermission(act)) {
            adListener.onADLoadFail(2005);
            return;
        }
        Bidder.requestBid(act, posId, new Bidder.BidCallback<BidResponse>() {
            @Override
            public void onSuccess(BidResponse bidResponse) {
                List<AdItem> adItems = bidResponse.getAdItems();
                // Only the first item is used, and it needs at least one image address; anything
                // less counts as no ad.
                if (adItems == null || adItems.isEmpty() ||
                        adItems.get(0).getAurl() == null || adItems.get(0).getAurl().length == 0) {
                    adListener.onNoAD(Bidder.CODE_NO_AD);
                } else {
                    loadImage(adItems.get(0));
                }
            }

            @Override
            public void onFailure(int code) {
                if (code == Bidder.CODE_NO_AD) {
                    adListener.onNoAD(code);
                } else {
                    adListener.onADLoadFail(code);
                }
            }
        }, 0, secret);
    }

    private void loadImage(final AdItem adItem) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Runs off the main thread because fetchImage does network work; any exception is
                // logged and leaves bitmap null.
                try {
                    bitmap = Bidder.fetchImage(adItem.getAurl()[0]);
                } catch (Exception e) {
                    Logger.logException(e, 100);
                }
                // Copied into a final local so the UI Runnable can capture it.
                final Bitmap image = bitmap;
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed image is reported as CODE_BAD_RESPONSE. If the activity is
                        // finishing, nothing is shown and the listener is not called at all.
                        if (image == null) {
                            adListener.onADLoadFail(Bidder.CODE_BAD_RESPONSE);
                        } else if (!act.isFinishing()) {
                            show(adItem, image);
                        }
                    }
                });
            }
        }).start();
    }

    private void show(final AdItem adItem, Bitmap image) {
        ImageView imageView = new ImageView(act);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling stops the countdown, so after a click onADDismissed is not called and
                // the image is left in the container.
                timer.cancel();
                if (mPendingIntent != null) {
                    try {
                        // The fill-in intent adds the landing URL under EXTRA_AD_URL to whatever
                        // the PendingIntent already carries.
                        mPendingIntent.send(act, 0, new Intent().putExtra(EXTRA_AD_URL, adItem.getcUrl()));
                    } catch (PendingIntent.CanceledException e) {
                        Logger.logException(e, 100);
                    }
                }
                adListener.onADClicked();
            }
        });
        // Clears the container first, so the ad replaces any placeholder already shown there.
        container.removeAllViews();
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adListener.onADPresent();

        // Started after onADPresent, so the countdown measures the time the ad is on screen.
        timer = new CountDownTimer(SHOW_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                adListener.onADTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the ad is removed from the container before the
                // listener is told it was dismissed.
                container.removeAllViews();
                adListener.onADDismissed();
            }
        };
        timer.start();
    }
}
