package cn.draromex.browser.model.items;

/**
 * A news channel: its page url, shown name and server id.
 */
public class ChannelItem {

    private String url;
    private String name;
    private String channelId;

    public ChannelItem(String url, String name, String channelId) {
        this.url = url;
        this.name = name;
        this.channelId = channelId;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getChannelId() {
        return channelId;
    }
}
