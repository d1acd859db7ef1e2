package cn.valvorix.ad.sdk.model;

/**
 * Tracking(某个下载状态对应的跟踪地址)
 */
public class Tracking {

    private int tracking_key; //下载状态
    private String[] tracking_value; //跟踪地址

    public int getTracking_key() {
        return tracking_key;
    }

    public String[] getTracking_value() {
        return tracking_value;
    }
}
