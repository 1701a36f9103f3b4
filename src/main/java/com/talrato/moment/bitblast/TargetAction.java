/*
 * A load request bound to an ImageTarget. On completion it hands the result to the target; on
 * cancel it shows the request's error drawable on the target. Both paths skip the target call when
 * getTarget returns null.
 */
package com.talrato.moment.bitblast;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.ContextCompat;

import com.talrato.moment.base.Logger;
import com.google.common.base.Preconditions;

public class TargetAction<Result> extends LoadRequest<ImageTarget,Result> {

    private final ImageTarget target;

    public TargetAction(ImageLoader loader,  ImageTarget target, Request request) {
        super(loader,request);
        this.target = target;
    }

    public ImageTarget getTarget() {
        return this.target;
    }

    @Override
    protected void complete(Result result, ImageLoader.LoadedFrom from) {
        // A null result throws NullPointerException before the target is touched.
        Preconditions.checkNotNull(result, "Attempted to complete action with no result: %s", this);
        ImageTarget target = this.getTarget();
        if(ImageLoader.loggingEnabled) 
            Logger.debug(ImageLoader.TAG, "complete { from: "+request.uri+", to: "+request.path+", target: "+target+" }");

        if (target != null) {
            // Asked for as a drawable, the bitmap comes wrapped.
            target.onResult(!request.asBitmap && result instanceof Bitmap
                    ? new BitmapDrawable(loader.context.getResources(), (Bitmap) result) : result, from);
            // The check runs after onResult because the target receives this same Bitmap, either
            // directly or inside the wrapping drawable. A target that recycles it fails loudly
            // here instead of leaving a dead bitmap behind.
            if (result instanceof Bitmap && ((Bitmap)result).isRecycled())
                throw new IllegalStateException("Target callback must not recycle bitmap. thread=" +Thread.currentThread().getName());
        }
    }

    @Override
    void cancel() {
        ImageTarget target = getTarget();
        // errorRes takes precedence: any non-zero resource id is loaded through the context.
        // Otherwise errorDrawable is passed on as is.
        if(target != null)
            target.setError(request.errorRes != 0 ? ContextCompat.getDrawable(loader.context, request.errorRes) : request.errorDrawable);
    }
}
