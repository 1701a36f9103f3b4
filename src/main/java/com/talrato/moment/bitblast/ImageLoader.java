/*
 * Process-wide image loading engine, built lazily on the application context. Callers get a
 * RequestBuilder through with. Each submitted LoadRequest is dispatched on the disk executor
 * either to a DownloadTask or straight to a DiskFetchRequest, and the resulting bitmaps land in a
 * shared memory cache. Running download and transform tasks are tracked per ViewTag, so a newer
 * request for the same view cancels the older one. Recycling pools group cached objects under a
 * string key and are released shortly after scheduleRelease.
 */
package com.talrato.moment.bitblast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Stream;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

public class ImageLoader {

  public enum LoadedFrom {
    MEMORY, DISK
  }

  /**
   * volatile lets the double-checked creation below publish a fully built loader to other threads.
   */
  private static volatile ImageLoader instance;

  public static RequestBuilder with(Context context) {
    if (instance == null) {
      synchronized (ImageLoader.class) {
        if (instance == null) {
          instance = new ImageLoader(context.getApplicationContext());
        }
      }
    }
    // Each call gets a new builder over the single shared loader.
    return new RequestBuilder(instance);
  }

  public static MemoryCache getMemoryCache(Context context) {
    if (instance == null) {
      synchronized (ImageLoader.class) {
        if (instance == null) {
          instance = new ImageLoader(context.getApplicationContext());
        }
      }
    }
    return instance.memoryCache;
  }

  /** The older pages' names for the loader, whose picture of a file that changed they drop (invalidate). */
  public static ImageLoader getInstance(Context context) {
    // Called only for its side effect of creating the instance.
    getMemoryCache(context);
    return instance;
  }

  public static ImageLoader cache(Context context) {
    return getInstance(context);
  }

  public void invalidate(String path) {
    memoryCache.remove(path);
  }

  public static ImageCache getImageCache(Context context) {
    return new ImageCache(getMemoryCache(context));
  }

  /** Lets go of the loads under way and the pictures held in memory (at the app's shutdown). */
  public static void release() {
    cancelAll();
    clearMemory();
  }

  public static void clearMemory() {
    if (instance != null) { instance.memoryCache.clear(); }
    if (instance != null) { instance.recyclingPools.clear(); }
  }

  public static void clearDisk() {
    // commit writes synchronously, so the stored data is gone when this returns. Nothing happens
    // before the loader exists.
    if (instance != null && instance.prefs != null) { instance.prefs.edit().clear().commit(); }
  }

  public static void cancelAll() {
    if (instance != null) {
      // Every tracked task is cancelled with interruption allowed.
      Stream.fromIterable(instance.downloadTasks.values())
          .forEach(ImageLoader::cancelDownload);
      Stream.fromIterable(instance.transformTasks.values())
          .forEach(ImageLoader::cancelTransform);
    }
  }

  private static void cancelDownload(DownloadTask task) {
    task.cancel(true);
  }

  private static void cancelTransform(TransformTask task) {
    task.cancel(true);
  }

  @SuppressLint("MissingPermission")
  public boolean isNetworkAvailable() {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // No active network, or one that is not connected, counts as unavailable.
    NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

  public static void trimMemory() {
    if (instance != null) {
      instance.memoryCache.trim();
    }
  }

  public final static String TAG = ImageLoader.class.getSimpleName();

  public static boolean loggingEnabled;

  protected final Context context;

  final ExecutorProvider executor;

  /**
   * Keyed by request path; invalidate and getBitmapFromCache remove entries by that key.
   */
  final MemoryCache memoryCache = new MemoryCache(0.2f);

  /**
   * Requests whose URI is listed here skip the expiry path in dispatch.
   */
  final List<String> pendingKeys = com.google.common.collect.Lists.newArrayList();

  /**
   * At most one download and one transform are tracked per view, because a new entry under the
   * same ViewTag replaces the old one.
   */
  final Map<ViewTag, DownloadTask> downloadTasks = Maps.newConcurrentMap();

  final Map<ViewTag, TransformTask> transformTasks = Maps.newConcurrentMap();

  final OkHttpClient poolProvider;

  private final Map<String, RecyclingPool> recyclingPools = Maps.newHashMap();

  private final AtomicBoolean paused = new AtomicBoolean();

  private final Object lock = new Object();

  protected final SharedPreferences prefs;

  private ImageLoader(Context context) {
    this.context = context;
    executor = new ExecutorProvider(new Handler(Looper.getMainLooper()), Runtime.getRuntime().availableProcessors());
    poolProvider = com.talrato.moment.base.RecyclingPool.getClient();
    prefs = context.getSharedPreferences(ImageLoader.class.getSimpleName(), Context.MODE_PRIVATE);
  }

  private RecyclingPool getRecyclingPool(String key) {
    if (loggingEnabled) { Logger.debug(TAG, "obtainRecyclingPool:" + key); }
    // A request with no pool key gets no pool, so retainRecycling keeps nothing for it.
    if (TextUtils.isEmpty(key)) {
      return null;
    }

    // Pools are created on first use. A key already released by releaseNow gets a fresh empty pool
    // the next time it is requested.
    if (!recyclingPools.containsKey(key)) {
      recyclingPools.put(key, new RecyclingPool());
    }
    return recyclingPools.get(key);
  }

  public static void scheduleRelease(String key) {
    if (loggingEnabled) { Logger.debug(TAG, "releaseRecyclingPool:" + key); }
    if (instance != null && !TextUtils.isEmpty(key)) {
      // The release is delayed 2000 ms on the main thread. For example, scheduleRelease("feed")
      // removes and releases the "feed" pool two seconds later, and does nothing if no pool was
      // ever created under that key.
      instance.executor.getMainHandler().postDelayed(() -> releaseNow(key), 2000);
    }
  }

  private static void releaseNow(String key) {
    RecyclingPool pool = instance.recyclingPools.remove(key);
    if (pool != null) {
      Logger.debug(TAG, " ... try to release " + pool.size() + " items.");
      pool.release();
    }
  }

  void submit(LoadRequest loadRequest) {
    // dispatch runs on the disk executor, so submit returns immediately.
    executor.getDiskExecutor().submit(() -> dispatch(loadRequest));
  }

  private void dispatch(LoadRequest loadRequest) {
    Request request = loadRequest.request;
    // The expiry path is taken only when the request asks for it and its URI is not pending. Every
    // other request goes straight to the disk fetch.
    if (request.expiryCheck && !pendingKeys.contains(request.uri)) {
      execute(loadRequest);
    } else {
      executeNoExpiry(loadRequest);
    }
  }

  private void execute(LoadRequest loadRequest) {
    if (loggingEnabled) { Logger.debug(TAG, "execute: " + loadRequest.request); }
    // Only the latest request per view keeps running, because earlier tasks for that view are
    // cancelled before the new one is registered.
    cancelRedundantRequest(loadRequest.request);
    DownloadTask downloadTask = new DownloadTask(ImageLoader.this, loadRequest);
    prepareDownloadTask(downloadTask);
    // needsDownload picks the executor: the transform executor when it returns true, the decode
    // executor otherwise.
    downloadTask.submitTo(downloadTask.needsDownload() ? executor.getTransformExecutor() : executor.getDecodeExecutor());
  }

  private void executeNoExpiry(LoadRequest loadRequest) {
    if (loggingEnabled) { Logger.debug(TAG, "executeWithoutExpiryCheck: " + loadRequest.request); }
    new DiskFetchRequest(ImageLoader.this, loadRequest).submitTo(executor.getDiskExecutor());
  }

  // 先取消重覆的要求
  void cancelRedundantRequest(Request request) {
    // Requests without a ViewTag are never cancelled here, so several of them may run side by
    // side.
    if (request.viewTag != null) {
      DownloadTask oldTask = downloadTasks.remove(request.viewTag);
      if (oldTask != null) {
        if (loggingEnabled) { Logger.debug(TAG, "cancelRedundantRequest (download): " + request.viewTag + " > " + request.uri); }
        cancelDownload(oldTask);
      }
      TransformTask oldTask2 = transformTasks.remove(request.viewTag);
      if (oldTask2 != null) {
        if (loggingEnabled) { Logger.debug(TAG, "cancelRedundantRequest (transform): " + request.viewTag + " > " + request.uri); }
        cancelTransform(oldTask2);
      }
    }
  }

  Drawable getBitmapFromCache(Request request) {
    Drawable drawable = memoryCache.get(request.path);
    if (loggingEnabled) { Logger.debugWithTag(TAG, TAG, "getBitmapDrawableFromCache: " + request.path + ", " + drawable); }
    // A cached bitmap that has been recycled is dropped from the cache and reported as a miss, so
    // the caller loads it again.
    if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().isRecycled()) {
      memoryCache.remove(request.path);
      drawable = null;
    }
    return drawable;
  }

  void prepareDownloadTask(DownloadTask task) {
    ViewTag viewTag = task.request.viewTag;
    if (viewTag != null) {
      if (loggingEnabled) { Logger.debug(TAG, "prepareDownloadTask: " + viewTag + " > " + task.request.uri); }
      downloadTasks.put(viewTag, task);
    }
  }

  void prepareTransformTask(TransformTask task) {
    ViewTag viewTag = task.request.viewTag;
    if (viewTag != null) {
      if (loggingEnabled) { Logger.debug(TAG, "prepareTransformTask: " + viewTag + " > " + task.request.uri); }
      transformTasks.put(viewTag, task);
    }
  }

  RecyclingBitmapDrawable wrapBitmap(Request request, Bitmap bitmap) {
    // The drawable is built on the system Resources. Requests that skip the memory cache still get
    // a wrapper, but it is not stored.
    RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(Resources.getSystem(), bitmap);
    if (!request.skipMemoryCache) {
      memoryCache.put(request.path, drawable);
    }
    return drawable;
  }

  void retainRecycling(Request request, Object object) {
    RecyclingPool pool = getRecyclingPool(request.pool);
    if (loggingEnabled) { Logger.debug(TAG, "retainRecycling:" + request.pool + ":" + pool + ":" + object); }
    // Only Cacheable objects are kept, stored under the request path in the pool named by the
    // request.
    if (pool != null && object instanceof Cacheable) {
      pool.put(request.path, (Cacheable) object);
    }
  }

  public AtomicBoolean getPausedFlag() {
    return paused;
  }

  public Object getLock() {
    return lock;
  }
}
