/*
 * Stand-in for the pull-to-refresh library's classic header (com.chanven.lib.cptr.PtrClassicDefaultHeader):
 * a strip above the content that tells the pull state in words.
 */
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows only a centred line of state text; the library's classic header also has an arrow, a
 * progress indicator and a last-update time.
 */
public class PtrClassicDefaultHeader extends FrameLayout {

    private final TextView stateText;

    public PtrClassicDefaultHeader(Context context) {
        this(context, null);
    }

    public PtrClassicDefaultHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrClassicDefaultHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        stateText = new TextView(context);
        stateText.setGravity(Gravity.CENTER);
        stateText.setPadding(0, padding, 0, padding);
        addView(stateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showState(false, false);
    }

    void showState(boolean refreshing, boolean releaseToRefresh) {
        stateText.setText(refreshing ? "正在刷新..." : releaseToRefresh ? "松开刷新" : "下拉刷新");
    }
}
