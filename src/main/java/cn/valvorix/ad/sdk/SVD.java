/*
 * Interface for a module that handles a host Service's calls. init receives the service and a zip
 * path before the other calls.
 */
package cn.valvorix.ad.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * SVD(服务的代理，由模块实现)
 */
public interface SVD {

    int onStartCommand(Service service, Intent intent, int flags, int startId);

    IBinder onBind(Service service, Intent intent);

    void onDestroy();

    boolean init(Service service, String zipPath);
}
