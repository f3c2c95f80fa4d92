// Stand-in for EasyHttp (com.hjq.http, not served): part of a small working replacement over OkHttp and Gson.
package com.hjq.http;

import com.hjq.http.config.IRequestInterceptor;
import com.hjq.http.config.IRequestServer;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Global settings: the OkHttp client, the default server, a global interceptor and global headers.
 * Set up once with {@code EasyConfig.with(client).setServer(..).addHeader(..).into()}; headers may be
 * changed later through {@code EasyConfig.getInstance().addHeader/removeHeader} (e.g. the login token).
 */
public final class EasyConfig {

    private static volatile EasyConfig sConfig;

    /**
     * Unlike the real EasyConfig, there are no log or retry settings; only client, server,
     * interceptor and headers are kept.
     */
    private final OkHttpClient mClient;
    private IRequestServer mServer;
    private IRequestInterceptor mInterceptor;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    private EasyConfig(OkHttpClient client) {
        mClient = client;
    }

    public static EasyConfig with(OkHttpClient client) {
        if (client == null) {
            throw new IllegalArgumentException("The OkHttpClient cannot be null");
        }
        return new EasyConfig(client);
    }

    public static EasyConfig getInstance() {
        EasyConfig config = sConfig;
        if (config == null) {
            throw new IllegalStateException("EasyConfig.with(client)...into() has not been called");
        }
        return config;
    }

    /** Fixed default host, ending with "/". */
    public EasyConfig setServer(String host) {
        return setServer(() -> host);
    }

    /** Default host, asked again for each request. */
    public EasyConfig setServer(IRequestServer server) {
        mServer = server;
        return this;
    }

    public EasyConfig setInterceptor(IRequestInterceptor interceptor) {
        mInterceptor = interceptor;
        return this;
    }

    /** Adds (or replaces) a header sent with every request; a null value removes it. */
    public EasyConfig addHeader(String key, String value) {
        if (key == null) {
            return this;
        }
        synchronized (mHeaders) {
            if (value == null) {
                mHeaders.remove(key);
            } else {
                mHeaders.put(key, value);
            }
        }
        return this;
    }

    public EasyConfig removeHeader(String key) {
        synchronized (mHeaders) {
            mHeaders.remove(key);
        }
        return this;
    }

    /** A copy of the global headers. */
    public Map<String, String> getHeaders() {
        synchronized (mHeaders) {
            return new LinkedHashMap<>(mHeaders);
        }
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    public IRequestServer getServer() {
        return mServer;
    }

    public IRequestInterceptor getInterceptor() {
        return mInterceptor;
    }

    /** Makes this the configuration {@link #getInstance()} returns. */
    public void into() {
        if (mServer == null) {
            throw new IllegalArgumentException("A server must be set");
        }
        sConfig = this;
    }
}
