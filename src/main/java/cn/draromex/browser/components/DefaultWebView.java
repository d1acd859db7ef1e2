/*
 * A WebView whose touch dispatch can be cut short: while touchBlocked is true, dispatchTouchEvent
 * returns blockedResult and does not pass the event on. Both flags start false, so by default
 * touches reach the WebView as usual.
 */
package cn.draromex.browser.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class DefaultWebView extends WebView{

    private boolean touchBlocked = false;
    private boolean blockedResult = false;
    public DefaultWebView(Context context) {
        this(context, null);
    }

    public DefaultWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return touchBlocked ? blockedResult: super.dispatchTouchEvent(ev);
    }
}
