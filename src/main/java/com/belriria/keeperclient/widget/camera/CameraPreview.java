/*
 * Holds one camera between onStart and onStop and ties its preview to this view's surface. A
 * preview needs both an open camera and an existing surface, and whichever of onStart or
 * surfaceCreated comes second starts it. surfaceChanged restarts the preview with a fresh
 * orientation, surfaceDestroyed stops it but keeps the camera open, and onStop releases the camera
 * after clearing the shared reference. Camera failures are logged and swallowed, so the view stays
 * in place without a preview.
 */
package com.belriria.keeperclient.widget.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.belriria.keeperclient.utils.CameraUtils;
import com.belriria.keeperclient.utils.LogUtils;

import java.io.IOException;
import java.util.List;

/**
 * 相机预览: shows the back camera's preview. The owner calls {@link #onStart()} and
 * {@link #onStop()} from its own; the camera opened here is shared through
 * {@link CameraUtils#setCamera(Camera)} while it is open (null once released).
 */
@SuppressWarnings("deprecation")
public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Non-null only between a successful onStart and the next onStop.
     */
    private Camera mCamera;
    /**
     * Index of the opened camera, or -1 when the indexless open() was used; setDisplayOrientation
     * then falls back to assumed sensor info.
     */
    private int mCameraId = -1;
    /**
     * Tracks the surface callbacks; startPreview needs a surface to attach to.
     */
    private boolean mSurfaceReady;

    public CameraPreview(Context context) {
        super(context);
        init();
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Registered in every constructor so the first surfaceCreated is not missed.
        getHolder().addCallback(this);
    }

    /**
     * Opens the back camera (the first camera if there is none) and starts the preview as soon as
     * the surface exists.
     */
    public void onStart() {
        // A second onStart while the camera is open does nothing, so the camera is never opened
        // twice.
        if (mCamera != null) {
            return;
        }
        try {
            mCameraId = findBackCamera();
            // With no camera listed, open() still answers the default one, or null.
            mCamera = mCameraId >= 0 ? Camera.open(mCameraId) : Camera.open();
        } catch (RuntimeException e) {
            LogUtils.err("CameraPreview: open failed " + e);
            mCamera = null;
        }
        if (mCamera == null) {
            LogUtils.err("CameraPreview: no camera");
            return;
        }
        // Orientation and focus mode are set before the camera is shared and before any preview
        // starts.
        configure();
        CameraUtils.setCamera(mCamera);
        // Without a surface yet, surfaceCreated starts the preview later.
        if (mSurfaceReady) {
            startPreview();
        }
    }

    /**
     * Stops the preview and releases the camera.
     */
    public void onStop() {
        if (mCamera == null) {
            return;
        }
        // The shared reference is cleared before the camera is stopped and released.
        CameraUtils.setCamera(null);
        try {
            mCamera.stopPreview();
        } catch (RuntimeException ignored) {
            // already stopped
        }
        mCamera.release();
        // Nulling it lets a later onStart open the camera again.
        mCamera = null;
    }

    /**
     * Asks the camera to focus once; ignored while no preview runs.
     */
    public void focus() {
        if (mCamera == null) {
            return;
        }
        try {
            // Any focus run still in progress is cancelled before a new one starts; a failure from
            // either call is only logged.
            mCamera.cancelAutoFocus();
            mCamera.autoFocus((success, camera) -> LogUtils.info("CameraPreview: focus " + success));
        } catch (RuntimeException e) {
            LogUtils.err("CameraPreview: focus failed " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Set even without a camera, so a later onStart starts the preview at once.
        mSurfaceReady = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null || holder.getSurface() == null) {
            return;
        }
        try {
            // Stops, re-orients for the possibly new screen rotation and restarts on the resized
            // surface; stopPreview failing because nothing runs is ignored.
            mCamera.stopPreview();
        } catch (RuntimeException ignored) {
            // not running yet
        }
        setDisplayOrientation();
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open; if the surface comes back, surfaceCreated restarts the preview on
        // it.
        mSurfaceReady = false;
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException ignored) {
                // not running
            }
        }
    }

    private void startPreview() {
        try {
            // The holder must be attached before startPreview; if the surface cannot be used, the
            // exception is logged and no preview runs.
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtils.err("CameraPreview: preview failed " + e);
        }
    }

    private void configure() {
        setDisplayOrientation();
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Auto focus is set only when it is listed, since setParameters throws on a value the
            // camera does not support.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                mCamera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            LogUtils.err("CameraPreview: parameters " + e);
        }
    }

    /**
     * Turns the preview upright for the current screen rotation.
     */
    private void setDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        if (mCameraId >= 0) {
            Camera.getCameraInfo(mCameraId, info);
        } else {
            // Unknown camera: assume the usual back sensor mounted for landscape.
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            info.orientation = 90;
        }
        // Screen rotation in degrees; 0 when no window manager is available.
        int degrees = 0;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's image is mirrored, so the rotation is reversed; for example,
            // sensor 270 and screen 90 give (360 - 0) % 360 = 0.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Adding 360 keeps the value non-negative before the modulo; for example, sensor 90
            // and screen 270 give -180 + 360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        try {
            mCamera.setDisplayOrientation(result);
        } catch (RuntimeException e) {
            LogUtils.err("CameraPreview: orientation " + e);
        }
    }

    private static int findBackCamera() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first back-facing index.
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        // With no back camera, the first camera is used; -1 only when none is listed, which makes
        // onStart use the indexless open().
        return count > 0 ? 0 : -1;
    }
}
