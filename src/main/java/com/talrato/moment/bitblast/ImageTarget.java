/*
 * Receiver for a load's outcome: the result with its source, or an error or placeholder drawable.
 */
package com.talrato.moment.bitblast;

import android.graphics.drawable.Drawable;

public interface ImageTarget<Result> {
    void onResult(Result result,ImageLoader.LoadedFrom from);
    void setError(Drawable drawable);

    void setPlaceholder(Drawable drawable);
}
