package cn.draromex.browser.jsInterface;

import android.webkit.JavascriptInterface;

import cn.draromex.browser.model.items.ChannelItem;
import cn.draromex.browser.view.BrowserTabView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道管理页的 JS 对象 "android"：页面读取当前频道，编辑完成后交回
 */
public class JsChannelManagerInterface {

    private final BrowserTabView tabView;

    public JsChannelManagerInterface(BrowserTabView tabView) {
        this.tabView = tabView;
    }

    /** {channelLocal:[{channelName, channelUrl, channelId}], channelSelect:[...]} */
    @JavascriptInterface
    public String getChannels() {
        JSONObject json = new JSONObject();
        try {
            json.put("channelLocal", toJson(tabView.localChannelItems));
            json.put("channelSelect", toJson(tabView.selectChannelItems));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @JavascriptInterface
    public void saveChannels(String json) {
        tabView.updateChannelsFromJson(json);
    }

    private static JSONArray toJson(List<ChannelItem> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (ChannelItem item : items) {
            JSONObject channel = new JSONObject();
            channel.put("channelName", item.getName());
            channel.put("channelUrl", item.getUrl());
            channel.put("channelId", item.getChannelId());
            array.put(channel);
        }
        return array;
    }
}
