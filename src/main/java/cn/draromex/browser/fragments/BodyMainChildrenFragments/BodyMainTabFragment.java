package cn.draromex.browser.fragments.BodyMainChildrenFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.network.StatusBarUtils;

/**
 * One subscribed news channel on the home pager: the channel's page (argument "url") in a web
 * view. A link tapped in it opens in the browser tab as a feed item does, so news links go to
 * the article screen. Arguments "number" (tab index) and "channelid" name the channel.
 */
public class BodyMainTabFragment extends Fragment {

    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.body_main_tab_fragment, container, false);
        webView = (WebView) rootView.findViewById(R.id.body_main_tab_web);
        StatusBarUtils.initWebView(webView, getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ((SparrowActivity) getActivity()).getBrowserView().onSelect(url, false, true, false);
                return true;
            }
        });
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        super.onDestroyView();
    }
}
