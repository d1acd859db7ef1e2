package cn.draromex.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import cn.draromex.browser.activities.MainActivity;

/**
 * Routes each touch gesture to the children, to a horizontal swipe, or to the TouchMoveListener,
 * based on the static page and header state in MainActivity.
 */
public class MyRelativeLayout extends RelativeLayout {

    private static final String TAG = "KeyboardLayoutTAG";
    private boolean moved = false;
    private float lastRawX = 0;
    private float deltaX = 0;
    private float lastRawY = 0;
    private float deltaY = 0;
    private boolean swipeStarted = false;
    private boolean listenerActive = false;
    private boolean touchActive = false;
    private TouchMoveListener touchMoveListener;

    public MyRelativeLayout(Context context) {
        super(context);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction() keeps the pointer-index bits, so multi-touch pointer events match no case
        // and end at the final return true.
        int action = ev.getAction();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                lastRawX = ev.getRawX();
                lastRawY = ev.getRawY();
                MainActivity.lastTouchY = lastRawY;
                // Only DOWN sets touchActive; each branch below clears it once it commits the
                // gesture to one route.
                touchActive = true;
                return super.dispatchTouchEvent(ev);

            case MotionEvent.ACTION_MOVE:
                // Deltas are per event, not measured from the down point: raw X 100 then 104 gives
                // deltaX 4.
                deltaX = ev.getRawX() - lastRawX;
                lastRawX = ev.getRawX();

                deltaY = ev.getRawY() - lastRawY;
                lastRawY = ev.getRawY();

                // Pass non-horizontal moves straight to the children
                if ((MainActivity.currentPage == 0) && (MainActivity.headerProgress == 0.0f) && !isHorizontalSwipe()) {
                    return super.dispatchTouchEvent(ev);
                }

                if (touchActive) {

                    if (isHorizontalSwipe() && MainActivity.headerProgress == 1.0f) {
                        // Capturing horizontal swipe
                        swipeStarted = true;
                        touchActive = false;
                        return super.dispatchTouchEvent(ev);
                    }

                    // If this holds but no listener is set, the else-if routes are skipped and the
                    // move ends at the canHandleTouch return.
                    if ((MainActivity.currentPage == 0 && MainActivity.headerProgress == 1.0f && MainActivity.scrollOffset == 0.0f) || MainActivity.scrollOffset == 1.0f) {
                        if (touchMoveListener != null) {

                            listenerActive = true;
                            touchActive = false;
                            touchMoveListener.onTouchMove(ev);
                            return true;
                        }

                    } else if ((MainActivity.currentPage == 1 && MainActivity.scrollOffset == 0.0f) || MainActivity.scrollOffset == 1.0f) {
                        listenerActive = true;
                        touchActive = false;
                        return super.dispatchTouchEvent(ev);


                    } else if (MainActivity.currentPage == 2 && MainActivity.scrollOffset == 0.0f) {
                        return super.dispatchTouchEvent(ev);
                    }

                    // canHandleTouch returns true here, so undecided moves are consumed without
                    // reaching the children.
                    return canHandleTouch() || super.onTouchEvent(ev);

                } else if (swipeStarted) {
                    // Swipe is running
                    touchActive = false;
                    return super.dispatchTouchEvent(ev);

                } else if (listenerActive && (MainActivity.currentPage == 0)) {
                    if (touchMoveListener != null) {

                        listenerActive = true;
                        touchActive = false;
                        touchMoveListener.onTouchMove(ev);

                        return true;
                    }

                } else if (MainActivity.currentPage == 1) {
                    return super.dispatchTouchEvent(ev);
                }

                // Remaining moves are handled like an up event, and so is a cancel
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swipeStarted) {
                    swipeStarted = false;
                    listenerActive = false;
                    return super.dispatchTouchEvent(ev);
                }

                if (listenerActive) {
                    if ((touchMoveListener != null) && (MainActivity.currentPage == 0)) {

                        // The listener also receives the up event, so it sees the end of its drag
                        // before the flags reset. The children had the down: a cancel ends it.
                        touchMoveListener.onTouchMove(ev);
                        swipeStarted = false;
                        listenerActive = false;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        return false;

                    } else if (MainActivity.currentPage == 1) {
                        return super.dispatchTouchEvent(ev);

                    } else if (MainActivity.currentPage == 2) {
                        return super.dispatchTouchEvent(ev);
                    }
                }

                return super.dispatchTouchEvent(ev);
            }

        // Reached for actions other than down, move, up and cancel, which are consumed without
        // being dispatched to the children.
        return true;
    }

    private boolean isHorizontalSwipe() {
        // Equal magnitudes count as vertical: deltaX 3 with deltaY -3 is not horizontal.
        return Math.abs(deltaX) > Math.abs(deltaY);
    }

    public boolean canHandleTouch () {
        return true;
    }

    public void setTouchMoveListener(TouchMoveListener listener) {

        touchMoveListener = listener;
    }

    public interface TouchMoveListener {
        void onTouchMove(MotionEvent ev);
    }
}
