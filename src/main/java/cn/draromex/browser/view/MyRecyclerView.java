/*
 * A RecyclerView whose interception of touches bound for its children can be turned off, with a
 * check for whether it is scrolled to the top.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyRecyclerView extends RecyclerView {


    private boolean scrollable = true;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When not scrollable, it never intercepts, so children keep their touches. onTouchEvent
        // is not overridden, so events delivered straight to the list are still handled as usual.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public boolean isAtTop() {
        // -1 asks about scrolling upward. If the list cannot scroll up, it is already at its top.
        return !canScrollVertically(-1);
    }
}
