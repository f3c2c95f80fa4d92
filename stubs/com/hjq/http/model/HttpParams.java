// Stand-in for EasyHttp (com.hjq.http, not served): part of a small working replacement over OkHttp and Gson.
package com.hjq.http.model;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Request parameters, in insertion order, taken from the Api's fields.
 */
public final class HttpParams {

    private final Map<String, Object> mParams = new LinkedHashMap<>();

    public void put(String key, Object value) {
        if (key == null || value == null) {
            return;
        }
        mParams.put(key, value);
    }

    public Object get(String key) {
        return mParams.get(key);
    }

    public void remove(String key) {
        mParams.remove(key);
    }

    public Set<String> getKeys() {
        return Collections.unmodifiableSet(mParams.keySet());
    }

    public boolean isEmpty() {
        return mParams.isEmpty();
    }

    /** True when a parameter is a File: the body is then sent as multipart form data. */
    public boolean isMultipart() {
        for (Object value : mParams.values()) {
            if (value instanceof File) {
                return true;
            }
        }
        return false;
    }
}
