/*
 * Shows a download screen with two tabs, one for downloads in progress and one for download
 * history, each a fragment swapped into download_body. onCreate binds the tab views and shows the
 * in-progress fragment. doClick switches fragments by view id and restyles the tab bar and tab
 * text. The history fragment is created the first time its tab is chosen and reused after that.
 */
package cn.draromex.browser.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.fragments.DownloadHistoryFragment;
import cn.draromex.browser.fragments.DownloadingFragment;

import com.umeng.analytics.MobclickAgent;

public class DownLoadActivity extends Activity {
    TextView downloadingTab;
    TextView historyTab;
    LinearLayout radioGroup;
    LinearLayout backLayout;
    DownloadHistoryFragment historyFragment;
    DownloadingFragment downloadingFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        initViews();
        showDownloading();
    }
    /**
     * Only the in-progress fragment is created here. historyFragment stays null until its tab is
     * first clicked.
     */
    private void showDownloading(){
        downloadingFragment = new DownloadingFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.download_body,downloadingFragment);
        transaction.commit();
    }

    private void initViews() {
        radioGroup = (LinearLayout) findViewById(R.id.radioGroup);
        backLayout = (LinearLayout) findViewById(R.id.llBack);
        downloadingTab = (TextView) findViewById(R.id.imgDownloading);
        historyTab = (TextView) findViewById(R.id.imgDownloadHistory);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    public void doClick(View view) {
        FragmentManager fm = getFragmentManager();
        // A transaction begins on every click, but only the two tab branches commit it.
        FragmentTransaction ft = fm.beginTransaction();
        switch (view.getId()) {
            case R.id.llBack:
                // Returns by starting SparrowActivity. This activity is not finished in this
                // branch.
                Intent intent = new Intent(this ,SparrowActivity.class);
                startActivity(intent);
                break;
            case R.id.imgDownloading:
                if(downloadingFragment == null){
                    downloadingFragment = new DownloadingFragment();
                }
                ft.replace(R.id.download_body,downloadingFragment);
                // The two background drawables mark which half of the tab bar is selected:
                // download_ing_1 for in-progress and download_ing_2 for history.
                radioGroup.setBackgroundResource(R.drawable.download_ing_1);
                ft.commit();
                historyTab.setTextColor(getResources().getColor(R.color.colorRadio));
                downloadingTab.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.imgDownloadHistory:
                if (historyFragment == null) {
                    historyFragment = new DownloadHistoryFragment();
                }
                ft.replace(R.id.download_body, historyFragment);
                ft.commit();
                downloadingTab.setTextColor(getResources().getColor(R.color.colorRadio));
                historyTab.setTextColor(getResources().getColor(R.color.white));
                radioGroup.setBackgroundResource(R.drawable.download_ing_2);
                break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The page name matches the one passed to onPageEnd in onPause, so the analytics SDK can
        // pair the start and end of this screen.
        MobclickAgent.onPageStart("downloadActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("downloadActivity");
        MobclickAgent.onPause(this);
    }
}
