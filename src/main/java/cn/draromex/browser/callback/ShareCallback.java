package cn.draromex.browser.callback;

import android.content.Context;

public interface ShareCallback {
    /*
     * 传  title     -  string
     *     content   -  string
     *     url       -  string
     */
    void onShare(String title, String content, String url, Context context);
}
