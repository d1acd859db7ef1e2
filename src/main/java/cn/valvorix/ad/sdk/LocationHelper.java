package cn.valvorix.ad.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.text.TextUtils;

import cn.valvorix.ad.sdk.util.DebugLog;
import cn.valvorix.ad.sdk.model.Geo;

import java.util.List;

/**
 * LocateTarget定位类
 */
public class LocationHelper {

    private static final String TAG = "LocateTarget";

    private Context context;
    private String provider; //定位的提供者
    private LocationManager locationManager; //系统定位类
    private LocationListener locationListener = null;

    private boolean enabled = false;

    public static Geo lastGeo;

    /**
     * 构造函数
     */
    public LocationHelper(Context context) {
        this.context = context;

        try {
            //获取当前的目标位置
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            List<String> providers = locationManager.getProviders(true);

            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                // 如果是GPS
                provider = LocationManager.GPS_PROVIDER;
                DebugLog.info("GPS_PROVIDER");
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
                DebugLog.info("NETWORK_PROVIDER");
            } else {
                DebugLog.error("no location provider is available!!");
                return;
            }

            //检查定位权限
            if (!TextUtils.isEmpty(provider) &&
                    context.getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                Location location = locationManager.getLastKnownLocation(provider);

                lastGeo = Geo.parse(location, provider); //获取最近的一次定位

                if (lastGeo != null) {
                    DebugLog.info(lastGeo.toString());
                }
            }
        } catch (Exception e) {
            DebugLog.error("error: " + e.getMessage());
        }
    }
}
