/*
 * A RelativeLayout wrapper that inflates layout_dig_view and keeps its status ImageView, so the
 * manager can switch the overlay's image. Because the inflate passes a null root, the layout_
 * attributes on that layout's root are dropped. The Context given must be an Activity, since init
 * casts it.
 */
package cn.draromex.browser.floatshaking;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.draromex.browser.R;

public class DigView extends RelativeLayout{

    private Activity activity;

    private ImageView imgStatus;

    public DigView(Context context) {
        this(context, null);
    }

    public DigView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dig_view,null);
        imgStatus = (ImageView) view.findViewById(R.id.dig_view_img_status);
        addView(view);
    }

    /**
     * status must be an animation-list drawable resource, because the background is cast to
     * AnimationDrawable and started at once.
     */
    public void setStatus(int status){
        imgStatus.setBackgroundResource(status);
        ((AnimationDrawable)imgStatus.getBackground()).start();
    }
}
