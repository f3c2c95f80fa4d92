// Stand-in for EasyHttp (com.hjq.http, not served): part of a small working replacement over OkHttp and Gson.
package com.hjq.http.config;

/**
 * A host. Implemented by an Api to send that request to another server than the global one, and
 * also usable as the global server of {@link com.hjq.http.EasyConfig} (e.g. one that reads a setting).
 */
public interface IRequestServer {

    /** Base URL, ending with "/", that {@link IRequestApi#getApi()} is appended to. */
    String getHost();
}
