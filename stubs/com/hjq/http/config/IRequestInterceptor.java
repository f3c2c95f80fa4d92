// Stand-in for EasyHttp (com.hjq.http, not served): part of a small working replacement over OkHttp and Gson.
package com.hjq.http.config;

import com.hjq.http.model.HttpHeaders;
import com.hjq.http.model.HttpParams;
import com.hjq.http.request.HttpRequest;

/**
 * Sees (and may change) the parameters and headers of a request before it is sent. The global
 * interceptor of {@link com.hjq.http.EasyConfig} runs first, then the Api's own if it implements
 * this interface, so an Api can drop a global header.
 */
public interface IRequestInterceptor {

    void interceptArguments(HttpRequest<?> httpRequest, HttpParams params, HttpHeaders headers);
}
