/*
 * A ListView that measures itself tall enough for all its rows. It reports every move touch to an
 * optional listener before normal touch handling.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class SearchListView extends ListView {

    private MoveListener moveListener;

    public SearchListView(Context context) {
         super(context);
    }

    public SearchListView(Context context, AttributeSet attrs) {
         super(context, attrs);
    }

    public SearchListView(Context context, AttributeSet attrs, int defStyleAttr) {
         super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with the largest AT_MOST height so that all items are laid out
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // The shift is needed because MeasureSpec keeps its mode in the top two bits, leaving 30
        // bits for the size. Integer.MAX_VALUE >> 2 is the largest size that fits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The listener runs on every ACTION_MOVE, and the event still reaches ListView afterwards,
        // so scrolling behaves as usual.
        if( ev.getAction() == MotionEvent.ACTION_MOVE ){
            if(moveListener != null){
                 moveListener.onTouchMove();
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setOnTouchMoveListener( MoveListener listener ){
         this.moveListener = listener;
     }

     public interface  MoveListener{
         void onTouchMove();
     }

}
