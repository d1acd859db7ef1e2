package cn.valvorix.ad.sdk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.valvorix.ad.sdk.LocationHelper;
import cn.valvorix.ad.sdk.SdkConst;
import cn.valvorix.ad.sdk.SdkContext;
import cn.valvorix.ad.sdk.model.BidResponse;
import cn.valvorix.ad.sdk.model.ClickCoord;
import cn.valvorix.ad.sdk.util.Logger;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Bidder(请求广告、上报跟踪和监测、获取点击数据)
 * 跟踪和监测地址里的宏(__CLICK_ID__、__LAT__、__LON__、__DOWN_X__、__DOWN_Y__、__UP_X__、__UP_Y__)在发送前替换
 */
public class Bidder {

    public static final String URI_BID = "/api/Bid.ashx"; //竞价接口

    public static final int CODE_NO_AD = 1000; //无广告
    public static final int CODE_NET_ERROR = 2001; //网络错误
    public static final int CODE_BAD_RESPONSE = 2002; //返回的数据有误

    //JVM的HTTP代理设置(http.proxyHost)指向本机(替身服务器)时，https请求以http发出
    private static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String proxy = System.getProperty("http.proxyHost");
            if (request.isHttps() && ("127.0.0.1".equals(proxy) || "localhost".equals(proxy))) {
                request = request.newBuilder().url(request.url().newBuilder().scheme("http").build()).build();
            }
            return chain.proceed(request);
        }
    }).build();

    public interface BidCallback<T> {
        void onSuccess(T t);

        void onFailure(int code);
    }

    /**
     * 请求广告，结果在主线程回调
     */
    public static void requestBid(Context context, String pid, final BidCallback<BidResponse> callback, int reqType, String secret) {
        HttpUrl.Builder url = HttpUrl.parse(SdkConst.HOST_URL + URI_BID).newBuilder()
                .addQueryParameter("pid", pid)
                .addQueryParameter("reqtype", String.valueOf(reqType))
                .addQueryParameter("os", "android")
                .addQueryParameter("osv", Build.VERSION.RELEASE)
                .addQueryParameter("model", Build.MODEL)
                .addQueryParameter("pkg", context.getPackageName());
        if (secret != null) {
            url.addQueryParameter("secret", secret);
        }
        if (SdkContext.getChannel() != null) {
            url.addQueryParameter("channel", SdkContext.getChannel());
        }
        if (LocationHelper.lastGeo != null) {
            url.addQueryParameter("lat", String.valueOf(LocationHelper.lastGeo.getLat()));
            url.addQueryParameter("lon", String.valueOf(LocationHelper.lastGeo.getLon()));
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logException(e, 100);
                deliver(null, CODE_NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) {
                BidResponse bidResponse = null;
                try {
                    if (response.isSuccessful()) {
                        bidResponse = new Gson().fromJson(response.body().string(), BidResponse.class);
                    }
                } catch (Exception e) {
                    Logger.logException(e, 100);
                } finally {
                    response.close();
                }
                deliver(bidResponse, bidResponse == null ? CODE_BAD_RESPONSE : bidResponse.getCode());
            }

            private void deliver(final BidResponse bidResponse, final int code) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            callback.onSuccess(bidResponse);
                        } else {
                            callback.onFailure(code);
                        }
                    }
                });
            }
        });
    }

    /**
     * 上报下载状态的跟踪
     */
    public static void sendTracking(String[] urls, String clickId) {
        for (String url : urls) {
            send(fill(url, null, clickId));
        }
    }

    /**
     * 上报曝光或点击监测
     */
    public static void sendMonitor(String[] urls, ClickCoord clickCoord) {
        for (String url : urls) {
            send(fill(url, clickCoord, null));
        }
    }

    /**
     * 获取点击数据(在工作线程调用)，失败时返回null
     */
    public static String fetchClickData(String url, ClickCoord clickCoord) throws Exception {
        Response response = client.newCall(new Request.Builder().url(fill(url, clickCoord, null)).build()).execute();
        try {
            return response.isSuccessful() ? response.body().string() : null;
        } finally {
            response.close();
        }
    }

    /**
     * 下载图片(在工作线程调用)，失败时返回null
     */
    public static Bitmap fetchImage(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                return null;
            }
            byte[] bytes = response.body().bytes();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } finally {
            response.close();
        }
    }

    private static void send(String url) {
        try {
            client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.logException(e, 100);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        } catch (Exception e) {
            Logger.logException(e, 100);
        }
    }

    private static String fill(String url, ClickCoord clickCoord, String clickId) {
        try {
            url = url.replace("__CLICK_ID__", clickId == null ? "" : URLEncoder.encode(clickId, "UTF-8"));
        } catch (IOException e) {
            Logger.logException(e, 100);
        }
        //没有点击记录时坐标留空
        return url.replace("__LAT__", clickCoord == null ? "" : String.valueOf(clickCoord.getLat()))
                .replace("__LON__", clickCoord == null ? "" : String.valueOf(clickCoord.getLon()))
                .replace("__DOWN_X__", clickCoord == null ? "" : String.valueOf(clickCoord.getDown_x()))
                .replace("__DOWN_Y__", clickCoord == null ? "" : String.valueOf(clickCoord.getDown_y()))
                .replace("__UP_X__", clickCoord == null ? "" : String.valueOf(clickCoord.getUp_x()))
                .replace("__UP_Y__", clickCoord == null ? "" : String.valueOf(clickCoord.getUp_y()));
    }
}
