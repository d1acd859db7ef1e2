/*
 * Shows one tab of an app task list, picked by the number argument: tab 1 lists tasks backed by
 * downloaded ads, and tab 2 lists tasks for apps that are already installed. On each resume, tab 1
 * checks stored timestamps to see whether the refresh interval has passed. If it has, tab 1
 * reconciles the cached ad table with the server, sends a batch of ad requests whose callbacks
 * raise a counter on the application object, and builds the list once the last callback arrives.
 * If it has not, tab 1 refills the shared ad list from the cache and builds the list at once. The
 * list request sends that shared ad list, the parsed rows are posted to the main thread, and
 * loadData switches between the list and the empty view. A timer in the hosting activity calls
 * back into loadAdDataState to repeat the cycle.
 */
package cn.draromex.browser.integralwall.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.draromex.browser.BrowserApp;
import cn.draromex.browser.R;
import cn.draromex.browser.controllers.MyLinearLayoutManager;
import cn.draromex.browser.network.ActivityNavigator;
import cn.draromex.browser.network.ChannelUtils;
import cn.draromex.browser.network.TimeUtils;
import cn.draromex.browser.network.JsonUtils;
import cn.draromex.browser.network.Logger;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.gen.AppAdItemDao;
import cn.draromex.browser.gen.GreenDaoManager;
import cn.draromex.browser.integralwall.AppListActivity;
import cn.draromex.browser.integralwall.adapter.AppListAdapter;
import cn.draromex.browser.integralwall.interfaces.GetAppTaskDataCallBack;
import cn.draromex.browser.integralwall.interfaces.UpdateAppTaskStateCallBack;
import cn.draromex.browser.integralwall.items.AppAdItem;
import cn.draromex.browser.integralwall.items.AppListItem;
import cn.draromex.browser.model.bean.DeviceBean;
import cn.draromex.browser.view.MyRecyclerView;
import cn.valvorix.ad.sdk.DownloadAD;
import cn.valvorix.ad.sdk.DownloadItem;
import cn.valvorix.ad.sdk.listener.DownloadAdListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on its host being an AppListActivity, which it casts to start refresh timers and to
 * update tab titles.
 */
public class AppMissionListFragment extends Fragment {
    private View view;
    /**
     * List url from the fragment arguments; when it is empty, initAppDataState loads nothing at
     * all.
     */
    private String url;
    /**
     * Tab selector from the arguments. 1 builds the ad-backed task list with its refresh timer, 2
     * lists tasks for installed apps and reports its count to the activity, and any other value
     * loads nothing.
     */
    private int number;

    private MyRecyclerView app_list_recycler;
    private RelativeLayout app_list_none_rl;
    private TextView app_list_none_tv;

    private MyLinearLayoutManager myLinearLayoutManager;
    private AppListAdapter appListAdapter;
    /**
     * This is the same list object the adapter was given, so the fragment changes it in place and
     * then notifies the adapter instead of handing over a new list.
     */
    private List<AppListItem> appListItems = new ArrayList<>();

    /**
     * OnlyIDs already stored in the current ad round. It is cleared at the start of initAdData, so
     * an ad returned by several requests in one batch is stored only once.
     */
    private List<String> apkIds = new ArrayList<>();
    /**
     * Snapshot of the cached ad table, taken before the reconcile request. It is later compared
     * with the shared list to decide which cached rows to delete.
     */
    private List<AppAdItem> appAdItems;

    private String user_id = "", device_id = "";
    /**
     * Built in initInfo from url plus the user, device and version parameters; both list requests
     * use it.
     */
    private String urlLoad = "";
    private SharedPreferences sharedPreferences;
    private String version_name = "", patch_version = "";

    /**
     * True from the moment initAppTaskData empties the list until loadData refills it. While it is
     * true, the recycler's touch listener swallows every touch.
     */
    private boolean mIsRefreshing = false;

    /**
     * Refresh interval in seconds and the number of ad requests per round. initInfo replaces both
     * defaults with the preference strings "apktime" and "apkcount".
     */
    private int apkUpdateTime = 1800;
    private int adLoadTimes = 10;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry "url" and "number"; they are read once here and kept for the
        // fragment's lifetime.
        Bundle bundle = getArguments();
        url = bundle.getString("url");
        number = bundle.getInt("number");
        Logger.log("integralWall", "url " + url + " number " + number);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. The views and adapter are wired here, but the list itself is
        // filled later, in onResume.
        view = inflater.inflate(R.layout.layout_fragment_app, null);

        initView();
        initInfo();

        Logger.log("integralWall", " fragment  oncreatview  number " + number);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.log("integralWall", " fragment  onResume number " + number);
        // Runs on every resume, so coming back to the screen rechecks the interval and rebuilds
        // the list from scratch.
        initAppDataState();
    }

    private void initView() {
        app_list_recycler = (MyRecyclerView) view.findViewById(R.id.app_list_recycler);
        app_list_none_rl = (RelativeLayout) view.findViewById(R.id.app_list_none_rl);
        app_list_none_tv = (TextView) view.findViewById(R.id.app_list_none_tv);

        myLinearLayoutManager = new MyLinearLayoutManager(getActivity());
        appListAdapter = new AppListAdapter(getActivity(), appListItems);
        app_list_recycler.setLayoutManager(myLinearLayoutManager);
        app_list_recycler.setAdapter(appListAdapter);

        app_list_recycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the user cannot scroll or tap rows while
                // the list is empty between a clear and a refill.
                if (mIsRefreshing) {
                    Logger.log("integralWall", " app_list_recycler onTouch mIsRefreshing " + mIsRefreshing);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void initInfo() {
        user_id = PrefsUtils.getUserId(getActivity());
        device_id = DeviceBean.getInstance().getPhoneDid();

        version_name = ChannelUtils.getVersionName();
        patch_version = ChannelUtils.getPatchVersion(getActivity());

        // The appended parameters start with "&", so url must already carry a query part for the
        // result to parse as one query string.
        urlLoad = url + "&userid=" + user_id + "&phonedid=" + device_id + "&versionName=" + version_name + "&patchVersion=" + patch_version;

        sharedPreferences = PrefsUtils.getPreferences(getActivity());
        String apktime = PrefsUtils.getPreferences(getActivity()).getString("apktime", "1800");
        String apkcount = PrefsUtils.getPreferences(getActivity()).getString("apkcount", "10");
        // Both values are stored as strings and parsed here; the defaults give a 1800-second
        // interval and 10 ad requests per round.
        apkUpdateTime = Integer.parseInt(apktime);
        adLoadTimes = Integer.parseInt(apkcount);
    }

    /**
     * 初始化列表
     */
    private void initAppDataState() {
        // Any other number loads nothing, nor does a tab with no list url (the default tabs before
        // the server's first answer).
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (number == 1) {
            initTimeState();
        } else if (number == 2) {
            initAppTaskData();
        }
    }

    /**
     * 判断广告是否可以刷新
     */
    private void initTimeState() {
        // Worked example with the default 1800-second interval. If 600 s have passed since the
        // last round, no ads are loaded and the timer is set to the remaining 1200 s. If 1900 s
        // have passed, a new round starts. A negative difference falls to the middle branch, where
        // the separate system timestamp decides, in hours.
        String dateLastAdTime = sharedPreferences.getString("app_ad_last_time", "");
        long timeAdDif = TimeUtils.getSecondsSince(dateLastAdTime); //s 广告时间差

        Logger.log("integralWall", " timeAdDif " + timeAdDif + " apkUpdateTime " + apkUpdateTime + " load times " + adLoadTimes + " dateLastAdTime " + dateLastAdTime);

        if (timeAdDif >= apkUpdateTime) { //时间差达到刷新间隔
            loadAdDataState(apkUpdateTime);
        } else if (timeAdDif < 0) { //修改系统时间
            String dateLastSysTime = sharedPreferences.getString("app_sys_last_time", "");
            long timeSysDif = TimeUtils.getHoursSince(dateLastSysTime); //h 系统时间差
            // More than 12 hours since the stored system time forces a new round even though the
            // stored ad time is ahead of the clock.
            if (timeSysDif > 12) { //大于12 h
                loadAdDataState(apkUpdateTime);
            } else {
                noLoadAdDataState(apkUpdateTime);
            }
        } else {
            noLoadAdDataState((int) (apkUpdateTime - timeAdDif));
        }
    }

    private void loadAdDataState(int time) {
        // initAdData only starts the asynchronous reconcile and ad requests. Both timestamps are
        // written right away, before any result arrives.
        initAdData();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String dateAd = TimeUtils.getCurrentTime();
        editor.putString("app_ad_last_time", dateAd);

        String dateSys = TimeUtils.getCurrentTime();
        editor.putString("app_sys_last_time", dateSys);
        editor.apply();

        // The full interval is used because a round has just begun.
        initStartTimer(time);
    }

    private void noLoadAdDataState(int time) {
        // Unlike initAdData, this sends no ad requests. It refills the shared list with every
        // cached row and builds the task list straight away.
        BrowserApp.getInstance().appAdItems.clear();
        BrowserApp.getInstance().loadAdTimes = 0;

        // The snapshot is refreshed too, so it matches the rows just copied into the shared list.
        appAdItems = GreenDaoManager.getInstance().getSession().loadAll(AppAdItem.class);
        BrowserApp.getInstance().appAdItems.addAll(GreenDaoManager.getInstance().getSession().loadAll(AppAdItem.class));

        Logger.log("integralWall", " BrowserApp.getInstance().appAdItems.size = " + BrowserApp.getInstance().appAdItems.size());

        initAppTaskData();
        // time is the rest of the interval, or the full interval when the clock was set back less
        // than 12 hours earlier.
        initStartTimer(time);
    }

    /**
     * 初始化定时器,通知刷新
     */
    private void initStartTimer(int time) {
        // The list's answer can arrive after the fragment has left its activity, when getActivity()
        // returns null.
        if (getActivity() == null) {
            return;
        }
        ((AppListActivity) getActivity()).startTimer(time, new UpdateAppTaskStateCallBack() {
            @Override
            public void updateSuccess(int notifyNumber, int allNumber) {
                loadAdDataState(apkUpdateTime);
            }

            @Override
            public void updateFailure(int errorCode) {

            }
        });
    }

    /**
     * 获取广告数据
     */
    private void initAdData() {
        // Resets the shared list, the callback counter and the list of stored onlyIDs before the
        // round starts.
        BrowserApp.getInstance().appAdItems.clear();
        BrowserApp.getInstance().loadAdTimes = 0;
        apkIds.clear();

        appAdItems = GreenDaoManager.getInstance().getSession().loadAll(AppAdItem.class);
        // The shared list was just cleared, so it is empty when sent with this request. The
        // response only decides which cached rows survive.
        ApiClient.getInstance().getAppTaskData(0, urlLoad, number, BrowserApp.getInstance().appAdItems, new GetAppTaskDataCallBack() {
            @Override
            public void loadSuccess(JSONArray jsonArray) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) { //多个app
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String onlyId = JsonUtils.getString(jsonObject, "onlyid", "");
                            String apkId = JsonUtils.getString(jsonObject, "apkid", "");
                            String name = JsonUtils.getString(jsonObject, "name", "");
                            String pkName = JsonUtils.getString(jsonObject, "pkname", "");
                            int nameId = JsonUtils.getInt(jsonObject, "nameid", -1);
                            String title1 = JsonUtils.getString(jsonObject, "title1", "");
                            String title2 = JsonUtils.getString(jsonObject, "title2", "");
                            int rec = JsonUtils.getInt(jsonObject, "rec", -1);
                            String url = JsonUtils.getString(jsonObject, "url", "");
                            String icon = JsonUtils.getString(jsonObject, "icon", "");
                            String score = JsonUtils.getString(jsonObject, "score", "+0");
                            int status = JsonUtils.getInt(jsonObject, "status", -1);

                            Logger.log("integralWall ", "onlyId " + onlyId + "apkId " + apkId + " name " + name + " nameId " + nameId + "pkName " + pkName +
                                    " title1 " + title1 + " title2 " + title2 + " icon " + icon + " apkUrl " + url + " type " + rec + " score " + score + " status " + status);

                            // For status > 0, cached ads whose onlyId matches this entry go back
                            // into the shared list; the ones no such entry matches are deleted from
                            // the table after the loop.
                            // Status <= 0, a parse error or an empty array clears the whole table.
                            if (status > 0) { //保留匹配的广告,循环后删除其余广告
                                if (appAdItems != null && appAdItems.size() > 0) {
                                    Logger.log("integralWall", " appAdItems " + appAdItems.size());
                                    for (int j = 0; j < appAdItems.size(); j++) {
                                        Logger.log("integralWall", " appAdItems only_id " + appAdItems.get(j).getOnlyId() + " onlyId " + onlyId);
                                        if (appAdItems.get(j).getOnlyId().equals(onlyId)) {
                                            BrowserApp.getInstance().appAdItems.add(appAdItems.get(j));
                                        }
                                    }
                                }
                            } else { //status<=0 删除所有数据
                                Logger.log("integralWall", " delete All data 0  number " + number);
                                GreenDaoManager.getInstance().getSession().getAppAdItemDao().deleteAll();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.log("integralWall", " delete All data 1 number " + number);
                            GreenDaoManager.getInstance().getSession().getAppAdItemDao().deleteAll();
                        }
                    }
                    // appAdItems is the snapshot from before the request. A snapshot row is kept
                    // only if the loop put it back into the shared list, so if no status > 0 entry
                    // matches, every snapshot row is deleted.
                    for (AppAdItem appAdItem : appAdItems) {
                        if (!BrowserApp.getInstance().appAdItems.contains(appAdItem)) {
                            GreenDaoManager.getInstance().getSession().getAppAdItemDao().delete(appAdItem);
                        }
                    }
                } else {
                    Logger.log("integralWall", " delete All data 2 number " + number);
                    GreenDaoManager.getInstance().getSession().getAppAdItemDao().deleteAll();
                }

                // Whatever the array held, adLoadTimes ad requests are sent. Each finished
                // callback raises the counter, and the one that brings it to adLoadTimes builds
                // the task list.
                for (int i = 0; i < adLoadTimes; i++) {
                    getAdData();
                }
            }

            @Override
            public void loadFailure(int errorCode) {
                // A failed reconcile leaves the cache untouched and the shared list empty, but the
                // ad requests still run and still lead to the task list.
                for (int i = 0; i < adLoadTimes; i++) {
                    getAdData();
                }
            }
        });
    }

    /**
     * 获取广告内容
     */
    private void getAdData() {
        // Placement id read from preferences, with a built-in default.
        final String apkpid = PrefsUtils.getPreferences(BrowserApp.getInstance().getApplication()).getString("apkpid", "306");
        DownloadAD downloadAD = new DownloadAD(getActivity(), apkpid, new DownloadAdListener() {
            @Override
            public void onADLoaded(List<DownloadItem> list) {
                // Only the first item of each loaded batch is used; an empty batch stores nothing
                // but is still counted below.
                if (list.size() > 0) {
                    DownloadItem downloadItem = list.get(0);
                    Logger.log("integralWallAd", " number " + number + " adid " + downloadItem.getAdid() + " onlyId " + downloadItem.getOnlyID() + " size " + list.size());
                    // Example: if two of the ten requests return the same onlyID, the second one
                    // is dropped here, yet both still count toward the threshold below.
                    if (!TextUtils.isEmpty(downloadItem.getOnlyID()) && !apkIds.contains(downloadItem.getOnlyID())) { //是否已存在
                        apkIds.add(downloadItem.getOnlyID());
                        // Only the first download URL of the item is kept in the cached row.
                        AppAdItem appAdItem = new AppAdItem(null, downloadItem.getOnlyID(), downloadItem.getTitle(), downloadItem.getText(), downloadItem.getAurl()[0], downloadItem.getType(), downloadItem.getAdid());
                        BrowserApp.getInstance().appAdItems.add(appAdItem);
                        GreenDaoManager.getInstance().getSession().getAppAdItemDao().insert(appAdItem);
                    }
                }

                // Counted whether or not the ad was kept, so duplicates and empty batches still
                // move the round toward completion.
                addLoadTimes();

                Logger.log("integralWallAd", " onADLoaded loadAdTimes " + BrowserApp.getInstance().loadAdTimes);

                // With adLoadTimes at 10, the callback that raises the counter to 10 passes 10 > 9
                // and builds the list; the nine callbacks before it do nothing here.
                if (BrowserApp.getInstance().loadAdTimes > adLoadTimes - 1) {
                    initAppTaskData(); //获取appTask
                }
            }

            @Override
            public void onADLoadFail(int code) {
                addLoadTimes();
                Logger.log("integralWallAd", " onADLoadFail loadAdTimes " + BrowserApp.getInstance().loadAdTimes + " code " + code);
                if (BrowserApp.getInstance().loadAdTimes > adLoadTimes - 1) {
                    initAppTaskData(); //获取appTask
                }
            }

            @Override
            public void onNoAD(int code) {
                addLoadTimes();
                Logger.log("integralWallAd", " onNoAD loadAdTimes " + BrowserApp.getInstance().loadAdTimes + " code " + code);
                if (BrowserApp.getInstance().loadAdTimes > adLoadTimes - 1) {
                    initAppTaskData(); //获取appTask
                }
            }
        });
        downloadAD.loadAD();

    }

    /**
     * Synchronized on this fragment so that increments from several ad callbacks are not lost. The
     * counter lives on the application object and is reset at the start of each round.
     */
    private synchronized void addLoadTimes() {
        BrowserApp.getInstance().loadAdTimes++;
    }

    /**
     * 获取app事务数据
     */
    private void initAppTaskData() {
        if (appListItems != null) {
            appListItems.clear();
            appListAdapter.notifyDataSetChanged();
            // Cleared here and refilled only on the main thread before loadData, which also
            // re-enables touches.
            mIsRefreshing = true;
        }

        // Reset before each request. Parsing for tab 1 sets it to true again when any entry not
        // skipped as installed has a status from 1 to 5.
        appListAdapter.setHaveTask(false);
        // Sends the shared ad list as the ad round or the cache left it; tab 1 matches rows
        // against that same list below.
        ApiClient.getInstance().getAppTaskData(1, urlLoad, number, BrowserApp.getInstance().appAdItems, new GetAppTaskDataCallBack() {
            @Override
            public void loadSuccess(JSONArray jsonArray) {
                // Built here, off the main thread, and handed to the adapter's list on the main thread.
                final List<AppListItem> items = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) { //多个app
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String onlyId = JsonUtils.getString(jsonObject, "onlyid", "");
                        String apkId = JsonUtils.getString(jsonObject, "apkid", "");
                        String name = JsonUtils.getString(jsonObject, "name", "");
                        String pkName = JsonUtils.getString(jsonObject, "pkname", "");
                        int nameId = JsonUtils.getInt(jsonObject, "nameid", -1);
                        String title1 = JsonUtils.getString(jsonObject, "title1", "");
                        String title2 = JsonUtils.getString(jsonObject, "title2", "");
                        int rec = JsonUtils.getInt(jsonObject, "rec", -1);
                        String url = JsonUtils.getString(jsonObject, "url", "");
                        String icon = JsonUtils.getString(jsonObject, "icon", "");
                        String score = JsonUtils.getString(jsonObject, "score", "+0");
                        int status = JsonUtils.getInt(jsonObject, "status", -1);

                        Logger.log("integralWall ", "onlyId " + onlyId + " apkId " + apkId + " name " + name + " nameId " + nameId + "pkName " + pkName +
                                " title1 " + title1 + " title2 " + title2 + " icon " + icon + " apkUrl " + url + " type " + rec + " score " + score + " status " + status);

                        if (number == 1) {
                            // Example: a cached ad text 20 characters long is cut to its first 16
                            // characters; a shorter text is used whole.
                            if (TextUtils.isEmpty(title2)) { //title2广告内容为空,重新赋值
                                List<AppAdItem> list = GreenDaoManager.getInstance().getSession().getAppAdItemDao().queryBuilder()
                                        .where(AppAdItemDao.Properties.OnlyId.eq(onlyId)).list();
                                Logger.log("integralWall", " list " + list.toString());
                                if (list.size() > 0) {
                                    title2 = list.get(0).getText();
                                    if (title2.length() > 16) {
                                        title2 = title2.substring(0, 16);
                                    }
                                    Logger.log("integralWall", " list title " + title2);
                                }
                            }
                            // Entries for installed apps with status 0 or 1 are left out of tab 1
                            // entirely.
                            if (ActivityNavigator.isAppInstalled(BrowserApp.getInstance().getApplication().getApplicationContext(), pkName) && (status == 0 || status == 1)) {

                            } else {
                                if (status >= 1 && status < 6) {
                                    appListAdapter.setHaveTask(true);
                                }

                                // Status 6 entries are listed without needing an ad. Any other
                                // status is listed only if the shared ad list holds an item with
                                // the same onlyId, and the break adds at most one row per entry.
                                if (status == 6) {
                                    AppListItem appListItem = new AppListItem(name, title1, title2, icon, rec, score, status, pkName, url, apkId, nameId, onlyId, number);
                                    items.add(appListItem);
                                } else {
                                    int appAdItemSize = BrowserApp.getInstance().appAdItems.size();
                                    Logger.log("integralWall", " num 1 size " + appAdItemSize);
                                    if (appAdItemSize > 0) {
                                        for (int j = 0; j < appAdItemSize; j++) {
                                            if (!TextUtils.isEmpty(BrowserApp.getInstance().appAdItems.get(j).getOnlyId()) &&
                                                    BrowserApp.getInstance().appAdItems.get(j).getOnlyId().equals(onlyId)) {
                                                AppListItem appListItem = new AppListItem(name, title1, title2, icon, rec, score, status, pkName, url, apkId, nameId, onlyId, number);
                                                items.add(appListItem);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                        } else if (number == 2) {
                            // Tab 2 keeps only entries whose package is installed, whatever their
                            // status.
                            if (ActivityNavigator.isAppInstalled(BrowserApp.getInstance().getApplication().getApplicationContext(), pkName)) {
                                AppListItem appListItem = new AppListItem(name, title1, title2, icon, rec, score, status, pkName, url, apkId, nameId, onlyId, number);
                                items.add(appListItem);
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed entry is skipped, and the rest of the array is still parsed.
                        e.printStackTrace();
                    }
                }

                app_list_recycler.post(new Runnable() {
                    @Override
                    public void run() {
                        appListItems.addAll(items);
                        loadData();
                    }
                });
            }

            @Override
            public void loadFailure(int errorCode) {
                Logger.log("integralWall", " getAppTaskData errorCode " + errorCode);
                // No rows are added, so loadData shows the empty view for the list that was
                // cleared before the request.
                app_list_recycler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });
            }
        });
    }

    /**
     * 刷新数据
     */
    private void loadData() {
        // Reached only through the runnables posted by initAppTaskData, so it runs on the main
        // thread.
        if (appListItems.size() > 0) {
            app_list_recycler.setVisibility(View.VISIBLE);
            app_list_none_rl.setVisibility(View.GONE);
            Logger.log("integralWall ", appListItems.size() + " >0 ");
        } else { //没有数据
            app_list_recycler.setVisibility(View.GONE);
            app_list_none_rl.setVisibility(View.VISIBLE);

            if (number == 1) {
                app_list_none_tv.setText("您暂时没有可做任务哦");

                // A 60-second retry for the empty tab 1. When the timer succeeds, loadAdDataState
                // starts a new round and writes fresh timestamps.
                int time = 60;
                initStartTimer(time);

                //清空时间
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("app_ad_last_time", "");
                editor.putString("app_sys_last_time", "");
                editor.apply();
            } else if (number == 2) {
                app_list_none_tv.setText("您暂时没有额外任务哦");
            }

            Logger.log("integralWall", appListItems.size() + " else ");
        }
        appListAdapter.notifyDataSetChanged();
        // Touches are allowed again only now, after the adapter has been told about the refilled
        // list.
        mIsRefreshing = false;

        if (number == 2) {
            Logger.log("integral", " number 2   size = " + appListItems.size());
            // Only tab 2 reports its row count, for the activity's tab title; the report is
            // skipped once the fragment has left its activity.
            if (getActivity() != null) {
                ((AppListActivity) getActivity()).updateFragmentsTitle(appListItems.size());
            }
        }
    }
}
