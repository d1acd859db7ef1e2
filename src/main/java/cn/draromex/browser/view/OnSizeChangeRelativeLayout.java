package cn.draromex.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The screen's root layout, which tells when its height changes, as when the soft keyboard
 * opens (smaller) or closes (not smaller) in a window that resizes for it.
 */
public class OnSizeChangeRelativeLayout extends RelativeLayout {

    public interface SizeChangeListener {
        void onSizeChanged(boolean isSmaller);
    }

    private SizeChangeListener listener;

    public OnSizeChangeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(SizeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old height 0) is no change.
        if (listener != null && oldh != 0 && h != oldh) {
            listener.onSizeChanged(h < oldh);
        }
    }
}
