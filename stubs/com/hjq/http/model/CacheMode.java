// Stand-in for EasyHttp (com.hjq.http, not served): part of a small working replacement over OkHttp and Gson.
package com.hjq.http.model;

/**
 * Cache modes (this replacement does not cache).
 */
public enum CacheMode {
    NO_CACHE
}
