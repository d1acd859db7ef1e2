/*
 * Shows the home page body: a grid of navigation shortcuts above a pull-to-refresh news list, with
 * a vertical drag that slides the body between a collapsed layout at its original margins and an
 * expanded one pinned under the title bar. The host forwards touches to handleTouch, which turns
 * drag distance into a 0–1 offset that updateOffset applies to the margins; on release
 * animateBodyWrapper snaps to the state the TabCallback picks. The original margins are read in
 * runnables posted after layout, so the offset math needs those to have run first. Pull-to-refresh
 * prepends the newest page from the network, and load-more appends older pages using lastDocId and
 * lastDocDate as a cursor; every OkHttp callback posts back to the UI thread before it touches a
 * list or adapter. setTitleBar must be called before touch, refresh or click handling, because
 * those paths use titleBar.
 */
package cn.draromex.browser.fragments;

import android.animation.ValueAnimator;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.controllers.MyLinearLayoutManager;
import cn.draromex.browser.model.adapters.RecyclerAdapter;
import cn.draromex.browser.model.adapters.NavigationAdapter;
import cn.draromex.browser.model.items.NavigationItem;
import cn.draromex.browser.model.items.NewsItem;
import cn.draromex.browser.providers.BookmarksProviderWrapper;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.view.ItemFilter;
import cn.draromex.browser.view.AnimationListenerAdapter;
import cn.draromex.browser.view.MyRecyclerView;
import cn.draromex.browser.view.TabCallback;
import cn.draromex.browser.network.ApiClient;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BodyMainFragment extends Fragment  {

    /**
     * Besides naming the state, these two values are passed straight to updateOffset as offsets
     * after an animation ends, so EXPANDED must stay 1 and COLLAPSED must stay 0.
     */
    private static final int STATE_EXPANDED = 1;
    private static final int STATE_COLLAPSED = 0;
    private final String tag = this.getClass().getSimpleName();
    private List<NewsItem> newsList = new ArrayList<NewsItem>();
    private List<NavigationItem> navigationList=new ArrayList<NavigationItem>();
    private GridView navigationGrid;
    private NavigationAdapter navigationAdapter;
    private SparrowActivity activity;
    View rootView;
    public PtrClassicFrameLayout refreshLayout;
    public MyRecyclerView recyclerView;
    private RecyclerAdapter newsAdapter;
    private boolean firstLoad = true;
    /**
     * Paging cursor for load-more. The first successful refresh sets it, and each parsed load-more
     * page overwrites it.
     */
    private String lastDocId, lastDocDate;
    /**
     * Counts successful refreshes and load-more responses. Only the UI thread changes it.
     */
    int refreshCount = 0;

    private int unusedOffset = 0;
    /**
     * These margins are the layout's resting values, captured once after layout by the posted
     * runnables in onCreateView. They stay 0 until those runnables run.
     */
    private int listTopMargin = 0;
    private int navigationTopMargin = 0;
    private int bodyTopMargin = 0;
    public MyLinearLayoutManager layoutManager;
    public RelativeLayout navigationLayout;
    private FrameLayout bodyWrapper;
    /**
     * Created in setupViews on the main thread, so it handles messages on that thread's looper.
     */
    private Handler handler = null;
    private TabCallback titleBar;
    private RecyclerAdapterWithHF adapterWithHeader;
    final private int mode = 1;
    /**
     * Y coordinate of the last ACTION_DOWN. Drag distance is measured from it.
     */
    private float touchStartY = 0;
    /**
     * Set by any ACTION_MOVE, so a plain tap never triggers the snap animation on ACTION_UP.
     */
    private boolean moved = false;
    private int navigationHeight = 0;
    /**
     * Default is collapsed, matching the margins the layout starts with.
     */
    int state = STATE_COLLAPSED;
    /**
     * When false, updateOffset ignores every call except forced ones.
     */
    private boolean enabled = true;
    /**
     * While true and the body is expanded, drags cannot move it; only forced updates can.
     */
    private Boolean keepExpanded = true;
    /**
     * True from the start of the body animation until its animated value reaches the target.
     */
    private boolean animating = false;

    /**
     * Returns false before onCreateView has created the list.
     */
    public boolean isListAtTop() {
        if (recyclerView != null) {
            return recyclerView.isAtTop();
        }
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public MyRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Offset 0 means collapsed (original margins) and 1 means expanded. Example with bodyTopMargin
     * 300, title height 100 and offset 0.5: the body top margin becomes 100 + 200 × 0.5 = 200.
     * With listTopMargin 400, the list margin becomes 200.
     */
    public void updateOffset(float offset, boolean force) {
        if (enabled || force) {
             // Skips non-forced updates while the body is held expanded, so a stray drag does not
             // pull it back down.
             if (!force && keepExpanded && state == STATE_EXPANDED){
                 return;
             }
            int minTopMargin = titleBar.getTitleHeight();
            ViewGroup.MarginLayoutParams bodyParams = (ViewGroup.MarginLayoutParams) bodyWrapper.getLayoutParams();
            bodyParams.topMargin = minTopMargin + (int) ((bodyTopMargin - minTopMargin) * (1 - offset));
            bodyWrapper.setLayoutParams(bodyParams);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
            params.topMargin = (int) (listTopMargin * (1 - offset));
            refreshLayout.setLayoutParams(params);
            // The cast truncates, so the list scrolls only at a full offset of 1. Anything short
            // of fully expanded keeps the list fixed, and the drag moves the body instead.
            if ((int) offset == 1) {
                setRecyclerScrollable(true);
            } else {
                setRecyclerScrollable(false);
            }
        }
    }


    /**
     * Forces the collapsed layout even when the fragment is disabled or held expanded, because
     * force bypasses both checks.
     */
    public void reset() {
        enabled = true;
        state = STATE_COLLAPSED;
        updateOffset(0, true);
    }

    /**
     * ACTION_DOWN records the start point, ACTION_MOVE maps the distance to an offset, and
     * ACTION_UP snaps to a final state, but only after real movement.
     */
    public void handleTouch(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                moved = false;
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentPos = event.getY();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
                float offset;
                // When collapsed, dragging up expands. With listTopMargin 400, a 100 px upward
                // drag clamps to [0, 400] and gives 100/400 = 0.25.
                if (state==STATE_COLLAPSED) {
                    offset = touchStartY - currentPos;
                    if (offset < 0) {
                        offset = 0;
                    } else if (offset > listTopMargin) {
                        offset = listTopMargin;
                    }
                    offset = offset / listTopMargin;
                } else {
                    // When expanded, dragging down collapses. A 100 px downward drag gives (400 −
                    // 100)/400 = 0.75, so the offset falls from 1 as the finger moves down.
                    offset = currentPos - touchStartY;
                    if (offset < 0) {
                        offset = 0;
                    } else if (offset > listTopMargin) {
                        offset = listTopMargin;
                    }
                    offset = (listTopMargin  - offset) / listTopMargin;
                }
                updateOffset(offset, false);
                moved = true;
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                   animateBodyWrapper(null);
                }
                break;
        }
    }

    /**
     * Snaps the list by translating it, then fixes the margins. Example: listTopMargin 400 and
     * current margin 300 give offset 0.25. Expanding translates by −300, reaching margin 0;
     * collapsing translates by +100, reaching margin 400.
     */
    public void animateRecycler(final ItemFilter callback) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
        float offset = (listTopMargin - params.topMargin * 1.0f) / listTopMargin;
        int final_position;
        // State is set before deciding whether to animate, so it changes even when no animation
        // runs.
        if (titleBar.shouldExpand() == true) {
            state = STATE_EXPANDED;
            final_position = -params.topMargin;
        } else {
            state = STATE_COLLAPSED;
            final_position = listTopMargin - params.topMargin;
        }
        // Animates only from an in-between position. At either end, the callback gets null at
        // once.
        if (offset > 0 && offset < 1) {
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, final_position);
            anim.setDuration(300);
            anim.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // the callback returns true when it has handled the end itself
                    boolean fireAgain = true;
                    if (callback != null) {
                        fireAgain = !callback.accept(animation);
                    }
                    if (fireAgain == true) {
                        // A TranslateAnimation only moves the drawing. The real margins are
                        // applied here through the state-as-offset value, and the animation is
                        // cleared after that, so the view lands where it was drawn without a jump.
                        updateOffset(state, true);
                        refreshLayout.clearAnimation();
                        Log.d(tag, "onAnimationEnd");

                    }
                }
            });
            refreshLayout.startAnimation(anim);
        } else if (callback != null) {
            callback.accept(null);
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Snaps the body wrapper by animating its top margin. Example: bodyTopMargin 300, title height
     * 100 and current margin 250 give offset 50/200 = 0.25. Expanding animates by −150 down to
     * margin 100; collapsing animates by +50 up to margin 300.
     */
    public void animateBodyWrapper(final ItemFilter callback) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bodyWrapper.getLayoutParams();
        final int minTop = titleBar.getTitleHeight();
        float offset = (bodyTopMargin - params.topMargin * 1.0f) / (bodyTopMargin - minTop);
        final int startPosition = params.topMargin;
        final int final_position;
        if (titleBar.shouldExpand()) {
            state = STATE_EXPANDED;
            final_position = -params.topMargin+minTop;
        } else {
            state = STATE_COLLAPSED;
            final_position = bodyTopMargin - params.topMargin;
        }
        // The callback is used only when no animation is needed, and it then receives null.
        if (offset > 0 && offset < 1) {
            ValueAnimator animator = ValueAnimator.ofInt(0, final_position);
            animator.setDuration(300);
            animator.setTarget(bodyWrapper);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The animated value is a delta from the margin at the start, so each frame
                    // sets an absolute margin rather than adding onto the previous frame.
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bodyWrapper.getLayoutParams();
                    params.topMargin =startPosition + value;
                    bodyWrapper.setLayoutParams(params);
                    // The last frame of an int animator lands on its end value, which clears the
                    // animating flag.
                    if (value == final_position){
                        animating = false;
                    }
                }
            });
            animating = true;
            animator.start();

        } else if (callback != null) {
            callback.accept(null);
        }
    }

    public void setRecyclerScrollable(boolean scrollable) {
        recyclerView.setScrollable(scrollable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Casts the host activity, so this fragment only works inside SparrowActivity.
        activity = (SparrowActivity) getActivity();
        rootView = inflater.inflate(R.layout.body_main_fragment, null);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.test_recycler_view_frame);
        // Margins are read after a layout pass through post. The margin fields stay 0 until these
        // runnables run, and setupViews below runs before them.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
                listTopMargin = layoutParams.topMargin;
            }
        });
        recyclerView = (MyRecyclerView) rootView.findViewById(R.id.test_recycler_view);
        navigationLayout = (RelativeLayout) rootView.findViewById(R.id.rl_navigation);
        navigationLayout.post(new Runnable() {
            @Override
            public void run() {
                navigationHeight = navigationLayout.getMeasuredHeight();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)navigationLayout.getLayoutParams();
                navigationTopMargin = params.topMargin;
            }
        });
        navigationGrid = (GridView) rootView.findViewById(R.id.navigation_gridview);
        bodyWrapper = (FrameLayout) rootView.findViewById(R.id.fl_body_wrapper);
        bodyWrapper.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bodyWrapper.getLayoutParams();
                bodyTopMargin = params.topMargin;
            }
        });

        // Wiring runs after every view reference is set, because setupViews and the network
        // callbacks use them.
        setupViews();
        return rootView;
    }

    private void setupViews() {
        // The adapter holds the same list that loadNavigation later clears and refills, so
        // notifying it is enough to show new items.
        navigationAdapter = new NavigationAdapter(getActivity(), navigationList);
        loadNavigation();
        navigationGrid.setAdapter(navigationAdapter);
        // Each bound row gets a click listener that captures its own item, so clicks open that
        // row's news URL.
        newsAdapter = new RecyclerAdapter(getActivity(), newsList, null) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                final NewsItem item = newsList.get(position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNewsClick(item);
                    }
                });
            }
        };
        // The list uses the header/footer wrapper from the pull-to-refresh library, so
        // notifications go to the wrapper and not to newsAdapter directly.
        adapterWithHeader = new RecyclerAdapterWithHF(newsAdapter);
        layoutManager = new MyLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterWithHeader);
        // The list starts fixed because the body starts collapsed; updateOffset unlocks it at full
        // expansion.
        setRecyclerScrollable(false);
        // The short delay lets the frame lay out before the automatic refresh starts the first
        // news request.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        }, 150);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling to refresh is allowed only when the title bar's current tab is 1, and
                // then only if the library's default check passes.
                return titleBar.currentTab == 1 ? super.checkCanDoRefresh(frame, content, header) : false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Sends the channel, the current time and the user id as form fields.
                String userid = PrefsUtils.getUserId(activity);

                OkHttpClient client = ApiClient.getInstance().getHttpClient();
                FormBody requestBody = new FormBody.Builder()
                        .add("channelid", "0")
                        .add("time", String.valueOf(System.currentTimeMillis()))
                        .add("userid", userid)
                        .build();
                Request request = new Request.Builder()
                        .url("http://testapi.newsfeed.example/api/newslist.ashx?channelid=0")
                        .post(requestBody).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Cached news is loaded only on the first failed refresh, so later
                                // failures do not add the same cached rows again.
                                if (firstLoad) {
                                    loadCachedNews();
                                    firstLoad = false;
                                }
                                adapterWithHeader.notifyDataSetChanged();
                                refreshLayout.refreshComplete();
                                // Load-more stays off after a failed refresh, since there may be
                                // no cursor to page from.
                                refreshLayout.setLoadMoreEnable(false);
                                Toast.makeText(recyclerView.getContext(), "网络情况不佳,请您检查网络情况", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            final List<NewsItem> fresh = new ArrayList<NewsItem>();
                            int n = 0;
                            // Walks the array backwards and inserts at index 0, which keeps the
                            // server order. For [A, B, C] the list grows C → B, C → A, B, C. The
                            // first element read is the server's last, so a cursor set only when
                            // null takes that last entry.
                            for (int j = jsonArray.length() - 1; j >= 0; j--) {
                                n = n + 1;
                                JSONObject dataObject = jsonArray.getJSONObject(j);
                                NewsItem item = new NewsItem();
                                String ctype = dataObject.getString("ctype");
                                int dtype = dataObject.getInt("dtype");
                               
                                item.setCtype(ctype);
                                item.setDtype(dtype);
                                item.setResource(dataObject.getString("source"));
                                item.setDate(dataObject.getString("date"));
                                item.setTitle(dataObject.getString("title"));
                                item.setUrl(dataObject.getString("url"));
                                item.setDocid(dataObject.getString("docid"));
                                item.setUrl_imge_one(dataObject.getString("img1"));
                                item.setUrl_imge_two(dataObject.getString("img2"));
                                item.setUrl_imge_three(dataObject.getString("img3"));
                                item.setChannelid(dataObject.getInt("channelid"));
                                fresh.add(0, item);
                                // These are set only while null, so only the first successful
                                // refresh sets the cursor; later refreshes leave it to load-more.
                                if (lastDocId == null)
                                    lastDocId = dataObject.getString("docid");
                                if (lastDocDate == null)
                                    lastDocDate = dataObject.getString("date");
                            }
                            final int count = n;
                            // The list and adapters are changed only on the UI thread. The parsing
                            // above runs on OkHttp's worker thread.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Newer items go in at the top of the list, ahead of what is
                                    // already shown.
                                    newsList.addAll(0, fresh);
                                    refreshCount += 1;
                                    adapterWithHeader.notifyDataSetChanged();
                                    refreshLayout.refreshComplete();
                                    // Load-more is enabled only after a refresh has parsed
                                    // cleanly.
                                    refreshLayout.setLoadMoreEnable(true);
                                    markNewItems(count);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.refreshComplete();
                                    refreshLayout.setLoadMoreEnable(false);
                                }
                            });
                            return;
                        }
                    }
                });
            }
        });
        // Asks for the page after the cursor by sending lastdoctime and lastdocid along with the
        // channel and user id.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                MobclickAgent.onEvent(getActivity(), "slideNewsModu");
                String userid = PrefsUtils.getUserId(activity);
                OkHttpClient client = ApiClient.getInstance().getHttpClient();
                FormBody requestBody = new FormBody.Builder()
                        .add("channelid", "0")
                        .add("userid", userid)
                        .add("lastdoctime", lastDocDate)
                        .add("lastdocid", lastDocId)
                        .build();
                Request request = new Request.Builder()
                        .url("http://api.newsfeed.example/api/newslist.ashx")
                        .post(requestBody).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // After a failure, load-more is marked complete and left enabled so the
                        // user can try again.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.loadMoreComplete(true);
                                refreshLayout.setLoadMoreEnable(true);
                                Toast.makeText(recyclerView.getContext(), "网络情况不佳,请您检查网络情况", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // Parses on the worker thread into a local list. Only the UI-thread
                        // runnable adds it to newsList.
                        final List<NewsItem> more = new ArrayList<NewsItem>();
                        parseNewsList(response, more);
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                newsList.addAll(more);
                                adapterWithHeader.notifyDataSetChanged();
                                refreshLayout.loadMoreComplete(true);
                                refreshLayout.setLoadMoreEnable(true);
                                refreshCount += 1;
                            }
                        });

                    }
                });

            }
        });
        // Message code 1 refreshes the navigation grid.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 1:
                        navigationAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    /**
     * Appends items in server order and moves the cursor to each parsed entry, so afterwards it
     * points at the last one. If the JSON fails part way through, the items parsed so far stay in
     * the list and the cursor reflects the last one parsed.
     */
    private void parseNewsList(Response response, List<NewsItem> into) throws IOException {
        try {
            JSONObject jsonObject = new JSONObject(response.body().string());
            JSONArray jsonArray = jsonObject.getJSONArray("Data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject dataObject = jsonArray.getJSONObject(i);
                NewsItem item = new NewsItem();
                String ctype = dataObject.getString("ctype");
                int dtype = dataObject.getInt("dtype");
                // Only this load-more path reads imgtype; the refresh parser does not set it.
                int imgtype = dataObject.getInt("imgtype");
             
                item.setDtype(dtype);
                item.setCtype(ctype);
                item.setImgType(imgtype);
                item.setResource(dataObject.getString("source"));
                item.setDate(dataObject.getString("date"));
                item.setTitle(dataObject.getString("title"));
                item.setUrl(dataObject.getString("url"));
                item.setDocid(dataObject.getString("docid"));
                item.setUrl_imge_one(dataObject.getString("img1"));
                item.setUrl_imge_two(dataObject.getString("img2"));
                item.setUrl_imge_three(dataObject.getString("img3"));
                item.setChannelid(dataObject.getInt("channelid"));
                into.add(item);
                lastDocId = dataObject.getString("docid");
                lastDocDate = dataObject.getString("date");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private synchronized void markNewItems(int count) {
        for (int i = 0; i < count; i++) {
            NewsItem item = newsList.get(i);
        }
    }

    public void setTitleBar(TabCallback titleBar) {
        this.titleBar = titleBar;

    }

    /**
     * Fetches navigation shortcuts with a plain GET. On a network failure it falls back to the
     * built-in defaults.
     */
    private void loadNavigation() {
        Request request = new Request.Builder()
                .url("http://api.newsfeed.example/api/Navigation.ashx")
                .build();
        OkHttpClient client = ApiClient.getInstance().getHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                navigationGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clears first so the defaults replace any earlier entries instead of
                        // adding to them.
                        navigationList.clear();
                        fillDefaultNavigation();
                        navigationAdapter.notifyDataSetChanged();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final List<NavigationItem> items = new ArrayList<NavigationItem>();
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        NavigationItem item = new NavigationItem();
                        // Mod 1 marks server items, which carry an icon string; the defaults use
                        // mod 0 with a local drawable.
                        item.setMod(1);
                        item.setTitle(json.getString("title"));
                        item.setIconResource(json.getString("icon"));
                        item.setUrl(json.getString("url"));
                        items.add(item);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // Even after a JSON error the list is replaced with whatever parsed, which can be
                // an empty list.
                navigationGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        navigationList.clear();
                        navigationList.addAll(items);
                        navigationAdapter.notifyDataSetChanged();
                    }
                });

            }
        });
    }

    /**
     * Copies at most 10 cached rows into the news list; a null cursor adds nothing. The caller
     * must notify the adapter afterwards.
     */
    private void loadCachedNews() {
        Cursor cursor = BookmarksProviderWrapper.getCachedNews(recyclerView.getContext().getContentResolver());
        if (cursor != null) {
            int limit = 0;
            // Because moveToNext runs before the limit check, the cursor advances once past the
            // tenth row, and that row is then dropped.
            while (cursor.moveToNext() && limit <= 9) {
                NewsItem item = new NewsItem();
                item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                item.setDtype(cursor.getInt(cursor.getColumnIndex("dtype")));
                item.setResource(cursor.getString(cursor.getColumnIndex("source")));
                item.setDate(cursor.getString(cursor.getColumnIndex("date")));
                item.setUrl_imge_one(cursor.getString(cursor.getColumnIndex("img1")));
                item.setUrl_imge_two(cursor.getString(cursor.getColumnIndex("img2")));
                item.setUrl_imge_three(cursor.getString(cursor.getColumnIndex("img3")));
                newsList.add(item);
                limit += 1;
            }
            cursor.close();
        }
    }

    /**
     * Three parallel arrays are matched by index, and the loop runs over the icon count. Any new
     * entry needs a name and a URL at the same position.
     */
    private void fillDefaultNavigation() {
        int[] defaultIcon = new int[]{R.drawable.baidu, R.drawable.tengxun,
                R.drawable.sina, R.drawable.aitao, R.drawable.jingdong,
                R.drawable.weipinhui, R.drawable.fenghuang, R.drawable.souhu, R.drawable.wangyi,
                R.drawable.wuba, R.drawable.meituan, R.drawable.xiecheng};
        String[] names = new String[]{"百度", "腾讯", "新浪", "爱淘宝", "京东", "唯品会", "凤凰",
                "搜狐", "网易", "58同城", "美团", "携程"};
        String[] defaultUrl=new String[]{
                "https://m.baidu.com/?from=YOUR_BAIDU_PARTNER_ID",
                "http://info.3g.qq.com",
                "https://sina.cn" ,
                "http://union.imochy.com/jump.ashx?pid=YOUR_PID_1",
                "http://union.imochy.com/jump.ashx?pid=YOUR_PID_2",
                "http://click.linktech.cn/?\nm=vipshopwap&a=YOUR_AFFILIATE_ID&l=99999&l_cd1=0&l_cd2=1&u_id=YOUR_AFFILIATE_USER&tu=http%3A%2F%2Fm.vip.com%2F",
                "http://i.ifeng.com/",
                "http://m.sohu.com/",
                "http://3g.163.com/",
                "http://m.58.com",
                "http://i.meituan.com/",
                "http://m.ctrip.com/",

        };
        for (int i = 0; i < defaultIcon.length; i++) {
            NavigationItem item = new NavigationItem();
            item.setMod(0);
            item.setIconLocal(defaultIcon[i]);
            item.setTitle(names[i]);
            item.setUrl(defaultUrl[i]);
            navigationList.add(item);
        }
    }

    /**
     * Logs an analytics event, then asks the title bar to open the item's URL, passing false as
     * the second argument.
     */
    public void onNewsClick(NewsItem item) {
        MobclickAgent.onEvent(getActivity(), "clickNewsLink");
        titleBar.openUrl(item.getUrl(), false);
    }

    public void setTopPadding(int newTopPadding) {
       rootView.setPadding(0, newTopPadding, 0, 0);
    }

    public void logNewsEvent(final String event, final String ctype, String dtype, final int pos, final String docid, final String url, final String title, final String imgType) {
        if (ctype != null && ctype.length() > 0) {

        }
    }

    /**
     * Page start and end are logged under the same name, so analytics pairs each resume with its
     * pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("homeOneActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("homeOneActivity");
    }

    /**
     * Creating the task is enough, because its constructor starts its own thread.
     */
    private void startClearTask() {
        new CachedNewsClearTask();
    }

    public void clearCachedNews() {
        startClearTask();
    }

    /**
     * Clears the cached news through the content resolver on a background thread, off the UI
     * thread. run calls getActivity(), so it needs the fragment to still be attached.
     */
    private class CachedNewsClearTask implements Runnable {

        public CachedNewsClearTask() {
            Thread thread = new Thread(this);
            thread.start();
        }

        @Override
        public void run() {
            BookmarksProviderWrapper
                    .clearCachedNews(getActivity().getContentResolver());
        }
    }
}
