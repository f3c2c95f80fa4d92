// Plain stand-in for Agora RTC 4.x engine settings (io.agora.rtc2; the served SDK is native-only and cannot run on the JVM host).
package io.agora.rtc2;

import android.content.Context;

public class RtcEngineConfig {

    public Context mContext;
    public String mAppId;
    public IRtcEngineEventHandler mEventHandler;

    public RtcEngineConfig() {
    }
}
