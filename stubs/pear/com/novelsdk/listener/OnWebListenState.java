/*
 * Stand-in for the novel service SDK's page-state callback (pear.com.novelsdk.listener.OnWebListenState).
 */
package pear.com.novelsdk.listener;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface OnWebListenState {

    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageFinished(WebView webView, String url);

    void shouldOverrideUrlLoading(WebView webView, String url);

    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);
}
