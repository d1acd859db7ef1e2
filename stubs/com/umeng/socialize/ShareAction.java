/*
 * Stand-in for the UMeng social SDK's share builder (com.umeng.socialize.ShareAction). The
 * platforms' own clients can't be had, so share() hands what the app built (text, URL, title,
 * image) to Android's share sheet (ACTION_SEND) from the activity and reports to the listener.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private String text;
    private String title;
    private String targetUrl;
    private String description;
    private Uri image;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        targetUrl = web.getUrl();
        title = web.getTitle();
        description = web.getDescription();
        if (web.getThumb() != null) {
            image = web.getThumb().getUri();
        }
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image.getUri();
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    /**
     * The platform is only handed back to the listener and does not choose where the share goes,
     * unlike the SDK.
     */
    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{text, description, targetUrl}) {
            if (!TextUtils.isEmpty(part) && body.indexOf(part) < 0) {
                body.append(body.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (image != null) {
            send.putExtra(Intent.EXTRA_STREAM, image);
        }
        activity.startActivity(Intent.createChooser(send, title));
        // onResult is posted as soon as the chooser opens, whether or not anything is sent;
        // onError and onCancel are never called, unlike the SDK.
        if (listener != null) {
            final UMShareListener l = listener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onResult(platform);
                }
            });
        }
    }
}
