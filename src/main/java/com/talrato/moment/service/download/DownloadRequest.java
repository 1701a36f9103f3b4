/*
 * Carries one download through DownloadManager. The bucket picks its queue and concurrency limit,
 * the StopCondition and Backoff drive retries, and failOver marks the single failover round as
 * used.
 */
package com.talrato.moment.service.download;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadRequest extends TransferTask {

  public final String bucket;
  
  public final StopCondition cacheControl;
  public final Backoff backoff;
  public boolean failOver;
  
  public int responseCode;
  

  private final DownloadManager manager;
  /**
   * Held weakly so the request does not keep the call alive; getCall may return null, which the
   * cancel path checks.
   */
  private WeakReference<okhttp3.Call> call;
  

  public DownloadRequest(
      DownloadManager manager, String bucket, 
      String remote, File local, 
      TransferListener<DownloadRequest> callback, 
      StopCondition cacheControl, Backoff backoff) {
    super(remote, local, callback);
    this.manager = manager;
    this.bucket = bucket;
    this.cacheControl = cacheControl;
    this.backoff = backoff;
  }

  public void setCall(okhttp3.Call call) {
    this.call = new WeakReference<>(call);
  }

  public okhttp3.Call getCall() {
    return call != null ? call.get() : null;
  }

  /**
   * Requests with the same remote name are equal, which lets the manager's queue contains and
   * remove calls match duplicates by URL.
   */
  @Override
  public boolean equals(Object other) {
    return super.equals(other) || (other instanceof DownloadRequest && ((DownloadRequest) other).name.equals(name));
  }
  
  @Override
  public String toString() {
    return com.google.common.base.MoreObjects.toStringHelper(this)
        .add("remote", name)
        .add("local", localFile)
        .add("response_code", responseCode)
        .add("backoff", backoff)
        .add("fail_over", failOver)
        .toString();
  }

}
