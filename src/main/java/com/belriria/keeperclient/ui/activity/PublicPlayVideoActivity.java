/*
 * Plays one video whose source, title and orientation arrive as intent extras. Builder.start
 * writes the extras under the private keys, and initView and initData read them back. initView
 * applies the orientation and wires the VideoView listeners; initData sets the URI, which starts
 * preparation. mPlayPosition links the listeners and the lifecycle: onPause saves it, the prepared
 * listener seeks to it, and completion resets it to zero. onDestroy stops playback.
 */
package com.belriria.keeperclient.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.app.AppActivity;

/**
 * 视频播放: plays a video source (URL or file) with the system player controls.
 */
public final class PublicPlayVideoActivity extends AppActivity {

    /**
     * Keys written by Builder.start and read by initView and initData; both sides must use the
     * same strings.
     */
    private static final String INTENT_KEY_VIDEO_TITLE = "videoTitle";
    private static final String INTENT_KEY_VIDEO_SOURCE = "videoSource";
    private static final String INTENT_KEY_ACTIVITY_ORIENTATION = "activityOrientation";

    private VideoView mVideoView;
    private ProgressBar mProgressBar;
    /** Where playback stood when the screen was left, to resume from there. */
    private int mPlayPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_public_play_video;
    }

    @Override
    protected void initView() {
        // With no extra the value is SCREEN_ORIENTATION_UNSPECIFIED, which leaves rotation to the
        // system. A request is made only when it differs, because changing the requested
        // orientation can trigger a configuration change.
        int orientation = getInt(INTENT_KEY_ACTIVITY_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (getRequestedOrientation() != orientation) {
            setRequestedOrientation(orientation);
        }

        mVideoView = findViewById(R.id.vv_play_video);
        mProgressBar = findViewById(R.id.pb_play_video);

        // Anchored to the video view so the play, pause and seek controls appear over it.
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);
        // Each time the player reports it is prepared, the spinner is hidden. A saved position
        // above zero is sought before playback starts, and zero plays from the start.
        mVideoView.setOnPreparedListener(mediaPlayer -> {
            mProgressBar.setVisibility(View.GONE);
            if (mPlayPosition > 0) {
                mVideoView.seekTo(mPlayPosition);
            }
            mVideoView.start();
        });
        mVideoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            mProgressBar.setVisibility(View.GONE);
            toast(R.string.play_video_error);
            // Handled: no system error dialog.
            return true;
        });
        // Reset at the end, so a later prepare starts from the beginning instead of seeking to the
        // end of the video.
        mVideoView.setOnCompletionListener(mediaPlayer -> mPlayPosition = 0);
    }

    @Override
    protected void initData() {
        // A missing or empty title leaves the screen's default title.
        String title = getString(INTENT_KEY_VIDEO_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String source = getString(INTENT_KEY_VIDEO_SOURCE);
        // Without a source nothing is prepared, so neither listener would ever hide the spinner;
        // it is hidden here together with the error toast.
        if (TextUtils.isEmpty(source)) {
            mProgressBar.setVisibility(View.GONE);
            toast(R.string.play_video_error);
            return;
        }
        // Preparation runs asynchronously and is answered by the prepared or error listener set in
        // initView.
        mVideoView.setVideoURI(Uri.parse(source));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video saves its position. A paused one keeps the value saved earlier, or
        // 0 after completion.
        if (mVideoView.isPlaying()) {
            mPlayPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the base teardown, so the player does not outlive the
        // activity.
        mVideoView.stopPlayback();
        super.onDestroy();
    }

    /**
     * Collects what to play and starts the player screen.
     */
    public static final class Builder {

        private String mVideoTitle;
        private String mVideoSource;
        /**
         * The default matches the fallback in initView, so skipping setActivityOrientation changes
         * nothing.
         */
        private int mActivityOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        public Builder() {
        }

        public Builder setVideoTitle(String title) {
            mVideoTitle = title;
            return this;
        }

        /**
         * @param url address or file path of the video
         */
        public Builder setVideoSource(String url) {
            mVideoSource = url;
            return this;
        }

        /**
         * @param orientation one of ActivityInfo.SCREEN_ORIENTATION_*, e.g. PORTRAIT or LANDSCAPE
         */
        public Builder setActivityOrientation(int orientation) {
            mActivityOrientation = orientation;
            return this;
        }

        public void start(Context context) {
            Intent intent = new Intent(context, PublicPlayVideoActivity.class);
            intent.putExtra(INTENT_KEY_VIDEO_TITLE, mVideoTitle);
            intent.putExtra(INTENT_KEY_VIDEO_SOURCE, mVideoSource);
            intent.putExtra(INTENT_KEY_ACTIVITY_ORIENTATION, mActivityOrientation);
            // Starting an activity from a context that is not an activity, such as the
            // application, needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
