package cn.valvorix.ad.sdk.model;

/**
 * ClickCoord(点击记录：位置和按下、抬起的坐标)
 */
public class ClickCoord {

    private double lat;
    private double lon;
    private float down_x;
    private float down_y;
    private float up_x;
    private float up_y;

    public ClickCoord() {
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public float getDown_x() {
        return down_x;
    }

    public void setDown_x(float down_x) {
        this.down_x = down_x;
    }

    public float getDown_y() {
        return down_y;
    }

    public void setDown_y(float down_y) {
        this.down_y = down_y;
    }

    public float getUp_x() {
        return up_x;
    }

    public void setUp_x(float up_x) {
        this.up_x = up_x;
    }

    public float getUp_y() {
        return up_y;
    }

    public void setUp_y(float up_y) {
        this.up_y = up_y;
    }
}
