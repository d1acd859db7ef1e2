package cn.draromex.browser.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.draromex.browser.R;
import cn.draromex.browser.network.StatusBarUtils;

/**
 * The feedback page, opened from a feedback notice delivered to the main screen
 * (action EXTRA_MA_NOTICE_FEED): the server's feedback page, the one the user centre links to.
 */
public class FeedbackActivity extends Activity {

    static final String FEEDBACK_URL = "http://api.app.example/task/feedback.html";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        webView = (WebView) findViewById(R.id.feedback_web);
        StatusBarUtils.initWebView(webView, this);
        webView.setWebViewClient(new WebViewClient());
        findViewById(R.id.feedback_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.loadUrl(FEEDBACK_URL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
