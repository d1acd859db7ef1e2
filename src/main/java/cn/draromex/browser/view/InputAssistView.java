/*
 * A panel holding the address-bar suggestion list and a delete control, inflated from a layout and
 * wired by an inner helper. Tapping a suggestion hands either its title or its URL to the tab
 * view's onSelect and clears focus from the URL field. Dragging the list hides the keyboard, and
 * the delete control asks for the clear-history dialog. setTabView and setBrowserSearchView must
 * be called before any of these callbacks can fire, because the listeners read those fields at
 * that moment.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.SparrowActivity;

import com.umeng.analytics.MobclickAgent;

public class InputAssistView extends RelativeLayout {
	
	
	public static final int AUTOCOMPLETE_REQUEST = 501;
	public static final int HISTORY_REQUEST = 502;
	/**
	 * Static, so a single flag is shared by every instance. This class only ever sets it to true,
	 * once on each suggestion tap.
	 */
	public static boolean itemClicked = false;
    private BrowserSearchView browserSearchView;

	private SuggestionPanel suggestionPanel;
	private BrowserTabView tabView;

	private SparrowActivity activity;

	
	public InputAssistView(Context context) {
        this(context, null);
    }

    public InputAssistView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public InputAssistView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }
	
	/**
	 * The context must be a SparrowActivity because of the cast. The activity is kept here only as
	 * the context for analytics events.
	 */
	public void init(Context context){
		activity = (SparrowActivity) context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.input_assist_view_content,null);
        this.addView(rootView);

		suggestionPanel = new SuggestionPanel(this);
		// findDeleteView must run first, because setupSuggestionList attaches a click listener to
		// deleteView.
		suggestionPanel.findDeleteView().setupSuggestionList();
	}
 //删除按钮+自动补充的suggestion列表
	private class SuggestionPanel{
		RelativeLayout deleteView;
		SearchListView suggestionList;
		InputAssistView owner;

		public SuggestionPanel(InputAssistView owner){
			this.owner = owner;
		}

		public SuggestionPanel findDeleteView(){
			deleteView = (RelativeLayout) owner.findViewById(R.id.deleteSearch);
            return this;
		}
		
		public SuggestionPanel setupSuggestionList(){
            suggestionList = (SearchListView) owner.findViewById(R.id.UrlSuggestion);
			suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    itemClicked= true;
					TextView urlView = (TextView) view.findViewById(R.id.AutocompleteUrl);
					TextView titleView = (TextView) view.findViewById(R.id.AutocompleteTitle);
					// The row's URL text decides which text is loaded. A URL containing both
					// "word=" and "baidu.com", or one equal to "search_result", counts as a search
					// suggestion, so its title is passed on. Any other row passes its URL.
					if((urlView.getText().toString().contains("word=") && urlView.getText().toString().contains("baidu.com")) || urlView.getText().toString().equals("search_result")){
                        MobclickAgent.onEvent(activity, "clickAssociateLink");
						tabView.onSelect(titleView.getText().toString(), true, true, false);
						tabView.getEtUrl().clearFocus();
					}else{
                        MobclickAgent.onEvent(activity, "clickHistoryLink");
                        tabView.onSelect(urlView.getText().toString(), true, true, false);
						tabView.getEtUrl().clearFocus();
					}
				}

			});

			suggestionList.setOnTouchMoveListener(new SearchListView.MoveListener() {
                @Override
                public void onTouchMove() {
                    browserSearchView.hideKeyboard();
                }
            });

			deleteView.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    MobclickAgent.onEvent(activity, "clickDeleteHisBtn");
					tabView.getBrowserSearchView().showClearHistoryDialog();
				}
			});
			return this;
		}
		
	}



    public void setTabView(BrowserTabView tabView) {
        this.tabView = tabView;
    }

    public void setBrowserSearchView(BrowserSearchView browserSearchView) {
        this.browserSearchView = browserSearchView;
    }
}
