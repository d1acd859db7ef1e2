package cn.draromex.browser.model.items;

/**
 * One page visit: when it started and ended, its url and the page it was opened from.
 */
public class LogItem {
    private final long start;
    private final String url;
    private final String fromUrl;
    private final long end;

    public LogItem(long start, String url, String fromUrl, long end) {
        this.start = start;
        this.url = url;
        this.fromUrl = fromUrl;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public String getUrl() {
        return url;
    }

    public String getFromUrl() {
        return fromUrl;
    }

    public long getEnd() {
        return end;
    }
}
