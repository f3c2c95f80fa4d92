/*
 * Starts the push SDK with the application context and turns on its debug logging only when the
 * installed app is flagged debuggable.
 */
package com.belriria.keeperclient.jpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送初始化
 */
public final class PushHelper {

    private PushHelper() {
    }

    /**
     * Initialises the push SDK; debug logging follows the app's debuggable flag.
     */
    public static void init(Context context) {
        // Falls back to the given context when it has no application context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        boolean debuggable = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        JPushInterface.setDebugMode(debuggable);
        JPushInterface.init(appContext);
    }
}
