/*
 * Uploads local files to Cloud Storage buckets through a dedicated Firebase app, driven by
 * messages on the ListenerThread handler. Each enqueue overload posts message 0. handleMessage
 * queues unique requests, moves them from pendingTasks to activeTasks and starts them, and starts
 * the next pending request after a completion, a new enqueue or a pending cancel. Firebase
 * callbacks report back by posting message 2, or through requestRetry and setProgress.
 * initFirebase must run before the first upload, because upload passes firebaseApp to
 * FirebaseStorage.
 */
package com.talrato.moment.service.download;

import android.content.Context;
import android.os.Message;

import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.TalratoLib;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.Lists;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Queue;

public class GcsUploader extends ListenerThread<BucketRequest> {
  static private final String TAG = GcsUploader.class.getSimpleName();

  static private volatile GcsUploader instance;

  /**
   * Double-checked locking on a volatile field; the singleton is built with the application
   * context.
   */
  static public GcsUploader getInstance(Context context) {
    if (instance == null) {
      synchronized (GcsUploader.class) {
        if (instance == null) {
          instance = new GcsUploader(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  /**
   * Null until initFirebase runs.
   */
  private FirebaseApp firebaseApp;

  /**
   * activeTasks holds started requests that have not finished; pendingTasks is a FIFO of requests
   * not yet started.
   */
  private final List<BucketRequest> activeTasks = Lists.newLinkedList();
  private final Queue<BucketRequest> pendingTasks = Lists.newLinkedList();

  /**
   * Plain holder that enqueue(UploadRequest, ...) unpacks into bucket, remote path and local file.
   */
  public static class UploadRequest {
    public File localFile;
    public String bucket, remotePath;

    public UploadRequest(String bucket, String remotePath, File localFile) {
      this.bucket = bucket;
      this.remotePath = remotePath;
      this.localFile = localFile;
    }
  }

  private GcsUploader(Context context) {
    super(context, GcsUploader.class.getSimpleName());
  }

  public void initFirebase() {
    // The uploader's Firebase app is made once per process, however often the application starts.
    if (firebaseApp != null) return;
    // A separately named app, "gcs", is used so these options do not replace the default Firebase
    // app.
    FirebaseOptions options = new FirebaseOptions.Builder()
            .setApplicationId(TalratoLib.getFirebaseApplicationId())
            .setApiKey(TalratoLib.getFirebaseApiKey()).build();
    firebaseApp = FirebaseApp.initializeApp(getContext(), options, "gcs");
  }

  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case 0: // enqueue
        final BucketRequest task = (BucketRequest) msg.obj;
        Logger.debug(TAG, "ACTION_ENQUEUE: " + task);
        // enqueueTask returns false for a duplicate (same name and local file), and then nothing
        // new is started.
        if (enqueueTask(task)) {
          uploadNext();
        }
        break;
      case 1: // execute
        Logger.debug(TAG, "ACTION_EXECUTE: " + msg.obj);
        upload((BucketRequest) msg.obj);
        break;
      case 2: // complete
        Logger.debug(TAG, "ACTION_COMPLETE: " + msg.obj);
        // Removal uses TransferTask.equals, so a request with the same name and file counts as the
        // same task.
        activeTasks.remove(msg.obj);
        BucketRequest t = (BucketRequest) msg.obj;
        notifySuccess(t);
        uploadNext();
        break;
      case 3: // fail
        Logger.debug(TAG, "ACTION_FAIL: " + msg.obj);
        // A failure drops the request from the active list and tells the listener the code from
        // arg1. Nothing else is started.
        activeTasks.remove(msg.obj);
        notifyFailure((BucketRequest) msg.obj, msg.arg1);
        break;
      // Only requests not yet started are dropped; active uploads keep running.
      case 5: // clear queue
        Logger.debug(TAG, "ACTION_CLEAR_QUEUE");
        pendingTasks.clear();
        break;
      case 4: // progress
        notifyProgress((BucketRequest) msg.obj);
        break;
      case 7: // cancel
        Logger.debug(TAG, "ACTION_CANCEL: " + msg.obj);
        BucketRequest request = (BucketRequest) msg.obj;
        // An active request is only removed and flagged as cancelled; its Firebase upload is not
        // stopped here.
        if (activeTasks.remove(request)) {
          request.cancelled = true;
        }
        // A pending request never started, so message 8 is posted to start the next one in its
        // place.
        if (pendingTasks.remove(request)) {
          handler.obtainMessage(8, request).sendToTarget();
        }
        break;
      case 8: // cancelled
        Logger.debug(TAG, "ACTION_CANCELLED : " + msg.obj);
        // start next upload if possible
        uploadNext();
        break;
    }
    return true;
  }

  private void upload(BucketRequest taskRequest) {
    Logger.warn(TAG, "upload:" + taskRequest);
    String uri = "gs://" + taskRequest.bucket + "-example";
    FirebaseStorage storage = FirebaseStorage.getInstance(firebaseApp, uri);
    // The object path in the bucket is the request's name.
    StorageReference ref = storage.getReference().child(taskRequest.name);
    StorageMetadata metadata = new StorageMetadata.Builder()
            .setCacheControl(taskRequest.cacheControl.toString())
            .setContentType(mimeTypeOf(taskRequest.name))
            .build();

    // for debugging
    Logger.warn(TAG, "upload >>> " + ref.getPath() + ", local: " + taskRequest.localFile + ", " + taskRequest.localFile.length() + " (bytes)");
    try {
      // When isShutdown2 returns true, no stream is opened and no listener is attached for this
      // request.
      if (!isShutdown2()) {
        UploadTask uploadTask = ref.putStream(new FileInputStream(taskRequest.localFile), metadata);
        // The success listener posts message 2 back to the handler, so list changes and the next
        // upload happen on the handler thread.
        uploadTask.addOnFailureListener(error -> onUploadFailure(taskRequest, error))
                .addOnSuccessListener(snapshot -> onUploadSuccess(taskRequest, ref, snapshot))
                .addOnProgressListener(snapshot -> onUploadProgress(taskRequest, snapshot))
                .addOnCompleteListener(task -> onUploadComplete(taskRequest, task));
        // for debugging
        Logger.debug(TAG, "upload { in_progress: " + uploadTask.isInProgress() + ", paused: " + uploadTask.isPaused() + ", canceled: " + uploadTask.isCanceled() + ", successful: " + uploadTask.isSuccessful() + " }");
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      // A missing local file fails the request as a failed upload does.
      requestRetry(taskRequest, StorageException.ERROR_UNKNOWN);
    }
  }

  private void onUploadFailure(BucketRequest taskRequest, Exception error) {
    Logger.debug(TAG, "onFailure: " + taskRequest.name + ":" + error);
    error.printStackTrace();
    // The cast assumes every failure delivered here is a StorageException.
    requestRetry(taskRequest, ((StorageException) error).getErrorCode());
  }

  private void onUploadSuccess(BucketRequest taskRequest, StorageReference ref, UploadTask.TaskSnapshot snapshot) {
    Logger.debug(TAG, "onSuccess: " + taskRequest.bucket + ":" + taskRequest.name + ":" + ref.getName());
    handler.obtainMessage(2, taskRequest).sendToTarget();
  }

  private void onUploadProgress(BucketRequest taskRequest, UploadTask.TaskSnapshot snapshot) {
    // Example: 250 of 1000 bytes gives 25. Only increases reach setProgress, so repeated or
    // smaller percentages are ignored.
    int percentage = (int) (100.0f * snapshot.getBytesTransferred() / taskRequest.localFile.length());
    if (percentage > taskRequest.progress) {
      setProgress(taskRequest, percentage);
    }
  }

  private static void onUploadComplete(BucketRequest taskRequest, Task<UploadTask.TaskSnapshot> task) {
    Logger.debug(TAG, "onComplete: " + taskRequest.name);
  }

  public void enqueue(UploadRequest request, CacheControl cacheControl, TransferListener<BucketRequest> listener) {
    enqueue(request.bucket, request.remotePath, request.localFile, cacheControl, listener);
  }

  public void enqueue(String bucket, String name, File localFile, CacheControl cacheControl, TransferListener<BucketRequest> callback) {
    handler.obtainMessage(0, new BucketRequest(this, bucket, name, localFile, cacheControl, callback)).sendToTarget();
  }

  // with default cache control
  public void enqueue(String bucket, String name, File localFile, TransferListener<BucketRequest> callback) {
    BucketRequest request = new BucketRequest(this, bucket, name, localFile, CacheControl.ONE_YEAR, callback);
    handler.obtainMessage(0, request).sendToTarget();
  }

  /**
   * The request goes into activeTasks before upload starts, so a duplicate enqueued meanwhile is
   * still rejected.
   */
  private void uploadNext() {
    Logger.debug(TAG, "uploadNextIfPossible:pending=" + pendingTasks.size());
    if (pendingTasks.size() > 0) {
      final BucketRequest request = pendingTasks.poll();
      activeTasks.add(request);
      upload(request);
    }
  }

  private boolean enqueueTask(BucketRequest task) {
    if (pendingTasks.contains(task) || activeTasks.contains(task)) {
      Logger.warn(TAG, "cannot enqueue duplicate task: " + task);
      return false;
    } else {
      Logger.debug(TAG, "enqueue new task: " + task);
      return pendingTasks.offer(task);
    }
  }

  /**
   * Matches on the name's ending alone, so "a.jpg" gives image/jpg and "xjson" gives
   * application/json; any other ending falls back to text/plain.
   */
  private String mimeTypeOf(String name) {
    if (name.endsWith("jpg")) {
      return "image/jpg";
    } else if (name.endsWith("mp4")) {
      return "video/mp4";
    } else if (name.endsWith("json")) {
      return "application/json";
    } else {
      return "text/plain";
    }
  }
}
