/*
 * WebView that, while touchLocked is set, answers every dispatched touch event with lockedResult
 * instead of delivering it to the page.
 */
package cn.draromex.browser.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class TouchLockWebView extends WebView {
    private boolean touchLocked = false;
    private boolean lockedResult = false;

    public TouchLockWebView(Context context) {
        // The shorter constructors chain to the three-argument one with null attributes and style
        // 0.
        this(context, null);
    }

    public TouchLockWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchLockWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchLocked) {
            return lockedResult;
        }
        return super.dispatchTouchEvent(ev);
    }
}
