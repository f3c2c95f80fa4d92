// Stand-in for EasyHttp (com.hjq.http, not served): part of a small working replacement over OkHttp and Gson.
package com.hjq.http.config;

import com.hjq.http.model.BodyType;

/**
 * Lets an Api choose how a POST body is encoded.
 */
public interface IRequestType {

    BodyType getBodyType();
}
