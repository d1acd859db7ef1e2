/*
 * Receives the p4 and p5 switch values as string extras on a started intent and stores them
 * through SdkConfig. The service stops itself after each command.
 */
package cn.draromex.ksdk.srv;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.draromex.ksdk.SdkConfig;

/**
 * 接收广播接收器给的开关(extra p4、p5)并存下来，开关决定哪些任务可以运行
 */
public class KSdkService extends Service {

    private static final String[] SWITCHES = {"p4", "p5"};

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no switches, so nothing is stored in that case.
        if (intent != null) {
            SdkConfig config = SdkConfig.getInstance();
            for (String key : SWITCHES) {
                String value = intent.getStringExtra(key);
                // Missing extras leave the stored switch unchanged instead of clearing it.
                if (value != null) {
                    config.put(key, value);
                }
            }
            config.sync();
        }
        // stopSelf with startId stops the service only if no newer start command has arrived;
        // START_NOT_STICKY keeps the system from restarting it.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
