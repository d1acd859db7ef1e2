/*
 * Stand-in for the UMeng social SDK's share image (com.umeng.socialize.media.UMImage): an image
 * named by a drawable resource or a URL.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.net.Uri;

public class UMImage {

    private final Uri uri;

    public UMImage(Context context, int resId) {
        uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
    }

    public UMImage(Context context, String url) {
        uri = url == null ? null : Uri.parse(url);
    }

    public Uri getUri() {
        return uri;
    }
}
