package cn.valvorix.ad.sdk.model;

import cn.valvorix.ad.sdk.AdItem;
import cn.valvorix.ad.sdk.DownloadItem;
import cn.valvorix.ad.sdk.ResultInfo;

import java.util.List;

/**
 * BidResponse(竞价的返回结果，code为0时有广告，1000为无广告)
 */
public class BidResponse extends ResultInfo {

    private List<DownloadItem> downloadItems;
    private List<AdItem> adItems;

    public List<DownloadItem> getDownloadItems() {
        return downloadItems;
    }

    public List<AdItem> getAdItems() {
        return adItems;
    }
}
