/*
 * Hosts a two-page care screen, with a video chat page and an instant page, switched by a
 * navigation list whose positions match the pager's page indexes, and owns the real-time engine
 * through which remote video is shown. Callers launch it with a bundle of member id, channel name
 * and token, which initData passes to the video chat fragment. joinChannel, leaveChannel,
 * muteRemoteVolume and setOrientation are the public entry points for driving a call. The engine's
 * event handler picks out the remote user in onUserJoined and, on the UI thread, attaches one
 * renderer view to the page that matches the video type given to joinChannel. onUserOffline and
 * onDestroy detach that view, and onDestroy also leaves the channel and releases the engine.
 */
package com.belriria.keeperclient.ui.activity;

import static io.agora.rtc2.Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
import static io.agora.rtc2.Constants.CLIENT_ROLE_BROADCASTER;
import static io.agora.rtc2.Constants.RENDER_MODE_HIDDEN;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.action.OnNavigationListener;
import com.belriria.keeperclient.aop.Permissions;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.app.AppFragment;
import com.belriria.keeperclient.base.BaseActivity;
import com.belriria.keeperclient.base.FragmentPagerAdapter;
import com.belriria.keeperclient.http.api.MenuItemModel;
import com.belriria.keeperclient.ui.adapter.CareforInstantAdapter;
import com.belriria.keeperclient.ui.fragment.CareInstantFragment;
import com.belriria.keeperclient.ui.fragment.CareVideoChatFragment;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.widget.NoScrollViewPager;
import com.belriria.keeperclient.widget.RemoteVideoView;

import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

public final class CareforInstantActivity extends AppActivity
                                        implements OnNavigationListener{
    /**
     * Extra key for the fragment class chosen at launch; the index key below is used only in saved
     * instance state.
     */
    private static final String INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass";
    private static final String INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex";

    private RecyclerView rvCareForInstantNavigation;
    private NoScrollViewPager svpCareForInstantPager;

    private FragmentPagerAdapter<AppFragment<CareforInstantActivity>> mPagerAdapter;
    private CareforInstantAdapter mCareForInstantAdapter;

    private CareInstantFragment mCareInstantFragment;
    private CareVideoChatFragment mCareVideoChatFragment;

    /**
     * Read from the "MemberId" extra and replaced by every joinChannel call; onUserJoined also
     * scales it to filter which joining uids count as the remote user.
     */
    private int localUid;
    private String channelName;
    private String accessToken;
    /**
     * Set only by joinChannel: "monitor" or "moment" decides which page receives the remote view,
     * and any other value (or null before a join) renders nothing.
     */
    private String mVideoType;

    private RtcEngine mRtcEngine;
    /**
     * Last uid accepted by onUserJoined, and the stream muteRemoteVolume acts on; it stays 0 until
     * a remote user passes the filter.
     */
    private int remoteUid;
    /**
     * Non-null while a remote view is attached; it blocks setupRemoteVideo from adding a second
     * view until onUserOffline or onDestroy clears it.
     */
    private VideoCanvas mRemoteVideo;

    /**
     * False after initData and true after leaveChannel; it only adds a log line in onUserJoined.
     */
    private boolean reJoin;

    @Permissions({Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO})
    public static void start(BaseActivity activity, Bundle bundle) {
        // Passes the caller's bundle but no fragment class extra, unlike the two overloads below.
        activity.startActivity(CareforInstantActivity.class,bundle);
    }

    @Permissions({Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO}) // 需要被检测的权限
    public static void start(Context context, Class<? extends AppFragment<?>> fragmentClass) {
        Intent intent = new Intent(context, CareforInstantActivity.class);
        // 传递指定的 Fragment
        intent.putExtra(INTENT_KEY_IN_FRAGMENT_CLASS, fragmentClass);
        if (!(context instanceof Activity)) {
            // 如果当前的上下文不是Activity，则标记为新的任务栈
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // 注释详见上面
    @Permissions({Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO})
    public static void start(Context context, Class<? extends AppFragment<?>> fragmentClass, Bundle bundle) {
        Intent intent = new Intent(context, CareforInstantActivity.class);
        intent.putExtra(INTENT_KEY_IN_FRAGMENT_CLASS, fragmentClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The bundle carries the join parameters that initData reads from the extras.
        context.startActivity(intent.putExtras(bundle));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each orientation swaps in its own layout; any other orientation value keeps the current
        // content view.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_video_fullscreen);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_care_for_instant);
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_care_for_instant;
    }

    @Override
    protected void initView() {
        rvCareForInstantNavigation = findViewById(R.id.rv_care_for_instant_navigation);
        svpCareForInstantPager = findViewById(R.id.svp_care_for_instant_pager);

        // Items are added in the same order as the pager pages in initData, so navigation position
        // 0 is video chat and 1 is instant.
        mCareForInstantAdapter = new CareforInstantAdapter(getContext());
        mCareForInstantAdapter.addItem(new MenuItemModel(R.string.care_video_chat));
        mCareForInstantAdapter.addItem(new MenuItemModel(R.string.care_instant));
        mCareForInstantAdapter.setOnNavigationListener(this);
        rvCareForInstantNavigation.setAdapter(mCareForInstantAdapter);

        // The engine is created here, before any join, so joinChannel finds it unless leaveChannel
        // has dropped it since.
        initEngine();
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing keys fall back to 0 and ""; with no extras at all the fields keep their
            // defaults, 0 and null.
            localUid = bundle.getInt("MemberId", 0);
            channelName = bundle.getString("ChannelName","");
            accessToken = bundle.getString("YOUR_AGORA_TOKEN","");
        }
        reJoin = false;
        // 初始化 Fragment 适配器
        mPagerAdapter = new FragmentPagerAdapter<>(this);
        mCareVideoChatFragment = CareVideoChatFragment.newInstance();
        // The video chat fragment gets the join parameters before it is added to the pager.
        mCareVideoChatFragment.setUid(localUid);
        mCareVideoChatFragment.setChannelName(channelName);
        mCareVideoChatFragment.setAccessToken(accessToken);
        mCareInstantFragment = CareInstantFragment.newInstance();
        // 添加到 Fragment 适配器中
        mPagerAdapter.addFragment(mCareVideoChatFragment);
        mPagerAdapter.addFragment(mCareInstantFragment);
        svpCareForInstantPager.setAdapter(mPagerAdapter);
        // 解析intent携带的参数并切换到指定的 Fragment
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra is cast without a check, so it must hold an AppFragment subclass.
        Class<? extends AppFragment<?>> fragmentClass =
                (Class<? extends AppFragment<?>>) getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS);
        // switchFragment ignores -1 and every index other than 0 or 1, so an unknown class leaves
        // the pager on its first page.
        switchFragment(mPagerAdapter.getFragmentIndex(fragmentClass));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 记录当前已经显示的 Fragment
        outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, svpCareForInstantPager.getCurrentItem());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // 获取上次已经显示的 Fragment
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX));
    }

    /**
     * 切换 Fragment
     */
    private void switchFragment(int fragmentIndex) {
        // An index of -1 means the requested fragment is not in the adapter.
        if (fragmentIndex == -1) {
            return;
        }
        // 切换到上次的 Fragment
        if (fragmentIndex == 0 || fragmentIndex == 1) {
            // Pager and navigation selection are set together so the highlighted item matches the
            // visible page.
            svpCareForInstantPager.setCurrentItem(fragmentIndex);
            mCareForInstantAdapter.setSelectedPosition(fragmentIndex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initEngine() {
        try {
            RtcEngineConfig config = new RtcEngineConfig();
            config.mContext = getContext();
            config.mAppId = "YOUR_AGORA_APP_ID";
            config.mEventHandler = mRtcEventHandler;
            // Any failure to create the engine is rethrown as an unchecked exception, which aborts
            // initView.
            mRtcEngine = RtcEngine.create(config);
        } catch (Exception e) {
            throw new RuntimeException("Check the error.");
        }

        // 120x120 at 15 fps in fixed landscape orientation, using the library's constructor order
        // of dimensions, frame rate, bitrate and orientation mode.
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_120x120,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                65,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE));
        // Local video and audio start muted, so joining publishes nothing until something unmutes
        // them; enableVideo still lets remote video be received.
        mRtcEngine.muteLocalVideoStream(true);
        mRtcEngine.muteLocalAudioStream(true);
        mRtcEngine.enableVideo();
    }
    public void joinChannel(String accessToken, String channelName, int localUid, String videoType) {
        // These overwrite the values from the launch extras, and onUserJoined reads both.
        this.localUid = localUid;
        this.mVideoType = videoType;
        ChannelMediaOptions options = new ChannelMediaOptions();

        // Join as a broadcaster in a live broadcasting channel.
        options.channelProfile = CHANNEL_PROFILE_LIVE_BROADCASTING;
        options.clientRoleType = CLIENT_ROLE_BROADCASTER;
        // leaveChannel dropped the engine (the call screen releases it): a rejoin creates it again.
        if (mRtcEngine == null) {
            initEngine();
        }
        // Connection results arrive asynchronously in mRtcEventHandler rather than through this
        // call.
        mRtcEngine.joinChannel(accessToken, channelName, localUid, options);
    }
    /**
     * Marks that a later join is a rejoin, so onUserJoined logs it. The engine reference is
     * dropped; joinChannel creates the engine again, and muteRemoteVolume does nothing until then.
     */
    public void leaveChannel() {
        reJoin = true;
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        mRtcEngine = null;
    }
    public void muteRemoteVolume(boolean mute){
        if (mRtcEngine != null) {
            // Before any join or after leaveChannel the engine is null and the call is skipped.
            mRtcEngine.muteRemoteAudioStream(remoteUid,mute);
        }
    }
    public void setOrientation(boolean landscape) {
        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Landscape sets FLAG_FULLSCREEN and going back to portrait clears it.
        int flags = landscape ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
        getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    public void setupRemoteVideo(final int uid, RemoteVideoView remoteContainer) {
        // Only one remote video view is rendered at a time.
        if (mRemoteVideo != null) {
            return;
        }
        // In monitor mode every remote audio stream is muted as well, so the remote side is only
        // watched.
        if (TextUtils.equals(mVideoType,"monitor")){
            mRtcEngine.muteLocalVideoStream(true);
            mRtcEngine.muteLocalAudioStream(true);
            mRtcEngine.muteAllRemoteAudioStreams(true);
            mRtcEngine.muteRemoteAudioStream(uid,true);
        }
        // The renderer view is added to the page's container before the canvas is handed to the
        // engine.
        SurfaceView surface = RtcEngine.CreateRendererView(this);
        surface.setZOrderMediaOverlay(false);
        remoteContainer.addView(surface);
        // Hidden render mode fills the view and crops whatever does not fit its aspect ratio.
        mRemoteVideo = new VideoCanvas(surface, RENDER_MODE_HIDDEN, uid);
        mRtcEngine.setupRemoteVideo(mRemoteVideo);
    }
    private void removeFromParent(VideoCanvas canvas) {
        if (canvas != null) {
            // A canvas whose view was never attached, or has already been removed, has no parent
            // and is left as is.
            ViewParent parent = canvas.view.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(canvas.view);
            }
        }
    }
    @Override
    public boolean onNavigationItemSelected(int position) {
        // Only the two pager pages are valid; returning false tells the navigation list the
        // selection was not handled.
        if (position == 0 || position == 1) {
            svpCareForInstantPager.setCurrentItem(position);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The channel is left, the engine released and the remote view detached before
        // super.onDestroy so the engine stops rendering into a view being destroyed.
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
            RtcEngine.destroy();
        }
        mRtcEngine = null;
        removeFromParent(mRemoteVideo);
        mRemoteVideo = null;
        super.onDestroy();
        // 移除列表的适配器，避免内存泄露
        rvCareForInstantNavigation.setAdapter(null);
        svpCareForInstantPager.setAdapter(null);
        mCareForInstantAdapter.setOnNavigationListener(null);
    }
    /**
     * The engine invokes these callbacks off the UI thread, which is why the view work below goes
     * through runOnUiThread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            LogUtils.info("Join channel success, channel: " + channel + ", uid: " + uid);
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
            LogUtils.info("Connect State Changed, state: " + state + ", reason: " + reason);
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            LogUtils.info("RemoteVideo State Changed, state: " + state + ", reason: " + reason);
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
            LogUtils.info("RemoteAudio State Changed, state: " + state + ", reason: " + reason);
        }

        @Override
        // Listen for the remote host joining the channel to get the uid of the host.
        public void onUserJoined(final int uid, int elapsed) {
            // Uids below a hundred times the local uid are ignored; for example, with localUid 7
            // the threshold is 700, so uid 650 returns here and uid 701 becomes remoteUid.
            if (uid < localUid*100){
                return;
            }
            remoteUid = uid;
            LogUtils.info("First remote video decoded, uid: " + uid);
            if (reJoin){
                LogUtils.info("Second remote video decoded, uid: " + uid);
            }
            // mVideoType is read when the runnable executes on the UI thread, so it reflects the
            // most recent joinChannel.
            runOnUiThread(() -> {
                if (TextUtils.equals(mVideoType,"monitor")){
                    // 远程画面va设置
                    setupRemoteVideo(uid, mCareVideoChatFragment.getRemoteContainer());
                }else if (TextUtils.equals(mVideoType,"moment")){
                    // 视频回播设置
                    setupRemoteVideo(uid, mCareInstantFragment.getViewPlayerContainer());
                    // The moment page is asked to start playback only after the remote view is
                    // attached to its player container.
                    mCareInstantFragment.controlMoment("start",0);
                }

            });
        }

        @Override
        // Listen for the remote user/host leaving the channel to remove the SurfaceView.
        public void onUserOffline(final int uid, int reason) {
            LogUtils.info("User offline, uid: " + uid);
            runOnUiThread(() -> {
                // Only the user whose view is currently shown is removed; clearing the canvas lets
                // a later onUserJoined attach a new view.
                if (mRemoteVideo != null && mRemoteVideo.uid ==uid) {
                    removeFromParent(mRemoteVideo);
                    mRemoteVideo = null;
                }
            });
        }
    };
}
