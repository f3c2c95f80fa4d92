// Stand-in for ML Kit's FaceDetector (face detection is not served): a plain stand-in that hands the
// bitmap to Android's own android.media.FaceDetector and reports each face it finds as a box around
// the eyes' midpoint; the head turn is not measured (0). On the JVM host that detector has no native
// library and finds nothing, so a test may give the faces of the next picture (setNextFacesForTest).
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {

    private static final int MAX_FACES = 5;

    private static List<Face> sNextFaces;

    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    /** For a test (not a member of ML Kit): the face boxes the next process() reports; applies once. */
    public static synchronized void setNextFacesForTest(Rect... boxes) {
        sNextFaces = new ArrayList<>();
        for (Rect box : boxes) {
            sNextFaces.add(new Face(box, 0f));
        }
    }

    private static synchronized List<Face> takeNextFaces() {
        List<Face> faces = sNextFaces;
        sNextFaces = null;
        return faces;
    }

    /**
     * Unlike ML Kit, whose process() detects in the background, this detects on the calling thread
     * and returns an already completed Task.
     */
    public Task<List<Face>> process(InputImage image) {
        List<Face> given = takeNextFaces();
        if (given != null) {
            return Tasks.forResult(given);
        }
        Bitmap bitmap = image.getBitmapInternal();
        // android.media.FaceDetector needs an even width and RGB_565 pixels
        int width = bitmap.getWidth() & ~1;
        Bitmap frame = Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight()).copy(Bitmap.Config.RGB_565, false);
        android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
        int count = new android.media.FaceDetector(width, frame.getHeight(), MAX_FACES).findFaces(frame, found);
        List<Face> faces = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PointF mid = new PointF();
            found[i].getMidPoint(mid);
            int half = (int) found[i].eyesDistance();
            faces.add(new Face(new Rect((int) mid.x - half, (int) mid.y - half, (int) mid.x + half, (int) mid.y + 2 * half), 0f));
        }
        return Tasks.forResult(faces);
    }
}
