package cn.valvorix.ad.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 一个不做任何事情的实现
 */
public class NoOpServiceHandler implements SVD {
    @Override
    public int onStartCommand(Service service, Intent intent, int flags, int startId) {
        return 0;
    }

    @Override
    public IBinder onBind(Service service, Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean init(Service service, String zipPath) {
        return false;
    }
}
