/*
 * Builds the home pager: a fixed recommend page first, then one web page per news channel, with a
 * sliding tab strip above. Channels are read from the content provider first and shown at once if
 * any exist; a network fetch then follows. With a cache, the fetched channels are only handed to
 * ChannelSaver, while without one they replace the lists and are shown. If the fetch fails and
 * nothing was cached, built-in defaults are used. Network callbacks only fill the lists and post
 * to the handler, which rebuilds the adapter and styles the strip. The TabPageDelegate calls are
 * passed straight to the recommend page.
 */
package cn.draromex.browser.fragments.BodyMainChildrenFragments;

import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.draromex.browser.R;
import cn.draromex.browser.db.ChannelSaver;
import cn.draromex.browser.db.ChannelTracker;
import cn.draromex.browser.model.adapters.MyFragmentViewPagerAdapter;
import cn.draromex.browser.model.bean.DeviceBean;
import cn.draromex.browser.model.items.ChannelItem;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.view.PagerSlidingTabStrip;
import cn.draromex.browser.view.TabViewPager;
import cn.draromex.browser.view.ItemFilter;
import cn.draromex.browser.view.TabPageDelegate;
import cn.draromex.browser.view.TabCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BodyMainMoreStripFragment extends Fragment implements TabPageDelegate {


    /**
     * Rebuilds the pages from the current lists.
     */
    private static final int MSG_UPDATE_TABS = 600;
    /**
     * Like MSG_UPDATE_TABS, but fills in the default channels first when no titles were loaded.
     */
    private static final int MSG_FALLBACK_CHANNELS = 601;

    private static final Uri CHANNEL_URI = Uri.parse("content://cn.draromex.browser.providers/channelname");
    private View rootView;
    private TabViewPager viewPager;
    /**
     * Taken from the ChannelItem instance in onCreateView, so clearing and refilling them here
     * changes those shared lists; urls.get(i) and channelIds.get(i) describe the same channel.
     */
    private List<String> urls;
    private List<String> channelIds;

    /**
     * Index 0 is always recommendFragment, added in onCreate; setupAdapter drops and rebuilds
     * everything after it.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private MyFragmentViewPagerAdapter pagerAdapter;

    // 滑动的标签指示器
    public static PagerSlidingTabStrip tabStrip;
    /**
     * One longer than urls, because titles.get(0) names the recommend page and titles.get(i + 1)
     * names urls.get(i).
     */
    private List<String> titles = new ArrayList<>();
    private FragmentManager fragmentManager; // 负责对Fragment进行管理的对象
    /**
     * Set by loadChannelsFromProvider before the network request starts, then read on the OkHttp
     * callback thread to choose between saving only and showing at once.
     */
    private boolean hasCache = false; // 保存从数据库中是否有数据
    private BodyMainTabFragment tabFragment;
    private FragmentActivity activity;
    private TabCallback tabListener;
    private RecommendFragment recommendFragment;
    // 单线程的线程池
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * A Handler built with no looper uses the looper of the thread that constructs the fragment,
     * so the adapter and the strip are rebuilt there, not on the network thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 频道数据已加载
                case MSG_UPDATE_TABS:
                    setupAdapter();
                    styleTabStrip();
                    break;
                // 网络加载失败，没有频道时使用默认频道
                case MSG_FALLBACK_CHANNELS:
                    // Titles can be non-empty here when a JSON error struck midway through the
                    // no-cache branch; the rows parsed so far are kept instead of the defaults.
                    if (titles.size() == 0) loadDefaultChannels();
                    setupAdapter();
                    styleTabStrip();
                    break;
            }
        }
    };
    public int topMargin = 0;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.body_main_more_fragment2, null);
        activity = getActivity();
        fragmentManager = activity.getSupportFragmentManager();
        ChannelItem channelItem = ChannelItem.getInstance();
        urls = channelItem.getUrlList();
        channelIds = channelItem.getChannelIdList();
        initViews(rootView);
        // Sets the listener again, so one given through setTabListener after onCreate still
        // reaches the recommend page.
        recommendFragment.setTabListener(tabListener);
        // 先从数据库里面加载频道，再从网络更新
        loadChannelsFromProvider();
        // 获取viewpager的上边距
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
                topMargin = layoutParams.topMargin;
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recommendFragment = new RecommendFragment();
        fragments.add(recommendFragment);
        recommendFragment.setTabListener(tabListener);
    }

    @Override
    public void onOffsetChanged(float offset, boolean up) {
        try {
            // Any exception from the recommend page is printed and dropped, so it does not reach
            // the code reporting the offset.
            recommendFragment.onOffsetChanged(offset, up);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean isExpanded() {
        return recommendFragment.isExpanded();
    }

    @Override
    public int getOffset() {
        return recommendFragment.getOffset();
    }

    @Override
    public void setOffset(int offset) {
        recommendFragment.setOffset(offset);
    }

    @Override
    public void setExpanded(boolean flag) {
        recommendFragment.setExpanded(flag);
    }

    /**
     * 发送消息给recommendFragment，使其相应面板动画
     *
     * @param callback
     */
    @Override
    public void startPanelAnimation(ItemFilter callback) {
        recommendFragment.startPanelAnimation(callback);
    }

    public void reversePanelAnimation(ItemFilter callback) {
        recommendFragment.reversePanelAnimation(callback);
    }

    public void scrollRecommendTo(int offset) {
        // recommendFragment is null until onCreate runs.
        if (recommendFragment != null) {
            recommendFragment.getRecyclerView().scrollToPosition(offset);
        }

    }

    private void initViews(View rootView) {
        viewPager = (TabViewPager) rootView.findViewById(R.id.body_main_more_tvp2);
        viewPager.setTabView(tabListener);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.body_main_more_tl2);
        // Keeps up to three pages on each side of the current one alive, so channel web views are
        // not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(3);
    }

    private void loadChannelsFromNetwork() {
        Request request = ApiClient.getInstance().newRequestBuilder().url("http://api.channels.example/api/ChannelList.ashx").build();
        ApiClient.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // With a cache, a failed fetch leaves the cached tabs as they are.
                if (!hasCache)
                    handler.sendEmptyMessage(MSG_FALLBACK_CHANNELS);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String body = response.body().string();
                    JSONArray jsonArray = new JSONObject(body).getJSONArray("Data");
                    if (jsonArray.length() > 0) {
                        // 只为构造函数的作用而创建
                        new ChannelTracker(getActivity());
                    }

                    // 本地已有缓存时，不立即刷新界面
                    if (hasCache) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String url = jsonObject.getString("Url");
                            String userId = PrefsUtils.getUserId(getActivity());
                            String mobile = PrefsUtils.getPreferences(getActivity()).getString("user_name", "");
                            String deviceId = DeviceBean.getInstance().getPhoneDid();
                            // Fills the url's placeholders with the stored user id, the saved
                            // user_name (empty when none) and the device id; for example
                            // "...?u=_mquserid_" becomes "...?u=42" for user id "42".
                            url = url.replace("_mquserid_", userId).replace("_mqmobile_", mobile).replace("_mqphonedid_", deviceId);
                            String name = jsonObject.getString("Name");
                            String channelCode = jsonObject.getString("ChannelCode");
                            executor.execute(new ChannelSaver(getActivity(), name, url, channelCode));
                        }
                    } else {
                        //如果本地无缓存数据，则马上展示网络请求到的数据
                        urls.clear();
                        titles.clear();
                        channelIds.clear();
                        titles.add("推荐");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String url = jsonObject.getString("Url");
                            String userId = PrefsUtils.getUserId(getActivity());
                            String mobile = PrefsUtils.getPreferences(getActivity()).getString("user_name", "");
                            String deviceId = DeviceBean.getInstance().getPhoneDid();
                            url = url.replace("_mquserid_", userId).replace("_mqmobile_", mobile).replace("_mqphonedid_", deviceId);
                            String name = jsonObject.getString("Name");
                            String channelCode = jsonObject.getString("ChannelCode");
                            channelIds.add(channelCode);
                            urls.add(url);
                            titles.add(name);
                            executor.execute(new ChannelSaver(getActivity(), name, url, channelCode));
                        }
                        handler.sendEmptyMessage(MSG_UPDATE_TABS);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!hasCache)
                        handler.sendEmptyMessage(MSG_FALLBACK_CHANNELS);
                }
            }
        });
    }

    private void setupAdapter() {
        // On the first call the range is 1 to 1 and empty, so nothing is removed; later calls drop
        // the old channel pages and keep the recommend page.
        fragments.subList(1, fragments.size()).clear(); // 只留推荐页，频道页按本次的频道重建
        for (int i = 0; i < urls.size(); i++) {
            Bundle bundle = new Bundle();
            // "number" is the channel's index in urls; its page sits one place later in the pager
            // because of the recommend page.
            bundle.putInt("number", i);
            bundle.putString("url", urls.get(i));
            bundle.putString("channelid", channelIds.get(i));
            BodyMainTabFragment tabFragment = new BodyMainTabFragment();
            fragments.add(tabFragment);
            tabFragment.setArguments(bundle);
        }
        // A new adapter is built on every rebuild, so the pager and the strip always show the
        // current fragments and titles.
        pagerAdapter = new MyFragmentViewPagerAdapter(fragmentManager, fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * 加载内置的默认频道
     */
    private void loadDefaultChannels() {
        // The seven default channels have empty urls, so BodyMainTabFragment loads nothing for
        // them; their titles come eight with the recommend title.
        urls.add("");
        urls.add("");
        urls.add("");
        urls.add("");
        urls.add("");
        urls.add("");
        urls.add("");
        channelIds.add("1021");
        channelIds.add("1033");
        channelIds.add("1007");
        channelIds.add("1035");
        channelIds.add("1025");
        channelIds.add("1003");
        channelIds.add("1013");
        titles.add("推荐");
        titles.add(activity.getString(R.string.hot_dot));
        titles.add(activity.getString(R.string.video));
        titles.add(activity.getString(R.string.car));
        titles.add(activity.getString(R.string.life));
        titles.add(activity.getString(R.string.laughing));
        titles.add(activity.getString(R.string.picture));
        titles.add(activity.getString(R.string.science));
    }

    /**
     * 从频道数据库里面加载数据
     */
    private void loadChannelsFromProvider() {
        channelIds.clear();
        urls.clear();
        titles.clear();
        // Reads name, url and channelid for every cached channel row.
        Cursor cursor = getActivity().getContentResolver().query(CHANNEL_URI, new String[]{"name", "url", "channelid"}, null, null, null);
        int nameIndex = cursor.getColumnIndex("name");
        int urlIndex = cursor.getColumnIndex("url");
        int channelidIndex = cursor.getColumnIndex("channelid");
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(nameIndex);
                String url = cursor.getString(urlIndex);
                String channelid = cursor.getString(channelidIndex);
                // The recommend title is added only before the first row, so an empty table leaves
                // titles empty, which MSG_FALLBACK_CHANNELS relies on.
                if (titles.size() == 0) titles.add("推荐");
                titles.add(name);
                urls.add(url);
                channelIds.add(channelid);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // A non-empty cache is shown at once; either way the network fetch follows.
        if (urls.size() > 0) {
            hasCache = true;
            handler.sendEmptyMessage(MSG_UPDATE_TABS);
        } else {
            hasCache = false;
        }

        // 再从网络更新数据
        loadChannelsFromNetwork();
    }

    public void reset() {
        // The dispatch flags are reset before going back to page 0, then the recommend page resets
        // itself.
        viewPager.resetDispatchFlags();
        viewPager.setCurrentItem(0);
        recommendFragment.reset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public void setTabListener(TabCallback tabListener) {
        this.tabListener = tabListener;
    }

    public TabViewPager getViewPager() {
        return viewPager;
    }

    public RecommendFragment getRecommendFragment() {
        return recommendFragment;
    }

    /**
     * 调整标签导航栏的样式
     */
    private void styleTabStrip() {
        // Called after setupAdapter on each rebuild, so the style also covers tabs created from
        // the new adapter.
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.parseColor("#f8f8f8"));
        tabStrip.setDividerPaddingTopBottom(0);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorHeight(0);
        tabStrip.setTextSize(13);
        tabStrip.setSelectedTextColor(Color.parseColor("#de3031"));
        tabStrip.setTextColor(Color.parseColor("#7d7d7d"));
        tabStrip.setFadeEnabled(true);
        tabStrip.setZoomMax(0.2F);
        tabStrip.setTabPaddingLeftRight(10);
    }

}
