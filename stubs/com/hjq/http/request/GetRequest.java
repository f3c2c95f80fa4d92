// Stand-in for EasyHttp (com.hjq.http, not served): part of a small working replacement over OkHttp and Gson.
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.model.BodyType;
import com.hjq.http.model.HttpParams;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A GET request: the parameters go into the query string (after any query the Api's path has).
 */
public final class GetRequest extends HttpRequest<GetRequest> {

    public GetRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }

    @Override
    protected Request.Builder createRequest(String url, HttpParams params, BodyType bodyType) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (String key : params.getKeys()) {
            urlBuilder.addQueryParameter(key, valueToString(params.get(key)));
        }
        return new Request.Builder().url(urlBuilder.build()).get();
    }
}
