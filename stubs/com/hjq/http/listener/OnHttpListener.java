// Stand-in for EasyHttp (com.hjq.http, not served): part of a small working replacement over OkHttp and Gson.
package com.hjq.http.listener;

import okhttp3.Call;

/**
 * Request callbacks, all delivered on the main thread: onStart, then onSucceed or onFail, then onEnd.
 */
public interface OnHttpListener<T> {

    default void onStart(Call call) {
    }

    /** @param cache always false here (no cache) */
    default void onSucceed(T result, boolean cache) {
        onSucceed(result);
    }

    void onSucceed(T result);

    void onFail(Exception e);

    default void onEnd(Call call) {
    }
}
