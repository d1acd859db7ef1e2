package cn.draromex.browser.jsInterface;

import android.webkit.JavascriptInterface;

import cn.draromex.browser.model.items.ChannelItem;
import cn.draromex.browser.view.BrowserTabView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The "android" object of the channel-manager page: it gives the page the subscribed and the
 * other channels, and takes back the page's edit as
 * {"channelLocal":[{channelName,channelUrl,channelId}],"channelSelect":[...]}.
 */
public class JsChannelManagerInterface {

    private final BrowserTabView tabView;

    public JsChannelManagerInterface(BrowserTabView tabView) {
        this.tabView = tabView;
    }

    /** The subscribed channels, in tab order. */
    @JavascriptInterface
    public String getLocalChannels() {
        return toJson(tabView.localChannelItems);
    }

    /** The channels not subscribed. */
    @JavascriptInterface
    public String getSelectChannels() {
        return toJson(tabView.selectChannelItems);
    }

    /** The page's edit; the tabs are rebuilt from it. */
    @JavascriptInterface
    public void saveChannels(String json) {
        tabView.updateChannelsFromJson(json);
    }

    private static String toJson(List<ChannelItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (ChannelItem item : items) {
                array.put(new JSONObject().put("channelName", item.getName())
                        .put("channelUrl", item.getUrl()).put("channelId", item.getChannelId()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }
}
