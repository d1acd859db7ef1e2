package cn.valvorix.ad.sdk.model;

import android.location.Location;

/**
 * Geo(一次定位的结果)
 */
public class Geo {

    private String provider;
    private double lat;
    private double lon;

    public static Geo parse(Location location, String provider) {
        if (location == null) {
            return null;
        }
        Geo geo = new Geo();
        geo.provider = provider;
        geo.lat = location.getLatitude();
        geo.lon = location.getLongitude();
        return geo;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    @Override
    public String toString() {
        return "Geo{provider=" + provider + ", lat=" + lat + ", lon=" + lon + "}";
    }
}
