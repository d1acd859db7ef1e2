/*
 * Stand-in for OkGo's GET request (pear.cn.okmainpart.okmain.request.GetRequest): the parameters go
 * in the query string.
 */
package pear.cn.okmainpart.okmain.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest<T> extends BaseRequest<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public Request toRawRequest() {
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.addQueryParameter(param.getKey(), param.getValue());
        }
        return new Request.Builder().url(query.build()).headers(headers.build()).get().build();
    }
}
