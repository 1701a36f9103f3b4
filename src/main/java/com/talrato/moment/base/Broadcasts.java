/*
 * Static helpers over LocalBroadcasts: each register, unregister and send pair does the same thing
 * under two names, sendDelayed posts a send to the main looper, and the file helpers build one
 * FileDownload intent per transfer step.
 */
package com.talrato.moment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.talrato.moment.model.enums.ExtraFileType;
import com.talrato.moment.model.enums.FileTransferEvent;

/**
 * The older code's app-wide events: the app's local broadcasts (LocalBroadcasts), with the
 * progress intents and the file transfer events that its pages listen for.
 */
public class Broadcasts {

  /**
   * The four progress intents share one action and differ only in the category extra; each
   * constant is one shared Intent instance.
   */
  public static final Intent MAKE_VIDEO_PROGRESS = progress("make_video");
  public static final Intent RECORD_PROGRESS = progress("record");
  public static final Intent CLIP_FRAMES_PROGRESS = progress("clip_frames");
  public static final Intent FACE_DOWNLOAD_PROGRESS = progress("face");

  /**
   * Built on the main looper, so a delayed send runs on the main thread whichever thread called
   * sendDelayed.
   */
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  private static Intent progress(String category) {
    return new Intent("com.talrato.moment.ChangeProgress").putExtra("category", category);
  }

  public static void register(Context context, BroadcastReceiver receiver, String... actions) {
    LocalBroadcasts.register(context, receiver, actions);
  }

  public static void registerReceiver(Context context, BroadcastReceiver receiver, String... actions) {
    register(context, receiver, actions);
  }

  public static void unregister(Context context, BroadcastReceiver receiver) {
    LocalBroadcasts.unregister(context, receiver);
  }

  public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
    unregister(context, receiver);
  }

  public static void send(Context context, Intent intent) {
    LocalBroadcasts.sendLocal(context, intent);
  }

  public static void sendDelayed(Context context, Intent intent, long delayMs) {
    mainHandler.postDelayed(() -> send(context, intent), delayMs);
  }

  /** A file transfer event: "com.talrato.moment.FileDownload" with the file's type and id. */
  private static void sendFileEvent(Context context, ExtraFileType type, String id, FileTransferEvent event, int progress) {
    // Receivers read the file type under file_type, the id under data, the step under event and a
    // percent under progress.
    send(context, new Intent("com.talrato.moment.FileDownload").putExtra("file_type", type).putExtra("data", id)
        .putExtra("event", event).putExtra("progress", progress));
  }

  /**
   * Start and fail always report 0 and complete reports 100, so only sendProgress carries the
   * caller's own percent.
   */
  public static void sendStart(Context context, ExtraFileType type, String id) {
    sendFileEvent(context, type, id, FileTransferEvent.START, 0);
  }

  public static void sendProgress(Context context, ExtraFileType type, String id, int progress) {
    sendFileEvent(context, type, id, FileTransferEvent.PROGRESS, progress);
  }

  public static void sendComplete(Context context, ExtraFileType type, String id) {
    sendFileEvent(context, type, id, FileTransferEvent.COMPLETE, 100);
  }

  public static void sendFail(Context context, ExtraFileType type, String id) {
    sendFileEvent(context, type, id, FileTransferEvent.FAIL, 0);
  }
}
