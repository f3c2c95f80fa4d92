// Stand-in for ML Kit's FaceDetectorOptions (face detection is not served): the options FaceUtil builds.
package com.google.mlkit.vision.face;

/**
 * Keeps only the performance mode; ML Kit's builder also sets landmarks, contours and tracking.
 */
public class FaceDetectorOptions {

    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;

    private final int performanceMode;

    private FaceDetectorOptions(int performanceMode) {
        this.performanceMode = performanceMode;
    }

    public int getPerformanceMode() {
        return performanceMode;
    }

    public static class Builder {

        private int performanceMode = PERFORMANCE_MODE_FAST;

        public Builder setPerformanceMode(int mode) {
            this.performanceMode = mode;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(performanceMode);
        }
    }
}
