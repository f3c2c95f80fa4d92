// Plain stand-in for Agora RTC 4.x video encoder settings (io.agora.rtc2; the served SDK is native-only and cannot run on the JVM host).
package io.agora.rtc2.video;

public class VideoEncoderConfiguration {

    public static final VideoDimensions VD_120x120 = new VideoDimensions(120, 120);

    public VideoDimensions dimensions;
    public int frameRate;
    public int bitrate;
    public ORIENTATION_MODE orientationMode;

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate,
                                     ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate.getValue();
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }

    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * This stub defines only the 15 fps constant, while Agora's FRAME_RATE enum also has others,
     * such as 30 fps.
     */
    public enum FRAME_RATE {
        FRAME_RATE_FPS_15(15);

        private final int value;

        FRAME_RATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * This stub defines only fixed landscape, while Agora also offers adaptive and fixed-portrait
     * modes.
     */
    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_FIXED_LANDSCAPE
    }
}
