/*
 * Shows a home-screen news feed with pull-to-refresh and load-more, plus a grid of navigation
 * links, all filled by JSON fetched through the shared OkHttp client from ApiClient. onCreateView
 * finds the views, and setupViews then wires the adapters and handlers and starts the first
 * refresh and the navigation request. Network callbacks parse on OkHttp's background thread and
 * post every change to newsItems or navigationItems back through a view, so the backing lists
 * change only on the UI thread. Refresh and load-more share lastDocId as the paging cursor. Taps
 * on news rows or navigation cells hand the URL to MainActivity.instance.loadSearchUrl.
 */
package cn.draromex.browser.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.MainActivity;
import cn.draromex.browser.utils.DateUtils;
import cn.draromex.browser.controllers.MyLinearLayoutManager;
import cn.draromex.browser.model.adapters.NavigationAdapter;
import cn.draromex.browser.model.items.NavigationItem;
import cn.draromex.browser.model.items.NewsItem;
import cn.draromex.browser.view.MyRecyclerView;
import cn.draromex.browser.network.ApiClient;

import com.chanven.lib.cptr.PtrClassicDefaultHeader;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFragment extends Fragment{
    /**
     * Inflated view kept so setRootPadding can adjust it later; it stays null until onCreateView
     * has run.
     */
    View rootView;
    public MyRecyclerView recyclerView;
    private RecyclerAdapter adapter;
    private  RecyclerAdapterWithHF adapterWithHeaders;
    public PtrClassicFrameLayout refreshLayout;
    /**
     * Paging cursor sent with each load-more request; it starts null and holds the docid of the
     * item the next page should follow.
     */
    private String lastDocId;
    /**
     * The same list instance is handed to RecyclerAdapter, which keeps the reference, so adding
     * here and then notifying the wrapper adapter is what updates the rows.
     */
    private List<NewsItem>newsItems = new ArrayList<NewsItem>();
    public RelativeLayout navigationLayout;
    private GridView navigationGrid;
    private NavigationAdapter navigationAdapter;
    private List<NavigationItem>navigationItems = new ArrayList<NavigationItem>();
    public MyLinearLayoutManager layoutManager;
    /**
     * Reset to 0 when a refresh begins and incremented after each successful refresh or load-more.
     */
    int pageCount = 0;
    private int loadOffset = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout params declared on the layout's root element are not
        // applied.
        rootView = inflater.inflate(R.layout.list_fragment,null);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.test_recycler_view_frame);
        recyclerView = (MyRecyclerView)rootView.findViewById(R.id.test_recycler_view);
        navigationLayout = (RelativeLayout)rootView.findViewById(R.id.rl_navigation);
        navigationGrid = (GridView) rootView.findViewById(R.id.navigation_gridview);
        // Runs only after all four views are found, because setupViews uses each of them.
        setupViews();
        return rootView;
    }



    private void setupViews() {
        // The news adapter is wrapped in RecyclerAdapterWithHF, and the wrapper is what the
        // RecyclerView gets, so later notifications go to adapterWithHeaders.
        adapter = new RecyclerAdapter(getActivity(),newsItems);
        navigationAdapter = new NavigationAdapter(getActivity(),navigationItems);
        // The request is asynchronous, so the grid can get its adapter right after; results arrive
        // later through notifyDataSetChanged.
        loadNavigation();
        navigationGrid.setAdapter(navigationAdapter);
        adapterWithHeaders = new RecyclerAdapterWithHF(adapter);
        layoutManager = new MyLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterWithHeaders);

        // Starts the first refresh automatically 150 ms after setup, so the feed fills without the
        // user pulling.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        }, 150);

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only while the static MainActivity.headerProgress is 0 and
                // the library's default check also passes.
                return MainActivity.headerProgress == 0 && super.checkCanDoRefresh(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A new refresh restarts the count, and the first successful response brings it
                // back to 1.
                pageCount = 0;
                OkHttpClient client = ApiClient.getInstance().getHttpClient();
                // The refresh request passes channel, user and a millisecond timestamp as headers,
                // whereas load-more passes the channel and cursor in the query string.
                Headers headers = new Headers.Builder().add("channelid","0")
                        .add("userid","aaaaaaa").add("time",String.valueOf(System.currentTimeMillis())).build();
                Request request = new Request.Builder()
                        .url("http://api.newsfeed.example/api/newslist.ashx").headers(headers).build();
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp calls back off the UI thread, so toast, adapter notification and
                        // ending the refresh animation are posted to the RecyclerView's thread.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(recyclerView.getContext(),"网络连接失败，请检查网络",Toast.LENGTH_SHORT).show();
                                adapterWithHeaders.notifyDataSetChanged();
                                refreshLayout.refreshComplete();
                                // Load-more is re-enabled even after a failure, so the user can
                                // still page with the items already shown.
                                refreshLayout.setLoadMoreEnable(true);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONArray jsonArray;
                        // Collected on the callback thread and only merged into newsItems inside
                        // the posted Runnable, keeping the shared list single-threaded.
                        final List<NewsItem> fresh = new ArrayList<NewsItem>();
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            jsonArray = jsonObject.getJSONArray("Data");
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                NewsItem item = new NewsItem();
                                item.setDtype(object.getInt("dtype"));
                                item.setResource(object.getString("source"));
                                item.setDate(object.getString("date"));
                                item.setTitle(object.getString("title"));
                                item.setUrl(object.getString("url"));
                                item.setDocid(object.getString("docid"));
                                item.setUrl_imge_one(object.getString("img1"));
                                item.setUrl_imge_two(object.getString("img2"));
                                item.setUrl_imge_three(object.getString("img3"));
                                item.setChannelid(object.getInt("channelid"));
                                fresh.add(0,item);
                                // Only the first parsed item of a response sets the cursor, and
                                // only while it is still null, so later refreshes leave paging
                                // alone; for A, B, C it becomes A's docid, which after the
                                // reversal sits at the bottom of the new block.
                                if(lastDocId == null){
                                    lastDocId = object.getString("docid");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                // New items go to the top, ahead of everything already in the
                                // list.
                                newsItems.addAll(0,fresh);
                                pageCount++;
                                adapterWithHeaders.notifyDataSetChanged();
                                refreshLayout.refreshComplete();
                                refreshLayout.setLoadMoreEnable(true);
                            }
                        });
                    }
                });
            }
        });

        // Called by the frame layout when the list reaches its end while load-more is enabled.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Logs an analytics event for each load-more before the request is sent.
                MobclickAgent.onEvent(getActivity(),"slideNewsModu");
                OkHttpClient client = ApiClient.getInstance().getHttpClient();
                Request request = new Request.Builder()
                        .url("http://api.newsfeed.example/api/newslist.ashx?channelid=0&lastdocid="+lastDocId).build();
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(recyclerView.getContext(),"网络连接失败，请检查网络",Toast.LENGTH_SHORT).show();
                                adapterWithHeaders.notifyDataSetChanged();
                                // Ends the footer's loading state; passing true keeps more pages
                                // available.
                                refreshLayout.loadMoreComplete(true);
                                refreshLayout.setLoadMoreEnable(true);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONArray jsonArray;
                        // Unlike the refresh path, load-more items keep the server order and are
                        // appended.
                        final List<NewsItem> more = new ArrayList<NewsItem>();
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            jsonArray = jsonObject.getJSONArray("Data");
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                NewsItem item = new NewsItem();
                                item.setDtype(object.getInt("dtype"));
                                item.setResource(object.getString("source"));
                                item.setDate(object.getString("date"));
                                item.setTitle(object.getString("title"));
                                item.setUrl(object.getString("url"));
                                item.setDocid(object.getString("docid"));
                                item.setUrl_imge_one(object.getString("img1"));
                                item.setUrl_imge_two(object.getString("img2"));
                                item.setUrl_imge_three(object.getString("img3"));
                                item.setChannelid(object.getInt("channelid"));
                                more.add(item);
                                // Overwritten on every item, so after a page D, E, F the cursor is
                                // F's docid and the next request continues after F.
                                lastDocId = object.getString("docid");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error is turned into the failure path, which shows the toast
                            // and closes the footer, and the return stops any partial page from
                            // being posted.
                            onFailure(call, new IOException(e));
                            return;
                        }
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Appends to the bottom, matching where the user scrolled to.
                                newsItems.addAll(more);
                                adapterWithHeaders.notifyDataSetChanged();
                                refreshLayout.loadMoreComplete(true);
                                refreshLayout.setLoadMoreEnable(true);
                                pageCount++;
                                Toast.makeText(recyclerView.getContext(),"已为您加载最新数据",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
        navigationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getActivity(),"clickNaviLink");
                // Position indexes navigationItems directly, which lines up with the grid because
                // the adapter was built from that same list.
                MainActivity.instance.loadSearchUrl(navigationItems.get(position).getUrl());

            }
        });
    }

    /**
     * Fetches the navigation links once per setupViews call; a network failure is ignored, leaving
     * the grid empty.
     */
    private void loadNavigation(){
        OkHttpClient client = ApiClient.getInstance().getHttpClient();
        Request request = new Request.Builder()
                .url("http://api.newsfeed.example/api/Navigation.ashx").build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject object;
                JSONArray array;
                final List<NavigationItem> items = new ArrayList<NavigationItem>();
                try {
                    // The body is read and parsed on OkHttp's callback thread; a JSONException
                    // keeps any items parsed before it.
                    object = new JSONObject(response.body().string());
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(navigationGrid.getContext()).edit();
                    array = object.getJSONArray("Data");
                    for(int i=0;i<array.length();i++){
                        JSONObject navigationObject = array.getJSONObject(i);
                        NavigationItem navigationItem = new NavigationItem();
                        navigationItem.setTitle(navigationObject.getString("title"));
                        navigationItem.setIconResource(navigationObject.getString("icon"));
                        navigationItem.setUrl(navigationObject.getString("url"));
                        items.add(navigationItem);
                    }
                } catch (JSONException e) {e.printStackTrace();}

                // Posting through the grid moves the list change and notification onto the UI
                // thread.
                navigationGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        // Items are added, not replaced, so each call of loadNavigation appends
                        // another full set.
                        navigationItems.addAll(items);
                        navigationAdapter.notifyDataSetChanged();

                    }
                });
            }
        });
    }

    /**
     * Blocks on a synchronous execute, so it must be called off the main thread; Android throws
     * NetworkOnMainThreadException otherwise.
     */
    public static Bitmap downloadBitmap(String url) throws IOException {
        OkHttpClient httpClient = ApiClient.getInstance().getHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = httpClient.newCall(request).execute();
        // BitmapFactory returns null when the body cannot be decoded as an image.
        return BitmapFactory.decodeStream(response.body().byteStream());
    }

    /**
     * Row holder for the layout with three images, created for dtype 3.
     */
    public class ChildViewHolderOne extends RecyclerView.ViewHolder{
        public TextView title;
        public TextView source;
        public TextView time;
        public SimpleDraweeView imageOne,imageTwo,imageThree;
        public RelativeLayout container;


        public ChildViewHolderOne(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.news_item_one_title);
            source = (TextView) itemView.findViewById(R.id.news_item_one_resource);
            time = (TextView)itemView.findViewById(R.id.news_item_one_time);
            imageOne = (SimpleDraweeView)itemView.findViewById(R.id.news_item_one_imgone);
            imageTwo = (SimpleDraweeView)itemView.findViewById(R.id.news_item_one_imgtwo);
            imageThree = (SimpleDraweeView)itemView.findViewById(R.id.news_item_one_imgthree);
            container = (RelativeLayout)itemView.findViewById(R.id.news_item_one_main);

        }
    }

    /**
     * Row holder for the text-only layout, created for dtype 0.
     */
    public class ChildViewHolderTwo extends RecyclerView.ViewHolder{
        public TextView title;
        public TextView source;
        public TextView time;

        public RelativeLayout container;
        public ChildViewHolderTwo(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.news_item_two_title);
            source = (TextView) itemView.findViewById(R.id.news_item_two_resource);
            time = (TextView)itemView.findViewById(R.id.news_item_two_time);
            container = (RelativeLayout)itemView.findViewById(R.id.news_item_two_main);

        }
    }

    /**
     * Row holder for the single-image layout, created for dtype 1; it shows the item's img1 URL.
     */
    public class ChildViewHolderThree extends RecyclerView.ViewHolder{
        public TextView title;
        public TextView source;
        public TextView time;
        public SimpleDraweeView image;
        public RelativeLayout container;


        public ChildViewHolderThree(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.news_item_three_title);
            source = (TextView) itemView.findViewById(R.id.news_item_three_resource);
            time = (TextView)itemView.findViewById(R.id.news_item_three_time);
            image = (SimpleDraweeView) itemView.findViewById(R.id.news_item_three_imageview);
            container = (RelativeLayout)itemView.findViewById(R.id.news_item_three_main);
        }
    }



    /**
     * Chooses the row layout from each item's dtype and binds title, source, formatted date,
     * images and a tap handler to it.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private LayoutInflater inflater;
        private List<NewsItem> items;


        public RecyclerAdapter(Context context, List<NewsItem> data) {
            inflater = LayoutInflater.from(context);
            items = data;

        }

        @Override
        public int getItemViewType(int position) {
            // The dtype from the server is used unchanged as the view type, so it must be one of
            // the values onCreateViewHolder maps.
            return items.get(position).getDtype();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Captured as final so each click listener opens the item bound at that moment, even
            // after the view is recycled for another row.
            final NewsItem newsItem = items.get(position);
            // Branching on the holder class, not on the dtype, ties binding to whichever layout
            // onCreateViewHolder inflated.
            if (holder instanceof ChildViewHolderOne) {
                ((ChildViewHolderOne) holder).title.setText(newsItem.getTitle());
                ((ChildViewHolderOne) holder).source.setText(newsItem.getResource());
                ((ChildViewHolderOne) holder).time.setText(DateUtils.formatDate(newsItem.getDate()));
                ((ChildViewHolderOne) holder).imageOne.setImageURI(
                        Uri.parse(newsItem.getUrl_imge_one()));
                ((ChildViewHolderOne) holder).imageTwo.setImageURI(
                        Uri.parse(newsItem.getUrl_imge_two()));
                ((ChildViewHolderOne) holder).imageThree.setImageURI(
                        Uri.parse(newsItem.getUrl_imge_three()));

                ((ChildViewHolderOne)holder).container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNews(newsItem);
                    }
                });
            }
            else if(holder instanceof ChildViewHolderTwo){
                ((ChildViewHolderTwo) holder).title.setText(newsItem.getTitle());
                ((ChildViewHolderTwo) holder).source.setText(newsItem.getResource());
                ((ChildViewHolderTwo) holder).time.setText(DateUtils.formatDate(newsItem.getDate()));
                ((ChildViewHolderTwo)holder).container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNews(newsItem);
                    }
                });

            }
            else if(holder instanceof ChildViewHolderThree){
                ((ChildViewHolderThree) holder).title.setText(newsItem.getTitle());
                ((ChildViewHolderThree) holder).source.setText(newsItem.getResource());
                ((ChildViewHolderThree) holder).time.setText(DateUtils.formatDate(newsItem.getDate()));
                ((ChildViewHolderThree) holder).image.setImageURI(
                        Uri.parse(newsItem.getUrl_imge_one()));

                ((ChildViewHolderThree)holder).container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNews(newsItem);
                    }
                });

            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only view types 3, 0 and 1 create a holder; any other value leaves this null.
            RecyclerView.ViewHolder holder = null;
            View view;
            switch (viewType) {
                // 3 maps to the three-image layout, 0 to text-only and 1 to a single image.
                case 3:
                    view = inflater.inflate(R.layout.news_item_one, parent, false);
                    holder = new ChildViewHolderOne(view);
                    break;
                case 0:
                    view = inflater.inflate(R.layout.news_item_two, parent, false);
                    holder = new ChildViewHolderTwo(view);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.news_item_three, parent, false);
                    holder = new ChildViewHolderThree(view);
                    break;
            }
            return holder;
        }
    }

    /**
     * Logs a news-click event and asks MainActivity.instance to load the item's URL, choosing
     * between a delayed and an immediate load.
     */
    private void openNews(final NewsItem newsItem){
        // When MainActivity.headerProgress is 1 and currentPage is 0, the header is collapsed
        // first and the URL loads 1000 ms later; in every other case it loads at once.
        if(MainActivity.headerProgress == 1 && MainActivity.currentPage == 0){
            MobclickAgent.onEvent(getActivity(),"clickNewsLink");
            MainActivity.instance.collapseHeader();
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.instance.loadSearchUrl(newsItem.getUrl());
                }
            }, 1000);
        }
        else{
            MobclickAgent.onEvent(getActivity(),"clickNewsLink");
            MainActivity.instance.loadSearchUrl(newsItem.getUrl());
        }
    }

    /**
     * Exposes the library's default refresh header under its three standard view constructors,
     * each passed straight to the superclass.
     */
    private class RefreshHeader extends PtrClassicDefaultHeader {

        public RefreshHeader(Context context) {
            super(context);
        }

        public RefreshHeader(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public RefreshHeader(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
    }

    /**
     * Sets only the top padding and zeroes the other three sides; it needs onCreateView to have
     * run, since rootView is null before.
     */
    public void setRootPadding(int top){
        rootView.setPadding(0,top,0,0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page timing under a fixed page name; onPause ends the same name, so the
        // two calls stay paired.
        MobclickAgent.onPageStart("homeOneActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page timing opened in onResume.
        MobclickAgent.onPageEnd("homeOneActivity");
    }
}
