/*
 * Queues avatar export jobs and renders them one at a time through UnityBridge. Each job's
 * captured PNG frames become either a single snapshot or an animated WebP, which is copied into a
 * local cache or recorded for a later upload. Public entry points wait for AccessoryManager to
 * load, build an ExportRequest from the worn accessories, may download an animation, and then
 * enqueue an ExportTask. A FIFO queue and a busy flag serialize jobs: runNextTask starts an
 * export, onFramesCaptured fans the per-item work out to the executor, a Countdown joins it, and
 * onAllTasksCompleted releases the flag so the next job can start. uploadExportResults sends
 * recorded files to GcsUploader, fills the caches and sends local broadcasts.
 */
package com.talrato.moment.service.avatar;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.talrato.libwebp.LibwebpJNI;
import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.base.Countdown;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Optional2;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.TalratoLib;
import com.talrato.moment.sdk.SettingsManager;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.service.avatar.AccessoryManager.ExportTask;
import com.talrato.moment.service.avatar.AccessoryManager.UploadResult;
import com.talrato.moment.service.download.BucketRequest;
import com.talrato.moment.service.download.CacheControl;
import com.talrato.moment.service.download.GcsUploader;
import com.talrato.moment.service.download.TransferListener;
import com.talrato.moment.unity.applinks.FromUnity;
import com.talrato.moment.unity.applinks.UnityBridge;
import com.talrato.moment.unity.applinks.model.ExportRequest;
import com.talrato.moment.util.AssetUtils;
import com.talrato.moment.util.AvatarCache;
import com.talrato.moment.util.HashUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Queues;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Process-wide singleton: every caller shares one queue, one busy flag and one executor.
 */
public class AvatarExporter {

  private static final String TAG = "";

  private final Context context;
  /**
   * Cached thread pool that runs snapshot and WebP work and also delivers the future callbacks;
   * once cancelAll shuts it down, later submits are rejected by the executor.
   */
  private final ListeningExecutorService executor;

  private static volatile AvatarExporter instance;

  /**
   * Tasks wait here in FIFO order and are taken one at a time by runNextTask.
   */
  private final Queue<ExportTask> pendingTasks;
  /**
   * Set from the moment a task is scheduled until onRequestCompleted runs, so at most one task is
   * in flight.
   */
  private final AtomicBoolean busy;

  private AvatarExporter(Context context) {
    this.context = context;
    this.pendingTasks = Queues.newArrayDeque();
    this.busy = new AtomicBoolean();
    this.executor = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());
  }

  /**
   * The first caller's application context is kept for the life of the process, and contexts
   * passed by later callers are ignored; the volatile field makes the second null check see a
   * fully built instance.
   */
  public static AvatarExporter getInstance(@Nonnull Context context) {
    if (instance == null) {
      // double-checked locking
      synchronized (AvatarExporter.class) {
        if (instance == null) {
          instance = new AvatarExporter(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  /**
   * The result of the 24h copy is not folded into modified, so only the four profile, idle, walk
   * and run copies can trigger the profile broadcast.
   */
  public void prepareDefaultAvatars() {
    // 24hrs avatar
    AssetUtils.copyAsset(context, "avatar/default_tom_24h.png", AvatarCache.getAvatarFile(true), false);

    boolean modified = false;

    // default profile, idle, walk and run avatars
    modified |= AssetUtils.copyAsset(context, "avatar/default_tom_profile.webp", FileUtils.getWebpCacheFile(AccountStore.getCurrentUserId()), false);
    modified |= AssetUtils.copyAsset(context, "avatar/default_tom_idle.png", AvatarCache.getIdleFile(), false);
    modified |= AssetUtils.copyAsset(context, "avatar/default_tom_walk.webp", AvatarCache.getWalkFile(), false);
    modified |= AssetUtils.copyAsset(context, "avatar/default_tom_run.webp", AvatarCache.getRunFile(), false);

    if (modified) notifyProfileAvatarChanged();
  }

  /**
   * Queued tasks are dropped, and running executor work is interrupted through shutdownNow.
   */
  public void cancelAll() {
    pendingTasks.clear();
    executor.shutdownNow();
  }

  /**
   * Adding first and then trying to start means a task queued while another runs is picked up
   * later by onRequestCompleted.
   */
  private void enqueueTask(ExportTask e) {
    pendingTasks.add(e);
    executePendingTasks();
  }

  /**
   * Runs once at the end of every task, including tasks with no frames; busy is cleared before the
   * queue check so that executePendingTasks can claim it again.
   */
  private void onRequestCompleted() {
    Logger.debug(TAG, "completeRequest. tasks: " + pendingTasks.size());
    busy.set(false);
    // has next request ?
    if (pendingTasks.isEmpty()) UnityBridge.pause();
    else executePendingTasks();
  }

  private void executePendingTasks() {
    Logger.warn(TAG, "executePendingRequests { tasks: " + pendingTasks.size() + ", busy: " + busy.get() + " }");
    if (pendingTasks.isEmpty()) return;

    // Only the caller that flips busy from false to true posts work; for example, if a task is
    // already running, a new task just stays queued.
    if (busy.compareAndSet(false, true)) {
      // The next task starts on the ApplicationLoader.logger handler, not on the caller's thread.
      ApplicationLoader.logger.post(this::runNextTask);
    }
  }

  // Starts the next queued export, if there is one
  private void runNextTask() {
    // poll returns null on an empty queue, in which case nothing starts.
    Optional2.ofNullable(pendingTasks.poll())
            .ifPresent(this::startExport);
  }

  /**
   * Exports the current user's full set plus a post avatar for the latest post at the profile
   * place.
   */
  public void exportCurrentUserAvatar(boolean upload, ValueConsumer<UploadResult> callback) {
    User user = AccountStore.getCurrentUser();
    exportUserPostAvatar(user.id, user.getLatestPostId(), user.profile.place, false, upload, callback);
  }

  public void exportUserAvatar(String animationId, ValueConsumer<UploadResult> callback) {
    // The export goes ahead only when AccessoryManager reports a non-empty loaded result.
    AccessoryManager.getInstance(context).whenLoaded(ret -> onUserAvatarChecked(animationId, callback, !ret.isEmpty()));
  }

  /**
   * When nothing is loaded, the callback gets a failed UploadResult and no task is queued.
   */
  private void onUserAvatarChecked(String animationId, ValueConsumer callback, Boolean ret) {
    if (ret) {
      exportAnimation(animationId, callback);
    } else {
      if (callback != null) callback.accept(new UploadResult("", false));
    }
  }

  public void exportUserAvatarAtPlace(String postId, Place place, boolean animationsOnly, boolean upload, ValueConsumer<UploadResult> callback) {
    exportUserPostAvatar(AccountStore.getCurrentUserId(), postId, place, animationsOnly, upload, callback);
  }

  public void exportUserPostAvatar(String userId, String postId, Place place, boolean animationsOnly, boolean upload, ValueConsumer<UploadResult> callback) {
    // Same gate as exportUserAvatar: buildExportTasks runs only after a non-empty load result.
    AccessoryManager.getInstance(context).whenLoaded(ret -> onPostAvatarChecked(userId, postId, place, animationsOnly, upload, callback, !ret.isEmpty()));
  }

  private void onPostAvatarChecked(String userId, String postId, Place place, boolean animationsOnly, boolean upload, ValueConsumer callback, Boolean ret) {
    if (ret) {
      buildExportTasks(userId, postId, place, animationsOnly, upload, callback);
    } else {
      if (callback != null) callback.accept(new UploadResult("", false));
    }
  }

  /**
   * An empty id throws at once, before any model is built or download is started.
   */
  public void exportAnimation(String animationId, ValueConsumer<UploadResult> callback) {
    Logger.debug(TAG, "export { animation: " + animationId + " }");
    if (TextUtils.isEmpty(animationId)) throw new IllegalArgumentException("AnimationId cannot be empty.");

    // The model is built before the download, so it holds the accessories worn at request time.
    ExportRequest accessory = createExportModel();

    AccessoryManager.getInstance(context).downloadAnimation(animationId, ret -> onAnimationDownloaded(accessory, animationId, callback, ret));
  }

  /**
   * On download failure the task is still queued with no items, so startExport finishes it at once
   * and the callback gets a failed result; tasks from this path never upload.
   */
  private void onAnimationDownloaded(ExportRequest accessory, String animationId, ValueConsumer callback, Boolean ret) {
    if (ret) {
      accessory.properties.add(
              new ExportRequest.ExportItem(animationId, 288, 288, AccountStore.getCurrentUserId() + "-" + animationId, 1, false)
      );
    } else {
      Logger.warn(TAG, "failed downloading " + animationId);
    }

    enqueueTask(new ExportTask(accessory, false, callback));
  }

  /**
   * Unless animationsOnly is set, six fixed animations are added whose file names come from
   * userId, some with _walk, _idle or _run suffixes; a post animation named userId-postId is added
   * later when postId is given.
   */
  public void buildExportTasks(String userId, String postId, Place place, boolean animationsOnly, boolean upload, ValueConsumer<UploadResult> callback) {
    Logger.debug(TAG, "export { user: " + userId + ", post: " + postId + ", aType: " + place.aType + ", pType: " + place.pType + ", postAvatarOnly: " + animationsOnly + ", upload: " + upload + " }");
    if (TextUtils.isEmpty(userId)) throw new IllegalArgumentException("UserId cannot be empty.");

    ExportRequest accessory = createExportModel();
    if (!animationsOnly) {
      accessory.properties.add(new ExportRequest.ExportItem("anim_00046", 288, 288, userId));

      accessory.properties.add(new ExportRequest.ExportItem("anim_00044", 144, 224, userId + "", 1, true));
      accessory.properties.add(new ExportRequest.ExportItem("anim_00045", 144, 224, userId + "", 1, true));

      accessory.properties.add(new ExportRequest.ExportItem("anim_00040", 288, 288, userId + "_walk", 0, false));
      accessory.properties.add(new ExportRequest.ExportItem("anim_00091", 288, 288, userId + "_idle", 1, false));
      accessory.properties.add(new ExportRequest.ExportItem("anim_00092", 288, 288, userId + "_run", 0, false));
    }

    // post avatar
    if (!TextUtils.isEmpty(postId)) {
      AccessoryManager am = AccessoryManager.getInstance(context);
      // queryAnimations must return at least one id here, since Random.nextInt(0) throws
      // IllegalArgumentException.
      List<String> entries = am.queryAnimations(place.aType, place.pType);
      String animationId = entries.get(new Random().nextInt(entries.size()));
      // The download is asynchronous, and the task is queued from its callback whatever the
      // outcome.
      am.downloadAnimation(animationId, ret -> onPostAnimationDownloaded(accessory, animationId, userId, postId, upload, callback, ret));
    } else {
      enqueueTask(new ExportTask(accessory, upload, callback));
    }
  }

  private void onPostAnimationDownloaded(ExportRequest accessory, String animationId, String userId, String postId, boolean upload, ValueConsumer callback, Boolean ret) {
    // The userId-postId name is what uploadExportResults later splits to find the suffix for the
    // map broadcast.
    if (ret) accessory.properties.add(new ExportRequest.ExportItem(animationId, 288, 288, userId + "-" + postId));
    else Logger.warn(TAG, "failed downloading " + animationId);

    enqueueTask(new ExportTask(accessory, upload, callback));
  }

  /**
   * A request with no items never reaches Unity and goes straight to the failure path.
   */
  private void startExport(ExportTask task) {
    Logger.warn(TAG, "export: " + task);
    if (task.accessory.properties.isEmpty()) {
      finishWithoutFrames(task);
      return;
    }

    long start = System.currentTimeMillis();
    ExportRequest accessory = task.accessory;
    // Unity is resumed before each export and paused again in onRequestCompleted once the queue is
    // empty.
    UnityBridge.resume();
    UnityBridge.exportAvatar(accessory, plan -> onFramesCaptured(task, start, accessory, plan));
  }

  /**
   * Each plan entry pairs an ExportItem with its captured frame count; items with snapshots
   * greater than zero keep one random frame, and all other items encode every frame into a WebP.
   */
  private void onFramesCaptured(ExportTask task, long start, ExportRequest accessory, List plan) {
    if (plan.isEmpty()) {
      finishWithoutFrames(task);
      return;
    }

    Logger.debug(TAG, "export:frames captured ... " + (System.currentTimeMillis() - start) + "");

    // One result is shared by all worker threads of this task; each item adds its upload request
    // to it.
    final UploadResult result = new UploadResult(accessory.exportPath, true);
    // The countdown counts down on success and on failure alike, so a failing item cannot stall
    // the queue; for example, three pairs fire onAllTasksCompleted after the third future settles.
    Countdown countdown = new Countdown(plan.size()).setCallback(() -> onAllTasksCompleted(task, result, start));
    FutureCallback<String> callback = new FutureCallback<String>() {
      @Override
      public void onSuccess(String url) {
        Logger.verbose(TAG, "> task completed: " + url);
        countdown.countDown();
      }

      @Override
      public void onFailure(Throwable thrown) {
        countdown.countDown();
      }
    };
    for (Object o : plan) {
      Pair pair = (Pair) o;
      ListenableFuture<String> future = (((ExportRequest.ExportItem) pair.first).snapshots > 0)
              ? executeSnapshotTask(((ExportRequest.ExportItem) pair.first), (Integer) pair.second, accessory.exportPath, result)
              : executeWebpTask( ((ExportRequest.ExportItem) pair.first), (Integer) pair.second, accessory.exportPath, result);
      Futures.addCallback(future, callback, executor);
    }
  }

  /**
   * Every future has settled by now, so result already holds every recorded request when the
   * upload is posted to the logger thread and handed to the caller.
   */
  private void onAllTasksCompleted(ExportTask task, UploadResult result, long start) {
    if (task.upload) {
      ApplicationLoader.logger.post(() -> this.finishExport(result));
    }
    Logger.debug(TAG, ">> all export tasks completed. cost " + (System.currentTimeMillis() - start) + "");
    // The queue moves on before the caller's callback runs, and the callback is not held back
    // until the upload finishes.
    onRequestCompleted();

    if (task.callback != null) task.callback.accept(result);
  }

  private void finishExport(UploadResult result) {
    uploadExportResults(result, null);
  }

  /**
   * Builds the export model shared by every entry point, filled from AccessoryManager's current
   * state.
   */
  private ExportRequest createExportModel() {
    AccessoryManager am = AccessoryManager.getInstance(context);
    // Copying into a new list lets the defaults be added without changing the list
    // AccessoryManager returned.
    List<String> wearing = Lists.newArrayList(am.getWearingAccessories());
    if (wearing.isEmpty()) {
      wearing.addAll(AccessoryManager.DEFAULT_ACCESSORIES);
      Logger.warn(TAG, "there is no wearing accessories. use default instead.");
    }

    ExportRequest accessory = new ExportRequest();
    accessory.duration = 66;
    accessory.decryptionKey = new String(TalratoLib.getGeoCipherKey());
    accessory.path = FileUtils.getResourceDir().getPath();
    accessory.reflection = FromUnity.class.getName();
    accessory.accessory = wearing;
    accessory.face = am.getFaceFile().getPath();
    accessory.skin = am.getCurrentId();
    accessory.exportPath = FileUtils.getExportDir().getPath();
    return accessory;
  }

  /**
   * Execute snapshot task and copy output to the id related cache.
   *
   * @param workingDir Where all the frames capture to.
   */
  private ListenableFuture<String> executeSnapshotTask(final ExportRequest.ExportItem item, final int frames, final String workingDir, UploadResult result) {
    Logger.debug(TAG, "executeSnapshotTask { property: " + item + ", frames: " + frames + " }");
    return executor.submit(() -> renderSnapshot(item, frames, workingDir, result));
  }

  /**
   * Runs on an executor thread; the value it returns is what the countdown callback logs as the
   * completed item.
   */
  private static String renderSnapshot(final ExportRequest.ExportItem item, final int frames, final String workingDir, UploadResult result) {
    final String userId = item.fileName;
    // step falls in 1..frames, and frames must be positive or nextInt throws; for example, frames
    // 10 with step 7 picks name007.png, using three-digit zero padding.
    int step = new Random().nextInt(frames) + 1;
    // pick a frame randomly
    String pngFileName = String.format(Locale.ENGLISH, "%s%03d.png", userId, step);
    final File pngFile = new File(workingDir, pngFileName);
    // copy png to cache
    if (item.needUpload) {
      String remotePath = String.format("", AccountStore.getCurrentUserId(), userId);
      // Nothing is uploaded here; the request is only recorded for uploadExportResults.
      result.addRequest(item, new GcsUploader.UploadRequest("", remotePath, pngFile));
    } else {
      try {
        File dest = FileUtils.getSnapshotCacheFile(userId);
        com.google.common.io.Files.copy(pngFile, dest);
        Logger.verbose(TAG, "- copy snapshot from " + pngFile + "" + dest + " (" + userId + ")");
      } catch (IOException e) {
        // A failed copy is only printed, and the future still succeeds, so the countdown and the
        // callback treat the item as done.
        e.printStackTrace();
      }
    }
    return item.fileName;
  }

  /**
   * Execute webp task and copy output to the id related cache.
   *
   * @param workingDir Where all the frames capture to.
   * @return with the encoded file name
   */
  private ListenableFuture<String> executeWebpTask(final ExportRequest.ExportItem item, final int frames, final String workingDir, UploadResult result) {
    Logger.debug(TAG, "executeWebpTask { property: " + item + ", frames: " + frames + " }");
    return executor.submit(() -> encodeWebp(item, workingDir, frames, result));
  }

  private String encodeWebp(ExportRequest.ExportItem item, String workingDir, int frames, UploadResult result) {
    final String userId = item.fileName;
    // The WebP is written into the working directory under a hash of the item's file name.
    File webpFile = new File(workingDir, HashUtils.hash(userId + ""));
    int returnCode = encodeFramesToWebp(userId, frames, workingDir, webpFile.getPath());
    // A return code of 0 is treated as failure here, and any other value as success, which matches
    // the check in encodeFramesToWebp.
    if (returnCode == 0) {
      Logger.error(TAG, "*failed encoding " + webpFile);
    } else {
      if (item.needUpload) {
        final String currentUserId = AccountStore.getCurrentUserId();
        final String remotePath;
        if (userId.equals(currentUserId)) {
          remotePath = String.format("", currentUserId, userId);
        } else {
          remotePath = String.format("", currentUserId, userId);
        }
        result.addRequest(item, new GcsUploader.UploadRequest("", remotePath, webpFile));
      } else {
        try {
          // copy webp to cache
          File dest = FileUtils.getWebpCacheFile(userId);
          com.google.common.io.Files.copy(webpFile, dest);
          Logger.verbose(TAG, "" + userId + "] from " + webpFile + "" + dest);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return item.fileName;
  }

  /**
   * Builds frame names name001.png through nameNNN.png, one per frame, for example three names for
   * frames 3, then hands them to LibwebpJNI together with the source directory and returns the
   * native return code unchanged.
   */
  public int encodeFramesToWebp(String name, int frames, String sourceDir, String outputName) {
    String[] input = new String[frames];
    for (int i = 0; i < frames; i++) {
      String pngFileName = String.format(Locale.ENGLISH, "%s%03d.png", name, i + 1);
      input[i] = pngFileName;
    }

    long start = System.currentTimeMillis();
    int returnCode = LibwebpJNI.WebPEncode(outputName, 66, 0, 50, sourceDir, input);
    if (returnCode != 0) Logger.debug(TAG, "> " + outputName + " encoded. cost " + (System.currentTimeMillis() - start) + "");

    return returnCode;
  }

  /**
   * Upload export results, then put to avatar cache respectively.
   */
  public void uploadExportResults(UploadResult result, final Action callback) {
    // Each recorded item has its upload enqueued and its local file copied into cache at once,
    // without waiting for the upload to finish.
    Iterator<Map.Entry<ExportRequest.ExportItem, GcsUploader.UploadRequest>> i = result.requests.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry<ExportRequest.ExportItem, GcsUploader.UploadRequest> entry = i.next();
      final ExportRequest.ExportItem item = entry.getKey();
      final GcsUploader.UploadRequest request = entry.getValue();

      Logger.debug(TAG, "postProcessTaskResult > property: " + item + ", request: " + request);
      Logger.debug(TAG, " >> upload avatar " + request.localFile + "" + request.remotePath);
      GcsUploader.getInstance(context).enqueue(request, CacheControl.NO_CACHE, new TransferListener<BucketRequest>() {
        @Override
        public void onSuccess(BucketRequest br) {
          Logger.verbose(TAG, "- " + request.remotePath + " uploaded");
        }
      });

      try {
        // copy result to cache
        if (item.snapshots > 0) {
          // Snapshots are cached under a key built from the CDN URL of the remote path, and the
          // memory-cache entry is dropped so that ImageLoader reads the new file.
          File localCache = FileUtils.getSnapshotCacheFile(SettingsManager.CdnSection.buildUrl("", request.remotePath));
          com.google.common.io.Files.copy(request.localFile, localCache);
          Logger.verbose(TAG, "- copy snapshot from " + request.localFile + "" + localCache + " (" + request.remotePath + ")");

          ImageLoader.getMemoryCache(context).remove(localCache.getPath());
          notifyMy24hrAvatarUpdated();
        } else {
          // copy webp to cache
          File dest = FileUtils.getWebpCacheFile(item.fileName);
          com.google.common.io.Files.copy(request.localFile, dest);

          Logger.verbose(TAG, "" + item.fileName + "] from " + request.localFile + "" + dest);
          // A name equal to the current user id is the profile avatar; any other name has the user
          // id plus one separator character removed, for example user u1 with item u1-p9 gives p9
          // and u1_walk gives walk.
          if (AccountStore.getCurrentUserId().equals(item.fileName)) notifyProfileAvatarChanged();
          else notifyMapAvatarChanged(item.fileName.substring(AccountStore.getCurrentUserId().length() + 1));
        }
      } catch (IOException e) {
        // A failed copy is only printed, and the loop goes on to the next item.
        e.printStackTrace();
      }
    }

    // The callback fires after every upload is enqueued, not after the uploads complete.
    if (callback != null) callback.call();
  }

  /**
   * The queue advances first, and then the caller gets a failed result.
   */
  private void finishWithoutFrames(ExportTask task) {
    onRequestCompleted();
    invokeCallback(task);
  }

  private void invokeCallback(ExportTask task) {
    if (task.callback != null) task.callback.accept(new UploadResult("", false));
  }

  // broadcasts

  private void notifyMy24hrAvatarUpdated() {
    Intent intent = new Intent("com.talrato.moment.My24hrAvatarUpdated");
    LocalBroadcasts.sendLocal(context, intent);
  }

  private void notifyMapAvatarChanged(final String animationId) {
    Logger.verbose(TAG, "- notifyMapAvatarChanged: " + animationId);
    // An empty suffix sends no map broadcast.
    if (!TextUtils.isEmpty(animationId)) {
      Intent intent = new Intent("com.talrato.moment.MyMapAvatarUpdated").putExtra("data", animationId);
      LocalBroadcasts.sendLocal(context, intent);
    }
  }

  private void notifyProfileAvatarChanged() {
    Logger.verbose(TAG, "- notifyProfileAvatarChanged");
    Intent intent = new Intent("com.talrato.moment.ProfileAvatarUpdated");
    LocalBroadcasts.sendLocal(context, intent);
  }
}
