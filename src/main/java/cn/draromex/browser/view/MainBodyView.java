/*
 * A plain RelativeLayout that only stores the tab view passed to setTabView. It adds no layout or
 * drawing behaviour of its own.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MainBodyView extends RelativeLayout {

    private BrowserTabView tabView;

    public MainBodyView(Context context) {
        this(context, null);
    }

    public MainBodyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainBodyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTabView(BrowserTabView tabView) {
        this.tabView = tabView;
    }
}
