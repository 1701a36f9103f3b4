/*
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps, replaced here as a whole): the
 * image of a marker, a bitmap or a drawable resource of the app (drawn when the map first needs it).
 */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resourceId = 0;
    }

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The image, drawn from its resource with the given resources the first time. */
    public synchronized Bitmap toBitmap(Resources resources) {
        if (bitmap == null && resourceId != 0) {
            Drawable d = resources.getDrawable(resourceId, null);
            int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            d.setBounds(0, 0, w, h);
            d.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}
