/*
 * Runs a request's bitmap transformations in list order on a worker thread and passes the final
 * bitmap, or null, to a callback. A non-null result is first handed to loader.wrapBitmap(), and
 * the view's entry in the loader's transformTasks map is removed before the callback runs.
 */
package com.talrato.moment.bitblast;

import android.graphics.Bitmap;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;

public class TransformTask extends LoadTask {

    private static final String LOG_TAG = "c";
    
    final ImageLoader loader;
    final Request request;
    final Bitmap source;
    final ValueConsumer<Bitmap> callback;

    public TransformTask(ImageLoader loader, Request request, Bitmap source, ValueConsumer<Bitmap> callback) {
        this.loader = loader;
        this.request = request;
        this.source = source;
        this.callback = callback;
    }

    @Override
    public void onCancel() {
        if (ImageLoader.loggingEnabled) Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "cancelled: " + request.path);
        if (request.viewTag != null) loader.transformTasks.remove(request.viewTag);
    }

    @Override
    public void run() {
        // A task cancelled before it starts returns without calling the callback.
        if (isCancelled()) return;
        boolean transformed = false;
        try {
            Bitmap prev = source, next = source;
            // applies the transformations in order, stopping at the first one that yields no bitmap
            for (com.google.common.base.Function<Bitmap, Bitmap> transformation : request.transformations) {
                next = transformation.apply(prev);
                // Example: with transformations f, g, h and g returning null, h is never applied
                // and null is delivered; an empty list delivers the source unchanged.
                if (next == null) break; 
                prev = next;
            }
            transformed = true;
            deliver(next);
        } catch (Exception e) {
            // On an exception during the transformations the callback gets null. onError is empty here.
            onError(this);
            // transformed is already true when deliver() itself threw, so the callback is not
            // called a second time.
            if (!transformed) deliver(null);
        }
    }

    protected void onError(TransformTask task) {
    }

    protected void deliver(Bitmap resultBitmap) {
        if (resultBitmap != null) {
            loader.wrapBitmap(request, resultBitmap);
        }
        if (request.viewTag != null) loader.transformTasks.remove(request.viewTag);
        setDelivered(true);
        callback.accept(resultBitmap);
    }
}
