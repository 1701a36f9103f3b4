/*
 * Resolves one load request from the memory cache, then from the file at the request's path, then
 * from the network, and delivers the result to the action on the main thread. Subclasses supply
 * decode(), which turns a file into T, and convert(), which turns a cached drawable into T. A
 * network miss hands off to a DownloadTask, which starts its own disk fetch when the file is
 * written. Errors post the action's cancel() to the main thread.
 */
package com.talrato.moment.bitblast;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;

import java.io.File;

public abstract class FetchTask<T> extends LoadTask {

    private static final String LOG_TAG = "h";

    final ImageLoader loader;
    final LoadRequest<?, T> target;

    public FetchTask(ImageLoader loader, LoadRequest<?, T> target) { 
        this.loader = loader;
        this.target = target;
    }

    @Override
    public void run() {
        Drawable drawable = loader.getBitmapFromCache(target.request);
        if (drawable != null) {
            // A memory hit is delivered without touching the disk or the network.
            deliver(target.request, new LoadResult<T>(target.request.path, convert(drawable), ImageLoader.LoadedFrom.MEMORY));
        } else {
            File file = new File(target.request.path);
            if (ImageLoader.loggingEnabled) Logger.warnWithTag(ImageLoader.TAG, LOG_TAG, "try to load from file: " + file + ", " + file.length());
            // A zero-byte file counts as absent and falls through to the network when a uri is
            // set.
            if (file.exists() && (file.length() > 0)) {
                fetchFromDisk(target.request, file);
            } else if (!TextUtils.isEmpty(target.request.uri)) {
                fetchFromNetwork(target.request);
            } else {
                if (ImageLoader.loggingEnabled) Logger.warnWithTag(ImageLoader.TAG, LOG_TAG, "No file exists: " + target.request.path);
                // With no usable file and no uri there is nothing to load, so the action gets its
                // error.
                notifyError(this);
            }
        }
    }

    void fetchFromNetwork(Request request) {
        if (ImageLoader.loggingEnabled) Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "download from network: " + request.uri);
        loader.cancelRedundantRequest(request);
        DownloadTask downloadTask = new DownloadTask(loader, target);
        loader.prepareDownloadTask(downloadTask);
        // The download runs on the transform executor, so its blocking HTTP call holds one of
        // those threads.
        downloadTask.submitTo(loader.executor.getTransformExecutor()); 
    }
    
    void fetchFromDisk(Request request, File file) {
        if (ImageLoader.loggingEnabled) Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "fetch from disk: " + request.path);
        loader.cancelRedundantRequest(request);
        decode(request, file, decoded -> onDiskDecoded(file, request, decoded));
    }
    
    private void onDiskDecoded(File file, Request request, T decoded) {
        if (ImageLoader.loggingEnabled) Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "fetch from disk : " + file + ", " + decoded);
        // decode() reports failure with null.
        if (decoded == null) {
            notifyError(this);
        } else {
            deliver(request, new LoadResult<T>(file.getPath(), decoded, ImageLoader.LoadedFrom.DISK));
        }
    }
    
    protected void notifyError(FetchTask<T> task) {
        if (ImageLoader.loggingEnabled) Logger.debugWithTag(LOG_TAG, LOG_TAG, "notify fetching error: " + task);

        loader.executor.getMainHandler().post(task.target::cancel);
    }

    protected void deliver(Request request, LoadResult<T> result) {
        // The view's download entry is removed before delivery, so this request no longer shows up
        // in downloadTasks.
        if (request.viewTag != null) loader.downloadTasks.remove(request.viewTag);

        setDelivered(true);
        View view = request.getView();
        // The view is read here on the worker thread; the delivery itself runs on the main thread
        // through the handler.
        loader.executor.getMainHandler().post(() -> deliverToView(view, request, result));
    }

    private void deliverToView(View view, Request request, LoadResult result) {
        // Delivered only when there is no view or the view's tag is still this exact request, so a
        // recycled view now bound to another request ignores this result.
        if ((view == null) || request == ViewTag.getTag(view)) {
            if (ImageLoader.loggingEnabled) Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "deliver downloaded image { from: "
                    + request.uri + ", response: " + result 
                    + ", view: " + view + ", tag: " + ViewTag.getTag(view) + " }");
            ViewTag.setTag(view, null);
            // Unchecked cast; the result's type is taken to match the action's T.
            target.complete((T) result.result, result.loadedFrom);
            loader.retainRecycling(request, result.result);
        }
    }
    
    /**
     * Decodes the image file and passes the result, or {@code null} on failure, to the callback.
     * 
     * @param request the request being fetched
     * @param file the local image file
     * @param callback receives the decoded result
     */
    abstract void decode(Request request, File file, ValueConsumer<T> callback);
    
    /**
     * Converts a drawable from the memory cache into the result type. Invoked on a memory cache hit.
     */
    protected abstract T convert(Drawable inMemoryData);

    /**
     * Nothing to release when a fetch is cancelled.
     */
    @Override
    public void onCancel() {
    }
}
