package cn.draromex.ksdk.rece;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.draromex.ksdk.SdkConfig;
import cn.draromex.ksdk.srv.KSdkService;

/**
 * 系统广播监听类
 */
public class KSdkBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "KSdkBr";
    /**
     * Overwritten by every construction, so it holds the most recently created receiver.
     */
    public static KSdkBroadcastReceiver instance;

    public KSdkBroadcastReceiver() {
        instance = this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "KSdkBroadcastReceiver onReceive :" + intent.getAction());
        Intent service = new Intent(context, KSdkService.class);
        String p4 = SdkConfig.getInstance().getValue("p4"); // 开关
        String p5 = SdkConfig.getInstance().getValue("p5"); // 开关

        // A missing p4 defaults to "true" and a missing p5 to "false"; both are passed on as
        // strings.
        if (p4 != null) {
            service.putExtra("p4", p4);
            Log.d(TAG, "set rec p4 :" + p4);
        } else {
            service.putExtra("p4", "true");// 默认开启
            Log.d(TAG, "rec p4 default enable");
        }
        if (p5 != null) {
            service.putExtra("p5", p5);
            Log.d(TAG, "set rec p5 :" + p5);
        } else {
            service.putExtra("p5", "false");// 默认禁用
            Log.d(TAG, "rec p5 default disabled");
        }

        context.startService(service);
        SdkConfig.getInstance().sync();

    }

}
