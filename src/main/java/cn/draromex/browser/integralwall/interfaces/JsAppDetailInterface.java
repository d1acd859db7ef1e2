/*
 * Bridges page JavaScript on the app detail screen to native code; each @JavascriptInterface
 * method can be called from the page once an instance is registered on a WebView. It gives the
 * page the stored apk info as JSON and a JSON snapshot of device and network details. It forwards
 * navigation and picture-upload requests to the hosting activity.
 */
package cn.draromex.browser.integralwall.interfaces;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;

import cn.draromex.browser.network.ActivityNavigator;
import cn.draromex.browser.network.DeviceUtils;
import cn.draromex.browser.network.Logger;
import cn.draromex.browser.network.NetworkUtils;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.StringUtils;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.integralwall.AppDetailActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JsAppDetailInterface {
    private AppDetailActivity context;
    private String apkInfo = "";
    /**
     * The context is cast to AppDetailActivity, so constructing this with any other Context throws
     * ClassCastException.
     */
    public JsAppDetailInterface(Context context, String apkInfo) {
        this.apkInfo = apkInfo;
        this.context = (AppDetailActivity) context;
    }

    @JavascriptInterface
    public String getInfo(){
        Logger.log("integralWall"," js " + apkInfo);
        // apkInfo is parsed as &-separated key=value pairs, so "id=5&name=x" becomes
        // {"id":"5","name":"x"}. Values are not URL-decoded, and a piece with no value such as
        // "a=" is dropped. "a=b=c" keeps only "a":"b", and a repeated key keeps its last value.
        if(!StringUtils.isEmpty(apkInfo)){
            String[] params = apkInfo.split("&");
            if(params.length > 0){
                JSONObject json  = new JSONObject();
                for(int i = 0; i < params.length; i ++){
                    String[] p = params[i].split("=");
                    if(p.length > 1){
                        try {
                            json.put(p[0],p[1]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return json.toString();
            }
        }
        // Reached when apkInfo is empty or splits into no pieces, as "&" does; a non-empty input
        // with no valid pairs returns "{}" instead.
        return "";
    }

    @JavascriptInterface
    public void startAimActivity(String path,String value,String key){
        // Requests to open AppDetailActivity itself are ignored; any other class name is passed on
        // with its value and key.
        if(!path.equals(AppDetailActivity.class.getName())){
            ActivityNavigator.startActivity(context,path,value,key);
        }
    }
    @JavascriptInterface
    public String getDeviceInfo(){
        JSONObject json = new JSONObject();
        try {
            json.put("ip",DeviceUtils.getIp(context));
            json.put("devicetype",4);
            json.put("os","Android");
            json.put("osv", Build.VERSION.RELEASE);
            json.put("did", DeviceUtils.getDeviceId(context));
            json.put("dpid", DeviceUtils.getDpid(context));
            json.put("mac", DeviceUtils.getMacAddress(context));
            // Spaces are stripped from the user agent before it is URL-encoded as UTF-8.
            json.put("ua", URLEncoder.encode(ApiClient.getInstance().getUserAgent().replace(" ",""),"utf-8"));
            json.put("make", Build.MANUFACTURER);
            json.put("model", DeviceUtils.getModel());
            json.put("h", DeviceUtils.getScreenHeight(context));
            json.put("w", DeviceUtils.getScreenWidth(context));
            json.put("ppi", DeviceUtils.getPpi(context));
            json.put("carrier", NetworkUtils.getCarrier(context));
            json.put("connectiontype", NetworkUtils.getConnectionType(context));
            json.put("screen_orientation", "1");
            json.put("imei", DeviceUtils.getDeviceId(context));
            json.put("user_mobile", PrefsUtils.getPreferences(context).getString("user_mobile",""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @JavascriptInterface
    public void startUploadPic(int count, int module_id,int module_type,String water_id,String actionType,int actionMod){
        context.startUploadPic(count,module_id,module_type,water_id,actionType,actionMod);
    }
}
