package cn.draromex.browser.config;

/**
 * Defaults of the browser settings kept in the preferences.
 */
public final class AppConfig {

    /** Default of "BrowserUserAgent": none, so a web view keeps its own user agent. */
    public static final String DEFAULT_USER_AGENT = null;

    private AppConfig() {
    }
}
