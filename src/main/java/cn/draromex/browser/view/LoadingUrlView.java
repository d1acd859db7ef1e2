/*
 * A container that shows one centred image whose background is a frame animation, started and
 * stopped on demand.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.draromex.browser.R;

public class LoadingUrlView extends RelativeLayout {

    private AnimationDrawable animation;

    public LoadingUrlView(Context context) {
        this(context, null);
    }

    public LoadingUrlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingUrlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        ImageView loadingImage = new ImageView(context);
        addView(loadingImage);
        // addView with no params gives the child RelativeLayout.LayoutParams from
        // generateDefaultLayoutParams, so this cast holds and the centring rule can be added after
        // the child is added.
        LayoutParams layoutParams = (LayoutParams) loadingImage.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingImage.setBackgroundResource(R.drawable.loading_url_anim);
        // The cast requires loading_url_anim to be an animation-list drawable. Nothing starts it
        // here; only startLoading does.
        animation = (AnimationDrawable) loadingImage.getBackground();
    }


    public void startLoading() {
        animation.start();
    }

    public void stopLoading() {
        animation.stop();
    }


}
