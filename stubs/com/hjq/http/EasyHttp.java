// Stand-in for EasyHttp (com.hjq.http, not served): part of a small working replacement over OkHttp and Gson.
package com.hjq.http;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.request.GetRequest;
import com.hjq.http.request.PostRequest;

/**
 * Entry point: {@code EasyHttp.post(owner).api(api).request(callback)}. Callbacks are dropped once
 * the owner's lifecycle is destroyed.
 */
public final class EasyHttp {

    private EasyHttp() {
    }

    /**
     * Only GET and POST exist in this stub.
     */
    public static GetRequest get(LifecycleOwner lifecycleOwner) {
        return new GetRequest(lifecycleOwner);
    }

    public static PostRequest post(LifecycleOwner lifecycleOwner) {
        return new PostRequest(lifecycleOwner);
    }
}
