/*
 * Holds one ad returned by a bid, with read-only getters; the fields are filled from outside, not
 * by any shown constructor.
 */
package cn.valvorix.ad.sdk;

/**
 * AdItem(信息流、开屏广告的物料)
 */
public class AdItem {

    private String title;
    private String text;
    /**
     * Style value of the ad; its codes are not defined in this class.
     */
    private int stype; //样式
    /**
     * SplashAD shows only the first entry, and treats a null or empty array as no ad.
     */
    private String[] aurl; //图片地址
    private String cUrl; //点击后打开的地址
    private int type; //101为广点通
    private String appID;
    private String posID;
    private String appName;
    private String pkgName;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getStype() {
        return stype;
    }

    public String[] getAurl() {
        return aurl;
    }

    public String getcUrl() {
        return cUrl;
    }

    public int getType() {
        return type;
    }

    public String getAppID() {
        return appID;
    }

    public String getPosID() {
        return posID;
    }

    public String getAppName() {
        return appName;
    }

    public String getPkgName() {
        return pkgName;
    }
}
