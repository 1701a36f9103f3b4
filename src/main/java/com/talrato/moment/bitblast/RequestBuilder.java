package com.talrato.moment.bitblast;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.talrato.moment.base.FileUtils;

/**
 * Each builder owns one Request. Every into call submits that same object.
 */
public class RequestBuilder {

    private final ImageLoader loader;
    private final Request request;
    
    RequestBuilder(ImageLoader loader) {
        this.loader = loader;
        this.request = new Request();
    }
    
    /**
     * Asynchronously into imageview.
     */
    public void into(ImageView imageView) {
        intoWithCallback(imageView, null);
    }
    
    public void into(ImageView imageView, LoadRequest.LoadCallback cb) {
        intoWithCallback(imageView, cb);
    }

    public void into(ImageTarget target) {
        intoTarget(target);
    }

    public void intoWithCallback(ImageView imageView, com.talrato.moment.bitblast.LoadRequest.LoadCallback cb) {
        // The view is tagged before the placeholder is shown and the load is submitted, so results
        // from older requests on this view are dropped.
        request.attachView(imageView);
        defaultPath();
        if (request.hasPlaceholder) imageView.setImageDrawable(resolvePlaceholder());
        loader.submit(new ImageViewAction(loader, imageView, request, cb));
    }

    /**
     * Asynchronously into target.
     */
    public void intoTarget(ImageTarget target) {
        if (request.hasPlaceholder) target.setPlaceholder(resolvePlaceholder());
        defaultPath();
        loader.submit(new TargetAction(loader, target, request));
    }
    
    /**
     * @param uri request uri
     * @return the {@link RequestBuilder} instance
     */
    public RequestBuilder uri(String uri) {
        request.uri = uri;
        return this;
    }
    
    /**
     * @param path request path on disk
     * @return the {@link RequestBuilder} instance
     */
    public RequestBuilder path(String path) {
        this.request.path = path;
        return this;
    }
    
    /**
     * @param placeholderRes the placeholder image res id
     * @return the {@link RequestBuilder} instance
     */
    public RequestBuilder placeholder(int placeholderRes) {
        // The resource and drawable forms exclude each other. A resource id of 0 counts as unset,
        // so placeholder(0) does not block placeholder(Drawable).
        com.google.common.base.Preconditions.checkArgument(request.placeholderDrawable == null, "Placeholder image already set.");
        request.placeholderRes = placeholderRes;
        request.hasPlaceholder = true;
        return this;
    }
    
    /**
     * @param placeholderDrawable the placeholder drawable
     * @return the {@link RequestBuilder} instance
     */
    public RequestBuilder placeholder(Drawable placeholderDrawable) {
        com.google.common.base.Preconditions.checkArgument(request.placeholderRes == 0, "Placeholder resource already set.");
        request.placeholderDrawable = placeholderDrawable;
        request.hasPlaceholder = true;
        return this;
    }
    
    /**
     * @param errorRes the error image res id
     * @return the {@link RequestBuilder} instance
     */
    public RequestBuilder error(int errorRes) {
        // Same exclusion as for placeholders. errorRes 0 counts as unset.
        com.google.common.base.Preconditions.checkArgument(request.errorDrawable == null, "Error image already set.");
        request.errorRes = errorRes;
        return this;
    }
    
    /**
     * @param errorDrawable the error drawable
     * @return the {@link RequestBuilder} instance
     */
    public RequestBuilder error(Drawable errorDrawable) {
        com.google.common.base.Preconditions.checkArgument(request.errorRes == 0, "Error resource already set.");
        request.errorDrawable = errorDrawable;
        return this;
    }
    
    /**
     * Skips the memory cache for this request.
     * 
     * @return the {@link RequestBuilder} instance
     */
    public RequestBuilder skipMemoryCache() {
        request.skipMemoryCache = true;
        return this;
    }
    
    /**
     * Applies a custom transform on the image data fetched from this request.
     * 
     * @param transformation transformation to apply on the image data fetched from this request.
     * @return the {@link RequestBuilder} instance
     */
    public RequestBuilder addTransformation(com.google.common.base.Function<Bitmap, Bitmap> transformation) {
        // Transformations are applied in the order they were added.
        request.transformations.add(transformation);
        return this;
    }
    
    /**
     * Downloads the file even if it already exists locally.
     * 
     * @param once whether the check is done only once
     * @return the {@link RequestBuilder} instance
     */
    public RequestBuilder expiryCheck(boolean once) {
        // expiryCheck(false) still forces the check on every load. once only records the uri in
        // loader.pendingKeys.
        request.expiryCheck = true;
        request.expiryCheckOnce = once;
        return this;
    }
    
    /**
     * @param source a URL to fetch, or the path of a local image file
     * @return the {@link RequestBuilder} instance
     */
    public RequestBuilder load(String source) {
        if (source != null && (source.startsWith("/") || source.startsWith("file:"))) {
            return path(source.startsWith("file:") ? Uri.parse(source).getPath() : source);
        }
        return uri(source);
    }

    public RequestBuilder localPath(String path) {
        return path(path);
    }

    public RequestBuilder cachePath(String path) {
        return path(path);
    }

    public RequestBuilder setDiskCachePath(String path) {
        return path(path);
    }

    public RequestBuilder filePath(String path) {
        return path(path);
    }

    // the older market pages' names for the cache file's path, and for the end of the chain
    public RequestBuilder diskCache(String path) {
        return path(path);
    }

    public RequestBuilder cacheFile(String path) {
        return path(path);
    }

    // the older studio pages' names: the file the image is kept in, a change made to the loaded bitmap
    public RequestBuilder saveTo(String path) {
        return path(path);
    }

    public RequestBuilder cache(String path) {
        return path(path);
    }

    public RequestBuilder listener(com.google.common.base.Function<Bitmap, Bitmap> transformation) {
        return addTransformation(transformation);
    }

    public RequestBuilder build() {
        return this;
    }

    /**
     * @param uri fetched in place of the request uri when that one fails
     * @return the {@link RequestBuilder} instance
     */
    public RequestBuilder fallback(String uri) {
        request.fallbackUri = uri;
        return this;
    }

    public RequestBuilder transform(com.google.common.base.Function<Bitmap, Bitmap> transformation) {
        return addTransformation(transformation);
    }

    public RequestBuilder centerCrop() {
        request.centerCrop = true;
        return this;
    }

    public RequestBuilder asBitmap(boolean asBitmap) {
        request.asBitmap = asBitmap;
        return this;
    }

    /**
     * @param check whether the file is fetched again even when it is already on disk
     * @return the {@link RequestBuilder} instance
     */
    public RequestBuilder enabled(boolean check) {
        request.expiryCheck = check;
        return this;
    }

    public RequestBuilder fade() {
        return fadeIn();
    }

    /**
     * A URL with no path given is kept in the cache folder, under a name made from the URL.
     */
    private void defaultPath() {
        if (request.path == null && request.uri != null) {
            request.path = FileUtils.getCacheFile(request.uri).getPath();
        }
    }

    public RequestBuilder fadeIn() {
        request.fadeIn = true;
        return this;
    }
    
    private Drawable resolvePlaceholder() {
        // A nonzero resource id takes precedence over the drawable.
        return request.placeholderRes != 0 ? loader.context.getResources().getDrawable(request.placeholderRes) : request.placeholderDrawable;
    }
}
