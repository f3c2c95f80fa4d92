// Plain stand-in for Agora RTC 4.x video canvas (io.agora.rtc2; the served SDK is native-only and cannot run on the JVM host).
package io.agora.rtc2.video;

import android.view.View;

/** The view that shows one user's video; uid 0 means the local user. */
public class VideoCanvas {

    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
