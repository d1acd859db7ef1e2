package cn.draromex.browser.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

import cn.draromex.browser.R;
import cn.draromex.browser.network.StatusBarUtils;

public class NewsWebView extends WebView {

    public NewsWebView(Context context) {
        super(context);
    }

    /**
     * Only this two-argument constructor, the one layout inflation calls, runs StatusBarUtils.initWebView and
     * the styling; the other constructors leave the view unconfigured. The tag starts as Integer
     * 0.
     */
    public NewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        StatusBarUtils.initWebView(this, context);
        setBackgroundColor(Color.TRANSPARENT);
        setTag(0);
        setBackgroundResource(R.drawable.load_noun_2);
        setHorizontalScrollBarEnabled(false);
    }

    public NewsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
