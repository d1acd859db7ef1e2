package cn.valvorix.ad.sdk;

/**
 * BuildConfig(SDK的构建配置)
 */
public final class BuildConfig {

    //正式环境(true)还是测试环境(false)
    public static final boolean deployRelease = true;
}
