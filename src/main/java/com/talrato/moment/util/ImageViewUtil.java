package com.talrato.moment.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Frees what an ImageView shows, before a large bitmap replaces it.
 */
public final class ImageViewUtil {
    private ImageViewUtil() {}

    // The view's bitmap is recycled, so nothing else may still draw it.
    public static void release(ImageView view) {
        Drawable drawable = view.getDrawable();
        view.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        }
    }
}
