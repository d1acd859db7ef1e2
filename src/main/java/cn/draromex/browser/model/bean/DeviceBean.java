package cn.draromex.browser.model.bean;

import android.content.Context;

import cn.draromex.browser.BrowserApp;
import cn.draromex.browser.network.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The device's identity as the app's servers know it: the device id (phonedid) and the push
 * token.
 */
public class DeviceBean {

    /** The device id when it can't be read (no phone permission). */
    public static final String NO_PHONE_DID = "canNotGetPhoneDid";

    private static final DeviceBean INSTANCE = new DeviceBean();

    private String phoneDid;
    private String deviceToken = "";

    public static DeviceBean getInstance() {
        return INSTANCE;
    }

    /**
     * The device's IMEI, else its ANDROID_ID; "canNotGetPhoneDid" while neither can be read
     * (asked again on the next call, e.g. after the phone permission is granted).
     */
    public synchronized String getPhoneDid() {
        if (phoneDid == null) {
            Context context = BrowserApp.getInstance();
            String id = DeviceUtils.getDeviceId(context);
            if (id.length() == 0) {
                id = DeviceUtils.getDpid(context);
            }
            if (id.length() == 0) {
                return NO_PHONE_DID;
            }
            phoneDid = id;
        }
        return phoneDid;
    }

    /** The push token as sent in a URL query. */
    public String getDeviceToken() {
        try {
            return URLEncoder.encode(deviceToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return deviceToken;
        }
    }

    /** The push token as it is, the form the request signs use. */
    public String getDeviceTokenOriginal() {
        return deviceToken;
    }

    /** Set by the push registration when it hands out the token. */
    public void setDeviceToken(String token) {
        deviceToken = token == null ? "" : token;
    }
}
