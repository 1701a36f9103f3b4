/*
 * Stand-in for Mobile Vision's FaceDetector (play-services-vision: its face model is downloaded by
 * Google Play services, which this machine lacks). Hands on to Android's own
 * android.media.FaceDetector, which finds faces by their eyes: a face's box comes from the eyes'
 * midpoint and distance, its pose from Android's Euler angles, and the landmarks it can give are
 * the two eyes (Android's detector finds no nose, cheeks or mouth).
 */
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceDetector {
    public static final int NO_LANDMARKS = 0;
    public static final int ALL_LANDMARKS = 1;
    public static final int NO_CLASSIFICATIONS = 0;
    public static final int ALL_CLASSIFICATIONS = 1;
    public static final int FAST_MODE = 0;
    public static final int ACCURATE_MODE = 1;
    private static final int MAX_FACES = 8;

    private final int landmarkType;
    private boolean released;

    private FaceDetector(int landmarkType) {
        this.landmarkType = landmarkType;
    }

    public static class Builder {
        private int landmarkType = NO_LANDMARKS;
        private boolean tracking = true;
        private int classificationType = NO_CLASSIFICATIONS;
        private int mode = FAST_MODE;

        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean tracking) {
            this.tracking = tracking;
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            this.landmarkType = landmarkType;
            return this;
        }

        public Builder setClassificationType(int classificationType) {
            this.classificationType = classificationType;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(landmarkType);
        }
    }

    /** Android's detector is always there; a released detector is not. */
    public boolean isOperational() {
        return !released;
    }

    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        if (released) return faces;
        Bitmap bitmap = frame.getBitmap();
        // Android's detector takes RGB_565 images of even width
        int width = bitmap.getWidth() & ~1;
        if (width == 0 || bitmap.getHeight() == 0) return faces;
        Bitmap rgb = Bitmap.createBitmap(width, bitmap.getHeight(), Bitmap.Config.RGB_565);
        new android.graphics.Canvas(rgb).drawBitmap(bitmap, 0, 0, null);
        android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
        int n = new android.media.FaceDetector(width, bitmap.getHeight(), MAX_FACES).findFaces(rgb, found);
        for (int i = 0; i < n; i++) {
            android.media.FaceDetector.Face f = found[i];
            PointF mid = new PointF();
            f.getMidPoint(mid);
            float eyes = f.eyesDistance();
            List<Landmark> landmarks = Collections.emptyList();
            if (landmarkType == ALL_LANDMARKS) {
                landmarks = new ArrayList<>();
                landmarks.add(new Landmark(new PointF(mid.x - eyes / 2, mid.y), Landmark.LEFT_EYE));
                landmarks.add(new Landmark(new PointF(mid.x + eyes / 2, mid.y), Landmark.RIGHT_EYE));
            }
            faces.put(i, new Face(new PointF(mid.x - eyes * 2, mid.y - eyes * 2), eyes * 4, eyes * 4,
                    f.pose(android.media.FaceDetector.Face.EULER_Y), f.pose(android.media.FaceDetector.Face.EULER_Z), landmarks));
        }
        return faces;
    }

    public void release() {
        released = true;
    }
}
