/*
 * A ViewPager whose touch handling can be switched off. While the flag is set, every event is
 * reported as consumed without reaching the pager or its pages. Otherwise normal dispatch runs,
 * and an IllegalArgumentException it throws is caught and the event is treated as unhandled.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class BodyViewPager extends ViewPager {

    private String logTag = "myevent";

    /**
     * Written by both setters and read on every dispatch.
     */
    private boolean stopDispatch = false;
    public BodyViewPager(Context context) {
        super(context);
    }

    public BodyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStopDispatchTouchEvent(boolean newStopDispatch) {
        stopDispatch = newStopDispatch;
    }

    public void enableDispatchTouchEvent() {
        stopDispatch = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.i(logTag, "dispatchTouchEvent: view pager dispatch ");
        boolean ret;
        if (stopDispatch) {
            // Returning true claims the event, so parents treat it as handled even though the
            // pager ignores it.
            ret = true;
        } else {
            try {
                ret = super.dispatchTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                ret = false;
            }
        }
        return ret;
    }
}
