/*
 * Builds a pager whose first page is a recommend feed and whose other pages are one channel page
 * for each entry of three parallel lists of titles, URLs and channel ids. onCreate creates the
 * recommend page, and onCreateView binds the pager and tab strip and then starts an asynchronous
 * channel request. The network callback fills the lists from the JSON response, or else from a
 * content-provider cache, and posts a message to the handler, which rebuilds the pages and tabs.
 * If the cache is also empty, seven built-in channels are used. Scroll and state calls of
 * TabPageDelegate are forwarded to the recommend page.
 */
package cn.draromex.browser.fragments.BodyMainChildrenFragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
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
import cn.draromex.browser.view.ItemFilter;
import cn.draromex.browser.view.TabCallback;
import cn.draromex.browser.view.TabPageDelegate;
import cn.draromex.browser.view.TabViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BodyMainMoreFragment extends Fragment implements TabPageDelegate{

	private View rootView;
	/**
	 * Page list given to the pager adapter; index 0 is the recommend page and index i+1 is the
	 * channel at titleList index i.
	 */
	private List<Fragment> fragments=new ArrayList<>();
	/**
	 * Holds the pager's top margin once the runnable posted in onCreateView has run; until then it
	 * stays 0.
	 */
	public int topMargin = 0;

	private TabLayout tabLayout;
	private RecommendFragment recommendFragment;
	private FragmentActivity activity;
	private FragmentManager fragmentManager;
	private TabViewPager viewPager;
	/**
	 * Set through setCallback and handed to the pager and the recommend page when the views are
	 * built, so it must be set before onCreateView to reach them.
	 */
	private TabCallback callback;
	private BodyMainTabFragment tabFragment;
	private List<String> titleList=new ArrayList<>();
	/**
	 * Taken from the ChannelItem singleton; it must stay index-aligned with channelIdList and
	 * titleList, because setupTabs reads all three at the same index.
	 */
	private List<String> urlList;
	private List<String> channelIdList;
	private int selectedTab;
	private MyFragmentViewPagerAdapter pagerAdapter;

	private static final int MSG_CHANNELS_LOADED = 600;
	private static final int MSG_CHANNELS_FAILED = 601;
	private static final Uri CHANNEL_NAME_URI = Uri.parse("content://cn.draromex.browser.providers/channelname");

	private String logTag = "hdccc";
	/**
	 * Created with no Looper argument, so it runs on the thread that built the fragment; the
	 * network callbacks post here so that pager and tab changes are not made on the OkHttp thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case MSG_CHANNELS_LOADED:
					setupTabs();
					break;
				case MSG_CHANNELS_FAILED:
					// Defaults are added only when the cache gave no rows; the cache load has
					// already cleared all three lists, so the seven appended defaults stay
					// aligned.
					if(titleList.size()==0){
						fillDefaultChannels();
					}
					setupTabs();
					break;
			}
		}
	};
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.body_main_more_fragment,null);
		activity=getActivity();
		fragmentManager=activity.getSupportFragmentManager();
		ChannelItem ci = ChannelItem.getInstance();
		urlList = ci.getUrlList();
		channelIdList = ci.getChannelIdList();
		initViews(rootView);
		// Applied again here because setCallback may have been called after onCreate passed on the
		// value it had then.
		recommendFragment.setCallback(callback);
		loadChannels();
		// Posted so that the margin is read after the pager is attached and laid out.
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
	public void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so the recommend page sits at index 0 before the
		// channel request can add pages after it.
		recommendFragment=new RecommendFragment();
		fragments.add(recommendFragment);
		recommendFragment.setCallback(callback);
	}

	@Override
	public void onScrollProgress(float p, boolean state) {
		recommendFragment.onScrollProgress(p, state);
	}

	@Override
	public boolean isAtTop() {
		return recommendFragment.isAtTop();
	}

	@Override
	public int getScrollDistance() {
		return recommendFragment.getScrollDistance();
	}

	@Override
	public void scrollToOffset(int position) {
		recommendFragment.scrollToOffset(position);
	}



	@Override
	public void setState(boolean state) {
		recommendFragment.setState(state);
	}

	@Override
	public void setAnimationCallback(ItemFilter listener) {
		recommendFragment.setAnimationCallback(listener);
	}

	public void addScrollListener(ItemFilter listener){
		recommendFragment.addScrollListener(listener);
	}

	public void scrollRecommendTo(int position){
		if(recommendFragment!=null){
			recommendFragment.getRecyclerView().scrollToPosition(position);
		}
	}



	private void initViews(View rootView){
		viewPager = (TabViewPager)rootView.findViewById(R.id.body_main_more_tvp);
		viewPager.setTabView(callback);
		tabLayout=(TabLayout)rootView.findViewById(R.id.body_main_more_tl);

		// Keeps two pages alive on each side of the current one, so nearby channel pages are not
		// rebuilt on every swipe.
		viewPager.setOffscreenPageLimit(2);
		// Moves the tab indicator when the user swipes; the tab listener below does the reverse
		// and moves the pager when a tab is tapped.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				selectedTab = tab.getPosition();
				viewPager.setCurrentItem(selectedTab);
				// Position 0 is the recommend page, which is not a BodyMainTabFragment, so only
				// channel positions are cast.
				if(tab.getPosition()>0) {
					BodyMainTabFragment tabFragment =
							(BodyMainTabFragment) viewPager.getAdapter().instantiateItem(viewPager, tab.getPosition());
					// instantiateItem returns the page the adapter already holds for that
					// position; a status-view tag of 1 makes the page reload when it is selected.
					if((Integer)tabFragment.getStatusView().getTag()==1){
						tabFragment.reload();
					}
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				if(tab.getPosition()>0){
					BodyMainTabFragment tabFrag = (BodyMainTabFragment) viewPager.getAdapter().instantiateItem(viewPager, tab.getPosition());
					tabFrag.onUnselected();
				}
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

	}

	private void loadChannels(){
		// enqueue runs the request off the main thread, and both callbacks arrive on an OkHttp
		// worker thread.
		Request request = ApiClient.getInstance().newRequestBuilder().url("http://api.nav-host.example/api/ChannelList.ashx")
				.build();
		Call call = ApiClient.getInstance().getHttpClient().newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException ex) {
				// On a network failure the cached channels replace the lists before the failure
				// message decides whether defaults are needed.
				loadChannelsFromCache();
				handler.sendEmptyMessage(MSG_CHANNELS_FAILED);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
                new ChannelTracker(getActivity());
				try
				{

					// Expects an object with a "Data" array whose items carry Url, Name and
					// ChannelCode; a missing key throws JSONException and moves to the cache path.
					JSONArray jsonArray =  new JSONObject(response.body().string())
							.getJSONArray("Data");
					// The lists are cleared only after "Data" is found, so a body without it
					// leaves the replacement to the catch block's cache load.
					urlList.clear();
					titleList.clear();
					channelIdList.clear();
					for(int i =0 ; i < jsonArray.length();i++){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String url = jsonObject.getString("Url");
						// Fills the placeholders in each URL with this user's values: the user id,
						// the stored user_name (empty if absent) and the device's phone id.
						url = url.replace("_mquserid_",PrefsUtils.getUserId(getActivity()));
						url = url.replace("_mqmobile_",PrefsUtils.getPreferences(getActivity()).getString("user_name", ""));
						url = url.replace("_mqphonedid_",DeviceBean.getInstance().getPhoneDid());
						String name = jsonObject.getString("Name");
                        String channelId = jsonObject.getString("ChannelCode");
                        Log.i(logTag,"onResponse: request url: " + url + " name : " + name + " channelId: " + channelId);
                        channelIdList.add(channelId);
						urlList.add(url);
						titleList.add(name);
                        new ChannelSaver(getActivity(), name, url, channelId);
                    }
					// Sent once, after the whole array is read, so the tabs are built from the
					// complete list.
					handler.sendEmptyMessage(MSG_CHANNELS_LOADED);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					loadChannelsFromCache();
					handler.sendEmptyMessage(MSG_CHANNELS_FAILED);
				}
			}
		});

	}

	private void setupTabs(){
		fragments.subList(1, fragments.size()).clear();//只留推荐页，频道页按本次的频道重建
		// Example: with 3 channels, fragments becomes [recommend, c0, c1, c2], and each channel
		// page gets its index 0 to 2 as "number" along with its URL and channel id.
		for(int i=0;i<titleList.size();i++) {

			Bundle bundleChild = new Bundle();
			bundleChild.putInt("number", i);
			bundleChild.putString("url", urlList.get(i));
			bundleChild.putString("channelid", channelIdList.get(i));
			BodyMainTabFragment tabFragment = new BodyMainTabFragment();
			fragments.add(tabFragment);
			tabFragment.setArguments(bundleChild);
		}
		pagerAdapter=new MyFragmentViewPagerAdapter(fragmentManager,fragments);
		viewPager.setAdapter(pagerAdapter);
		// Tab 0 labels the recommend page, and the channel tabs follow in list order, so each tab
		// index matches its page index.
		tabLayout.addTab(tabLayout.newTab().setText("推荐"));

		for(int i=0;i<titleList.size();i++){
			tabLayout.addTab(tabLayout.newTab().setText(titleList.get(i)));
		}
	}

	private void fillDefaultChannels(){
		// Adds seven entries to each list in the same order, so index i in the URL, id and title
		// lists describes one channel; the URLs are empty strings.
		urlList.add("");
		urlList.add("");
		urlList.add("");
		urlList.add("");
		urlList.add("");
		urlList.add("");
		urlList.add("");

		channelIdList.add("1021");
		channelIdList.add("1033");
		channelIdList.add("1007");
		channelIdList.add("1035");
		channelIdList.add("1025");
		channelIdList.add("1003");
		channelIdList.add("1013");

		titleList.add(activity.getString(R.string.hot_dot));
		titleList.add(activity.getString(R.string.video));
		titleList.add(activity.getString(R.string.car));
		titleList.add(activity.getString(R.string.life));
		titleList.add(activity.getString(R.string.laughing));
		titleList.add(activity.getString(R.string.picture));
		titleList.add(activity.getString(R.string.science));
	}

	private void loadChannelsFromCache(){
		// Clears first so that the cached rows replace, rather than extend, what an earlier pass
		// left.
		channelIdList.clear();
		urlList.clear();
		titleList.clear();
		Cursor cursor = getActivity().getContentResolver().query(CHANNEL_NAME_URI, new String[]{"name", "url","channelid"},
				null,null,null);
		int nIndexName = cursor.getColumnIndex("name");
		int nIndexUrl = cursor.getColumnIndex("url");
		int nIndexChannelId = cursor.getColumnIndex("channelid");
		// An empty cursor leaves all three lists empty, which the failure handler takes as the
		// signal to use the defaults.
		if(cursor.moveToFirst()){
			do{
				String name = cursor.getString(nIndexName);
				String url = cursor.getString(nIndexUrl);
				String channelId = cursor.getString(nIndexChannelId);
				titleList.add(name);
				urlList.add(url);
				channelIdList.add(channelId);
			}while (cursor.moveToNext());
		}
		cursor.close();
	}


	public void resetTabs(){
		// Returns to the recommend page and resets its state; the channel pages are left as they
		// are.
		viewPager.resetDispatchFlags();
		viewPager.setCurrentItem(0);
		recommendFragment.reset();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public List<Fragment> getFragments(){
		return fragments;
	}

	public void setCallback(TabCallback callback){
		this.callback = callback;
	}

	public TabViewPager getViewPager(){
		return viewPager;
	}

	public RecommendFragment getRecommendFragment(){
		return recommendFragment;
	}
	
}
