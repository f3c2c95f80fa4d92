// Stand-in for EasyHttp (com.hjq.http, not served): part of a small working replacement over OkHttp and Gson.
package com.hjq.http.config;

/**
 * A request description: the path joined to the host; the object's own fields become the parameters.
 */
public interface IRequestApi {

    /** Path (and optionally a query string) appended to the host. */
    String getApi();
}
