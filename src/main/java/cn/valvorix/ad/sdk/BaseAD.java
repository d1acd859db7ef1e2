/*
 * Base class for ad loaders that shares the permission check and the slot secret.
 */
package cn.valvorix.ad.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * BaseAD(广告调用类的基类)
 */
public class BaseAD {

    protected String secret; //广告位的密钥，为空时不上传

    /**
     * 是否有请求广告必要的权限
     */
    protected boolean hasPermission(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        return pm.checkPermission(Manifest.permission.INTERNET, pkg) == PackageManager.PERMISSION_GRANTED &&
                pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, pkg) == PackageManager.PERMISSION_GRANTED;
    }
}
