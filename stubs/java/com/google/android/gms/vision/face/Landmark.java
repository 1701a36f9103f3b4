/*
 * Stand-in for Mobile Vision's Landmark (see FaceDetector): a point of a face.
 */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public final class Landmark {
    public static final int LEFT_EYE = 4;
    public static final int RIGHT_EYE = 10;

    private final PointF position;
    private final int type;

    Landmark(PointF position, int type) {
        this.position = position;
        this.type = type;
    }

    public PointF getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }
}
