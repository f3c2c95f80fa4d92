// Plain stand-in for Agora RTC 4.x channel options (io.agora.rtc2; the served SDK is native-only and cannot run on the JVM host).
package io.agora.rtc2;

public class ChannelMediaOptions {

    public Integer channelProfile;
    public Integer clientRoleType;

    public ChannelMediaOptions() {
    }
}
