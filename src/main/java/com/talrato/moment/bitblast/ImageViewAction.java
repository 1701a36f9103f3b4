/*
 * Applies a finished load to an ImageView that it holds only weakly, so a view that has been
 * collected makes complete() and cancel() return without effect. complete() sets the bitmap,
 * fading it in unless it came from memory, and cancel() either restarts the whole load with the
 * fallback uri or shows the error image, then tells the optional callback.
 */
package com.talrato.moment.bitblast;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;

import java.lang.ref.WeakReference;

/**
 * Represents image load (usually with url specified) request into {@link ImageView}.
 */
public class ImageViewAction extends LoadRequest<ImageView, Bitmap> {
    
    private static final String LOG_TAG = "m";

    /**
     * Weak so a pending load does not keep the view alive.
     */
    private final WeakReference<ImageView> viewRef;
    
    private LoadCallback callback;
    
    public ImageViewAction(ImageLoader loader, ImageView imageView, Request builder, LoadCallback cb) {
        super(loader, builder);
        viewRef = new WeakReference<>(imageView);
        this.callback = cb;
    }

    public ImageView getView() {
        return viewRef.get();
    }

    /**
     * Completes the action with successfully fetched result.
     */
    @Override
    protected void complete(Bitmap result, ImageLoader.LoadedFrom from) {
        // A null result throws NullPointerException with this action in the message.
        com.google.common.base.Preconditions.checkNotNull(result, "Attempted to complete action with no result: %s", this);
        
        ImageView imageView = getView();
        if (imageView == null) return;
        
        if (request.centerCrop) imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (request.fadeIn) {
            // Memory hits are shown at once without the fade, even when fadeIn is set.
            if (from == ImageLoader.LoadedFrom.MEMORY) {
                imageView.setImageBitmap(result);
            } else {
                ImageFader.fadeInBitmap(imageView, result);
            }
        } else {
            if (ImageLoader.loggingEnabled) Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "set bitmap from " + request.uri + " on " + imageView);
            imageView.setImageBitmap(result);
        }
        if (callback != null) callback.onSuccess();
    }

    /**
     * Completes the action with an error placeholder.
     */
    @Override
    void cancel() {
        ImageView imageView = getView();
        if (imageView == null) return;

        // A failed load with a fallback tries the fallback once before any error shows.
        if (request.fallbackUri != null) {
            // Example: uri A fails with fallback B, so the request becomes uri B with a cache path
            // made from B, and fallbackUri becomes null; if B fails as well, the error image is
            // shown.
            request.uri = request.fallbackUri;
            request.path = FileUtils.getCacheFile(request.fallbackUri).getPath();
            request.fallbackUri = null;
            // Retags the view with this request so the view checks in FetchTask and DownloadTask
            // accept the retry.
            request.attachView(imageView);
            loader.submit(this);
            return;
        }

        if (ImageLoader.loggingEnabled) Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "attempt to set error placeholder on " + imageView);
        // The resource is tried before the drawable; with neither set, the view keeps whatever it
        // already shows.
        if (request.errorRes != 0) {
            imageView.setImageResource(request.errorRes);
        } else if (request.errorDrawable != null) {
            imageView.setImageDrawable(request.errorDrawable);
        }
        if (callback != null) callback.onError();
    }
}
