/*
 * Downloads a request's image from its uri into the file at its path on a worker thread, then
 * starts a disk decode of that file on the decode executor, or posts the action's cancel() to the
 * main thread on failure. run() calls download(), which returns early when the task is cancelled,
 * paused, superseded or offline, or when a non-empty file exists and no expiry check is asked.
 * Otherwise startDownload() makes the HTTP call synchronously and writeResponse() copies the body
 * on the download executor. Every outcome reaches onFetched() through a Boolean consumer, and the
 * loader's downloadTasks map, keyed by view tag, decides whether this task is still current for
 * its view.
 */
package com.talrato.moment.bitblast;

import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.util.HashUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

public class DownloadTask extends LoadTask {

    private static final String LOG_TAG = "g";
    
    final ImageLoader loader;
    final LoadRequest action;
    /**
     * The same Request object as action.request, so changes made to one are seen through the
     * other.
     */
    final Request request;

    public DownloadTask(ImageLoader loader, LoadRequest action) {
        this.loader = loader;
        this.action = action;
        this.request = action.request;
    }

    @Override
    public void onCancel() {
        if (ImageLoader.loggingEnabled) Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "cancelled: " + request.uri + ", " + request.path);
        // Drops the view's entry from the loader's downloadTasks map, which isSuperseded() reads.
        if (request.viewTag != null) loader.downloadTasks.remove(request.viewTag);
    }

    /**
     * False for an empty or null path; true when the file is missing or has zero bytes, so an
     * empty file left by a failed write counts as absent.
     */
    public boolean needsDownload() {
        if (TextUtils.isEmpty(request.path)) return false;
        File file = new File(request.path);
        if (!file.exists() || (file.length() == 0)) return true;
        return false;
    }

    /**
     * Performs the blocking operation on network, hence executed in background thread.
     */
    protected void download(Request request, File file, ValueConsumer<Boolean> done) throws IOException {
        // isCancelled() is checked first because isInterrupted() may block while loading is
        // paused, and a cancelled task should not wait.
        if (isCancelled() || isInterrupted()) {
            if (ImageLoader.loggingEnabled) Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "current download is interrupted { cancelled: " + isCancelled() + ", paused: " + isInterrupted() + " }");
            done.accept(false);
            return;
        }
        
        // Offline with no file, the 404 exception reaches run(), which calls notifyError();
        // offline with a file, the existing file is used as it is.
        if (!loader.isNetworkAvailable()) {
            // offline
            if (!file.exists()) {
                throw new ImageDownloadException(404, "File not found");
            } else {
                done.accept(isCurrent());
                return;
            }
        }
        
        // Checked again because isInterrupted() above may have blocked for a long time during a
        // pause.
        if (isCancelled()) {
            done.accept(false);
            return;
        }
        
        // Without expiryCheck any non-empty file is reused; with expiryCheck the network is always
        // asked, even when the file exists.
        if (!request.expiryCheck && file.length() > 0) {
            if (ImageLoader.loggingEnabled) Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "skip downloading. Use existent file instead: " + file + ", " + file.length());
            done.accept(isCurrent());
            return;
        }
        
        if (ImageLoader.loggingEnabled) Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "try downloading : " + request.uri + ", " + request.path);
        try {
            // The callback may run later on the download executor, after this method has already
            // returned.
            startDownload(request.uri, file, downloaded -> onDownloadResult(file, done, downloaded));
        } catch (ImageDownloadException e) {
            // A 304 reports the current state to done, but the exception is rethrown in every
            // case, so run() also reaches notifyError().
            if (e.errorCode == 304) {
                // not modified
                if (ImageLoader.loggingEnabled) Logger.warnWithTag(ImageLoader.TAG, LOG_TAG, "target file is not modified : " + file);
                done.accept(isCurrent());
            }
            throw e;
        } finally {
            // Runs whether the download succeeded, failed or threw, so the uri is recorded in
            // pendingKeys after any attempt.
            if (request.expiryCheckOnce) {
                // remember the uri so the expiry check is done only once
                loader.pendingKeys.add(request.uri);
            }
        }
    }

    /**
     * downloaded is false when resp.isSuccessful() was false or writing the body failed.
     */
    private void onDownloadResult(File targetFile, ValueConsumer cb, Boolean downloaded) {
        if (downloaded) {
            if (ImageLoader.loggingEnabled) Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "downloaded complete : " + targetFile);
            // A finished download still reports false when another task for the same view has
            // taken over with a different uri.
            cb.accept(isCurrent());
        } else {
            if (ImageLoader.loggingEnabled) Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "task is cancelled before downloading completed.");
            cb.accept(false);
        }
    }
    
    private void startDownload(String url, File targetFile, ValueConsumer<Boolean> cb) throws IOException {
        okhttp3.Request req = new okhttp3.Request.Builder().url(url).build();
        // execute() blocks the calling thread until the response headers arrive; FetchTask runs
        // this task on the transform executor.
        Response resp = loader.poolProvider.newCall(req).execute();
        // When resp.isSuccessful() is false, the callback gets false and the body is not written.
        if (!resp.isSuccessful()) {
            // Closing the unsuccessful response frees its connection, since its body is never
            // read.
            resp.close();
            cb.accept(false);
            return;
        }
        // The body is read on the download executor, so the response stays open after this method
        // returns; writeResponse() closes it in its finally block.
        loader.executor.getDownloadExecutor().execute(() -> writeResponse(resp, targetFile, cb));
    }
    
    private static void writeResponse(Response resp, File targetFile, ValueConsumer cb) {
        File fileDownloaded = null;
        try {
            // The body goes to a temporary file with a random name first, so the target is only
            // touched after the whole body has been read.
            fileDownloaded = File.createTempFile(HashUtils.randomId(), null);
            long contentLength = resp.body().contentLength();
            long bytesRead;
            try (okio.BufferedSink bufSource = okio.Okio.buffer(okio.Okio.sink(fileDownloaded))) {
                bytesRead = bufSource.writeAll(resp.body().source());
                bufSource.flush();
                bufSource.close();
            }
            
            // the target is only replaced when the body is complete or its length is unknown
            if ((bytesRead == contentLength) || (contentLength <= 0)) {
                if (targetFile.exists()) targetFile.delete();
                com.google.common.io.Files.copy(fileDownloaded, targetFile);
                cb.accept(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            cb.accept(false);
        } finally {
            // Closes the body and deletes the temporary file on success and on failure alike.
            resp.body().close();
            if (fileDownloaded != null) fileDownloaded.delete();
        }
    }
    
    private boolean isCurrent() {
        return !isSuperseded();
    }
    
    public boolean isSuperseded() {
        // Superseded only when the view's current download task has a different uri; no view tag
        // or no map entry means current. Example: a view rebound from uri A to uri B makes A's
        // task report false.
        DownloadTask task = request.viewTag != null ? loader.downloadTasks.get(request.viewTag) : null;
        return (task != null) && !task.request.uri.equals(request.uri);
    }
    
    /**
     * Waits while loading is paused; returns true if the wait was interrupted or the task is superseded.
     */
    private boolean isInterrupted() {
        AtomicBoolean paused = loader.getPausedFlag();
        if (paused.get()) {
            // Checked again under the lock so a resume between the first check and the wait does
            // not leave the thread waiting.
            synchronized (loader.getLock()) {
                if (paused.get()) {
                    try {
                        loader.getLock().wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupted wait reports true, which download() treats like a
                        // cancellation.
                        return true;
                    }
                }
            }
        }
        return !isCurrent();
    }

    
    @Override
    public void run() {
        if (ImageLoader.loggingEnabled) Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "start downloading { from: " + action.request.uri + ", to: " + action.request.path + ", is_cancelled: " + isCancelled() + " }");
        if (isCancelled()) return;
        // Sets this worker thread's priority for the rest of the download.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            File file = new File(request.path);
            // onFetched() may be called on this thread or later on the download executor thread.
            download(request, file, this::onFetched);
        } catch (Exception e) {
            // Any exception, including ImageDownloadException, ends in notifyError().
            notifyError();
        }
    }
    
    private void onFetched(Boolean success) {
        if (success) {
            if (ImageLoader.loggingEnabled) Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "download completed. start to fetch image: " + action.request);
            // Success decodes the file just written on the decode executor, rather than this task
            // delivering anything itself.
            new DiskFetchRequest(loader, action).submitTo(loader.executor.getDecodeExecutor());
        } else {
            notifyError();
        }
    }
    
    protected void notifyError() {
        if (ImageLoader.loggingEnabled) Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "notifyDownloadError : " + this);
        
        View view = request.getView();
        // The view's tag is compared by reference; a view now tagged with another request keeps
        // its newer load and gets no error.
        if (view != null && request != ViewTag.getTag(view)) return;
        
        if (ImageLoader.loggingEnabled) Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "deliver error image { from: "
                + request.uri + ", view: " + view + ", tag: " + ViewTag.getTag(view) + " }");
        ViewTag.setTag(view, null);
        
        // cancel() runs on the main thread; for an ImageViewAction it either retries with the
        // fallback uri or shows the error image.
        loader.executor.getMainHandler().post(action::cancel);
    }
    
    @Override
    public String toString() {
        return com.google.common.base.MoreObjects.toStringHelper(this).add("request", request).toString();
    }
}
