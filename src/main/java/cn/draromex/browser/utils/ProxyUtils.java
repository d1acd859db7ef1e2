package cn.draromex.browser.utils;

import android.content.Context;
import android.net.Proxy;

/**
 * The setting "BrowserEnableProxySettings": on, the app's connections go through the proxy of the
 * device's network settings (set as the process's http and https proxy); off, the proxy the
 * process had before is put back.
 */
public final class ProxyUtils {

    private static final String[] KEYS = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};

    /** The values of KEYS before enableProxy changed them; null while not changed. */
    private static String[] saved;

    private ProxyUtils() {
    }

    @SuppressWarnings("deprecation")
    public static synchronized void enableProxy(Context context) {
        String host = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        if (host == null || port <= 0) {
            return;
        }
        if (saved == null) {
            saved = new String[KEYS.length];
            for (int i = 0; i < KEYS.length; i++) {
                saved[i] = System.getProperty(KEYS[i]);
            }
        }
        for (int i = 0; i < KEYS.length; i += 2) {
            System.setProperty(KEYS[i], host);
            System.setProperty(KEYS[i + 1], String.valueOf(port));
        }
    }

    public static synchronized void disableProxy(Context context) {
        if (saved == null) {
            return;
        }
        for (int i = 0; i < KEYS.length; i++) {
            if (saved[i] == null) {
                System.clearProperty(KEYS[i]);
            } else {
                System.setProperty(KEYS[i], saved[i]);
            }
        }
        saved = null;
    }
}
