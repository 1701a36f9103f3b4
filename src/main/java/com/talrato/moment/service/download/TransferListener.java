package com.talrato.moment.service.download;

@SuppressWarnings({"unused", "EmptyMethod"})
public abstract class TransferListener<T extends TransferTask> {

  public void onStart(T request) {}

  public void onRetry(T request, int delay) {}

  public void onProgress(T request, int percent) {}

  public abstract void onSuccess(T request);
  
  public void onFailure(T request, int code) {}
  
  public void onCancel(T request) {}
}
