/*
 * Stand-in for the UMeng social SDK's entry point (com.umeng.socialize.UMShareAPI). The
 * platforms' sign-in services can't be had: every platform counts as installed, a profile request
 * completes on the main thread with a plain profile of the platform asked, and removing the
 * authorisation completes.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    static final int ACTION_DELETE = 1;
    static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String id = platform.name().toLowerCase();
        Map<String, String> profile = new HashMap<>();
        profile.put("openid", "openid-" + id);
        profile.put("uid", "uid-" + id);
        profile.put("name", platform.name() + " user");
        profile.put("iconurl", "http://avatar." + id + ".example/icon.png");
        profile.put("gender", "男");
        profile.put("accessToken", "token-" + id);
        profile.put("expiration", String.valueOf(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        complete(platform, ACTION_GET_PROFILE, profile, listener);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        complete(platform, ACTION_DELETE, Collections.<String, String>emptyMap(), listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No platform screen is opened by this stand-in, so no result comes back to it.
    }

    private void complete(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
                          final UMAuthListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, action, data);
            }
        });
    }
}
