/*
 * Shows a bitmap in an ImageView by making the view fully transparent and animating its alpha to 1
 * over 300 ms.
 */
package com.talrato.moment.bitblast;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageFader {

    public static void fadeInBitmap(ImageView imageView, Bitmap bitmap) {
        imageView.setAlpha(0.0f);
        imageView.setImageBitmap(bitmap);
        imageView.animate().alpha(1.0f).setDuration(300);
    }
}
