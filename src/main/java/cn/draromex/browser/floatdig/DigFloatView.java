/*
 * Content of the floating view: inflates layout_dig_view, keeps its status ImageView, and
 * setStatus swaps that image's background animation and starts it.
 */
package cn.draromex.browser.floatdig;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.draromex.browser.R;

public class DigFloatView extends RelativeLayout {
    private Activity activity;
    private ImageView statusImage;

    public DigFloatView(Context context) {
        this(context,null);
    }

    public DigFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The cast requires an Activity context; any other context throws ClassCastException.
        this.activity=(Activity)context;
        View view=LayoutInflater.from(context).inflate(R.layout.layout_dig_view,null);
        statusImage=(ImageView)view.findViewById(R.id.dig_view_img_status);
        addView(view);
    }

    public void setStatus(int status){
        statusImage.setBackgroundResource(status);
        // The resource must be an animation-list drawable or this cast fails; start plays its
        // frames.
        AnimationDrawable animation = (AnimationDrawable) statusImage.getBackground();
        animation.start();
    }
}
