/*
 * Stand-in for the UMeng push SDK (com.umeng.message.PushAgent). The push service can't be had;
 * the agent only logs that the app reported its start.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {

    private static PushAgent instance;

    private final String packageName;

    private PushAgent(Context context) {
        packageName = context.getPackageName();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void onAppStart() {
        Log.i("PushAgent", "app start reported for " + packageName);
    }
}
