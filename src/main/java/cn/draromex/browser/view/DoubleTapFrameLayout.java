/*
 * Frame layout that passes every touch to a GestureDetector and reports double taps and confirmed
 * single taps to an optional listener, while still letting FrameLayout handle the same event.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DoubleTapFrameLayout extends FrameLayout {

    public DoubleTapFrameLayout(Context context) {
        this(context, null);
    }

    public DoubleTapFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleTapFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Being clickable makes onTouchEvent consume ACTION_DOWN, so the rest of the gesture
        // reaches this view and the detector sees full taps.
        setClickable(true);
    }

    /**
     * Field initializers run right after super() in the three-argument constructor, so
     * getContext() is already valid here.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureTapListener());
    private DoubleSingleClickListener doubleSingleClickListener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private final class GestureTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (doubleSingleClickListener != null) {
                doubleSingleClickListener.onDoubleTap(e);
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (doubleSingleClickListener != null) {
                doubleSingleClickListener.onSingleTap(e);
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * A null listener is allowed; taps are then detected but ignored.
     */
    public void setDoubleSingleClickListener(DoubleSingleClickListener doubleSingleClickListener) {
        this.doubleSingleClickListener = doubleSingleClickListener;
    }

    public interface DoubleSingleClickListener {

        void onDoubleTap(MotionEvent e);

        void onSingleTap(MotionEvent e);
    }
}
