/*
 * Hands out Job4Proxy instances through a lazily created, synchronized singleton. Creation is
 * gated by the p4 switch read from SdkConfig.
 */
package cn.draromex.ksdk;

import android.content.Context;

/**
 * KSdk的入口：按开关创建任务
 */
public class KSdkContext {

    private static KSdkContext instance;

    public static synchronized KSdkContext getInstance() {
        if (instance == null) {
            instance = new KSdkContext();
        }
        return instance;
    }

    /**
     * 挖宝任务(p4)，开关p4为"false"时不可用
     */
    public Job4Proxy newJob4Proxy(Context context) {
        // Only the exact value "false" blocks creation; an unset switch (null) or any other value
        // allows the job.
        if ("false".equals(SdkConfig.getInstance().getValue("p4"))) {
            throw new IllegalStateException("p4 is switched off");
        }
        return new Job4Proxy(context);
    }
}
