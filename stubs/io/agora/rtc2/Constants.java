// Plain stand-in for Agora RTC 4.x constants (io.agora.rtc2; the served SDK is native-only and cannot run on the JVM host).
package io.agora.rtc2;

public class Constants {

    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int RENDER_MODE_HIDDEN = 1;
}
