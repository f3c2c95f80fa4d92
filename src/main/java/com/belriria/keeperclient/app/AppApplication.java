package com.belriria.keeperclient.app;

import android.app.Application;

import com.belriria.keeperclient.http.ApiUrlConfig;
import com.belriria.keeperclient.jpush.PushHelper;
import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.utils.ToastUtils;
import com.hjq.http.EasyConfig;
import com.hjy.bluetooth.HBluetooth;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 应用入口：初始化各个框架
 */
public final class AppApplication extends Application {

    /**
     * Names the host (e.g. http://127.0.0.1:8080/) that every request is sent to instead of the
     * backend, SIM and lookup hosts the code names; the paths stay as they are. Read once at start-up.
     */
    public static final String HOST_SETTING = "keeperclient.host";

    /**
     * Null when no host is set; then toHost leaves every url as it is.
     */
    private static HttpUrl sHost;

    /**
     * The url moved onto the host setting (scheme, host and port; the path stays), or the url as it
     * is when no host is set. Used for the requests and the web pages alike.
     */
    public static String toHost(String url) {
        // A url that does not parse is returned unchanged as well.
        HttpUrl parsed = sHost == null || url == null ? null : HttpUrl.parse(url);
        return parsed == null ? url : toHost(parsed).toString();
    }

    private static HttpUrl toHost(HttpUrl url) {
        // Only the scheme, host and port are replaced; the path, query and fragment stay, so
        // "/api/x?q=1" is kept.
        return url.newBuilder().scheme(sHost.scheme()).host(sHost.host()).port(sHost.port()).build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Activity tracking first: the CheckNet advice reads the Application from it
        ActivityManager.getInstance().init(this);
        MMKVUtils.init(this);
        ToastUtils.init(this);

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        String host = System.getProperty(HOST_SETTING);
        // HttpUrl.get throws on a malformed value, so a bad host setting stops start-up.
        sHost = host == null || host.isEmpty() ? null : HttpUrl.get(host);
        if (sHost != null) {
            // The interceptor sits on the client Glide shares too, so image loads are redirected
            // as well.
            client.addInterceptor(chain -> {
                Request request = chain.request();
                return chain.proceed(request.newBuilder().url(toHost(request.url())).build());
            });
        }
        // Must run before Glide starts: AppGlideConfig shares this client
        EasyConfig.with(client.build())
                .setServer(ApiUrlConfig.RELEASE_BASE_HOST)
                // the login token is read on every request, since logging in or out changes it
                .setInterceptor((request, params, headers) ->
                        headers.put("token", MMKVUtils.get().getString("LoginToken", "")))
                .into();

        HBluetooth.init(this);

        // Later launches: the privacy policy was already accepted on the splash page
        if (MMKVUtils.get().getBoolean("ShowPrivacyPolicyClause", false)) {
            PushHelper.init(this);
        }
    }
}
