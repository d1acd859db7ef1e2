/*
 * Exposes the ad bid request to web pages through a JavaScript interface on the given WebView.
 * loadAD asks Bidder for a bid and hands the result to answer. answer evaluates the page's named
 * callback with the result JSON as its argument.
 */
package cn.valvorix.ad.sdk;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.valvorix.ad.sdk.model.BidResponse;
import cn.valvorix.ad.sdk.net.Bidder;

import com.google.gson.Gson;

/**
 * JavaScriptAdSupport(让网页请求广告：window.adSdk.loadAD(pid, callback)，
 * 结果以竞价返回的json交给页面的callback函数，无广告或失败时只有code)
 */
public class JavaScriptAdSupport {

    public static final String JS_NAME = "adSdk";

    private final WebView webView;

    /**
     * Registering in the constructor means the object is visible to pages loaded after this point.
     */
    public JavaScriptAdSupport(WebView webView) {
        this.webView = webView;
        webView.addJavascriptInterface(this, JS_NAME);
    }

    @JavascriptInterface
    public void loadAD(String pid, final String callback) {
        //结果在主线程回调
        Bidder.requestBid(webView.getContext(), pid, new Bidder.BidCallback<BidResponse>() {
            @Override
            public void onSuccess(BidResponse bidResponse) {
                answer(callback, new Gson().toJson(bidResponse));
            }

            @Override
            public void onFailure(int code) {
                answer(callback, new Gson().toJson(new ResultInfo(code, null)));
            }
        }, 0, null);
    }

    private void answer(String callback, String json) {
        // Builds the call text directly, so a callback of "onAd" and a result of {"code":1} run
        // onAd({"code":1}) in the page.
        webView.evaluateJavascript(callback + "(" + json + ")", null);
    }
}
