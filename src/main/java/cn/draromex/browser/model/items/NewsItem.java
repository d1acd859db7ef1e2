/*
 * A mutable bean filled through setters. RecyclerAdapter reads ctype before dtype to choose the
 * row look, reads the three image URLs by position, and for express ad rows reads the ad item's
 * view.
 */
package cn.draromex.browser.model.items;

import cn.valvorix.ad.sdk.AdItem;
import cn.valvorix.ad.sdk.NativeExpressADItem;

/**
 * One row of a news list: an article from newslist.ashx, or an ad placed among them.
 * dtype picks the row look: 0 text, 1 one image, 3 three images. ctype "6" is an express ad
 * (nativeExpressADItem), and an own ad keeps its material in adItem.
 */
public class NewsItem {

    /**
     * A string compared against "6". A null ctype counts as a non-ad row.
     */
    private String ctype;
    /**
     * Defaults to 0, so an item whose dtype is never set is shown as a text row.
     */
    private int dtype;
    private int imgType;
    private String resource;
    private String date;
    private String title;
    private String url;
    private String docid;
    private int channelid;
    /**
     * Image URLs one to three fill the row's image views in order. A null or empty URL leaves its
     * view without a new image.
     */
    private String url_imge_one;
    private String url_imge_two;
    private String url_imge_three;
    /**
     * Used by express ad rows. A null item, or an item with a null ad view, leaves the adapter's
     * frame empty.
     */
    private NativeExpressADItem nativeExpressADItem;
    private AdItem adItem;

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public int getDtype() {
        return dtype;
    }

    public void setDtype(int dtype) {
        this.dtype = dtype;
    }

    public int getImgType() {
        return imgType;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public void setChannelid(int channelid) {
        this.channelid = channelid;
    }

    public String getUrl_imge_one() {
        return url_imge_one;
    }

    public void setUrl_imge_one(String url_imge_one) {
        this.url_imge_one = url_imge_one;
    }

    public String getUrl_imge_two() {
        return url_imge_two;
    }

    public void setUrl_imge_two(String url_imge_two) {
        this.url_imge_two = url_imge_two;
    }

    public String getUrl_imge_three() {
        return url_imge_three;
    }

    public void setUrl_imge_three(String url_imge_three) {
        this.url_imge_three = url_imge_three;
    }

    public NativeExpressADItem getNativeExpressADItem() {
        return nativeExpressADItem;
    }

    public void setNativeExpressADItem(NativeExpressADItem nativeExpressADItem) {
        this.nativeExpressADItem = nativeExpressADItem;
    }

    public AdItem getAdItem() {
        return adItem;
    }

    public void setAdItem(AdItem adItem) {
        this.adItem = adItem;
    }
}
