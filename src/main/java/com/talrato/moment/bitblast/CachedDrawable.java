package com.talrato.moment.bitblast;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * The older pages' name for a bitmap drawable that the loader's memory cache holds
 * (RecyclingBitmapDrawable).
 */
public class CachedDrawable extends RecyclingBitmapDrawable {

    public CachedDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
