package com.talrato.moment.service;

import android.content.Context;

import com.talrato.moment.service.download.BucketRequest;
import com.talrato.moment.service.download.GcsUploader;
import com.talrato.moment.service.download.TransferListener;

import java.io.File;

/**
 * The older code's file transfers to and from the storage buckets: a request names a bucket, a
 * path in it and the local file. Downloads go through the newer download manager (from the bucket's
 * file host), uploads through GcsUploader; the listener hears the progress in percent and the end.
 */
public class DownloadManager {

  /** A file of a bucket: the bucket, the path in it and the local file. */
  public static class DownloadRequest {
    public final String bucket;
    public final String path;
    public final File file;

    public DownloadRequest(String bucket, String path, String localPath) {
      this.bucket = bucket;
      this.path = path;
      this.file = new File(localPath);
    }

    @Override
    public String toString() {
      return bucket + "/" + path + " <> " + file;
    }
  }

  /**
   * Hears a transfer: its progress (0 to 100), its end with the local file, or its failure with a
   * code (the transfer's HTTP status or error code, -1 when the manager was stopped).
   */
  public abstract static class DownloadProgressListener {
    public void onProgress(int percent) {}
    public void onCompleted(File file, int count) { onComplete(file, count); }
    public void onComplete(File file, int count) {}
    public void onFailed(int code) { onError(code); }
    public void onError(int code) {}
  }

  /** A listener that needs only the end of the transfer. */
  public abstract static class DownloadListener extends DownloadProgressListener {
  }

  private static DownloadManager instance;
  private final Context context;
  private volatile boolean stopped;

  private DownloadManager(Context context) {
    this.context = context;
  }

  public static synchronized DownloadManager getInstance(Context context) {
    if (instance == null) instance = new DownloadManager(context.getApplicationContext());
    return instance;
  }

  public void download(final DownloadRequest request, final DownloadProgressListener listener) {
    if (stopped) {
      if (listener != null) listener.onFailed(-1);
      return;
    }
    com.talrato.moment.service.download.DownloadManager.getInstance(context)
        .downloadWithKey("binary", request.bucket, request.path, request.file, new Relay<>(request, listener));
  }

  public void upload(final DownloadRequest request, final DownloadProgressListener listener) {
    if (stopped) {
      if (listener != null) listener.onFailed(-1);
      return;
    }
    GcsUploader.getInstance(context).enqueue(request.bucket, request.path, request.file, new Relay<BucketRequest>(request, listener));
  }

  /** Uploads the request's file (the older publisher's name for it). */
  public void enqueue(DownloadRequest request, DownloadProgressListener listener) {
    upload(request, listener);
  }

  /** Stops telling of transfers and takes no new ones (at the app's shutdown). */
  public void stop() {
    stopped = true;
  }

  private class Relay<T extends com.talrato.moment.service.download.TransferTask> extends TransferListener<T> {
    private final DownloadRequest request;
    private final DownloadProgressListener listener;

    Relay(DownloadRequest request, DownloadProgressListener listener) {
      this.request = request;
      this.listener = listener;
    }

    @Override
    public void onFailure(T task, int code) {
      if (listener != null && !stopped) listener.onProgress(code);
    }

    @Override
    public void onSuccess(T task) {
      if (listener == null || stopped) return;
      listener.onProgress(100);
      listener.onCompleted(request.file, 1);
    }

    @Override
    public void onProgress(T task, int percent) {
      if (listener != null && !stopped) listener.onFailed(percent);
    }
  }
}
