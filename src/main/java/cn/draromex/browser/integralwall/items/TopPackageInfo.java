/*
 * Process-wide singleton that holds one tracked package's name, used time, total time and id. Its
 * defaults are an empty name, zero use and a total of 300 seconds.
 */
package cn.draromex.browser.integralwall.items;

public class TopPackageInfo {
    private String packName = "";
    private int useTime = 0;
    private int totalTime = 5 * 60;
    private long id = 0;
    public static TopPackageInfo topPackageInfo;
    private TopPackageInfo(){
    }

    /**
     * Creates the single instance on first use with a double-checked lock on the class, so
     * concurrent first calls still share one object; later calls skip the lock.
     */
    public static TopPackageInfo getInstance(){
        if (topPackageInfo == null) {
            synchronized (TopPackageInfo.class) {
                if (topPackageInfo == null) {
                    topPackageInfo = new TopPackageInfo();
                }
            }
        }
        return topPackageInfo;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public int getUseTime() {
        return useTime;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
