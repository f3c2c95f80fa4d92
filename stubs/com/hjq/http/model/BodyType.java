// Stand-in for EasyHttp (com.hjq.http, not served): part of a small working replacement over OkHttp and Gson.
package com.hjq.http.model;

/**
 * Encoding of a POST body: FORM (urlencoded, or multipart when a parameter is a File) or JSON.
 */
public enum BodyType {
    FORM,
    JSON
}
