/*
 * Stand-in for the pull-to-refresh library's frame (com.chanven.lib.cptr.PtrFrameLayout). Pulling
 * the content down (when the handler allows it) past the header's height and letting go, or
 * autoRefresh(), starts a refresh: the handler's onRefreshBegin runs and refreshComplete() ends it.
 */
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {

    private final int touchSlop;
    private PtrHandler handler;
    private View header;
    private View content;
    private float downY;
    private boolean dragging;
    private boolean refreshing;
    private int offset;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Puts the header above the content, out of sight until the content is pulled down. */
    protected void setHeaderView(View header) {
        this.header = header;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected View getContentView() {
        return content;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setOffset(offset);
    }

    public void setPtrHandler(PtrHandler handler) {
        this.handler = handler;
    }

    /**
     * atOnce is ignored: the refresh and onRefreshBegin always start at once, while the library
     * can start them after the header has slid into place.
     */
    public void autoRefresh(boolean atOnce) {
        if (!refreshing && handler != null) {
            startRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        setOffset(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging = canStartPull(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || canStartPull(ev);
                if (dragging) {
                    // The content moves by half the finger's travel, with no animation; the
                    // library uses its own resistance setting instead, 1.7 by default.
                    setOffset((int) Math.max(0, (ev.getY() - downY) / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The refresh threshold is the header height itself, or 60dp before layout,
                    // not the library's header height times its ratio, 1.2 by default.
                    if (offset >= refreshHeight()) {
                        startRefresh();
                    } else {
                        setOffset(0);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private boolean canStartPull(MotionEvent ev) {
        return !refreshing && handler != null && ev.getY() - downY > touchSlop
                && handler.checkCanDoRefresh(this, content, header);
    }

    private void startRefresh() {
        refreshing = true;
        setOffset(refreshHeight());
        handler.onRefreshBegin(this);
    }

    private int refreshHeight() {
        if (header != null && header.getHeight() > 0) {
            return header.getHeight();
        }
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    private void setOffset(int y) {
        offset = y;
        if (content != null) {
            content.setTranslationY(y);
        }
        if (header != null) {
            header.setTranslationY(y - header.getHeight());
            if (header instanceof PtrClassicDefaultHeader) {
                ((PtrClassicDefaultHeader) header).showState(refreshing, y >= refreshHeight());
            }
        }
    }
}
