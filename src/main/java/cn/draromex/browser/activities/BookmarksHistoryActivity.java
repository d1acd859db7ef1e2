/*
 * Hosts a two-tab screen that swaps a bookmarks list fragment and a history list fragment into the
 * same history_body container. onCreate binds the views and shows the bookmarks tab first,
 * creating both fragment instances so later tab clicks reuse them. doClick dispatches by view id
 * to switch tabs, toggle bookmark edit mode or ask the history fragment to clear, and it restyles
 * the tab bar and the title. updateEditButton sets the edit label from bookmarksFragment.editMode
 * and recolours text by a state code. Both the back control and the back key leave through
 * finishWithResult.
 */
package cn.draromex.browser.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.fragments.BookmarksListFragment;
import cn.draromex.browser.fragments.HistoryListFragment;

import com.umeng.analytics.MobclickAgent;

public class BookmarksHistoryActivity extends Activity{
    LinearLayout radioGroup;
    TextView bookmarkTab;
    TextView historyTab;
    ImageView backButton;
    LinearLayout clearLayout,editLayout;
    TextView titleText,editText,editCountText;
    HistoryListFragment historyFragment;
    BookmarksListFragment bookmarksFragment;
    FragmentManager fragmentManager;
    public static final int REQUEST_BOOKMARKS = 0x77;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_history);
        initViews();
        showBookmarks();
    }

    /**
     * historyFragment is also created here, so the null checks in doClick find an existing
     * instance and each tab keeps a single fragment object across switches.
     */
    private void showBookmarks(){
        bookmarksFragment = new BookmarksListFragment();
        historyFragment = new HistoryListFragment();
        fragmentManager = getFragmentManager();
        editLayout.setVisibility(View.VISIBLE);
        clearLayout.setVisibility(View.GONE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment history_body currently holds before adding the
        // bookmarks list.
        transaction.replace(R.id.history_body,bookmarksFragment);
        transaction.commit();
    }

    private void initViews(){
        radioGroup = (LinearLayout) findViewById(R.id.radioGroup);
        backButton = (ImageView)findViewById(R.id.llback);
        clearLayout = (LinearLayout)findViewById(R.id.llClear);
        editLayout = (LinearLayout)findViewById(R.id.llEdit);
        bookmarkTab = (TextView) findViewById(R.id.imgCollection);
        historyTab = (TextView) findViewById(R.id.imgHistory);
        titleText = (TextView)findViewById(R.id.textView_book_history);
        editText = (TextView) findViewById(R.id.tv_edit);
        editCountText = (TextView) findViewById(R.id.textView4);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    public void doClick(View view) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Each click begins a transaction, but only the two tab branches commit it.
        switch (view.getId()) {
            case R.id.llback:
                finishWithResult();
                break;
            case R.id.llEdit:
                // The edit control is visible only while the bookmarks tab is shown, because the
                // tab branches below switch it with the clear control.
                bookmarksFragment.toggleEditMode();
                break;
            case R.id.llClear:
                historyFragment.confirmClearHistory();
                break;
            case R.id.imgCollection:
                if(bookmarksFragment == null){
                    bookmarksFragment = new BookmarksListFragment();
                }
                ft.replace(R.id.history_body,bookmarksFragment);
                ft.commit();
                editLayout.setVisibility(View.VISIBLE);
                clearLayout.setVisibility(View.GONE);
                radioGroup.setBackgroundResource(R.drawable.download_ing_1);
                historyTab.setTextColor(getResources().getColor(R.color.colorRadio));
                bookmarkTab.setTextColor(getResources().getColor(R.color.white));
                titleText.setText("书签");
                break;
            case R.id.imgHistory:
                if (historyFragment == null){
                    historyFragment = new HistoryListFragment();
                }
                ft.replace(R.id.history_body, historyFragment);
                ft.commit();
                // Clears the bookmarks edit flag directly on leaving that tab, so the next
                // updateEditButton call shows the non-edit label.
                bookmarksFragment.editMode = false;
                clearLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                bookmarkTab.setTextColor(getResources().getColor(R.color.colorRadio));
                historyTab.setTextColor(getResources().getColor(R.color.white));
                radioGroup.setBackgroundResource(R.drawable.download_ing_2);
                titleText.setText("历史");
                break;
        }
    }
    // state 0/1 colour the edit button, 3/4 colour the count text
    public void updateEditButton(int state) {
         // The label follows editMode whatever the state is. For example, state 3 with editMode
         // true sets the label to 完成 and recolours only the count text, and state 2 or any
         // unlisted value changes the label alone.
         if(bookmarksFragment.editMode){
             editText.setText("完成");
         }else {
             editText.setText("编辑");
         }
        switch (state) {
            case 0:
                editText.setTextColor(getResources().getColor(R.color.newTextColor));
                break;
            case 1:
                editText.setTextColor(getResources().getColor(R.color.defaultTextColor));
                break;
            case 3:
                editCountText.setTextColor(getResources().getColor(R.color.newTextColor));
                break;
            case 4:
                editCountText.setTextColor(getResources().getColor(R.color.defaultTextColor));
                break;
            default:
                break;
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart("bookmarkAndHistoryActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("bookmarkAndHistoryActivity");
        MobclickAgent.onPause(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                // Returning true consumes the key, so the superclass does not also handle back;
                // finishWithResult does the finishing.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both exits report RESULT_OK with BOOK_OR_HISTORY set to 0, so the caller gets the same
     * result either way. The fade transition is applied right after finish.
     */
    private  void finishWithResult(){
        Intent intent = new Intent();
        intent.putExtra("BOOK_OR_HISTORY",0);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.umeng_socialize_fade_in,R.anim.umeng_socialize_fade_out);
    }

}
