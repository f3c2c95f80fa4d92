package com.belriria.keeperclient.utils;

import android.hardware.Camera;

/**
 * Holds the camera that the preview widget (widget.camera.CameraPreview) has open, so a screen
 * can take a frame from it. The widget sets it when it opens the camera and clears it (null) when
 * it releases it.
 */
@SuppressWarnings("deprecation")
public final class CameraUtils {

    private static Camera sCamera;

    private CameraUtils() {
    }

    /**
     * Both accessors lock the class, so a reader sees the camera most recently set or cleared.
     */
    public static synchronized void setCamera(Camera camera) {
        sCamera = camera;
    }

    /**
     * The open camera, or null when no preview has it open.
     */
    public static synchronized Camera getCamera() {
        return sCamera;
    }
}
