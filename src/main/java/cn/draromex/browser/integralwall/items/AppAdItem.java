/*
 * Plain data holder for one ad entry, with getters and setters and no validation. Its id is a
 * boxed Long, so it stays null when built with the six-argument or the empty constructor. Only the
 * seven-argument constructor or setId gives it a value.
 */
package cn.draromex.browser.integralwall.items;

public class AppAdItem {
    private Long id;
    private String onlyId;
    private String title;
    private String text;
    private String aUrl;
    private int type;
    private String adId;

    public AppAdItem(String onlyId, String title, String text, String aUrl, int type, String adId) {
        this.onlyId = onlyId;
        this.title = title;
        this.text = text;
        this.aUrl = aUrl;
        this.type = type;
        this.adId = adId;
    }

    public AppAdItem(Long id,String onlyId, String title, String text, String aUrl, int type, String adId) {
        this.id = id;
        this.onlyId = onlyId;
        this.title = title;
        this.text = text;
        this.aUrl = aUrl;
        this.type = type;
        this.adId = adId;
    }

    public AppAdItem() {
    }

    public String getOnlyId() {
        return onlyId;
    }

    public void setOnlyId(String onlyId) {
        this.onlyId = onlyId;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * getaUrl/setaUrl and getAUrl/setAUrl read and write the same aUrl field, so either pair can
     * be used.
     */
    public String getaUrl() {
        return aUrl;
    }

    public void setaUrl(String aUrl) {
        this.aUrl = aUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAUrl() {
        return aUrl;
    }

    public void setAUrl(String aUrl) {
        this.aUrl = aUrl;
    }

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // No separator comes before onlyId, so an id of 7 and an onlyId of x render as "id =
        // 7onlyId = x".
        return "id = " + id + "onlyId = " + onlyId + " title =" + title + " text =" + text + " aUrl = " + aUrl + " type =" +type + " adId = " + adId;
    }
}
