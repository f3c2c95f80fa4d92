// Stand-in for EasyHttp (com.hjq.http, not served): part of a small working replacement over OkHttp and Gson.
package com.hjq.http.config;

import com.hjq.http.model.CacheMode;

/**
 * Cache settings of an Api. This replacement never caches: the values are accepted and ignored.
 */
public interface IRequestCache {

    CacheMode getCacheMode();

    long getCacheTime();
}
