/*
 * Plain data holder for one entry in the app task list, with a getter and setter for each field
 * and no validation or derived values. Most counters are ints, while score and the ids apk_id and
 * onlyId are kept as Strings.
 */
package cn.draromex.browser.integralwall.items;

public class AppListItem {
    private String name;
    private String title_one;
    private String title_two;
    private String icon_url;
    private int status;
    private int type;
    /**
     * score is a String, so any numeric parsing or formatting is left to callers.
     */
    private String score;
    private String pk_name;
    private String apk_url;
    private String apk_id;
    private int nam_id;
    private String onlyId;
    private int number;

    /**
     * Argument order differs from field order: type and score come before status. For example, new
     * AppListItem(name, t1, t2, icon, 1, "10", 0, ...) sets type 1, score "10" and status 0.
     * Swapping the two int arguments would still compile and would exchange type and status.
     */
    public AppListItem(String name, String title_one, String title_two, String icon_url, int type, String score, int status,String pk_name, String apk_url,String apk_id,int nam_id,String onlyId,int number) {
        this.name = name;
        this.title_one = title_one;
        this.title_two = title_two;
        this.icon_url = icon_url;
        this.type = type;
        this.score = score;
        this.status = status;
        this.pk_name = pk_name;
        this.apk_url = apk_url;
        this.apk_id = apk_id;
        this.nam_id = nam_id;
        this.onlyId = onlyId;
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNam_id() {
        return nam_id;
    }

    public void setNam_id(int nam_id) {
        this.nam_id = nam_id;
    }

    public String getOnlyId() {
        return onlyId;
    }

    public void setOnlyId(String onlyId) {
        this.onlyId = onlyId;
    }

    public String getPk_name() {
        return pk_name;
    }

    public void setPk_name(String pk_name) {
        this.pk_name = pk_name;
    }

    public String getApk_url() {
        return apk_url;
    }

    public void setApk_url(String apk_url) {
        this.apk_url = apk_url;
    }

    public String getApk_id() {
        return apk_id;
    }

    public void setApk_id(String apk_id) {
        this.apk_id = apk_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle_one() {
        return title_one;
    }

    public void setTitle_one(String title_one) {
        this.title_one = title_one;
    }

    public String getTitle_two() {
        return title_two;
    }

    public void setTitle_two(String title_two) {
        this.title_two = title_two;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
