/*
 * WebView subclass whose three constructors each store the context and pass the view and context
 * to StatusBarUtils.initWebView for setup.
 */
package cn.draromex.browser.components;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.draromex.browser.network.StatusBarUtils;

public class TabWebView extends WebView {
    private WebSettings settings;
    private Context context;

    /**
     * 重写了父类必要的构造方法保证能够正常的使用
     */
    public TabWebView(Context context) {
        super(context);
        this.context = context;

        // Setup runs after super, so the WebView is fully constructed before it is configured.
        StatusBarUtils.initWebView(this, context);
    }

    public TabWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        StatusBarUtils.initWebView(this, context);
    }

    public TabWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        StatusBarUtils.initWebView(this, context);
    }
}
