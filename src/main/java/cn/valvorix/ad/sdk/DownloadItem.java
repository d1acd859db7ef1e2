/*
 * Holds a download-type ad together with its tracking data and display state.
 * SdkContext.DataManager stores it as JSON keyed by onlyID, so every field here, including the
 * mutable state, survives a restart.
 */
package cn.valvorix.ad.sdk;

import cn.valvorix.ad.sdk.model.Tracking;
import cn.valvorix.ad.sdk.model.ClickCoord;

import java.util.List;

/**
 * DownloadItem(下载类广告的物料，由SdkContext.dm缓存)
 */
public class DownloadItem {

    private String adid;
    private String onlyID; //本次展示的唯一ID
    private String title;
    private String text;
    private String[] aurl; //图标地址
    private int type; //2为自家广告
    private String dUrl; //下载地址或点击地址
    private String[] murl; //曝光监测
    private String[] cmurl; //点击监测
    /**
     * Parsed from JSON together with the rest of the item, and may be null when the source omits
     * it.
     */
    private List<Tracking> trackings; //下载状态的跟踪地址

    /**
     * The mutable state below is kept with the ad so it is written out again on every
     * DataManager.save.
     */
    private int status; //当前的下载状态
    /**
     * Milliseconds since the epoch; 0 means not set, and DataManager.save then fills in now plus
     * DownloadAD.EXPIRE_INVERVAL.
     */
    private long expireTime; //缓存的过期时间
    private String clickID;
    /**
     * Has only a setter here; the value is still written out when the item is serialized.
     */
    private String dstLink;
    private ClickCoord mc; //点击坐标
    /**
     * Whether the impression has already been counted for this item.
     */
    private boolean exposured;

    public String getAdid() {
        return adid;
    }

    public String getOnlyID() {
        return onlyID;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String[] getAurl() {
        return aurl;
    }

    public int getType() {
        return type;
    }

    public String getDUrl() {
        return dUrl;
    }

    public void setDUrl(String dUrl) {
        this.dUrl = dUrl;
    }

    public String[] getMurl() {
        return murl;
    }

    public String[] getCmurl() {
        return cmurl;
    }

    public List<Tracking> getTrackings() {
        return trackings;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getClickID() {
        return clickID;
    }

    public void setClickID(String clickID) {
        this.clickID = clickID;
    }

    public void setDstLink(String dstLink) {
        this.dstLink = dstLink;
    }

    public ClickCoord getMc() {
        return mc;
    }

    public void setMc(ClickCoord mc) {
        this.mc = mc;
    }

    public boolean getExposured() {
        return exposured;
    }

    public void setExposured(boolean exposured) {
        this.exposured = exposured;
    }
}
