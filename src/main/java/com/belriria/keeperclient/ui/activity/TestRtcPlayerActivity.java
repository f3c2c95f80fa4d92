/*
 * Test screen that places a SurfaceView in a container for video and creates an Agora RtcEngine
 * with the application context and an event handler. Of the four buttons wired to onClick, play
 * logs player1Duration and stop flips isMute. The engine is tied to the activity's lifecycle:
 * onStop leaves any channel and onDestroy destroys the engine.
 */
package com.belriria.keeperclient.ui.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.utils.LogUtils;

import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;

@Deprecated
public final class TestRtcPlayerActivity extends AppActivity{
    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_rtc_player;
    }

    private FrameLayout mViewPlayerContainer;
    private AppCompatSeekBar mProgressSb;
    /**
     * Stays null if create throws, which is why leaveChannel checks it before use.
     */
    private RtcEngine mRtcEngine;
    /**
     * Starts true; each stop-button tap inverts it.
     */
    boolean isMute = true;//静音
    /**
     * Starts at 0 and is only read by the play button's log line.
     */
    private long player1Duration = 0;

    @Override
    protected void initView() {
        mViewPlayerContainer = findViewById(R.id.view_player);
        mProgressSb = findViewById(R.id.progress_sb);
        setOnClickListener(R.id.btn_load, R.id.btn_play, R.id.btn_pause, R.id.btn_stop);
        try {
            // The application context keeps the engine from holding this activity; a failure is
            // only printed, leaving mRtcEngine null.
            mRtcEngine = RtcEngine.create(getApplicationContext(), "YOUR_AGORA_APP_ID", mRtcEventHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mProgressSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Setup video stream
        SurfaceView surface = new SurfaceView(getContext());
        // With false, the surface is not placed above other SurfaceViews in the window.
        surface.setZOrderMediaOverlay(false);
        mViewPlayerContainer.addView(surface);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_load:
                break;
            case R.id.btn_play:
                LogUtils.info("player1Duration: "+player1Duration);
                break;
            case R.id.btn_pause:
                break;
            case R.id.btn_stop:
                isMute = !isMute;
                break;
            default:
                break;
        }
    }
    /**
     * 设置频道场景、用户角色、视频模块与音频属性。
     */
    private void setupVideoProfile() {
        // 设置频道场景为直播连麦模式。
        mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        // 设置为直播频道用户的角色为主播。
        mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        // 启用视频模块，包含视频采集功能。
        // 隐盲直播若只传输音频流，可以使用 enableLocalVideo() 停止或开启本地视频采集及渲染。
        mRtcEngine.enableVideo();
        // 设置音频编码属性与音频场景。
        mRtcEngine.setAudioProfile(0, 3);
    }

    private void setupAgoraEngineAndJoinChannel() {

    }

    /**
     * rtc事件接收器
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
    };

    @Override
    public void onStop() {
        super.onStop();

        // Leaving here ends the session whenever the activity is no longer visible, not only when
        // it is destroyed.
        leaveChannel();
    }

    private void leaveChannel() {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    private void joinChannel() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static destroy releases the engine created in initView; it runs even if creation
        // failed.
        RtcEngine.destroy();
    }
}
