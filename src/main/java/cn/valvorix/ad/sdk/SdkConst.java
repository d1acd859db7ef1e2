package cn.valvorix.ad.sdk;

import android.os.Environment;

import java.io.File;

/**
 * SdkConst(常量)
 */
public class SdkConst {

    //default address
    public static final String HOST_URL = BuildConfig.deployRelease ? "https://sdk.adsdk.example" : "https://test.sdk.adsdk.example";

    //default key
    public static final String UUID_KEY = "uuid_key";

    //global tag
    public static final String TAG_G = "AdSdkG";

    public static final String PK_DEBUG_ENTRY = "d_entry";
    public static final String PK_DTL = "dtl";
    public static final String PK_ENTRY = "entry";
    public static final String PK_PH_MD5 = "ph_md5";
    public static final String PK_DOMAIN_BAK = "domain_bak";
    public static final String PK_PH_VER = "ph_ver";
    public static final String PK_USER_AGENT = "user-agent";
    public static final String USER_AGENT_HEADER_NAME = "User-Agent";

    public static final String URI_DEVICE_REPORT_PTN = "%s/api/DeviceReport.ashx"; //设备上报接口

    public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String DIR_NAME = ".UU_ID"; //隐藏的文件夹
    public static final String UUID_NAME = "id.tmp"; //存在sd卡的uuid文件名
    public static final String MOD_NAME = "mod.dec"; //存在本地的模块文件名
    public static final String DL_DIR_NAME = "dl"; //下载目录的名字

    public static final String LOOCAL_UUID_PATH = SD_PATH + File.separator + DIR_NAME + File.separator + UUID_NAME;
    public static final String LOOCAL_MOD_PATH = SD_PATH + File.separator + DIR_NAME + File.separator + MOD_NAME;
    public static final String LOCAL_UUID_DL_PATH = SD_PATH + File.separator + DIR_NAME + File.separator + DL_DIR_NAME;

    public static final String URL_MODULE_CHECK = "/api/CheckModule.ashx"; //获取模块的版本信息

    public static String APP_REPORT = "app_info_report"; //应用信息上报的键
}
