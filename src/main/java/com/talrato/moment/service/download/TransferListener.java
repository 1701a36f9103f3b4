/*
 * Callback hooks for a transfer, where only onSuccess is required. DownloadManager calls onStart,
 * onBytesRead and onReadFinished from OkHttp's thread, and the others through ListenerThread's
 * executor.
 */
package com.talrato.moment.service.download;

@SuppressWarnings({"unused", "EmptyMethod"})
public abstract class TransferListener<T extends TransferTask> {

  public void onStart(T request) {}

  public void onBytesRead(T request, int bytes) {}

  public void onFailure(T request, int code) {}

  public abstract void onSuccess(T request);
  
  public void onProgress(T request, int percent) {}
  
  public void onReadFinished(T request) {}
}
