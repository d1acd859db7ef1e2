/*
 * Shows a page that arrives with a push intent in a web view. onCreate reports the app start to
 * the push agent, wires the back control, configures the view and then loads the intent's "url"
 * extra, but only when that extra has an http or https scheme. The back control finishes this
 * screen and starts SparrowActivity, so the user lands there and not on whatever screen came
 * before. onResume and onPause report the start and end of one fixed page name to the analytics
 * agent.
 */
package cn.draromex.browser.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.draromex.browser.R;
import cn.draromex.browser.components.CustomWebView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class PushActivity extends Activity {

    private CustomWebView webView;
    private LinearLayout backLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        PushAgent.getInstance(this).onAppStart();
        webView = (CustomWebView) findViewById(R.id.push_webview);
        backLayout = (LinearLayout) findViewById(R.id.maque_push_Back);
        // Back closes this screen and starts SparrowActivity; the order of the two calls does not
        // change which screen ends up in front.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(PushActivity.this, SparrowActivity.class));
            }
        });
        // With a WebViewClient set, links tapped in the page load inside this view and are not
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings =webView.getSettings();
        webSettings.setUseWideViewPort(true);//设定支持viewport
        webSettings.setLoadWithOverviewMode(true);   //自适应屏幕
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);

        Intent intent = getIntent();
        String pushUrl = intent.getStringExtra("url");
        if (isWebUrl(pushUrl)) {
            webView.loadUrl(pushUrl);
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause ends the same page name, so the two strings must stay equal for the page to be
        // tracked.
        MobclickAgent.onPageStart("pushBackActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("pushBackActivity");
        MobclickAgent.onPause(this);
    }
}
