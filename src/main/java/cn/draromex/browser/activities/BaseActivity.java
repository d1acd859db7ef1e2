package cn.draromex.browser.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import cn.draromex.browser.BrowserApp;

/**
 * The base of the app's main screens: the screen's layout, and the view of the P4 job
 * (BrowserApp.viewP4v) laid over it while that job runs.
 */
public class BaseActivity extends AppCompatActivity {

    public void addContentView(int layoutRes) {
        setContentView(layoutRes);
    }

    /** Lays BrowserApp.viewP4v over this screen's content (it leaves any other screen first). */
    public void addP4View() {
        View view = BrowserApp.getInstance().viewP4v;
        if (view == null) {
            return;
        }
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (view.getParent() == content) {
            return;
        }
        removeFromParent(view);
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeP4View() {
        View view = BrowserApp.getInstance().viewP4v;
        if (view != null) {
            removeFromParent(view);
        }
    }

    private static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
