/*
 * Stand-in for the UMeng social SDK's Weibo share return screen
 * (com.umeng.socialize.media.WBShareCallBackActivity). The share sheet stand-in reports the result
 * itself, so the screen only closes when something opens it.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
