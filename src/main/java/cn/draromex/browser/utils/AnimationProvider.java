package cn.draromex.browser.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The slides of switching tabs: going to the previous tab, the old one leaves to the right and the
 * new one comes in from the left; going to the next tab, the other way round.
 */
public final class AnimationProvider {

    private static final long DURATION = 300;

    private static final AnimationProvider instance = new AnimationProvider();

    private AnimationProvider() {
    }

    public static AnimationProvider getInstance() {
        return instance;
    }

    public Animation getPreviousInAnimation() {
        return slide(-1f, 0f);
    }

    public Animation getPreviousOutAnimation() {
        return slide(0f, 1f);
    }

    public Animation getNextInAnimation() {
        return slide(1f, 0f);
    }

    public Animation getNextOutAnimation() {
        return slide(0f, -1f);
    }

    private static Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(DURATION);
        return animation;
    }
}
