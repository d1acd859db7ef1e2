/*
 * Shows a screen of two tabs of app task lists, each an AppMissionListFragment built from a url
 * and a number. onCreate binds the views and reads the user, device and version values, then
 * requests the tab list asynchronously. The network callback runs off the main thread, so it only
 * posts a message to MyHandler, which then builds the fragments or opens the login screen. Tab
 * names, urls and numbers from a usable reply are cached in shared preferences and reused when a
 * later request yields nothing. Other code can put a count in the second tab title with
 * updateFragmentsTitle and run a one-second countdown in the update-time text with startTimer.
 */
package cn.draromex.browser.integralwall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.draromex.browser.BrowserApp;
import cn.draromex.browser.R;
import cn.draromex.browser.activities.BaseActivity;
import cn.draromex.browser.activities.LoginActivity;
import cn.draromex.browser.network.ChannelUtils;
import cn.draromex.browser.network.JsonUtils;
import cn.draromex.browser.network.Logger;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.network.StatusBarUtils;
import cn.draromex.browser.integralwall.fragments.AppMissionListFragment;
import cn.draromex.browser.integralwall.interfaces.UpdateAppTaskStateCallBack;
import cn.draromex.browser.model.adapters.AppListFragmentViewPagerAdapter;
import cn.draromex.browser.model.bean.DeviceBean;
import cn.draromex.browser.view.PagerSlidingTabStrip;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部应用界面
 */
public class AppListActivity extends BaseActivity {

    /**
     * Bound to the pager in initFragments and styled there by setTabsValue.
     */
    private PagerSlidingTabStrip integral_tab;

    private ViewPager integral_view_pager;

    /**
     * Set in initView before the request starts, so it is ready by the time CREATE_FRAGMENTS is
     * handled.
     */
    private FragmentManager fragmentManager;

    private RelativeLayout integral_go_home;

    private AppListFragmentViewPagerAdapter myFragmentViewPagerAdapter;

    /**
     * Sent for every outcome of the request except the three login result codes; LOGIN_FAILURE is
     * 2.
     */
    public static final int CREATE_FRAGMENTS = 1;

    public static final int LOGIN_FAILURE = CREATE_FRAGMENTS + 1;

    /**
     * Each fragment added here is an AppMissionListFragment, one per entry in titles.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * titles, urls and number are parallel lists: index i of each describes tab i, so all three
     * must keep the same length because initFragments reads urls.get(i) and number.get(i) for
     * every title.
     */
    private List<String> titles = new ArrayList<>();

    private List<String> urls = new ArrayList<>();

    private List<Integer> number = new ArrayList<>();

    /**
     * Created before the request starts and set to null in onDestroy; every callback path checks
     * for null, so a reply after destroy posts nothing.
     */
    private MyHandler handler;

    private boolean initDone = false;

    /**
     * The four request values below are filled by initStrings and go into the tab-list query.
     */
    private String user_id = "";

    private String device_id = "";

    private String version_name = "";

    private String patch_version = "";

    private TextView integral_update_time_tv;

    private Timer timer;

    private TimerTask timerTask;

    /**
     * Remaining countdown split into minutes and seconds; changed only inside the UI-thread tick
     * posted by startTimer.
     */
    public int shakeMinute, shakeSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_app_list);

        StatusBarUtils.setStatusBarColor(this, R.color.titleBg2);

        // Must exist before initView runs, because initView starts the request whose callback
        // posts to this handler.
        handler = new MyHandler(this);

        initView();
    }

    private void initView() {
        integral_tab = (PagerSlidingTabStrip) findViewById(R.id.integral_tab);
        integral_view_pager = (ViewPager) findViewById(R.id.integral_view_pager);
        integral_go_home = (RelativeLayout) findViewById(R.id.integral_go_home);
        integral_update_time_tv = (TextView) findViewById(R.id.integral_update_time_tv);

        integral_go_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fragmentManager = getSupportFragmentManager();

        // Must run before initDataRequest, which builds its URL from these four values.
        initStrings();

        initDataRequest();
    }

    /**
     * 初始化请求的数据
     */
    private void initStrings() {
        user_id = PrefsUtils.getUserId(this);

        device_id = DeviceBean.getInstance().getPhoneDid();

        version_name = ChannelUtils.getVersionName();

        patch_version = ChannelUtils.getPatchVersion(this);
    }

    private void initDataRequest() {
        // Captured by the callback so the reply can be cached from the network thread; apply
        // writes it asynchronously.
        final SharedPreferences.Editor editor = PrefsUtils.getPreferences(this).edit();
        String url = "https://api.browser.example/api/v2/GetApkTab.ashx?userid=" + user_id +
                "&phonedid=" + device_id + "&versionName=" + version_name + "&patchVersion=" +
                patch_version;
        Logger.log("integralWallData", " AppListActivity url " + url);
        Call call = ApiClient.getInstance().getHttpClient().newCall(
                ApiClient.getInstance().newRequestBuilder().url(url).build());
        // enqueue runs the callbacks on a worker thread, so no view is touched here; every handled
        // path ends in a message to handler so the UI step runs on the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request falls back to the cached or default tabs.
                if (handler != null) {
                    handler.sendEmptyMessage(CREATE_FRAGMENTS);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read once; a missing "Result" field throws JSONException,
                    // handled below.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int result = jsonObject.getInt("Result");
                    // Result 1 builds the tabs from Data. Results 1002, 1011 and 1013 send the
                    // user to login. Any other value builds the tabs from the cache or the defaults.
                    switch (result) {
                        case 1:
                            // 请求数据成功
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            // Only the first two entries of Data are read, and at least two are
                            // required. With one entry or an empty array, the lists and cache stay
                            // as they are and the tabs come from the cache or the defaults.
                            if (jsonArray != null && jsonArray.length() > 1) {
                                // Cleared first so each list holds exactly two entries after this
                                // block.
                                fragments.clear();
                                titles.clear();
                                urls.clear();
                                number.clear();
                                JSONObject json1 = jsonArray.getJSONObject(0);
                                String name1 = JsonUtils.getString(json1, "name", "");
                                String url1 = JsonUtils.getString(json1, "url", "");
                                // num defaults of 1 and 2 match the defaults initFragments uses
                                // when reading the cache.
                                int num1 = JsonUtils.getInt(json1, "num", 1);

                                JSONObject json2 = jsonArray.getJSONObject(1);
                                String name2 = JsonUtils.getString(json2, "name", "");
                                String url2 = JsonUtils.getString(json2, "url", "");
                                // count is read only for the log line below.
                                int count2 = JsonUtils.getInt(json2, "count", 0);
                                int num2 = JsonUtils.getInt(json2, "num", 2);

                                titles.add(name1);
                                titles.add(name2);

                                urls.add(url1);
                                urls.add(url2);

                                number.add(num1);
                                number.add(num2);

                                Logger.log("integral a ", "url1 " + url1 + " url2 " + url2 + " number1 " +
                                        num1 + " number2 " + num2 + " count " + count2);

                                // These keys are the ones initFragments reads back when titles is
                                // empty.
                                editor.putString("fragment_one_name", name1);
                                editor.putString("fragment_one_url", url1);
                                editor.putString("fragment_two_name", name2);
                                editor.putString("fragment_two_url", url2);
                                editor.putInt("fragment_one_number", num1);
                                editor.putInt("fragment_two_number", num2);
                                editor.apply();
                            }
                            if (handler != null) {
                                handler.sendEmptyMessage(CREATE_FRAGMENTS);
                            }
                            break;
                        case 1002:
                        case 1011:
                        case 1013:
                            if (handler != null) {
                                handler.sendEmptyMessage(LOGIN_FAILURE);
                            }
                            break;
                        default:
                            if (handler != null) {
                                handler.sendEmptyMessage(CREATE_FRAGMENTS);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    // Reached for a malformed body or a missing field; the tabs are then built
                    // from the cache or defaults.
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(CREATE_FRAGMENTS);
                    }
                }
            }
        });
    }

    /**
     * Created on the main thread in onCreate, so handleMessage runs there and may touch views. The
     * activity is taken from the weak reference once, in the constructor, and kept in a field.
     */
    private static class MyHandler extends Handler {

        private WeakReference<Context> reference;

        private AppListActivity appListActivity;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
            // The cast requires an AppListActivity; onCreate passes this.
            appListActivity = (AppListActivity) reference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other message code is ignored.
            switch (msg.what) {
                case CREATE_FRAGMENTS:
                    appListActivity.initFragments();
                    break;
                case LOGIN_FAILURE:
                    appListActivity.startLoginActivity();
                    break;
            }
        }
    }

    /**
     * 初始化fragments
     */
    private void initFragments() {
        // titles is empty after a network failure, a parse error, fewer than two entries or another
        // result, so the last cached tabs are used. On a first run with no cache, the titles
        // default to "应用" and "额外任务", with empty urls and numbers 1 and 2.
        if (titles.size() == 0) { // 未取得网络数据时读取缓存
            SharedPreferences preferences = PrefsUtils.getPreferences(this);
            String name1 = preferences.getString("fragment_one_name", "应用");
            String url1 = preferences.getString("fragment_one_url", "");
            String name2 = preferences.getString("fragment_two_name", "额外任务");
            String url2 = preferences.getString("fragment_two_url", "");
            int num1 = preferences.getInt("fragment_one_number", 1);
            int num2 = preferences.getInt("fragment_two_number", 2);
            // After this branch each of the three lists holds exactly two entries, so the loop
            // below builds two tabs.
            titles.add(name1);
            titles.add(name2);
            urls.add(url1);
            urls.add(url2);
            number.add(num1);
            number.add(num2);
            Logger.log("integral b ", "url1 " + url1 + " url2 " + url2 + " num1 " + String.valueOf(number.get(0))
                    + " num2 " + String.valueOf(number.get(1)));
        }
        // fragments is only appended to here; the Bundle keys "url" and "number" carry each tab's
        // values into its fragment.
        for (int i = 0; i < titles.size(); i ++) {
            Bundle bundle = new Bundle();
            Logger.log("integral c", "url " + urls.get(i) + "number " + String.valueOf(number.get(i)));
            bundle.putString("url", urls.get(i));
            bundle.putInt("number", number.get(i));
            AppMissionListFragment appMissionListFragment = new AppMissionListFragment();
            fragments.add(appMissionListFragment);
            // Arguments are set before the adapter exists, so each fragment has them when the
            // pager first attaches it.
            appMissionListFragment.setArguments(bundle);
        }

        Logger.log("integral", " initDone " + initDone);

        // The adapter receives the same titles list object that updateFragmentsTitle later edits
        // in place.
        myFragmentViewPagerAdapter = new AppListFragmentViewPagerAdapter(fragmentManager, fragments, titles);

        integral_view_pager.setAdapter(myFragmentViewPagerAdapter);

        // The strip is styled by setTabsValue only after it is bound to the pager.
        integral_tab.setViewPager(integral_view_pager);

        setTabsValue(integral_tab);
    }

    /**
     * 更新第二个Fragment的title中的数量，同时更新viewPager和Tab的内容
     */
    public void updateFragmentsTitle(int count) {
        Logger.log("integral", " count = " + count);
        if (titles != null && titles.size() >= 2) {
            Logger.log("integral", " title 1 = " + titles.get(1) + " length " + titles.get(1).length());
            if (titles.get(1).length() >= 4) {
                String title = titles.get(1).substring(0, 4) + "(" + count + ")";
                Logger.log("integral", " new title " + title);
                // Removing then inserting at index 1 replaces the second title without changing
                // the list length.
                titles.remove(1);
                titles.add(1, title);

                // Before the adapter is created the title changes in the list but no view is
                // refreshed.
                if (myFragmentViewPagerAdapter != null && integral_tab != null) {
                    myFragmentViewPagerAdapter.notifyDataSetChanged();
                    integral_tab.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Cancels both the timer and its task and clears the fields; does nothing when neither is set.
     */
    private void stopTimer() {// 停止倒计时
        if (timer != null) {
            timer.cancel();
            timer.purge(); // 从计时器的队列中移除所有已取消的任务。 
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();  // 取消任务
            timerTask = null;
        }
    }

    /**
     * 启动倒计时
     */
    public void startTimer(int time, final UpdateAppTaskStateCallBack updateAppTaskStateCallBack) {
        // Any earlier countdown is stopped first so only one timer ticks. The start value is split
        // into minutes and seconds: 125 becomes 2 minutes and 5 seconds.
        stopTimer();
        shakeMinute = time / 60;
        shakeSecond = time % 60;

        timerTask = new TimerTask() {
            public void run() {

                // The task runs on the timer's own thread; the view update and the countdown
                // fields are handled on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first tick runs at once and already counts down, so starting at 125
                        // the label first shows "02 : 04". With a start of 0 the first tick shows
                        // "抢红包" and calls updateSuccess(0, 0) right away.
                        if (shakeMinute == 0) {
                            if (shakeSecond == 0) {
                                integral_update_time_tv.setText("抢红包");
                                if(timer != null){
                                    timer.cancel();
                                    timer = null;
                                }

                                // Called once, when both parts reach zero, after the timer has
                                // been cancelled so no further ticks follow.
                                updateAppTaskStateCallBack.updateSuccess(0, 0);
                            } else {
                                // With minutes at zero the minute part is always shown as "0" plus
                                // the digit, and seconds below 10 get a leading zero: 0:10 shows
                                // "00 : 09".
                                shakeSecond -= 1;
                                if (shakeSecond >= 10) {
                                    integral_update_time_tv.setText("0" + shakeMinute + " : " + shakeSecond);
                                } else {
                                    integral_update_time_tv.setText("0" + shakeMinute + " : 0" + shakeSecond);
                                }
                            }
                        } else {
                            // Borrows a minute when seconds hit zero: 2:00 becomes 1:59, shown "01
                            // : 59"; 59 has two digits so the seconds need no padding.
                            if (shakeSecond == 0) {
                                shakeSecond = 59;
                                shakeMinute -= 1;
                                // Minutes of 10 or more are shown as they are; 10:00 becomes "09 :
                                // 59".
                                if (shakeMinute >= 10) {
                                    integral_update_time_tv.setText("" + shakeMinute + " : " + shakeSecond);
                                } else {
                                    integral_update_time_tv.setText("0" + shakeMinute + " : " + shakeSecond);
                                }
                            } else {
                                shakeSecond -= 1;
                                // Pads minutes and seconds independently: 12:10 ticks to "12 :
                                // 09", and 5:20 ticks to "05 : 19".
                                if (shakeSecond >= 10) {
                                    if (shakeMinute >= 10) {
                                        integral_update_time_tv.setText("" + shakeMinute + " : " + shakeSecond);
                                    } else {
                                        integral_update_time_tv.setText("0" + shakeMinute + " : " + shakeSecond);
                                    }
                                } else {
                                    if (shakeMinute >= 10) {
                                        integral_update_time_tv.setText("" + shakeMinute + " : 0" + shakeSecond);
                                    } else {
                                        integral_update_time_tv.setText("0" + shakeMinute + " : 0" + shakeSecond);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        };
        timer = new Timer();
        // Zero delay and a 1000 ms period, so the first tick runs immediately and then once per
        // second.
        timer.schedule(timerTask, 0, 1000);// 每秒执行一次任务  
    }

    /**
     * 给tab设置值
     */
    private void setTabsValue(PagerSlidingTabStrip views) {
        // 设置Tab是自动填充满屏幕的
        views.setShouldExpand(true);
        // 设置Tab的分割线颜色为白色
        views.setDividerColor(Color.parseColor("#ffffff"));
        // 设置分割线上下间距和Tab底部线的高度
        views.setDividerPaddingTopBottom(0);
        // An underline height of 0 hides the strip's bottom line; only the 2-pixel indicator marks
        // the selected tab.
        views.setUnderlineHeight(0);
        // 设置Tab Indicator的高度
        views.setIndicatorHeight(2);
        // 设置Tab Indicator的颜色
        views.setIndicatorColor(Color.parseColor("#de3031"));
        // 设置Tab标题文字的大小
        views.setTextSize(13);
        // 字体变色
        views.setSelectedTextColor(Color.parseColor("#de3031"));// 选择字体颜色
        // Unselected titles use this grey, while the selected title takes the indicator's red.
        views.setTextColor(Color.parseColor("#7d7d7d"));// 默认字体颜色
        //设置悬浮状态效果：文字大小
        views.setFadeEnabled(true);
        // With fading on, the selected title grows by this fraction of its size.
        views.setZoomMax(0.2f);
        // 设置Tab左右间距
        views.setTabPaddingLeftRight(30);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtils.initStatusBar(this);
        BrowserApp.getInstance().stopAppDetailActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null drops every pending message, so a queued CREATE_FRAGMENTS or
            // LOGIN_FAILURE is not handled after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Stops the countdown so no later tick writes to this screen's views.
        stopTimer();
    }

    /**
     * 跳转到登录界面
     */
    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // The list screen closes, so leaving the login screen does not return here.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed by returning true, so the default back handling never runs; the
            // screen closes with a fade instead.
            case KeyEvent.KEYCODE_BACK:
                onKeyBack();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void onKeyBack() {
        finish();
        // Called right after finish so the fade applies to this screen's exit.
        overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
    }

}
