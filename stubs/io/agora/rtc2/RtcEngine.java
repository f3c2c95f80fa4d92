// Plain stand-in for the Agora RTC 4.x video-call engine (io.agora.rtc2): the served SDK is native-only, and on
// the JVM host its create() returns null. This engine sends and receives no media; it records what the app
// asks of it (channel, token, uid, canvases, mutes, every call) and answers with the engine events, and a run
// raises the remote side's events (user joined/offline, remote video/audio state, token events).
package io.agora.rtc2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * One engine per process, as in the SDK: {@link #create} returns the live engine (taking the new
 * settings and event handler) until {@link #destroy()}. Events reach the handler on the main thread,
 * posted after the call that caused them.
 */
public class RtcEngine {

    /**
     * Unlike the SDK, which sends media and calls its handler from its own worker thread, every
     * SDK method here returns -7 once destroyed, records itself in mCalls and only stores its
     * arguments in fields that the getters read back. Join, leave and the raise methods post their
     * events to the main looper, where deliver picks up whatever handler is set at that moment.
     */
    private static final int ERR_OK = 0;
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_INITIALIZED = -7;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    private static final int CONNECTION_STATE_DISCONNECTED = 1;
    private static final int CONNECTION_STATE_CONNECTING = 2;
    private static final int CONNECTION_STATE_CONNECTED = 3;
    private static final int CONNECTION_CHANGED_CONNECTING = 0;
    private static final int CONNECTION_CHANGED_JOIN_SUCCESS = 1;
    private static final int CONNECTION_CHANGED_LEAVE_CHANNEL = 5;

    private static RtcEngine sInstance;
    /** Uids the engine assigns when the app joins with uid 0. */
    private static int sNextAssignedUid = 10_000;

    private Handler mMainHandler;
    private final List<String> mCalls = new ArrayList<>();

    private Context mContext;
    private String mAppId;
    private IRtcEngineEventHandler mEventHandler;
    private boolean mDestroyed;

    private boolean mInChannel;
    private String mChannelName;
    private String mToken;
    private int mUid;
    private long mJoinTime;
    private ChannelMediaOptions mChannelMediaOptions;
    private final Set<Integer> mRemoteUsers = new LinkedHashSet<>();

    private VideoEncoderConfiguration mEncoderConfiguration;
    private boolean mVideoEnabled;
    private boolean mLocalVideoMuted;
    private boolean mLocalAudioMuted;
    private boolean mAllRemoteAudioMuted;
    private final Set<Integer> mRemoteAudioMuted = new HashSet<>();
    private final Set<Integer> mRemoteVideoMuted = new HashSet<>();
    private VideoCanvas mLocalCanvas;
    private final Map<Integer, VideoCanvas> mRemoteCanvases = new HashMap<>();

    private RtcEngine() {
    }

    public static synchronized RtcEngine create(RtcEngineConfig config) throws Exception {
        if (config == null || config.mContext == null) {
            throw new Exception("RtcEngineConfig without a context");
        }
        if (TextUtils.isEmpty(config.mAppId)) {
            throw new Exception("RtcEngineConfig without an app id");
        }
        if (sInstance == null) {
            sInstance = new RtcEngine();
        }
        RtcEngine engine = sInstance;
        synchronized (engine) {
            engine.mContext = config.mContext;
            engine.mAppId = config.mAppId;
            engine.mEventHandler = config.mEventHandler;
            engine.record("create", config.mAppId);
        }
        return engine;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        RtcEngineConfig config = new RtcEngineConfig();
        config.mContext = context;
        config.mAppId = appId;
        config.mEventHandler = handler;
        return create(config);
    }

    /** Releases the engine: it leaves its channel silently and pending events are dropped. */
    public static synchronized void destroy() {
        RtcEngine engine = sInstance;
        if (engine == null) {
            return;
        }
        synchronized (engine) {
            engine.record("destroy");
            engine.mDestroyed = true;
            engine.mInChannel = false;
            engine.mRemoteUsers.clear();
            engine.mEventHandler = null;
            engine.mainHandler().removeCallbacksAndMessages(null);
        }
        sInstance = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public synchronized int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        if (mDestroyed) {
            return ERR_NOT_INITIALIZED;
        }
        record("setVideoEncoderConfiguration", config.dimensions.width + "x" + config.dimensions.height,
                config.frameRate, config.bitrate, config.orientationMode);
        mEncoderConfiguration = config;
        return ERR_OK;
    }

    public synchronized int enableVideo() {
        if (mDestroyed) {
            return ERR_NOT_INITIALIZED;
        }
        record("enableVideo");
        mVideoEnabled = true;
        return ERR_OK;
    }

    public synchronized int muteLocalVideoStream(boolean muted) {
        if (mDestroyed) {
            return ERR_NOT_INITIALIZED;
        }
        record("muteLocalVideoStream", muted);
        mLocalVideoMuted = muted;
        return ERR_OK;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        if (mDestroyed) {
            return ERR_NOT_INITIALIZED;
        }
        record("muteLocalAudioStream", muted);
        mLocalAudioMuted = muted;
        return ERR_OK;
    }

    public synchronized int muteRemoteAudioStream(int uid, boolean muted) {
        if (mDestroyed) {
            return ERR_NOT_INITIALIZED;
        }
        record("muteRemoteAudioStream", uid, muted);
        if (muted) {
            mRemoteAudioMuted.add(uid);
        } else {
            mRemoteAudioMuted.remove(uid);
        }
        return ERR_OK;
    }

    public synchronized int muteAllRemoteAudioStreams(boolean muted) {
        if (mDestroyed) {
            return ERR_NOT_INITIALIZED;
        }
        record("muteAllRemoteAudioStreams", muted);
        mAllRemoteAudioMuted = muted;
        return ERR_OK;
    }

    public synchronized int muteRemoteVideoStream(int uid, boolean muted) {
        if (mDestroyed) {
            return ERR_NOT_INITIALIZED;
        }
        record("muteRemoteVideoStream", uid, muted);
        if (muted) {
            mRemoteVideoMuted.add(uid);
        } else {
            mRemoteVideoMuted.remove(uid);
        }
        return ERR_OK;
    }

    public synchronized int setParameters(String parameters) {
        if (mDestroyed) {
            return ERR_NOT_INITIALIZED;
        }
        // The string is only recorded and never parsed or applied, whereas the SDK applies these
        // JSON parameters to the engine.
        record("setParameters", parameters);
        return ERR_OK;
    }

    public synchronized int setChannelProfile(int profile) {
        if (mDestroyed) {
            return ERR_NOT_INITIALIZED;
        }
        record("setChannelProfile", profile);
        return ERR_OK;
    }

    public synchronized int setClientRole(int role) {
        if (mDestroyed) {
            return ERR_NOT_INITIALIZED;
        }
        record("setClientRole", role);
        return ERR_OK;
    }

    public synchronized int setAudioProfile(int profile, int scenario) {
        if (mDestroyed) {
            return ERR_NOT_INITIALIZED;
        }
        record("setAudioProfile", profile, scenario);
        return ERR_OK;
    }

    public synchronized int switchCamera() {
        if (mDestroyed) {
            return ERR_NOT_INITIALIZED;
        }
        // Only recorded; the SDK switches between the front and rear cameras here, but this engine
        // keeps no camera state.
        record("switchCamera");
        return ERR_OK;
    }

    public synchronized int setupLocalVideo(VideoCanvas canvas) {
        if (mDestroyed) {
            return ERR_NOT_INITIALIZED;
        }
        record("setupLocalVideo", canvas == null ? null : canvas.uid);
        mLocalCanvas = canvas;
        return ERR_OK;
    }

    public synchronized int setupRemoteVideo(VideoCanvas canvas) {
        if (mDestroyed) {
            return ERR_NOT_INITIALIZED;
        }
        if (canvas == null) {
            return ERR_INVALID_ARGUMENT;
        }
        record("setupRemoteVideo", canvas.uid);
        if (canvas.view == null) {
            mRemoteCanvases.remove(canvas.uid);
        } else {
            mRemoteCanvases.put(canvas.uid, canvas);
        }
        return ERR_OK;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        return join("joinChannel", token, channelName, uid, null);
    }

    public int joinChannel(String token, String channelName, int uid, ChannelMediaOptions options) {
        return join("joinChannel", token, channelName, uid, options);
    }

    public synchronized int leaveChannel() {
        if (mDestroyed) {
            return ERR_NOT_INITIALIZED;
        }
        record("leaveChannel");
        if (mInChannel) {
            mInChannel = false;
            mRemoteUsers.clear();
            mRemoteCanvases.clear();
            // Only the connection-state event is posted; the SDK also reports onLeaveChannel with
            // the call statistics, which this engine never raises.
            deliver(h -> h.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED,
                    CONNECTION_CHANGED_LEAVE_CHANNEL));
        }
        return ERR_OK;
    }

    // ---- For a run or a test (not members of the SDK) ----

    /** The live engine, or null before create / after destroy. */
    public static synchronized RtcEngine current() {
        return sInstance;
    }

    /** Every call the app made on this engine, e.g. "joinChannel(tok, ch1, 42)", oldest first. */
    public synchronized List<String> getCalls() {
        return new ArrayList<>(mCalls);
    }

    public synchronized String getAppId() {
        return mAppId;
    }

    public synchronized boolean isInChannel() {
        return mInChannel;
    }

    /** The channel, token and uid of the last join (the uid the engine assigned when 0 was asked). */
    public synchronized String getChannelName() {
        return mChannelName;
    }

    public synchronized String getToken() {
        return mToken;
    }

    public synchronized int getUid() {
        return mUid;
    }

    public synchronized ChannelMediaOptions getChannelMediaOptions() {
        return mChannelMediaOptions;
    }

    public synchronized VideoEncoderConfiguration getVideoEncoderConfiguration() {
        return mEncoderConfiguration;
    }

    public synchronized boolean isVideoEnabled() {
        return mVideoEnabled;
    }

    public synchronized boolean isLocalVideoMuted() {
        return mLocalVideoMuted;
    }

    public synchronized boolean isLocalAudioMuted() {
        return mLocalAudioMuted;
    }

    public synchronized boolean isRemoteAudioMuted(int uid) {
        return mAllRemoteAudioMuted || mRemoteAudioMuted.contains(uid);
    }

    public synchronized boolean isRemoteVideoMuted(int uid) {
        return mRemoteVideoMuted.contains(uid);
    }

    public synchronized VideoCanvas getLocalCanvas() {
        return mLocalCanvas;
    }

    public synchronized VideoCanvas getRemoteCanvas(int uid) {
        return mRemoteCanvases.get(uid);
    }

    public synchronized Set<Integer> getRemoteUsers() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(mRemoteUsers));
    }

    /** A remote user joins the channel the app is in: onUserJoined. */
    public synchronized void raiseUserJoined(final int uid) {
        requireInChannel();
        if (uid == mUid) {
            throw new IllegalArgumentException("uid " + uid + " is the local user");
        }
        if (mRemoteUsers.add(uid)) {
            final int elapsed = elapsed();
            deliver(h -> h.onUserJoined(uid, elapsed));
        }
    }

    /** A remote user in the channel leaves (reason 0: quit, 1: dropped): onUserOffline. */
    public synchronized void raiseUserOffline(final int uid, final int reason) {
        requireInChannel();
        if (!mRemoteUsers.remove(uid)) {
            throw new IllegalArgumentException("uid " + uid + " is not in the channel");
        }
        mRemoteCanvases.remove(uid);
        deliver(h -> h.onUserOffline(uid, reason));
    }

    public synchronized void raiseRemoteVideoStateChanged(final int uid, final int state, final int reason) {
        requireRemoteUser(uid);
        final int elapsed = elapsed();
        deliver(h -> h.onRemoteVideoStateChanged(uid, state, reason, elapsed));
    }

    public synchronized void raiseRemoteAudioStateChanged(final int uid, final int state, final int reason) {
        requireRemoteUser(uid);
        final int elapsed = elapsed();
        deliver(h -> h.onRemoteAudioStateChanged(uid, state, reason, elapsed));
    }

    public synchronized void raiseConnectionStateChanged(final int state, final int reason) {
        requireInChannel();
        deliver(h -> h.onConnectionStateChanged(state, reason));
    }

    /** The token of the current join is about to expire: onTokenPrivilegeWillExpire(token). */
    public synchronized void raiseTokenPrivilegeWillExpire() {
        requireInChannel();
        final String token = mToken;
        deliver(h -> h.onTokenPrivilegeWillExpire(token));
    }

    /** The token of the current join has expired: onRequestToken. */
    public synchronized void raiseRequestToken() {
        requireInChannel();
        deliver(IRtcEngineEventHandler::onRequestToken);
    }

    // ---- internals ----

    private synchronized int join(String call, String token, String channelName, int uid,
                                  ChannelMediaOptions options) {
        if (mDestroyed) {
            return ERR_NOT_INITIALIZED;
        }
        // The token is stored but never checked, so any token, even null, joins; the SDK instead
        // reports an invalid or expired token through its connection events.
        record(call, token, channelName, uid);
        if (TextUtils.isEmpty(channelName)) {
            return ERR_INVALID_ARGUMENT;
        }
        if (mInChannel) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        final int localUid;
        synchronized (RtcEngine.class) {
            // The SDK assigns a random uid when 0 is given; here assigned uids count up from 10000
            // across all engines, so the first two such joins get 10000 and 10001.
            localUid = uid != 0 ? uid : sNextAssignedUid++;
        }
        mInChannel = true;
        mChannelName = channelName;
        mToken = token;
        mUid = localUid;
        mChannelMediaOptions = options;
        mJoinTime = SystemClock.elapsedRealtime();
        mRemoteUsers.clear();
        deliver(h -> h.onConnectionStateChanged(CONNECTION_STATE_CONNECTING, CONNECTION_CHANGED_CONNECTING));
        // The elapsed time is fixed at 0, while the SDK reports the milliseconds from the
        // joinChannel call to this callback.
        deliver(h -> h.onJoinChannelSuccess(channelName, localUid, 0));
        deliver(h -> h.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGED_JOIN_SUCCESS));
        return ERR_OK;
    }

    private void requireInChannel() {
        if (mDestroyed || !mInChannel) {
            throw new IllegalStateException("The engine is not in a channel");
        }
    }

    private void requireRemoteUser(int uid) {
        requireInChannel();
        if (!mRemoteUsers.contains(uid)) {
            throw new IllegalArgumentException("uid " + uid + " is not in the channel");
        }
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - mJoinTime);
    }

    private void record(String name, Object... args) {
        String joined = Arrays.toString(args);
        mCalls.add(name + "(" + joined.substring(1, joined.length() - 1) + ")");
    }

    private synchronized Handler mainHandler() {
        Looper main = Looper.getMainLooper();
        if (mMainHandler == null || mMainHandler.getLooper() != main) {
            mMainHandler = new Handler(main);
        }
        return mMainHandler;
    }

    /** Posts an event to the main thread, for the handler set at that time. */
    private void deliver(final Consumer<IRtcEngineEventHandler> event) {
        mainHandler().post(() -> {
            IRtcEngineEventHandler handler;
            synchronized (RtcEngine.this) {
                handler = mDestroyed ? null : mEventHandler;
            }
            if (handler != null) {
                event.accept(handler);
            }
        });
    }
}
