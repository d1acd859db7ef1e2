/*
 * Shows a static introduction screen whose back area finishes the activity, and reports the page
 * to Umeng analytics by pairing the page-start and resume calls in onResume with the page-end and
 * pause calls in onPause.
 */
package cn.draromex.browser.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.draromex.browser.R;

import com.umeng.analytics.MobclickAgent;

public class IntroduceActivity extends Activity {
    LinearLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        backLayout = (LinearLayout) findViewById(R.id.introduceBack);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntroduceActivity.this.finish();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Uses the same page name as onPageEnd in onPause, so both calls refer to one page.
        MobclickAgent.onPageStart("introduceActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("introduceActivity");
        MobclickAgent.onPause(this);
    }
}
