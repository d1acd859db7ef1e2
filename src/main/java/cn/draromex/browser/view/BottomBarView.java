/*
 * A bottom toolbar for the hosting activity. It inflates the bar layout and wires four buttons:
 * back, forward and home call onCancel, onRetry and onComplete on the activity's browser view, and
 * the last one chooses between the login and user-centre screens. Callers can grey out back and
 * forward, and a flag set through setStopDispatch makes the bar swallow all touches. The context
 * given to any constructor must be a SparrowActivity, because init casts it.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.LoginActivity;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.activities.UserCenterActivity;
import cn.draromex.browser.model.bean.DeviceBean;
import cn.draromex.browser.network.PrefsUtils;

public class BottomBarView extends RelativeLayout {

    private LinearLayout bottomBarLayout;

    private ImageButton previousBtn;

    private ImageButton nextBtn;

    private ImageButton toolMenuBtn;

    private ImageButton returnHomeTabBtn;

    private ImageButton newTabBtn;

    private SparrowActivity activity;

    /**
     * When true, dispatchTouchEvent keeps every event from the child buttons. It starts false, so
     * the bar responds as soon as it is created.
     */
    private boolean stopDispatch = false;

    public BottomBarView(Context context) {
        this(context, null);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Reached from the three-argument constructor, which both shorter constructors chain to. Each
     * call inflates and adds another copy of the layout and rebinds the fields to that copy.
     */
    public void init(Context context, AttributeSet attrs, int defStyle) {
        activity = (SparrowActivity) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root's XML layout params are dropped; it is added filling
        // the bar, so that its five weighted buttons share the width.
        View rootView = inflater.inflate(R.layout.bottombar_layout, null);
        addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        bottomBarLayout = (LinearLayout) rootView.findViewById(R.id.BottomBarLayout);

        previousBtn = (ImageButton) rootView.findViewById(R.id.PreviousBtn);
        // Back and forward start disabled until setPreviousEnabled and setNextEnabled turn them
        // on. setEnabled alone does not change the image, so the starting icon is whatever the
        // layout sets.
        previousBtn.setEnabled(false);

        nextBtn = (ImageButton) rootView.findViewById(R.id.NextBtn);
        nextBtn.setEnabled(false);

        toolMenuBtn = (ImageButton) rootView.findViewById(R.id.ToolMenuBtn);

        returnHomeTabBtn = (ImageButton) rootView.findViewById(R.id.returnHomeTabBtn);

        newTabBtn = (ImageButton) rootView.findViewById(R.id.NewTabBtn);
        setClickListeners(activity);
    }

    /**
     * Each listener calls getBrowserView() when it is clicked rather than caching the result, so
     * it acts on whatever browser view the activity holds at that moment.
     */
    public void setClickListeners(final SparrowActivity activity) {
        //后退
        previousBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getBrowserView().onCancel();
            }
        });

        //前进
        nextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getBrowserView().onRetry();
            }
        });

        //返回至主页面
        returnHomeTabBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getBrowserView().onComplete();
            }
        });

        newTabBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginOrUserCenter();
            }
        });
    }


    //用来设置pre按钮是否可用
    public synchronized void setPreviousEnabled(boolean isEnabled) {
        if (isEnabled) {
            previousBtn.setEnabled(true);
            previousBtn.setImageResource(R.drawable.home_tab_left_black);
        } else {
            previousBtn.setEnabled(false);
            previousBtn.setImageResource(R.drawable.home_tab_left_grey);
        }
    }

    /**
     * Same pattern as setPreviousEnabled, applied to the forward button.
     */
    public synchronized void setNextEnabled(boolean isEnabled) {
        if (isEnabled) {
            nextBtn.setEnabled(true);
            nextBtn.setImageResource(R.drawable.home_tab_right_black);
        } else {
            nextBtn.setEnabled(false);
            nextBtn.setImageResource(R.drawable.home_tab_right_grey);
        }
    }

    /**
     * If the should_login preference is true, which is also the default when the key is missing,
     * LoginActivity opens only when the device bean holds an id that is not null, empty or the
     * "canNotGetPhoneDid" sentinel. Otherwise MSG_NO_DEVICE_ID is posted to the activity's UI
     * handler. If the preference is false, UserCenterActivity opens instead. Both launches use the
     * same fade transition.
     */
    private void openLoginOrUserCenter() {
        if (PrefsUtils.getPreferences(activity).getBoolean("should_login", true)) {
            String phoneDid = DeviceBean.getInstance().getPhoneDid();
            if (phoneDid != null && !phoneDid.equals("") && !phoneDid.equals("canNotGetPhoneDid")) {
                activity.startActivity(new Intent(activity, LoginActivity.class));
                activity.overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
            } else {
                //没有可用的设备标识，交给界面Handler处理
                activity.getUiHandler().sendEmptyMessage(SparrowActivity.MSG_NO_DEVICE_ID);
            }
        } else {
            activity.startActivity(new Intent(activity, UserCenterActivity.class));
            activity.overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
        }
    }

    public void setStopDispatch(boolean stopDispatch) {
        this.stopDispatch = stopDispatch;
    }

    /**
     * While stopped, events never reach the buttons but are still reported as handled, so the
     * gesture stays with the bar and does not pass to views behind it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.i("scrolled", "dispatchTouchEvent: bar1 " + stopDispatch);
        boolean ret;
        if (stopDispatch) {
            Log.i("scrolled", "dispatchTouchEvent: bar2 "+stopDispatch);
            ret = true;
        } else {
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }

    public LinearLayout getmBottomBarLayout() {
        return bottomBarLayout;
    }

    public void setmBottomBarLayout(LinearLayout bottomBarLayout) {
        this.bottomBarLayout = bottomBarLayout;
    }

    public ImageButton getmPreviousBtn() {
        return previousBtn;
    }

    /**
     * These setters only swap the field. The click listeners stay on the buttons bound in init,
     * while the enable methods act on whatever button the field holds now.
     */
    public void setmPreviousBtn(ImageButton previousBtn) {
        this.previousBtn = previousBtn;
    }

    public ImageButton getmNextBtn() {
        return nextBtn;
    }

    public void setmNextBtn(ImageButton nextBtn) {
        this.nextBtn = nextBtn;
    }

    public ImageButton getmToolMenuBtn() {
        return toolMenuBtn;
    }

    public void setmToolMenuBtn(ImageButton toolMenuBtn) {
        this.toolMenuBtn = toolMenuBtn;
    }

    public ImageButton getmReturnHomeTabBtn() {
        return returnHomeTabBtn;
    }

    public void setmReturnHomeTabBtn(ImageButton returnHomeTabBtn) {
        this.returnHomeTabBtn = returnHomeTabBtn;
    }

    public ImageButton getmNewTabBtn() {
        return newTabBtn;
    }

    public void setmNewTabBtn(ImageButton newTabBtn) {
        this.newTabBtn = newTabBtn;
    }
}
