/*
 * Click listener that drops clicks arriving within one second of the last accepted click and
 * forwards the rest to onNoDoubleClick. Rejected clicks don't move lastClickTime, and because it
 * starts at 0 the first click always passes.
 */
package cn.draromex.browser.callback;

import android.util.Log;
import android.view.View;

import java.util.Calendar;

/*
 *  防止连续快速点击
 */

public abstract class DoubleClickGuard implements View.OnClickListener {

    private long lastClickTime = 0;

    public static final int MIN_CLICK_DELAY_TIME = 1000;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        Log.i("test", "time:" + currentTime);
        // The comparison is strict, so a click exactly 1000 ms after the last accepted one is
        // still dropped.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    // 这里只要继承 DoubleClickGuard, 实现 onNoDoubleClick 这个方法即可
    protected abstract void onNoDoubleClick(View v);
}
