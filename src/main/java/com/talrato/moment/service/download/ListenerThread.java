/*
 * Runs a Handler on its own looper thread, so a subclass's handleMessage processes one message at
 * a time. Listener callbacks go to a separate single-thread executor, so they run in order and off
 * that thread. Network threads report back only by posting through setProgress and requestRetry.
 * After shutdown stops the executor and the looper, notifications are dropped.
 */
package com.talrato.moment.service.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ListenerThread<T extends TransferTask> extends HandlerThread implements Handler.Callback {
  private static final String TAG = "f";

  // handler message codes
  static final int MSG_ENQUEUE = 0;
  static final int MSG_DRAIN = 1;
  static final int MSG_COMPLETED = 2;
  static final int MSG_RETRY_LATER = 3;
  static final int MSG_ACTIVATE = 4;
  static final int MSG_CLEAR = 5;
  static final int MSG_DISK_FULL = 6;
  static final int MSG_CANCEL = 7;
  static final int MSG_DRAN = 8;
  static final int MSG_BLOCK = 9;
  static final int MSG_UNBLOCK = 10;

  final Handler handler;

  private boolean shutdownRequested;
  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  private final Context context;
  
  public ListenerThread(Context c, String name) {
    super(name);
    this.context = c;
    // The thread must be started before getLooper, which waits until the looper exists, so the
    // handler can be bound inside the constructor.
    start();

    handler = new Handler(getLooper(), this);
  }
  
  public Context getContext() {
    return context;
  }

  public void shutdown() {
    shutdownRequested = true;
    executor.shutdown();
    quit();
  }
  
  boolean isShutdown2() {
    return shutdownRequested || executor.isShutdown();
  }
  
  void notifySuccess(T request) {
    if (isShutdown2() || request.callback == null)
      return; 
    
    executor.execute(() -> dispatchSuccess(request));
  }
  
  private static void dispatchSuccess(TransferTask request) {
    request.callback.onSuccess(request);
  }
  
  void notifyFailure(T request, int code) {
    if (isShutdown2() || request.callback == null)
      return;
    executor.execute(() -> dispatchFailure(request, code));
  }
  
  private static void dispatchFailure(TransferTask request, int code) {
    request.callback.onFailure(request, code);
  }
  
  void notifyProgress(T request) {
    if (isShutdown2() || request.callback == null)
      return;
    executor.execute(() -> dispatchProgress(request));
  }
  
  private static void dispatchProgress(TransferTask request) {
    request.callback.onProgress(request, request.progress);
  }
  
  /**
   * The percentage is written onto the request before MSG_ACTIVATE is posted; dispatchProgress
   * reads request.progress when it runs, so it may already see a newer value.
   */
  void setProgress(T request, int percent) {
    request.progress = percent;
    if (handler!=null && handler.getLooper().getThread().isAlive()) {
      handler.obtainMessage(MSG_ACTIVATE, request).sendToTarget();
    }
  }
  
  /**
   * The status code travels in arg1; if the looper thread has ended, the retry message is never
   * sent.
   */
  void requestRetry(T request, int statusCode) {
    if (handler!=null && handler.getLooper().getThread().isAlive()) {
      Message message = handler.obtainMessage(MSG_RETRY_LATER, request);
      message.arg1 = statusCode;
      message.sendToTarget();
    }
  }
  
}
