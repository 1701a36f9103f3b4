/*
 * Stand-in for Mobile Vision's Frame (play-services-vision: its detectors are downloaded by Google
 * Play services, which this machine lacks; see face.FaceDetector): an image to detect in.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    private final Bitmap bitmap;

    private Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            if (bitmap == null) throw new IllegalStateException("Missing image data.  Call either setBitmap or setImageData to specify the image");
            return new Frame(bitmap);
        }
    }
}
