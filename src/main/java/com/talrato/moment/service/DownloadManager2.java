package com.talrato.moment.service;

import android.content.Context;

import com.talrato.moment.model.enums.ExtraFileType;
import com.talrato.moment.service.download.TransferListener;

import java.io.File;
import java.util.Locale;

/**
 * The older studio's downloads of files at a URL, by the newer download manager: a failed download
 * may be tried again (at another address, as the filter sets it) as often as the retry policy
 * lets it.
 */
public class DownloadManager2 {

  /** A file to fetch: its type, its address (which a retry may change) and the local file. */
  public static class DownloadRequest {
    public final ExtraFileType type;
    public String url;
    public final File file;
    int attempt;

    DownloadRequest(ExtraFileType type, String url, File file) {
      this.type = type;
      this.url = url;
      this.file = file;
    }
  }

  /** Hears a download's end, failure and progress (in percent). */
  public abstract static class DownloadCallback {
    public void onComplete(DownloadRequest request) {}
    public void onFail(DownloadRequest request) {}
    public void onProgress(DownloadRequest request, int percent) {}
  }

  /** Decides whether a failed download is tried again, and readies the request for it. */
  public abstract static class DownloadFilter {
    public boolean shouldRetry(int attempt) { return true; }
    public boolean onRetry(DownloadRequest request) { return prepareRetry(request); }
    public boolean prepareRetry(DownloadRequest request) { return true; }
  }

  /** How many times a failed download may be tried again. */
  public static class RetryPolicy {
    final int maxRetries;

    public RetryPolicy(int maxRetries) {
      this.maxRetries = maxRetries;
    }
  }

  private static DownloadManager2 instance;
  private final Context context;
  private volatile boolean stopped;

  private DownloadManager2(Context context) {
    this.context = context;
  }

  public static synchronized DownloadManager2 getInstance(Context context) {
    if (instance == null) instance = new DownloadManager2(context.getApplicationContext());
    return instance;
  }

  public void download(ExtraFileType type, String url, File file, DownloadCallback callback) {
    start(new DownloadRequest(type, url, file), callback, null, new RetryPolicy(0));
  }

  public void downloadWithRetry(ExtraFileType type, String url, File file, DownloadCallback callback, DownloadFilter filter, RetryPolicy policy) {
    start(new DownloadRequest(type, url, file), callback, filter, policy);
  }

  /** As downloadWithRetry: the filter points the retry at the fallback address. */
  public void downloadWithFallback(ExtraFileType type, String url, File file, DownloadCallback callback, DownloadFilter filter, RetryPolicy policy) {
    downloadWithRetry(type, url, file, callback, filter, policy);
  }

  /** Takes no new downloads and tells of none (at the app's shutdown). */
  public void stop() {
    stopped = true;
  }

  private void start(final DownloadRequest request, final DownloadCallback callback, final DownloadFilter filter, final RetryPolicy policy) {
    if (stopped) {
      callback.onFail(request);
      return;
    }
    com.talrato.moment.service.download.DownloadManager.getInstance(context).download(
        request.type.name().toLowerCase(Locale.ENGLISH), request.url, request.file,
        new TransferListener<com.talrato.moment.service.download.DownloadRequest>() {
          @Override
          public void onFailure(com.talrato.moment.service.download.DownloadRequest task, int code) {
            if (!stopped) callback.onProgress(request, code);
          }

          @Override
          public void onSuccess(com.talrato.moment.service.download.DownloadRequest task) {
            if (!stopped) callback.onComplete(request);
          }

          @Override
          public void onProgress(com.talrato.moment.service.download.DownloadRequest task, int percent) {
            if (stopped) return;
            int attempt = request.attempt++;
            if (filter != null && attempt < policy.maxRetries && filter.shouldRetry(attempt) && filter.onRetry(request)) {
              start(request, callback, filter, policy);
            } else {
              callback.onFail(request);
            }
          }
        });
  }
}
