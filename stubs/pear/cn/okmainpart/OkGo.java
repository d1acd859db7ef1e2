/*
 * Stand-in for OkGo (pear.cn.okmainpart.OkGo), the request library over okhttp: builds GET and POST
 * requests and holds the shared okhttp client the download and upload tasks use.
 */
package pear.cn.okmainpart;

import okhttp3.OkHttpClient;
import pear.cn.okmainpart.okmain.request.GetRequest;
import pear.cn.okmainpart.okmain.request.PostRequest;

public class OkGo {

    private static final OkHttpClient client = new OkHttpClient();

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }
}
