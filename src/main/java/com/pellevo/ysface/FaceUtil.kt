/*
 * Finds exactly one face in a bitmap with ML Kit and returns a crop of that face plus its head yaw
 * angle. getFace checks the photo size, creates the shared fast-mode detector on first use, and
 * blocks on the detection task. Each failure is raised as a FaceException carrying one of the
 * error codes.
 */
package com.pellevo.ysface

import android.graphics.Bitmap
import android.util.Log
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

class FaceUtil {
    companion object {
        private const val TAG = "face"
        @JvmStatic
        private var mFaceDetector: FaceDetector? = null
        const val ERROR_UNKNOWN = 1
        const val ERROR_INVALID_PARAM = 2
        const val ERROR_NO_FACE = 3
        const val ERROR_GREATER_ONE_FACE = 4

        class FaceException(errorCode: Int) : RuntimeException() {
            var mErrorCode = errorCode
        }

        class FaceInfo {
            var mFaceRoiBitmap: Bitmap? = null
            var mRotateDegreeY = 0.0f
        }

        @JvmStatic
        fun getFace(photo: Bitmap): FaceInfo {

            // For example, 640x480 passes, but 480x359 is rejected.
            if (photo.width < 480 || photo.height < 360) {
                Log.e(TAG, "the face photo should not be smaller than 480*360")
                throw FaceException(ERROR_INVALID_PARAM)
            }

            if (mFaceDetector == null) {
                val realTimeOpts =
                    FaceDetectorOptions.Builder().setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST).build()

                mFaceDetector = FaceDetection.getClient(realTimeOpts)
            }

            val image = InputImage.fromBitmap(photo, 0)
            val result = mFaceDetector?.process(image)
            if (result == null) {
                Log.e(TAG, "failed to create the face detection task")
                throw FaceException(ERROR_UNKNOWN)
            }

            // Tasks.await blocks until detection ends, so this call must run off the main thread.
            val faces = Tasks.await(result)
            if (faces.size <= 0) {
                Log.i(TAG, "there is not any face")
                throw FaceException(ERROR_NO_FACE)
            }

            // Together with the check above, this leaves exactly one face.
            if (faces.size >= 2) {
                Log.i(TAG, "there is more than 1 face")
                throw FaceException(ERROR_GREATER_ONE_FACE)
            }

            val faceInfo = FaceInfo()
            //get the face ROI, clipped to the photo since the detected box may reach past its edges
            val box = faces[0].boundingBox
            // For example, with a width of 640 and a box from -10 to 700, left becomes 0 and right
            // becomes 640, giving a width of 640.
            val left = box.left.coerceIn(0, photo.width - 1)
            val top = box.top.coerceIn(0, photo.height - 1)
            // The lower bound of left + 1 keeps the crop width at least 1, as createBitmap
            // requires.
            val right = box.right.coerceIn(left + 1, photo.width)
            val bottom = box.bottom.coerceIn(top + 1, photo.height)
            val faceRoiBitmap = Bitmap.createBitmap(
                photo,
                left,
                top,
                right - left,
                bottom - top
            )
            faceInfo.mFaceRoiBitmap = faceRoiBitmap

            //get the face rotate degree
            faceInfo.mRotateDegreeY = faces[0].headEulerAngleY
            return faceInfo
        }
    }

}
