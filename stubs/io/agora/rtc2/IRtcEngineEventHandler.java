// Plain stand-in for Agora RTC 4.x engine events (io.agora.rtc2; the served SDK is native-only and cannot run on the JVM host).
package io.agora.rtc2;

/**
 * Engine events; subclasses override the ones they need. The stand-in engine calls them on the main
 * thread.
 */
public abstract class IRtcEngineEventHandler {

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /** state: 1 disconnected, 2 connecting, 3 connected; reason: 0 connecting, 1 joined, 5 left. */
    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onTokenPrivilegeWillExpire(String token) {
    }

    public void onRequestToken() {
    }
}
