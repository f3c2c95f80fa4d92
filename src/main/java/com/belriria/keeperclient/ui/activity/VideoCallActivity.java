/*
 * Runs a video call screen on the Agora RTC engine. Launch extras supply the call type, uid,
 * channel name and token, and initData creates the engine only once camera and microphone access
 * are granted. Engine setup then attaches the local preview and joins the channel. Engine
 * callbacks arrive off the main thread and are posted back to it, either to attach the first
 * remote user's video or to close the screen when a user leaves. A large and a small container
 * hold the local and remote renderer views, and tapping the small one swaps them. Ending the call
 * detaches both views, leaves the channel and drops the engine reference, while onDestroy calls
 * RtcEngine.destroy() in every case.
 */
package com.belriria.keeperclient.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.Permissions;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.http.glide.GlideAppUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.widget.RemoteVideoView;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.makeramen.roundedimageview.RoundedImageView;

import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.video.VideoCanvas;

public final class VideoCallActivity extends AppActivity {

    private RelativeLayout mRemoteContainer;
    private RemoteVideoView mRemoteVideoView;
    private RoundedImageView mRivUserAvatar;
    /**
     * Each canvas binds one renderer view to a uid. Each is null until its view is created and is
     * set back to null when the call ends, and a non-null mRemoteVideo stops a second remote view
     * from being created.
     */
    private VideoCanvas mLocalVideo, mRemoteVideo;
    private FrameLayout mLocalContainer;
    private AppCompatTextView mTvSwitchCall, mTvConnecting, mTvVoice;
    private AppCompatImageButton mBtnSwitchVoiceCall, mBtnCall, mBtnSwitchCamera;

    private AppCompatImageView mIvLoading;

    /**
     * mMuted true means the remote video is shown and its stream received; false means voice mode
     * with the avatar shown. mCallEnd is set once the end button has left the channel, so
     * onDestroy does not leave again.
     */
    private boolean mMuted, mCallEnd;

    private RtcEngine mRtcEngine;
    private String channelName;
    private String accessToken;
    /**
     * Channel uid passed to joinChannel. It is 0 when the extra is absent, which lets the engine
     * assign one.
     */
    private int uid;

    @Permissions({Permission.CAMERA, Permission.RECORD_AUDIO})
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, VideoCallActivity.class);
        // NEW_TASK lets a non-activity context, such as a service or the application, start this
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // CallType true gives mMuted false here, and the single localAudioMute call during
            // engine setup flips it to true, so a video call starts with the remote view visible.
            // A missing bundle also leaves mMuted false, so it is treated as a video call.
            mMuted = !bundle.getBoolean("CallType", false);
            uid = bundle.getInt("MemberId", 0);
            channelName = bundle.getString("ChannelName", "");
            // An empty token is accepted here, but it makes joinChannel skip joining, so the
            // loading animation then stays until the screen is closed.
            accessToken = bundle.getString("YOUR_AGORA_TOKEN", "");
        }
        mRemoteContainer = findViewById(R.id.remote_video_view_container);
        mRemoteVideoView = findViewById(R.id.video_call_remote_view);

        mLocalContainer = findViewById(R.id.local_video_view_container);
        mBtnSwitchVoiceCall = findViewById(R.id.btn_switch_voice_call);
        mBtnCall = findViewById(R.id.btn_video_call);
        mBtnSwitchCamera = findViewById(R.id.btn_switch_camera);
        mTvSwitchCall = findViewById(R.id.tv_switch_call);
        mIvLoading = findViewById(R.id.iv_loading);
        mTvConnecting = findViewById(R.id.tv_connecting);
        mRivUserAvatar = findViewById(R.id.riv_user_avatar);
        mTvVoice = findViewById(R.id.tv_voice);

        GlideAppUtils.showGlideLoadGif(getContext(), R.drawable.gif_loading_wait, mIvLoading);

        String avatarUrl = MMKVUtils.get().getString("ImageAvatar", "");
        if (!TextUtils.isEmpty(avatarUrl)) {
            GlideAppUtils.showGlideAvatarImage(getContext(), avatarUrl, mRivUserAvatar);
        }
        setOnClickListener(mLocalContainer, mBtnSwitchVoiceCall, mBtnCall, mBtnSwitchCamera);
    }

    @Override
    protected void initData() {
        boolean hasPermission = XXPermissions.isGranted(getContext(), Permission.CAMERA, Permission.RECORD_AUDIO);
        LogUtils.info("hasPermission: " + hasPermission);
        // Without both permissions the engine is never created and mRtcEngine stays null; the
        // click paths reached afterwards either check for null or never touch the engine while no
        // remote canvas exists.
        if (!hasPermission) {
            toast("请将摄像头/录音权限打开");
        } else {
            initEngineAndJoinChannel();
        }
    }

    /**
     * RTC 引擎事件回调
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            LogUtils.info("Join channel success, channel: " + channel + ", uid: " + uid);
        }

        /**
         * 远端用户加入频道
         */
        public void onUserJoined(final int uid, int elapsed) {
            LogUtils.info("First remote video decoded, uid: " + uid);
            // The SDK calls this on its own thread, so view changes are posted to the UI thread. A
            // later user joining reaches the early return in setupRemoteVideo and gets no view.
            runOnUiThread(() -> {
                // 将远程标注附加到视频小部件
                setupRemoteVideo(uid);
                // 隐藏加载提示
                mIvLoading.setVisibility(View.GONE);
                mTvConnecting.setVisibility(View.GONE);
            });
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
        }

        public void onUserOffline(final int uid, int reason) {
            LogUtils.info("User offline, uid: " + uid);
            // Any user leaving closes the screen, even one whose uid differs from the shown remote
            // canvas; the canvas is detached only when the uid matches.
            runOnUiThread(() -> {
                if (mRemoteVideo != null && mRemoteVideo.uid == uid) {
                    removeFromParent(mRemoteVideo);
                    mRemoteVideo = null;
                }
                finish();
            });
        }

        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            super.onTokenPrivilegeWillExpire(token);
            LogUtils.info("onTokenPrivilegeWillExpire(Token特权即将过期)");
        }

        @Override
        public void onRequestToken() {
            super.onRequestToken();
            LogUtils.info("onRequestToken: ");
        }
    };

    private void setupRemoteVideo(int uid) {
        // The remote view normally goes into the large container, but if the user has already
        // swapped so that the local view sits there, it goes into the small one. This reads
        // mLocalVideo, which setupLocalVideo sets before joinChannel runs.
        ViewGroup parent = mRemoteVideoView;
        // 本地视频已在大窗口时，远端视频放入小窗口
        if (parent.indexOfChild(mLocalVideo.view) > -1) {
            parent = mLocalContainer;
        }
        // Already created a remote video canvas for the remote user.
        if (mRemoteVideo != null) {
            return;
        }
        SurfaceView view = RtcEngine.CreateRendererView(getBaseContext());
        // Only a view placed in the small container gets media-overlay z-order, so it draws above
        // the full-size surface beneath it.
        view.setZOrderMediaOverlay(parent == mLocalContainer);
        parent.addView(view);

        // Hidden render mode fills the view and crops the overflow. The stored uid is matched in
        // onUserOffline and passed to muteRemoteVideoStream.
        mRemoteVideo = new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid);

        mRtcEngine.setupRemoteVideo(mRemoteVideo);
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        // 防止重复点击
        if (v == mLocalContainer) {
            localVideoContainer();
        } else if (v == mBtnSwitchVoiceCall) {
            localAudioMute();
        } else if (v == mBtnCall) {
            endCall();
            // Set after endCall so onDestroy skips a second leave; endCall has already nulled the
            // engine.
            mCallEnd = true;
            finish();
        } else if (v == mBtnSwitchCamera && mRtcEngine != null) {
            mRtcEngine.switchCamera();
        }
    }

    /**
     * Example: local is in the small container and remote in the large one. The first call moves
     * local into the large container, which briefly holds both views, and the second moves remote
     * into the small one. Before any remote user joins, mRemoteVideo is null and only the local
     * view flips between containers.
     */
    public void localVideoContainer() {
        // 切换远程和本地
        switchView(mLocalVideo);
        // Local is moved before remote. Only views in mLocalContainer or mRemoteVideoView are
        // re-added; a null canvas is ignored.
        switchView(mRemoteVideo);
    }

    private void switchView(VideoCanvas canvas) {
        // A null canvas or a detached view yields null, so neither branch runs and canvas.view is
        // never read.
        ViewGroup parent = removeFromParent(canvas);
        if (parent == mLocalContainer) {
            if (canvas.view instanceof SurfaceView) {
                ((SurfaceView) canvas.view).setZOrderMediaOverlay(false);
            }
            mRemoteVideoView.addView(canvas.view);
        } else if (parent == mRemoteVideoView) {
            if (canvas.view instanceof SurfaceView) {
                ((SurfaceView) canvas.view).setZOrderMediaOverlay(true);
            }
            mLocalContainer.addView(canvas.view);
        }
    }

    private void localAudioMute() {
        // Each tap flips between video (mMuted true: remote view shown, avatar and voice label
        // hidden) and voice (the reverse). Passing !mMuted means the remote stream is received
        // only in video mode. Before a remote user joins, only visibility changes, and the button
        // icon and label stay as they are.
        mMuted = !mMuted;
        // 视频静音
        if (mRemoteVideo != null) {
            LogUtils.info("语音/视频切换: " + mRemoteVideo.uid);
            mRtcEngine.muteRemoteVideoStream(mRemoteVideo.uid, !mMuted);
            mBtnSwitchVoiceCall.setBackgroundResource(mMuted ? R.mipmap.ic_switch_voice_call : R.mipmap.ic_switch_video_call);
            mTvSwitchCall.setText(mMuted ? "切换语音通话" : "切换视频通话");
        }
        mRemoteVideoView.setVisibility(mMuted ? View.VISIBLE : View.GONE);
        mRivUserAvatar.setVisibility(mMuted ? View.GONE : View.VISIBLE);
        mTvVoice.setVisibility(mMuted ? View.GONE : View.VISIBLE);
    }

    private void callOrEnd() {
        if (mCallEnd) {
            startCall();
            mCallEnd = false;
            mBtnCall.setBackgroundResource(R.mipmap.ic_video_endcall_normal);
        } else {
            endCall();
            mCallEnd = true;
            mBtnCall.setBackgroundResource(R.mipmap.ic_video_startcall_normal);
            finish();
        }
        showButtons(!mCallEnd);
    }

    private void startCall() {
        setupLocalVideo();
        joinChannel();
    }

    private void endCall() {
        // Both canvases are detached before leaving, so no renderer stays in either container.
        // leaveChannel then nulls mRtcEngine, which is why later callers check it.
        removeFromParent(mLocalVideo);
        mLocalVideo = null;
        removeFromParent(mRemoteVideo);
        mRemoteVideo = null;
        leaveChannel();
    }

    private ViewGroup removeFromParent(VideoCanvas canvas) {
        if (canvas != null) {
            ViewParent parent = canvas.view.getParent();
            if (parent != null) {
                // Returns the container that held the view so switchView can move it to the other
                // container.
                ViewGroup group = (ViewGroup) parent;
                group.removeView(canvas.view);
                return group;
            }
        }
        return null;
    }

    private void showButtons(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        mBtnSwitchVoiceCall.setVisibility(visibility);
        mBtnSwitchCamera.setVisibility(visibility);
    }

    private void initEngineAndJoinChannel() {
        try {
            // The engine must exist before setupLocalVideo and joinChannel, because both call into
            // mRtcEngine.
            mRtcEngine = RtcEngine.create(getBaseContext(), "YOUR_AGORA_APP_ID", mRtcEventHandler);
            mRtcEngine.enableVideo();
            mRtcEngine.setParameters("{\"che.video.android_zero_copy_mode\": 1}");
            // Applies the initial call type from initView to the layout before any remote user can
            // join.
            localAudioMute();
            // 初始化本地视频
            setupLocalVideo();
            // 加入频道
            joinChannel();
        } catch (Exception e) {
            LogUtils.err(e.toString());
            // Any setup failure is rethrown unchecked, so a broken engine crashes the screen
            // instead of leaving a half-built call.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void setupLocalVideo() {
        SurfaceView view = RtcEngine.CreateRendererView(getBaseContext());
        view.setZOrderMediaOverlay(true);
        mLocalContainer.addView(view);

        // uid 0 on the local canvas refers to the local user.
        mLocalVideo = new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, 0);
        mRtcEngine.setupLocalVideo(mLocalVideo);
    }

    /**
     * 加入频道        加入频道后，由于延迟，可能不会立即显示视频。
     */
    private void joinChannel() {
        // 没有 token 时不加入频道
        if (TextUtils.isEmpty(accessToken))
            return;
        LogUtils.info("uid: " + uid);
        LogUtils.info("channelName: " + channelName);
        // Video may show only after a delay, since remote views are attached in onUserJoined.
        mRtcEngine.joinChannel(accessToken, channelName, "", uid);
    }

    private void leaveChannel() {
        if (mRtcEngine != null) {
            // Leaving does not release the engine; the reference is nulled even when it was
            // already null, and onDestroy releases the engine through RtcEngine.destroy().
            mRtcEngine.leaveChannel();
        }
        mRtcEngine = null;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the fade replaces the default exit animation on every close
        // path, including a remote user leaving.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the screen closed any other way, such as back or a remote user leaving, the channel
        // is left here before the engine is destroyed.
        if (!mCallEnd) {
            leaveChannel();
        }
        RtcEngine.destroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_call;
    }
}
