package cn.draromex.browser.fragments.BodyMainChildrenFragments;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.draromex.browser.BrowserApp;
import cn.draromex.browser.R;
import cn.draromex.browser.activities.MissionActivity;
import cn.draromex.browser.activities.NewsActivity;
import cn.draromex.browser.activities.RecruitActivity;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.callback.NavigationCallback;
import cn.draromex.browser.callback.IndexCallback;
import cn.draromex.browser.controllers.MyLinearLayoutManager;
import cn.draromex.browser.tasks.NewsSaveTask;
import cn.draromex.browser.network.DeviceUtils;
import cn.draromex.browser.network.DisplayUtils;
import cn.draromex.browser.network.Logger;
import cn.draromex.browser.network.NetworkUtils;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.StringUtils;
import cn.draromex.browser.network.StatusBarUtils;
import cn.draromex.browser.network.TipUtil;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.integralwall.AppListActivity;
import cn.draromex.browser.model.adapters.RecyclerAdapter;
import cn.draromex.browser.model.bean.NavigationStateBean;
import cn.draromex.browser.model.items.NewsItem;
import cn.draromex.browser.providers.BookmarksProviderWrapper;
import cn.draromex.browser.view.MyRecyclerView;
import cn.draromex.browser.view.AnimationListenerAdapter;
import cn.draromex.browser.view.ItemFilter;
import cn.draromex.browser.view.ScrollController;
import cn.draromex.browser.view.BrowserTabView;
import cn.valvorix.ad.sdk.AdItem;
import cn.valvorix.ad.sdk.NativeAD;
import cn.valvorix.ad.sdk.NativeExpressAD;
import cn.valvorix.ad.sdk.NativeExpressADItem;
import cn.valvorix.ad.sdk.SdkContext;
import cn.valvorix.ad.sdk.listener.AbstractNativeAdListener;
import cn.valvorix.ad.sdk.listener.AbstractNativeExpressAdListener;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScrollController so the tab bar can push the header position into this fragment, and
 * handles clicks for every tile registered in bindViews.
 */
public class RecommendFragment extends Fragment implements View.OnClickListener,ScrollController {

    /**
     * Captured in onCreateView and used later by the cache-clearing thread, which then needs no
     * Activity.
     */
    private ContentResolver contentResolver;

    private View rootView;

    /**
     * Header task tiles; bindViews registers this fragment as the click listener of each, and
     * onClick dispatches on the view id.
     */
    private RelativeLayout signRl, dayMissionRl, transmitMissionRl, achieveRl, redBagRl, recruitRl, appTryRl, rebateRl, treasureRl, lotteryRl;

    /**
     * Labels rewritten from navigation state; redBagTv also holds the countdown text, which
     * onClick reads back to decide what to pass on.
     */
    private TextView signTv, dayMissionTv, transmitMissionTv, achieveTv, redBagTv, appTryTv, rebateTv, lotteryTv;

    /**
     * rebateStateIv starts hidden and is shown only when the server reports rebateHot == 1;
     * treasureStateIv reflects the dig_pile value from setTreasureState.
     */
    private ImageView treasureStateIv, appTryIv, rebateIv, lotteryIv, rebateStateIv;

    //签到状态0可以领取，1已经领取
    private int signinStatus;

    //分享任务完成数
    private int shareFinishCount;

    //分享任务需要数量
    private int shareTaskCount;

    //累计签到状态 1表示进行中 2表示可领取 3表示完成
    private int achieveStatus;

    //红包任务id
    private String shakeTid;

    //红包任务剩余时间
    private int shakeTime;

    //摇红包链接
    private String shakeAction;

    //摇红包剩余时间分钟
    private int countdownMinutes;

    //摇红包剩余时间秒
    private int countdownSeconds;

    /**
     * Non-null only while a countdown runs; cleared by stopCountdown, or when the countdown
     * reaches zero inside the task.
     */
    private Timer countdownTimer;

    /**
     * Task owned by countdownTimer; kept so stopCountdown can cancel it separately.
     */
    private TimerTask countdownTask;

    /**
     * Paging cursor sent as lastdocid on load-more. The first successful refresh sets it to the
     * last entry of that batch, and each loaded page then moves it to that page's last entry.
     */
    private String lastDocId;

    /**
     * Date half of the paging cursor, sent as lastdoctime and updated together with lastDocId.
     */
    private String lastDocDate;

    /**
     * The single backing list shared with newsAdapter: refresh prepends, load-more and cache reads
     * append, and ads are inserted at index 2 or appended.
     */
    private List<NewsItem> newsItems = new ArrayList<>();

    private RecyclerAdapter newsAdapter;

    //加载失败时只在第一次读取缓存
    private boolean isFirstStart = true;

    /**
     * Wraps newsAdapter with header and footer support; every list change is announced through
     * this wrapper, not through newsAdapter directly.
     */
    private RecyclerAdapterWithHF headerAdapter;

    public MyLinearLayoutManager layoutManager;

    /**
     * Host cast in onCreateView, so a host of any other type fails there with ClassCastException;
     * the countdown task uses it to reach the UI thread.
     */
    private SparrowActivity sparrowActivity;

    /* 列表刷新及加载更多的计数 */
    public int pageCount = 0;

    public PtrClassicFrameLayout refreshLayout;

    public MyRecyclerView newsRecyclerView;

    private FrameLayout bodyWrapper;//tab 头部布局

    /**
     * Pixel heights of the header (175dp) and the tab strip (30dp), computed in onCreateView;
     * scrollTo, animateHide and setMoveListener divide or scale by them, so they must be set
     * before any scroll call.
     */
    private int headerHeight = 0;

    private int tabHeight = 0;

    /**
     * Set once in onCreateView; swaps the icons and labels of three tiles and changes what the
     * app-try, rebate and lottery tiles open.
     */
    public boolean isAltChannel = false;

    /**
     * Tab bar supplied by the host through setBodyTabs; onCreateView reads its stateY without a
     * null check, so it must be set before the view is created.
     */
    private BrowserTabView bodyTabs;

    public void setBodyTabs(BrowserTabView tabView) {
        bodyTabs = tabView;
    }

    public BrowserTabView getBodyTabs() {
        return bodyTabs;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host is needed first because the content resolver, the countdown's UI posts and the
        // header collapse all go through it.
        sparrowActivity = (SparrowActivity) getActivity();
        contentResolver = sparrowActivity.getContentResolver();
        // Inflated without a parent, so the root element's own layout_ attributes are not applied
        // at this point.
        rootView = inflater.inflate(R.layout.fragement_recommend, null);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.test_recycler_view_frame);
        newsRecyclerView = (MyRecyclerView) rootView.findViewById(R.id.test_recycler_view);
        bodyWrapper = (FrameLayout) rootView.findViewById(R.id.fl_body_wrapper);
        headerHeight = DisplayUtils.dpToPx(getContext(),175.0F);
        tabHeight = DisplayUtils.dpToPx(getContext(),30.0F);
        isAltChannel = StatusBarUtils.isAltChannel(getActivity(),true);
        bindViews();
        // setupNewsList and scrollTo both dereference refreshLayout, newsRecyclerView and
        // bodyWrapper, so the lookups above must come first.
        setupNewsList();
        // Matches the margins and scrollability of a freshly created view to the tab bar's current
        // state.
        scrollTo(bodyTabs.stateY,true);
        Logger.debug("navigationState", " on create view");
        return rootView;
    }

    /**
     * Only logs visibility changes; no loading or timer work is tied to this hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            Logger.debug("navigationState",isVisibleToUser + "isVisibleToUser  resume ");
        }else{
            Logger.debug("navigationState",isVisibleToUser + " isVisibleToUser  pause ");
        }
    }

    /**
     * Null-checked so the tab bar can call it before the view exists; the request is then dropped,
     * not remembered.
     */
    public void setListScrollable(boolean scrollable){
        if(newsRecyclerView != null) {
            newsRecyclerView.setScrollable(scrollable);
        }
    }

    /**
     * Reports false until the list view has been created.
     */
    public boolean canListScroll(){
        if(newsRecyclerView != null){
            return newsRecyclerView.isScrollable();
        }
        return false;
    }

    public MyRecyclerView getNewsRecyclerView(){
        return newsRecyclerView;
    }

    /**
     * Target header state: 1 drives both margins to 0 and lets the list scroll, 0 restores the
     * full margins. setStateY, animateHide and setMoveListener write it; setupNewsList reads it
     * once for the initial scrollability.
     */
    int stateY = 0;

    @Override
    public void setStateY(int stateY) {
        this.stateY = stateY;
    }

    @Override
    public void scrollTo(float process,boolean immediate) {
        if (bodyWrapper != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bodyWrapper.getLayoutParams();
            lp.topMargin = (int) ((tabHeight) * (1 - process));
            bodyWrapper.setLayoutParams(lp);

            ViewGroup.MarginLayoutParams lph = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
            lph.topMargin = (int) ((headerHeight) * (1 - process));
            refreshLayout.setLayoutParams(lph);

            Logger.debug("channelmanager changeStateY ", process + " " + tabHeight + " " + headerHeight);
        }

        // The int cast truncates, so 0.99 takes the else branch; only values from 1 up to just
        // below 2 turn list scrolling on.
        if ((int) process == 1) {//1 表示完全展开
            setListScrollable(true);
        } else {
            // Each link in the chain is checked because any of them may be null here; the tab
            // layout is told to collapse before list scrolling is turned off.
            if(sparrowActivity != null && sparrowActivity.getBrowserView() != null && sparrowActivity.getBrowserView().getBodyTabLayout() != null) {
                sparrowActivity.getBrowserView().getBodyTabLayout().onCollapse();
            }
            setListScrollable(false);
        }
    }

    public void resetStateY() {
        stateY = 0;
    }

    /**
     * Snaps a partly shown header to the nearer end. process is the share of the header already
     * gone: headerHeight 525 with topMargin 210 gives 0.6. If the tab bar is mostly collapsed, the
     * list slides up by 210 to margin 0 and stateY becomes 1; otherwise it slides down by 315 and
     * stateY becomes 0.
     */
    public void animateHide(ItemFilter filter) {
        if (refreshLayout != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
            float process = (headerHeight - (lp.topMargin * 1f)) / headerHeight;

            int endY = 0;
            if(bodyTabs.isMostlyCollapsed()){
                stateY = 1;
                endY = -lp.topMargin;
            }else{
                stateY = 0;
                endY = headerHeight - lp.topMargin;
            }

            // Animates only strictly between the ends; at 0 or 1 no animation runs and the filter,
            // if any, is still called, with null.
            if (process > 0 && process < 1) {
                // A TranslateAnimation moves only the drawing; the real margin change is made by
                // scrollTo when the animation ends.
                TranslateAnimation anim = new TranslateAnimation(0,0,0,endY);
                anim.setDuration(300);
                anim.setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A filter that returns true vetoes the final scrollTo; without a filter
                        // the end state is always applied.
                        boolean accept = (filter == null ? true : (!filter.accept(animation)));
                        if (accept) {
                            scrollTo(stateY,true);
                            // Clearing the animation removes the translation, so the view is not
                            // drawn offset on top of its new margin.
                            refreshLayout.clearAnimation();
                        }
                    }
                });
                refreshLayout.startAnimation(anim);
            }else{
                if(filter != null){
                    filter.accept(null);
                }
            }
        }
    }

    /**
     * True from animator start until the frame that reaches the end value; isExpanded returns it.
     */
    private boolean isAnimatingFlag = false;

    @Override
    public boolean isExpanded() {
        return isAnimatingFlag;
    }

    @Override
    public void setMoveListener(ItemFilter filter) {
        if (bodyWrapper != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bodyWrapper.getLayoutParams();
            float process = (tabHeight - (lp.topMargin * 1f)) / tabHeight;

            // startY and finalEndY are captured as finals because the update listener reads them
            // on later frames.
            final int startY = lp.topMargin;
            int endY = 0;
            if(bodyTabs.isMostlyCollapsed()){
                stateY = 1;
                endY = -startY;
            }else{
                stateY = 0;
                endY = tabHeight - startY;
            }

            final int finalEndY = endY;
            if (process > 0 && process < 1) {
                ValueAnimator animator = ValueAnimator.ofInt(0,endY);
                animator.setDuration(300);
                animator.setTarget(bodyWrapper);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        int value = (int) animator.getAnimatedValue();
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bodyWrapper.getLayoutParams();
                        lp.topMargin = startY + value;
                        bodyWrapper.setLayoutParams(lp);
                        // A ValueAnimator delivers the exact end value on its last frame, which is
                        // when the flag clears.
                        if (value == finalEndY) {
                            isAnimatingFlag = false;
                        }
                    }
                });
                // Set before start so isExpanded already reports true while the first frame is
                // pending.
                isAnimatingFlag = true;
                animator.start();
            }else{
                if(filter != null){
                    filter.accept(null);
                }
            }
        }
    }

    /**
     * Forwards an event the host intercepted into this fragment's view tree; ignored while the
     * view does not exist.
     */
    public void dispatchTouch(MotionEvent ev) {
        View view = this.getView();
        if(view != null) {
            view.dispatchTouchEvent(ev);
        }
    }

    /**
     * Looks up every tile, icon and label by id and sets this fragment as the click listener of
     * each tile; a missing id in the layout would fail here with a NullPointerException.
     */
    private void bindViews() {
        signRl = (RelativeLayout) rootView.findViewById(R.id.home_sign_rl);
        dayMissionRl = (RelativeLayout) rootView.findViewById(R.id.home_day_mission_rl);
        transmitMissionRl = (RelativeLayout) rootView.findViewById(R.id.home_transmit_mission_rl);
        achieveRl = (RelativeLayout) rootView.findViewById(R.id.home_achieve_rl);
        redBagRl = (RelativeLayout) rootView.findViewById(R.id.home_red_bag_rl);
        recruitRl = (RelativeLayout) rootView.findViewById(R.id.home_recruit_rl);
        appTryRl = (RelativeLayout) rootView.findViewById(R.id.home_app_try_rl);
        treasureRl = (RelativeLayout) rootView.findViewById(R.id.home_treasure_rl);
        rebateRl = (RelativeLayout) rootView.findViewById(R.id.home_rebate_rl);
        lotteryRl = (RelativeLayout) rootView.findViewById(R.id.home_lottery_rl);
        treasureStateIv = (ImageView) rootView.findViewById(R.id.home_treasure_state);
        appTryIv = (ImageView) rootView.findViewById(R.id.home_app_try_iv);
        appTryTv = (TextView) rootView.findViewById(R.id.home_app_try_tv);
        rebateIv = (ImageView) rootView.findViewById(R.id.home_rebate_iv);
        rebateTv = (TextView) rootView.findViewById(R.id.home_rebate_tv);
        lotteryIv = (ImageView) rootView.findViewById(R.id.home_lottery_iv);
        lotteryTv = (TextView) rootView.findViewById(R.id.home_lottery_tv);

        rebateStateIv = (ImageView) rootView.findViewById(R.id.home_rebate_state);
        // Kept hidden until refreshNavigationState sees rebateHot == 1.
        rebateStateIv.setVisibility(View.GONE);

        signTv = (TextView) rootView.findViewById(R.id.home_sign_tv);
        dayMissionTv = (TextView) rootView.findViewById(R.id.home_day_mission_tv);
        transmitMissionTv = (TextView) rootView.findViewById(R.id.home_transmit_mission_tv);
        achieveTv = (TextView) rootView.findViewById(R.id.home_achieve_tv);
        redBagTv = (TextView) rootView.findViewById(R.id.home_red_bag_tv);

        signRl.setOnClickListener(this);
        dayMissionRl.setOnClickListener(this);
        transmitMissionRl.setOnClickListener(this);
        achieveRl.setOnClickListener(this);
        redBagRl.setOnClickListener(this);
        recruitRl.setOnClickListener(this);
        appTryRl.setOnClickListener(this);
        rebateRl.setOnClickListener(this);
        treasureRl.setOnClickListener(this);
        lotteryRl.setOnClickListener(this);

        // The alt channel repurposes three tiles; onClick and openMissionPage branch on the same
        // flag, so the labels and the destinations match.
        if (isAltChannel) {
            appTryIv.setImageResource(R.drawable.home_main_act);
            appTryTv.setText("活动");
            rebateIv.setImageResource(R.drawable.home_main_novle);
            rebateTv.setText("小说");
            lotteryIv.setImageResource(R.drawable.home_main_hot_news);
            lotteryTv.setText("每日热点");
        } else {
            appTryIv.setImageResource(R.drawable.home_main_apply);
            appTryTv.setText("应用试玩");
            rebateIv.setImageResource(R.drawable.home_main_rebate);
            rebateTv.setText("高额任务");
            lotteryIv.setImageResource(R.drawable.home_main_lottery_ticket);
            lotteryTv.setText("天天彩票");
        }
    }

    /**
     * 从服务器拉取 用户状态数据，然后更新
     */
    private void refreshNavigationState() {
        // Without an Activity no request is made, because the request needs the Application.
        if(getActivity() != null) {
            ApiClient.getInstance().loadNavigationState(getActivity().getApplication(), new NavigationCallback() {
                @Override
                public void onIndex(int code) {
                    Logger.debug("navigationState"," errorCode  "+ code);
                }

                @Override
                public void onNavigationState(NavigationStateBean bean) {

                    // Each section is optional, and a missing section keeps the value from an
                    // earlier response, so a later call can restart the countdown from a previous
                    // shakeTime.
                    if (bean.getSigninTask() != null) {
                        signinStatus = bean.getSigninTask().getStatus();
                    }
                    if (bean.getShareTask() != null) {
                        shareFinishCount = bean.getShareTask().getFinishcount();
                        shareTaskCount = bean.getShareTask().getTaskcount();
                    }
                    if (bean.getAchieveTask() != null) {
                        achieveStatus = bean.getAchieveTask().getStatus();
                    }
                    if (bean.getShakeTask() != null) {
                        shakeTid = bean.getShakeTask().getTid();
                        shakeTime = bean.getShakeTask().getTime();
                        shakeAction = bean.getShakeTask().getAction();
                    }
                    if(bean.getRebate() != null){
                        rebateHot = bean.getRebate().getHot();
                    }

                    Logger.debug("navigationState"," success "+String.valueOf(signRl)+"/"+signinStatus+"/"+shareFinishCount+"/"+ shareTaskCount+"/"+ achieveStatus+"/"+ shakeTid+"/"+ shakeTime+"/"+ shakeAction);

                    // View updates are posted to signRl so they run on the main thread; nothing is
                    // shown if the views were never bound.
                    if (signRl != null) {
                        signRl.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("navigationState","run: "+ signinStatus+"/"+ shareFinishCount+"/"+ shareTaskCount+"/"+ achieveStatus+"/"+ shakeTid+"/"+ shakeTime+"/"+ shakeAction+"/"+ rebateHot);
                                //签到状态0可以领取，1已经领取
                                if (signinStatus == 0) {
                                    // Values other than 0 and 1 leave the sign label as it was.
                                    signTv.setText("领小米");
                                    signTv.setTextColor(Color.parseColor("#dd3131"));
                                    signTv.setBackgroundResource(R.drawable.home_btn_red);
                                } else if (signinStatus == 1) {
                                    signTv.setText("已领取");
                                    signTv.setTextColor(Color.parseColor("#bbbbbb"));
                                    signTv.setBackgroundResource(R.drawable.home_btn_grey);
                                }

                                //分享任务完成情况
                                if (shareFinishCount < shareTaskCount) {
                                    // Example: 3 of 5 done shows "3 / 5" in red; 5 of 5 or 6 of 5
                                    // shows "5 / 5" in grey, and 0 of 0 also lands in the grey
                                    // branch.
                                    transmitMissionTv.setText(shareFinishCount + " / " + shareTaskCount);
                                    transmitMissionTv.setTextColor(Color.parseColor("#dd3131"));
                                    transmitMissionTv.setBackgroundResource(R.drawable.home_btn_red);
                                } else {
                                    transmitMissionTv.setText(shareTaskCount + " / " + shareTaskCount);
                                    transmitMissionTv.setTextColor(Color.parseColor("#bbbbbb"));
                                    transmitMissionTv.setBackgroundResource(R.drawable.home_btn_grey);
                                }

                                //累计签到状态
                                if (achieveStatus == 1) {
                                    // Values other than 1, 2 and 3 leave the achieve label
                                    // unchanged.
                                    achieveTv.setText("进行中");
                                    achieveTv.setTextColor(Color.parseColor("#dd3131"));
                                    achieveTv.setBackgroundResource(R.drawable.home_btn_red);
                                } else if (achieveStatus == 2) {
                                    achieveTv.setText("领奖");
                                    achieveTv.setTextColor(Color.parseColor("#dd3131"));
                                    achieveTv.setBackgroundResource(R.drawable.home_btn_red);
                                } else if (achieveStatus == 3) {
                                    achieveTv.setText("完成");
                                    achieveTv.setTextColor(Color.parseColor("#bbbbbb"));
                                    achieveTv.setBackgroundResource(R.drawable.home_btn_grey);
                                }

                                if(rebateHot == 1){
                                    rebateStateIv.setVisibility(View.VISIBLE);
                                }else{
                                    rebateStateIv.setVisibility(View.GONE);
                                }

                                //红包 有时间和地址则开始倒计时
                                if (shakeTid != null && shakeAction != null) {
                                    // Each refresh starts the countdown again from the full
                                    // shakeTime, because startCountdownTimer first stops any
                                    // running timer.
                                    startCountdown();
                                }
                            }
                        });
                    }
                }
            });
        }else{
            Logger.debug("navigationState"," getActivity()==null ");
        }
    }

    /**
     * 红包开始倒计时
     */
    private void startCountdown() {
        startCountdownTimer();
    }

    /**
     * 开启定时器
     */
    private void startCountdownTimer() {
        // Cancels any earlier timer so that repeated refreshes never leave two timers updating the
        // same label.
        stopCountdown();
        // Example: shakeTime 125 splits into 2 minutes and 5 seconds.
        countdownMinutes = shakeTime / 60;
        countdownSeconds = shakeTime % 60;

        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer fires on its own thread, so label changes are sent to the UI thread
                // through the host activity.
                sparrowActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countdownMinutes == 0) {//剩余时间小于一分钟
                            if (countdownSeconds == 0) {//抢红包环节
                                // Reaching 0:00 shows the grab text and cancels the timer; onClick
                                // compares against this exact text.
                                redBagTv.setText("抢红包");
                                if (countdownTimer != null) {
                                    countdownTimer.cancel();
                                    countdownTimer = null;
                                }
                            } else {//小于60s，并且秒钟大于0
                                // The value drops before it is shown, so the first tick (delay 0)
                                // already shows one second less: 125 seconds displays "02 : 04" at
                                // once.
                                countdownSeconds--;
                                if (countdownSeconds >= 10) {
                                    redBagTv.setText("0" + countdownMinutes + " : " + countdownSeconds);
                                } else {
                                    redBagTv.setText("0" + countdownMinutes + " : 0" + countdownSeconds);
                                }
                            }
                        } else {//剩余时间大于1分钟
                            if (countdownSeconds == 0) {//秒钟等于0
                                // Borrows a minute, so 2:00 becomes "01 : 59"; the seconds need no
                                // zero padding in this branch.
                                countdownSeconds = 59;
                                countdownMinutes--;
                                if (countdownMinutes >= 10) {
                                    redBagTv.setText(countdownMinutes + " : " + countdownSeconds);
                                } else {
                                    redBagTv.setText("0" + countdownMinutes + " : " + countdownSeconds);
                                }
                            } else {//秒钟大于0
                                countdownSeconds--;
                                if (countdownSeconds >= 10) {
                                    if (countdownMinutes >= 10) {
                                        redBagTv.setText(countdownMinutes + " : " + countdownSeconds);
                                    } else {
                                        redBagTv.setText("0" + countdownMinutes + " : " + countdownSeconds);
                                    }
                                } else {
                                    if (countdownMinutes >= 10) {
                                        redBagTv.setText(countdownMinutes + " : 0" + countdownSeconds);
                                    } else {
                                        redBagTv.setText("0" + countdownMinutes + " : 0" + countdownSeconds);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        };

        countdownTimer = new Timer();
        // The first run is immediate, then one every 1000 ms.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * 停止定时器
     */
    private void stopCountdown() {
        // cancel and purge drop queued runs; both references are nulled so the next start builds
        // new objects, since a cancelled Timer cannot schedule again.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /*
     * 刷新宝箱状态
     */
    public void refreshTreasureState() {
        // No Activity means no request; the badge keeps its current state.
        if(getActivity() == null){
            Logger.debug("updateDigState","getActivity null");
        }else {
            ApiClient.getInstance().updateDigState(getActivity().getApplication(), new IndexCallback() {
                @Override
                public void onSelect(int errorCode) {
                    // Posted through the badge view so the visibility change runs on the main
                    // thread.
                    treasureStateIv.post(new Runnable() {
                        @Override
                        public void run() {
                            treasureStateIv.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onRemove(final int dig_pile) {
                    treasureStateIv.post(new Runnable() {
                        @Override
                        public void run() {
                            setTreasureState(dig_pile);
                        }
                    });
                }
            });
        }
    }

    /**
     * 设置宝箱状态
     */
    public void setTreasureState(int dig_pile) {

        // Values outside 0 to 3 leave the badge exactly as it was.
        if (dig_pile == 0) {//状态不显示
            treasureStateIv.setVisibility(View.GONE);
        } else if (dig_pile == 1) {//我有宝箱
            treasureStateIv.setVisibility(View.VISIBLE);
            treasureStateIv.setImageResource(R.drawable.home_lable_treasure_have);
        } else if (dig_pile == 2) {//正在挖宝中
            treasureStateIv.setVisibility(View.VISIBLE);
            treasureStateIv.setImageResource(R.drawable.home_lable_treasure_ing);
        } else if (dig_pile == 3) {//宝箱开
            treasureStateIv.setVisibility(View.VISIBLE);
            treasureStateIv.setImageResource(R.drawable.home_lable_treasure_open);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_app_try_rl) {//小说或者应用试玩
            // In the alt channel this tile does nothing when tapped.
            if (!isAltChannel) {//打开应用任务列表界面
                getActivity().startActivity(new Intent(getActivity(), AppListActivity.class));
            }
        } else if (v.getId() == R.id.home_recruit_rl) {
            SharedPreferences preferences = PrefsUtils.getPreferences(getActivity());
            // The first tap shows the rule page and records that it was shown; later taps open the
            // recruit screen directly.
            if (preferences.getBoolean("show_rule", true)) {
                openMissionPage(v.getId());
                preferences.edit().putBoolean("show_rule", false).apply();
            } else {
                startActivity(new Intent(getActivity(), RecruitActivity.class));
            }
        } else if (v.getId() == R.id.home_red_bag_rl) {

            if (redBagTv != null) {
                // The label doubles as state: the grab text sends "0", anything else sends the
                // current countdown text, for example "01 : 59".
                String redBagText = redBagTv.getText() + "";
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                if (redBagText.equals("抢红包")) {
                    intent.putExtra("SHAKING_TIMES", "0");
                } else {
                    intent.putExtra("SHAKING_TIMES", redBagText);
                }
                intent.putExtra("AWARD_ENABLE", 0);
                // The shake link and the extra's name double as the intent action; shakeAction is
                // still null if no shake task has arrived yet.
                intent.putExtra("EXTRA_SHAKE_URL", shakeAction);
                intent.setAction("EXTRA_SHAKE_URL");
                getActivity().startActivity(intent);
            }

        } else {
            if (!NetworkUtils.isNetworkAvailable(getActivity().getApplication())) {
                Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                return;
            }
            openMissionPage(v.getId());
        }
    }

    /**
     * Maps a tile id to its page address and passes it to MissionActivity as the Intent action; an
     * id with no case leaves the action null.
     */
    private void openMissionPage(int vId){
        Intent intent = new Intent(getActivity(), MissionActivity.class);
        String url = null;
        switch (vId) {/* 各个任务对应的url */
            case R.id.home_sign_rl:
                url = "http://api.newsapp.example/task/signIn/index.html";
                break;
            case R.id.home_day_mission_rl:
                url = "http://api.newsapp.example/task/dailyMission.html";
                break;
            case R.id.home_transmit_mission_rl:
                url = "http://api.newsapp.example/task/plumMission.html";
                break;
            case R.id.home_achieve_rl:
                url = "http://api.newsapp.example/task/achieveAward.html";
                break;
            case R.id.home_recruit_rl:
                url = "http://api.newsapp.example/task/acceptRule.html";
                break;
            case R.id.home_treasure_rl:
                // Records that the floating dig view should be hidden, before the treasure page
                // opens.
                PrefsUtils.getPreferences(getActivity()).edit().putBoolean("isHideDigFloatView", true).apply();
                url = "http://api.newsapp.example/task/treasure.html";
                break;
            case R.id.home_rebate_rl:
                // In the alt channel the rebate tile returns early and opens nothing.
                if(isAltChannel) {
                    return;
                } else {
                    url = "http://api.newsapp.example/task/highRebate/index.html";
                }
                break;
            case R.id.home_lottery_rl:
                if(isAltChannel) {
                    // The alt channel passes this key string as the action instead of a page
                    // address.
                    url = "URL_USER_EVERYDAY_HOT";
                } else {
                    url = "http://api.newsapp.example/task/lottery/index.html";
                }
                break;
        }
        intent.setAction(url);
        startActivity(intent);
        // Fade transition in place of the default activity animation; it must follow startActivity
        // to take effect.
        getActivity().overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
    }

    /**
     * Builds a res-scheme URI from the numeric resource id so Fresco loads a bundled drawable,
     * playing animated images automatically; a null view is ignored.
     */
    public void loadResourceImage(@NonNull SimpleDraweeView simpleDraweeView, @NonNull int resourceId) {
        if (simpleDraweeView != null) {
            Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
            DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
            simpleDraweeView.setController(controller);
        }
    }

    /**
     * 1 shows the rebate badge; any other value hides it.
     */
    private int rebateHot;

    /**
     * Connects newsItems to both adapters, sets the starting scrollability from stateY, schedules
     * a first automatic refresh and installs the refresh and load-more handlers that fill the
     * list.
     */
    private void setupNewsList() {
        newsAdapter = new RecyclerAdapter(getActivity(), newsItems,this);
        headerAdapter = new RecyclerAdapterWithHF(newsAdapter);

        layoutManager = new MyLinearLayoutManager(getActivity());
        newsRecyclerView.setLayoutManager(layoutManager);
        newsRecyclerView.setAdapter(headerAdapter);

        try {
            if(stateY == 1){
                setListScrollable(true);
            }else{
                setListScrollable(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Starts the first load 150 ms after setup, without a user pull.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        }, 150);

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is allowed only when the tab bar is in state 1 and the default
                // check, that the content is at its top, also passes.
                return bodyTabs.stateY == 1 && super.checkCanDoRefresh(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The user id from preferences goes into both the refresh and the load-more form.
                String userId = PrefsUtils.getUserId(sparrowActivity);
                FormBody requestBody = new FormBody.Builder()
                        .add("channelid", "0")
                        .add("time", String.valueOf(System.currentTimeMillis()))
                        .add("userid", userId)
                        .build();
                // Refresh and load-more post to the same endpoint; refresh sends a timestamp,
                // load-more sends the paging cursor instead.
                Request request = ApiClient.getInstance().newRequestBuilder().url("http://api.newsapp.example/api/newslist.ashx").post(requestBody).build();
                ApiClient.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        onLoadFailed(true);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            JSONArray array = jsonObject.getJSONArray("Data");
                            Logger.debug("news_list_onRefreshBegin", "" + array.length());
                            // Fewer than four entries counts as a failed load and falls back to
                            // onLoadFailed(false), showing the cache on a first start.
                            if (array != null && array.length() > 3) {

                                //下拉刷新时清空缓存
                                clearCachedNews();

                                final List<NewsItem> fresh = new ArrayList<>();//在主线程加到列表头部
                                // Walks the array backwards and inserts each item at 0, which
                                // restores server order: Data [A,B,C,D] gives D, then C D, and
                                // ends as A B C D.
                                int i = array.length() - 1;
                                int j = 0;
                                for (; i >= 0; i--) {//倒序插入到列表头部
                                    JSONObject tempJsonObject = array.getJSONObject(i);
                                    NewsItem newsItem = new NewsItem();
                                    newsItem.setCtype(tempJsonObject.getString("ctype"));
                                    newsItem.setImgType(tempJsonObject.getInt("imgtype"));

                                    if(tempJsonObject.get("dtype") instanceof Integer){//dtype 不是整数时按0处理
                                        newsItem.setDtype(tempJsonObject.getInt("dtype"));
                                    }else{
                                        newsItem.setDtype(0);
                                    }

                                    newsItem.setResource(tempJsonObject.getString("source"));
                                    newsItem.setDate(tempJsonObject.getString("date"));
                                    newsItem.setTitle(StringUtils.formatTitle(tempJsonObject.getString("title")));
                                    newsItem.setUrl(tempJsonObject.getString("url"));
                                    newsItem.setDocid(tempJsonObject.getString("docid"));
                                    String img1 = tempJsonObject.getString("img1");
                                    String img2 = tempJsonObject.getString("img2");
                                    String img3 = tempJsonObject.getString("img3");
                                    newsItem.setUrl_imge_one(img1);
                                    newsItem.setUrl_imge_two(img2);
                                    newsItem.setUrl_imge_three(img3);
                                    fresh.add(0, newsItem);
                                    j++;
                                    // Set only while still null, so the first entry visited, the
                                    // last in Data, becomes the paging cursor once; later
                                    // refreshes leave the cursor unchanged.
                                    if (lastDocId == null) {
                                        lastDocId = tempJsonObject.getString("docid");
                                    }
                                    if (lastDocDate == null) {
                                        lastDocDate = tempJsonObject.getString("date");
                                    }
                                }
                                // After one success, later failures no longer read the cache.
                                isFirstStart = false;
                                StatusBarUtils.onNewsLoaded(getActivity());
                                // j counts every parsed entry, so it equals fresh.size().
                                final int freshCount = j;

                                newsRecyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Prepending on the main thread keeps list changes off the
                                        // network thread; older items remain below the new batch.
                                        newsItems.addAll(0, fresh);
                                        // The first freshCount entries are exactly the batch just
                                        // prepended, so only that batch is saved.
                                        saveFirstNewsItems(freshCount);
                                        // The adapter notify and refreshComplete for this refresh
                                        // happen in the ad callbacks through notifyListRefreshed,
                                        // not here.
                                        loadAdOrNews(0);//广告插在已加入的新闻之间
                                    }
                                });
                            } else {//加载失败显示缓存
                                onLoadFailed(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onLoadFailed(true);
                        }
                    }
                });
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Records an analytics event each time load-more fires.
                MobclickAgent.onEvent(getActivity(), "slideNewsModu");
                String userId = PrefsUtils.getUserId(sparrowActivity);
                Logger.debug("news_list", lastDocDate + "/" + lastDocId);
                // Without a cursor from an earlier successful refresh no request is made and the
                // footer is left as it is.
                if (lastDocDate != null && lastDocId != null) {
                    FormBody requestBody = new FormBody.Builder()
                            .add("channelid", "0")
                            .add("userid", userId)
                            .add("lastdoctime", lastDocDate)
                            .add("lastdocid", lastDocId)
                            .build();
                    Request request = ApiClient.getInstance().newRequestBuilder().url("http://api.newsapp.example/api/newslist.ashx")
                            .post(requestBody)
                            .build();
                    ApiClient.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            onLoadFailed(true);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                JSONArray array = jsonObject.getJSONArray("Data");
                                Logger.debug("news_list_setOnLoadMoreListener", "" + array.length());
                                // Same four-entry threshold as refresh; a shorter page goes to
                                // onLoadFailed(false).
                                if (array != null && array.length() > 3) {
                                    //拿到返回的数组
                                    final List<NewsItem> more = new ArrayList<>();//在主线程加到列表尾部
                                    int i = 0;
                                    for (; i < array.length(); i++) {
                                        JSONObject tempJsonObject = array.getJSONObject(i);
                                        NewsItem newsItem = new NewsItem();
                                        newsItem.setCtype(tempJsonObject.getString("ctype"));
                                        newsItem.setImgType(tempJsonObject.getInt("imgtype"));

                                        if(tempJsonObject.get("dtype") instanceof Integer){//dtype 不是整数时按0处理
                                            newsItem.setDtype(tempJsonObject.getInt("dtype"));
                                        }else{
                                            newsItem.setDtype(0);
                                        }

                                        newsItem.setResource(tempJsonObject.getString("source"));
                                        newsItem.setDate(tempJsonObject.getString("date"));
                                        newsItem.setTitle(StringUtils.formatTitle(tempJsonObject.getString("title")));
                                        newsItem.setUrl(tempJsonObject.getString("url"));
                                        newsItem.setDocid(tempJsonObject.getString("docid"));
                                        String img1 = tempJsonObject.getString("img1");
                                        String img2 = tempJsonObject.getString("img2");
                                        String img3 = tempJsonObject.getString("img3");
                                        newsItem.setUrl_imge_one(img1);
                                        newsItem.setUrl_imge_two(img2);
                                        newsItem.setUrl_imge_three(img3);
                                        more.add(newsItem);

                                        // Overwritten on every entry, so after the loop the cursor
                                        // points at the page's last item for the next request.
                                        lastDocId = tempJsonObject.getString("docid");
                                        lastDocDate = tempJsonObject.getString("date");
                                    }

                                    StatusBarUtils.onNewsLoaded(getActivity());

                                    // Ad request with type 1, which appends its item; its callback
                                    // also runs notifyListRefreshed.
                                    loadAdOrNews(1);
                                    newsRecyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            newsItems.addAll(more);
                                            headerAdapter.notifyDataSetChanged();
                                            // Completing load-more and enabling it again lets the
                                            // footer trigger the next page.
                                            refreshLayout.loadMoreComplete(true);
                                            refreshLayout.setLoadMoreEnable(true);
                                            pageCount++;
                                        }
                                    });
                                } else {
                                    onLoadFailed(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                onLoadFailed(true);
                            }

                        }
                    });
                }
            }
        });
    }

    /**
     * requestFailed chooses the message: true (network or parse error) shows a toast, false
     * (response too short) shows TipUtil's tip.
     */
    private void onLoadFailed( final boolean requestFailed){
        newsRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (isFirstStart) {//首次失败时加载缓存
                    Logger.debug("news_list", "isFirstStart" + isFirstStart);
                    // The cache read appends up to ten items; isFirstStart then drops, so this
                    // happens at most once.
                    loadCachedNews();
                    isFirstStart = false;
                }
                if (refreshLayout != null) {
                    headerAdapter.notifyDataSetChanged();
                    refreshLayout.refreshComplete();
                    // Load-more stays off after a failure until notifyListRefreshed or a
                    // successful page turns it back on.
                    refreshLayout.setLoadMoreEnable(false);
                    if (requestFailed) {
                        Toast.makeText(newsRecyclerView.getContext(), "网络情况不佳,请您检查网络情况", Toast.LENGTH_SHORT).show();
                    } else {
                        TipUtil.showTip(getContext());
                    }
                }
            }
        });
    }

    /**
     * 把刷新得到的前count条保存到缓存，count 是refresh个数
     */
    private synchronized void saveFirstNewsItems(int count) {
        // count must not exceed newsItems.size(); after a refresh it equals the batch just
        // prepended. Each item goes to saveNewsItem, which starts one thread per item.
        for (int i = 0; i < count; i++) {
            NewsItem newsItem = newsItems.get(i);
            saveNewsItem(newsItem.getTitle(), newsItem.getUrl(), newsItem.getResource(), newsItem.getCtype(), newsItem.getDtype(), newsItem.getImgType(), newsItem.getDate(), newsItem.getUrl_imge_one(), newsItem.getUrl_imge_two(), newsItem.getUrl_imge_three());
        }
    }

    /**
     * 读取数据库缓存的最多十条新闻
     */
    private void loadCachedNews() {
        if(getActivity() != null) {
            // Rows come in the provider's order, and each becomes a NewsItem appended to the end
            // of newsItems.
            Cursor c = BookmarksProviderWrapper.getCachedNews(getActivity().getContentResolver());

            if (c != null) {
                // i counts the items added and the loop stops once i passes 9, so at most ten rows
                // are read; for example a 15-row cursor yields ten items.
                for (int i = 0; c.moveToNext(); ) {
                    NewsItem newsItem = new NewsItem();
                    newsItem.setTitle(c.getString(c.getColumnIndex("title")));
                    newsItem.setUrl(c.getString(c.getColumnIndex("url")));
                    newsItem.setDtype(c.getInt(c.getColumnIndex("dtype")));
                    newsItem.setCtype(c.getString(c.getColumnIndex("ctype")));
                    newsItem.setImgType(c.getInt(c.getColumnIndex("imgtype")));
                    newsItem.setResource(c.getString(c.getColumnIndex("source")));
                    newsItem.setDate(c.getString(c.getColumnIndex("date")));
                    newsItem.setUrl_imge_one(c.getString(c.getColumnIndex("img1")));
                    newsItem.setUrl_imge_two(c.getString(c.getColumnIndex("img2")));
                    newsItem.setUrl_imge_three(c.getString(c.getColumnIndex("img3")));
                    newsItems.add(newsItem);
                    i++;
                    if (i > 9)
                        break;
                }
                // The cursor is closed after reading, including when the loop stopped early.
                c.close();
            }
        }
    }

    /**
     * Called from the adapter on item taps; logs an analytics event and opens the item's URL
     * through the tab bar, which must be set.
     */
    public void onNewsClick(NewsItem item) {
        MobclickAgent.onEvent(getActivity(), "clickNewsLink");
        //news中来的数据统一处理
        bodyTabs.onSelect(item.getUrl(), false, true, false);
    }

    /**
     * 在后台线程中把一条新闻保存到缓存
     */
    public void saveNewsItem(String title, String url, String resource, String ctype, int dType, int imgType, String date, String imageUrlOne, String imageUrlTwo, String imageUrlThree) {
        // Items without a URL are not cached; each save runs on a new thread of its own, so
        // database work stays off the caller's thread.
        if (url != null && url.length() > 0)
            new Thread(new NewsSaveTask(getActivity(), title, url, resource, ctype, dType, imgType, date, imageUrlOne, imageUrlTwo, imageUrlThree)).start();
    }

    /**
     * Both header requests run again on every resume, so the tile labels and the countdown reflect
     * the latest server state.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("navigationState", "onResume stateY "+ stateY);
        MobclickAgent.onPageStart("homeOneActivity");
        refreshNavigationState();
        refreshTreasureState();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("navigationState", " onPause stateY "+ stateY);
        MobclickAgent.onPageEnd("homeOneActivity");
        // Stops the timer while the fragment is paused; a later onResume restarts it through
        // refreshNavigationState if shakeTid and shakeAction are set.
        stopCountdown();
    }

    /**
     * The task starts its own thread in its constructor, so no reference needs to be kept.
     */
    private void startClearCachedNews() {
        new CachedNewsClearTask();
    }

    public void clearCachedNews() {
        startClearCachedNews();
    }

    /**
     * Picks the ad source at random: r is uniform in 0 to 99, and r at or above gdtAd_rate uses
     * loadSdkAd. With rate 30, r from 0 to 29 (30%) calls loadGdtAd; rate 0 always uses loadSdkAd
     * and 100 or more always uses loadGdtAd.
     */
    private void loadAdOrNews(final int type) {
        Random random = new Random();
        int r = random.nextInt(100);
        Logger.debug("load_news_list", " r "+ r+ " gdt rate "+ BrowserApp.gdtAd_rate);
        if(r >= BrowserApp.gdtAd_rate){
            loadSdkAd(type);
        }else{
            loadGdtAd(type);
        }
    }

    private void loadGdtAd(final int type) {
        String posId = "YOUR_GDT_POS_ID";
        // Ad width equals the screen width, and the height is fixed at 300.
        ADSize adSize = new ADSize(DeviceUtils.getScreenWidth(getActivity()), 300);
        NativeExpressAD nativeExpressAD = new NativeExpressAD(getActivity(), adSize, posId, new AbstractNativeExpressAdListener() {

            @Override
            public void onADLoaded(List<NativeExpressADItem> list) {
                super.onADLoaded(list);
                Logger.debug("load_news_list", " gdt onADLoaded "+ list.size());
                if (list != null && list.size() > 0) {
                    NativeExpressADItem nativeExpressADItem = list.get(0);
                    NewsItem newsItem = new NewsItem();
                    newsItem.setNativeExpressADItem(nativeExpressADItem);
                    newsItem.setCtype("6");
                    newsItem.setDate("0");
                    newsItem.setImgType(0);
                    // type 0 (refresh) inserts at index 2 only when the list already has more than
                    // three items, so with 20 items the ad becomes the third row; type 1
                    // (load-more) appends.
                    if (type == 0) {
                        if (newsItems.size() > 3) {
                            newsItems.add(2, newsItem);
                        }
                    } else {
                        Logger.debug("news_list_type=1", "" + newsItems.size());
                        newsItems.add(newsItem);
                    }
                }

                // Called whether or not an ad arrived, so the list and the refresh indicator are
                // updated on every outcome.
                notifyListRefreshed();
            }

            @Override
            public void onADLoadFail(int code) {
                super.onADLoadFail(code);
                Logger.debug("load_news_list", " gdt onADLoadFail i "+ code);
                notifyListRefreshed();
            }

            @Override
            public void onNoAD(int code) {
                super.onNoAD(code);
                Logger.debug("load_news_list", " gdt onNoAD i "+ code);
                notifyListRefreshed();
            }

            /**
             * 广告关闭
             */
            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                super.onADClosed(nativeExpressADView);
                // The view's tag is read as this ad's index in newsItems, and that index is
                // removed; the tag must be an Integer or the cast throws.
                int index = (int) nativeExpressADView.getTag();
                Logger.debug("load_news_list", " gdt onADClosed position "+ index);
                newsItems.remove(index);
                notifyListRefreshed();
            }
        });
        nativeExpressAD.loadAD();
    }

    /**
     * 加载sdk 广告
     */
    private void loadSdkAd(final int type) {
        String pid = PrefsUtils.getPreferences(getActivity()).getString("adpid", "YOUR_AD_POS_ID");
        // The SDK channel is set to "0" for this request and reset to null in each of the three
        // callbacks.
        SdkContext.setChannel("0");
        NativeAD nativeAD = new NativeAD(getActivity(), pid, new AbstractNativeAdListener() {
            @Override
            public void onADLoaded(List<AdItem> list) {
                SdkContext.setChannel(null);
                Logger.debug("load_news_list", " onADLoaded "+ list.size());
                if (list != null && list.size() > 0) {
                    AdItem adItem = list.get(0);
                    // 0 means the stype is not handled and the ad is dropped, though the list is
                    // still refreshed below.
                    int resultType = classifyAdType(adItem);
                    if(resultType != 0) {
                        NewsItem newsItem = new NewsItem();
                        newsItem.setAdItem(adItem);
                        // Title falls back from the ad title to its text, then to a fixed
                        // promotional line.
                        if (!StringUtils.isEmpty(adItem.getTitle())) {
                            newsItem.setTitle(adItem.getTitle());
                        } else if (!StringUtils.isEmpty(adItem.getText())) {
                            newsItem.setTitle(adItem.getText());
                        } else {
                            newsItem.setTitle("新闻快讯 - 赚钱有道，收入可靠！");
                        }

                        newsItem.setCtype("1");

                        // 101 and 201 both use one image and differ only in imgType; 301 uses
                        // three images and needs getAurl() to hold at least three entries.
                        if (resultType == 101) {
                            newsItem.setDtype(1);
                            newsItem.setImgType(0);
                            newsItem.setUrl_imge_one(adItem.getAurl()[0]);
                        } else if (resultType == 201) {
                            newsItem.setDtype(1);
                            newsItem.setImgType(1);
                            newsItem.setUrl_imge_one(adItem.getAurl()[0]);
                        } else if (resultType == 301) {//3张图片
                            newsItem.setDtype(3);
                            newsItem.setUrl_imge_one(adItem.getAurl()[0]);
                            newsItem.setUrl_imge_two(adItem.getAurl()[1]);
                            newsItem.setUrl_imge_three(adItem.getAurl()[2]);
                        }

                        newsItem.setUrl(adItem.getcUrl());

                        if (type == 0) {//头部
                            if (newsItems.size() > 3) {
                                newsItems.add(2, newsItem);
                            }
                        } else {//尾部
                            Logger.debug("news_list_type=1", "" + newsItems.size());
                            newsItems.add(newsItem);
                        }
                    }
                }
                notifyListRefreshed();
            }

            @Override
            public void onADLoadFail(int code) {
                SdkContext.setChannel(null);
                notifyListRefreshed();
                Logger.debug("load_news_list", " onADLoadFail error code " + code);
            }

            @Override
            public void onNoAD(int code) {
                SdkContext.setChannel(null);
                notifyListRefreshed();
                Logger.debug("load_news_list", " onNoAD onNoAD i "+ code);
            }
        });
        nativeAD.loadAD();
    }

    /**
     * Ends any refresh in progress, notifies the adapter and enables load-more again; a successful
     * refresh stops its indicator only here.
     */
    private void notifyListRefreshed() {
        newsRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                pageCount++;
                headerAdapter.notifyDataSetChanged();
                refreshLayout.refreshComplete();
                refreshLayout.setLoadMoreEnable(true);
            }
        });
    }

    /**
     * 根据stype返回广告分类类型，未匹配时返回0
     *101、911、914、917、921、923、928、930 返回101
     *201、202、912、913、918、919、920、921、922、923、928、931、934、935、936、937 返回201
     *301 返回301，3张图片
     */
    private int classifyAdType(AdItem adItem){
        // Checks 301 first, then the 201 list, then the 101 list; 921, 923 and 928 appear in both
        // lists and therefore return 201. Example: 930 returns 101, and 500 returns 0.
        int stype = adItem.getStype();
        if(stype == 301){
            return 301;
        }
        int[] type2 = new int[]{201,202,912,913,918,919,920,921,922,923,928,931,934,935,936,937};
        for(int i=0; i< type2.length; i++){
            if(stype == type2[i]){
                return 201;
            }
        }
        int[] type1 = new int[]{101,911,914,917,921,923,928,930};
        for(int i=0; i< type1.length; i++){
            if(stype == type1[i]){
                return 101;
            }
        }
        return 0;
    }

    /**
     * A Runnable that starts itself in its constructor, so each new instance clears the cache once
     * on its own thread.
     */
    private class CachedNewsClearTask implements Runnable {
        public CachedNewsClearTask() {
            new Thread(this).start();
        }

        @Override
        public void run() {
            // Uses the resolver captured in onCreateView, so no Activity is needed when it runs.
            BookmarksProviderWrapper.clearCachedNews(contentResolver);
        }

    }
}
