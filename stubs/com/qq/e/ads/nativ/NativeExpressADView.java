/*
 * Stand-in for the GDT ad SDK's NativeExpressADView (the view an express ad renders into), which
 * no registry serves.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
    }
}
