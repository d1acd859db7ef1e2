/*
 * Holds a list of ad items; the list passed in or set is stored by reference, not copied.
 */
package cn.draromex.browser.integralwall.items;

import java.util.List;

public class AppAdBody {
    private List<AppAdItem> appAdItems;
    public AppAdBody(List<AppAdItem> listAd) {
        this.appAdItems = listAd;
    }

    public List<AppAdItem> getAppAdItems() {
        return appAdItems;
    }

    public void setAppAdItems(List<AppAdItem> appAdItems) {
        this.appAdItems = appAdItems;
    }
}
