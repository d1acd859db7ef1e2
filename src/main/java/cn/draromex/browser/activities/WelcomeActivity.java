/*
 * Runs the launch splash page, which shows either a third-party SDK splash ad or a cached image ad
 * and then opens the guide or main page. onCreate sets up views and handler state, then either
 * waits 1.5 s and leaves when NetworkUtils reports no network, or schedules a random choice
 * between the two ad kinds. For the image ad, a Timer task posts countdown and timeout messages to
 * the main-thread Handler, which updates the skip label and leaves when time runs out. A tap on
 * the ad instead routes by the stored ad URL. The jumped flag records that a target page was
 * already picked, and back, destroy and timeout cancel the timer and pending messages.
 */
package cn.draromex.browser.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.draromex.browser.BrowserApp;
import cn.draromex.browser.R;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.ApkInstaller;
import cn.draromex.browser.network.Logger;
import cn.draromex.browser.network.NetworkUtils;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.network.StringUtils;
import cn.valvorix.ad.sdk.SplashAD;
import cn.valvorix.ad.sdk.listener.SplashADListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动闪屏广告页面
 */
public class WelcomeActivity extends Activity {

    private SimpleDraweeView adImage;
    private ImageView logoImage;
    private TextView skipText;

    /**
     * Created in initData, so it stays null when onCreate closes the page early; onDestroy and
     * onKeyDown check for that.
     */
    private Handler handler;
    /**
     * Set to null whenever it is cancelled, so showImageAd schedules nothing once the countdown
     * has ended, back was pressed or the page was destroyed.
     */
    private Timer timer;
    private String adUrl;

    private RelativeLayout splashContainer;

    private File imageFile;// 广告所对应的图片文件
    private String imagePath;
    /**
     * Remaining time in ms. CountdownTask reads it on the Timer thread, and MSG_COUNTDOWN lowers
     * it on the main thread.
     */
    private int countdownMillis;
    private int countdownStep;

    private static final int MSG_TIMEOUT = 1;
    private static final int MSG_AD_CHECK = 2;
    private static final int MSG_COUNTDOWN = 3;

    /**
     * Set once a target page has been picked (skip, ad tap, main page, back), so that a later
     * MSG_TIMEOUT does not open the main page a second time.
     */
    private boolean jumped=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added to the app-wide activity list here and removed again in onDestroy.
        BrowserApp.activities.add(this);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // When the launch only brings an existing task to the front, the page closes at once
        // without any setup, so handler, timer and views remain null.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }else {
            setContentView(R.layout.activity_welcome);
            initViews();
            initData();
            // Must follow initData, which sets imagePath.
            imageFile = new File(imagePath);
            timer=new Timer();

            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {// 没有网络，直接进入
                // With no network no ad is shown: after 1.5 s the guide or main page opens
                // directly.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        overridePendingTransition(R.anim.umeng_socialize_fade_in,
                                R.anim.umeng_socialize_fade_out);

                        Intent mainIntent = new Intent(WelcomeActivity.this, mainScreen());
                        startActivity(mainIntent);
                        finish();
                    }
                }, 1500);
            }else{
                scheduleAdChoice();
            }
        }
    }

    private void initData() {
        // 检查广告是否显示完成
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Countdown finished: stop the timer, hide the skip label and open the main
                    // page, unless another target was already picked.
                    case MSG_TIMEOUT:
                        if (timer!=null){
                            timer.cancel();
                            timer.purge();
                            timer = null;
                        }
                        if (!jumped){
                            skipText.setVisibility(View.GONE);
                            gotoMain();
                        }
                        break;
                    case MSG_AD_CHECK:
                        // Ad tap. The mq_activity parameter of the stored ad URL picks the target:
                        // "0" opens the main page, "1" opens SparrowActivity on the mission URL
                        // from StringUtils.parseMissionUrl, and anything else opens
                        // SparrowActivity on the ad URL itself. jumped is set first so the running
                        // countdown's timeout cannot also open the main page.
                        if (!StringUtils.isEmpty(adUrl)) {
                            jumped=true;
                            String target = StringUtils.getUrlParam(adUrl, "mq_activity");
                            if (target.equals("0")) {
                                gotoMain();
                            } else if (target.equals("1")) {
                                // 任务跳转界面
                                String missionUrl = StringUtils.parseMissionUrl(adUrl);

                                Intent intent = new Intent(WelcomeActivity.this, SparrowActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction("EXTRA_MQ_AD_MISSION");
                                intent.putExtra("ad_url", missionUrl);
                                startActivity(intent);

                                finish();
                            } else {
                                // 原生广告界面
                                Intent intent = new Intent(WelcomeActivity.this, SparrowActivity.class);
                                intent.setAction("EXTRA_NATIVE_AD_URL");
                                intent.putExtra("extra_ad_url", adUrl);

                                startActivity(intent);
                                finish();
                            }
                        }
                        break;
                        case MSG_COUNTDOWN:
                            // Shows whole seconds left, then lowers the counter. Starting from
                            // 3000 ms with 1000 ms steps, the label reads 3, 2, 1 on the first
                            // three ticks and the counter ends at 0.
                            skipText.setText((countdownMillis/1000>0 ? countdownMillis/1000 : 0)+" 跳过");
                            countdownMillis-=countdownStep;
                            break;
                }
            }

        };
        // This local shadows the field. Only the file name taken from the stored value is used,
        // placed under the pearFiles folder on external storage, where WelcomeImageCacher keeps it.
        String imagePath = PrefsUtils.getPreferences(getApplicationContext()).getString("ad_welcome_img", "");
        this.imagePath = Environment.getExternalStorageDirectory().getPath()+ File.separator +"pearFiles"+File.separator + ApkInstaller.getFileName(imagePath);
        this.adUrl = PrefsUtils.getPreferences(getApplicationContext()).getString("ad_welcome_url", "");
        // Three seconds shown in one-second ticks; showImageAd resets countdownMillis to 3000
        // before starting the timer.
        countdownMillis=3000;
        countdownStep=1000;
    }

    /**
     * The first start shows the guide (SplashActivity), whose last page opens the main page and
     * clears "isFirst"; later starts open the main page.
     */
    private Class<?> mainScreen() {
        return PrefsUtils.getPreferences(this).getBoolean("isFirst", true) ? SplashActivity.class : SparrowActivity.class;
    }

    /**
     * Used by the skip label, the timeout and SDK dismissal. It does not check jumped, so each
     * call starts the target page.
     */
    private void gotoMain(){
        jumped=true;
        Intent mainIntent = new Intent(WelcomeActivity.this, mainScreen());
        startActivity(mainIntent);
        finish();
    }

    private void initViews() {
        // 广告界面
        splashContainer = (RelativeLayout) findViewById(R.id.welcome_splash_ad);

        adImage = (SimpleDraweeView) findViewById(R.id.sdv_ad_welcome);
        logoImage = (ImageView) findViewById(R.id.welcome_img_logo);
        skipText = (TextView) findViewById(R.id.tv_ad_welcome);
        // Hidden until an image ad is shown; when the SDK ad appears it is removed entirely.
        skipText.setVisibility(View.INVISIBLE);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入主界面
                jumped = true;
                gotoMain();
            }
        });
        // 点击广告前往相应界面
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(MSG_AD_CHECK);
                // An image ad tap calls checkAdScreen with 0; the SDK click handler passes 1.
                ApiClient.getInstance().checkAdScreen(WelcomeActivity.this, 0);
            }
        });
        // Taps are ignored until showImageAd has placed an image.
        adImage.setClickable(false);
    }

    private void scheduleAdChoice(){
        // The choice waits 1.5 s, the same delay as the no-network path.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // r is uniform over 0..99, so splashRate is the percent chance of an SDK ad. With
                // 30, r values 0..29 pick the SDK ad and 30..99 the cached image. A rate of 0
                // never picks it, and 100 or more always does.
                int r = new Random().nextInt(100);
                Logger.log("load_welcome"," r "+r+ " rate "+BrowserApp.splashRate);
                if (r<BrowserApp.splashRate){
                    showSdkAd();
                }else {
                    showImageAd();
                }
            }
        },1500);
    }

    public void showImageAd() {
        // The image ad needs both the cached file and a non-empty ad URL. Otherwise, or if the
        // file can't be decoded, the main page opens at once.
        if (imageFile.exists() && !this.adUrl.equals("")) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null) {
                logoImage.setVisibility(View.GONE);
                adImage.setImageBitmap(bitmap);
                adImage.setVisibility(View.VISIBLE);
                adImage.setClickable(true);

                skipText.setText("3 跳过");
                countdownMillis=3000;
                skipText.setVisibility(View.VISIBLE);
                //倒计时
                if (timer!=null)
                    timer.schedule(new CountdownTask(), 0, countdownStep);
            }else {
                gotoMain();
            }
        } else {
            gotoMain();
        }
    }

    public void showSdkAd(){
        Logger.log("load_welcome"," showMqSdkAd ");
        // The SDK renders into splashContainer. No fill or a load failure falls back to
        // showImageAd, and dismissal opens the main page.
        SplashAD splashAD = new SplashAD(this, splashContainer,"YOUR_SPLASH_AD_ID", new SplashADListener() {
            @Override
            public void onNoAD(int code) {
                Logger.log("load_welcome", " onNoAD " + code);
                showImageAd();
            }

            @Override
            public void onADDismissed() {
                Logger.log("load_welcome", " ad onADDismissed ");
                gotoMain();
            }

            @Override
            public void onADPresent() {
                Logger.log("load_welcome"," ad onADPresent ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The SDK ad has its own display, so the image-ad skip label is removed;
                        // runOnUiThread keeps the view change on the UI thread whichever thread
                        // calls back.
                        skipText.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onADClicked() {
                Logger.log("load_welcome"," ad onADClicked ");
                ApiClient.getInstance().checkAdScreen(WelcomeActivity.this, 1);
                // After a click the page closes without opening the main page; what opens next is
                // left to the SDK and the PendingIntent below.
                finish();
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                Logger.log("load_welcome"," ad onADTick "+millisUntilFinished);
            }

            @Override
            public void onADLoadFail(int code) {
                Logger.log("load_welcome"," ad onADLoadFail "+code);
                //加载失败走静态广告
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showImageAd();
                    }
                });
            }
        });

        // The intent carries the native-ad action but no ad URL extra. FLAG_UPDATE_CURRENT makes a
        // matching existing PendingIntent take this intent's extras.
        Intent intent = new Intent(this, SparrowActivity.class);
        intent.setAction("EXTRA_NATIVE_AD_URL");
        splashAD.setPendingIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("welcomeActivity");
        MobclickAgent.onResume(this);
        // countdownMillis drops to 0 only after the third image-ad tick, so returning to the page
        // after that opens the main page. Before an image ad runs it is 3000, and nothing happens
        // here.
        if (countdownMillis<=0) {
            gotoMain();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("welcomeActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        BrowserApp.activities.remove(this);
        // Drops pending delayed runnables and messages so that no ad choice, no-network start or
        // countdown message opens a page after this one is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
       if (timer!=null){
           timer.cancel();
           timer.purge();
           timer=null;
       }
        Logger.log("load_welcome"," destroy ");
    }


    @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back stops the countdown and the pending ad choice or no-network start, and marks
            // jumped. The default back handling then closes this page without opening the main page.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                jumped=true;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                if (timer!=null){
                    timer.cancel();
                    timer.purge();
                    timer=null;
                }
            }
            return super.onKeyDown(keyCode, event);
        }

    /**
     * Runs on the Timer thread and only posts messages, so skipText and the counter are changed on
     * the handler's thread. Once the counter is 0 or below, each tick posts MSG_TIMEOUT until the
     * handler cancels the timer.
     */
    private class CountdownTask extends TimerTask{

        @Override
        public void run() {
            Logger.log("load_welcome"," task run "+countdownMillis+"s");
            if (countdownMillis>0){
                handler.sendEmptyMessage(MSG_COUNTDOWN);

            }else{
                handler.sendEmptyMessageDelayed(MSG_TIMEOUT,10);
            }
        }
    }
}
