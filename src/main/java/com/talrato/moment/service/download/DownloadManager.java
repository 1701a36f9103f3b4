/*
 * Downloads remote files into local files through one OkHttp client, keeping a FIFO queue and a
 * capped set of active requests per bucket. download and clearQueue only post messages.
 * handleMessage runs on the ListenerThread looper and owns every queue change, starting the next
 * request when a slot frees and choosing between retry, a failover round and an offline fallback.
 * OkHttp callbacks stream each body to a temp file and report back by posting MSG_COMPLETED,
 * MSG_RETRY_LATER or MSG_DRAN.
 */
package com.talrato.moment.service.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Pair;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.RecyclingPool;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.SettingsManager;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.widget.AppDialog;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings({"WeakerAccess", "unchecked"})
public class DownloadManager extends ListenerThread<DownloadRequest> {
  private static final String TAG10 = "d";

  private static volatile DownloadManager instance;
  
  private OkHttpClient httpClient;
  // Waiting requests per bucket, filled by enqueueRequest and polled by startNextFor in arrival
  // order.
  private final Map<String, Queue<DownloadRequest>> queues = Maps.newHashMap();
  // Requests whose call is in flight, by bucket; each bucket's count is checked against the limit
  // in hasEnoughActive.
  private final Multimap<String, DownloadRequest> activeRequests = LinkedListMultimap.create();
  // Buckets blocked by MSG_BLOCK; startNextFor starts nothing for them until MSG_UNBLOCK names
  // them again.
  private final List<String> pendingKeys = Lists.newArrayList();
  // Last known network state; MSG_RETRY_LATER uses it to choose between retrying and falling back
  // to the local copy.
  private boolean connected;
  private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      boolean connected = intent.getBooleanExtra("connected", false);
      DownloadManager.this.connected = connected;
      
      // Posts MSG_UNBLOCK with no key, which makes the handler drain every bucket.
      if (connected) {
        handler.obtainMessage(MSG_UNBLOCK).sendToTarget();
      }
    }
  };

  // Bit 1 records that the storage-full dialog was shown; nothing clears it, so the warning
  // appears once per instance.
  private int storageFlags;
  
  private static void showStorageFullWarning() {
    AppDialog.create2(ApplicationLoader.currentActivity)
        .setMessage(R.string.storage_full)
        .enableDefaultButtons()
        .showSafely();
  }
  
  private DownloadManager(Context context) {
    super(context, DownloadManager.class.getSimpleName());
    
    connected = NetworkUtils.isNetworkAvailable(context);
    // Allows 30 s to connect and 90 s per read or write; if building the client throws, the
    // exception is only printed.
    try {
      X509TrustManager trustManager = RecyclingPool.getTrustManager();
      httpClient = new OkHttpClient.Builder()
          .connectTimeout(30L, TimeUnit.SECONDS)
          .readTimeout(90L, TimeUnit.SECONDS)
          .writeTimeout(90L, TimeUnit.SECONDS)
          .sslSocketFactory(RecyclingPool.createSslSocketFactory(trustManager), trustManager)
          .hostnameVerifier(DownloadManager::verifyHostname)
          .build();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    LocalBroadcasts.register(context, networkReceiver, "com.talrato.moment.NetworkStateChanged");
  }
  
  // Double-checked locking on the volatile field yields a single instance, built from the
  // application context so no activity is kept alive.
  public static DownloadManager getInstance(Context context) {
    if (instance == null) {
      synchronized (DownloadManager.class) {
        if (instance == null) {
          instance = new DownloadManager(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  public static boolean isRetryableStatus(int statusCode) {
    return statusCode >= 5 && statusCode < 100;
  }

  // Synchronized on the same lock as hasRequest and getProgress, so those readers see queues and
  // activeRequests only between messages.
  @Override
  public synchronized boolean handleMessage(Message msg) {
    switch (msg.what) {
      case MSG_ENQUEUE:
        Object obj = msg.obj;
        if (obj instanceof DownloadRequest) {
          DownloadRequest request = (DownloadRequest) msg.obj;
          if (enqueueRequest(request)) {
            handler.obtainMessage(MSG_DRAIN, request.bucket).sendToTarget();
          }
        }
        else if (obj instanceof List) {
          List<DownloadRequest> list = (List<DownloadRequest>) msg.obj;
          boolean changed = false;
          for (DownloadRequest request : list) {
            changed |= enqueueRequest(request);
          }
          // Only the first element's bucket is drained. An empty list leaves changed false, so
          // get(0) is never reached.
          if (changed) {
            handler.obtainMessage(MSG_DRAIN, list.get(0).bucket).sendToTarget();
          }
        }

        break;
      case MSG_DRAIN:
        obj = msg.obj;
        if (obj instanceof DownloadRequest) {
          DownloadRequest request = (DownloadRequest) obj;
          // Delayed retries and failover rounds arrive here. They are fetched directly, bypassing
          // the queue and the per-bucket limit check, and count as active again.
          activeRequests.put(request.bucket, request);
          fetch(request);
        }
        else if (obj instanceof String) {
          startNextFor((String) obj);
        }

        break;
      case MSG_COMPLETED:
        DownloadRequest request = (DownloadRequest) msg.obj;
        request.backoff.reset();
        
        activeRequests.remove(request.bucket, request);
        notifySuccess(request);
        
        startNextFor(request.bucket);
        break;
      case MSG_RETRY_LATER:
        request = (DownloadRequest) msg.obj;
        int responseCode = msg.arg1;
        boolean completed = false, shouldNotify = false;

        activeRequests.remove(request.bucket, request);
        if (connected) {
          // The attempt count from next() goes to the StopCondition; when shouldStop returns true,
          // the request comes back as MSG_DRAIN after getDelay() milliseconds, e.g. 1, 2, 3 and 5
          // ms on the first four failures with the default Backoff. Every download overload but
          // the six-argument one passes no StopCondition, so those requests end on their first
          // failure.
          if (request.cacheControl != null && request.cacheControl.shouldStop(request.backoff.next())) {
            // schedule retry
            Message message = handler.obtainMessage(MSG_DRAIN, request);
            handler.sendMessageDelayed(message, request.backoff.getDelay());
          }
          else {
            completed = true;
          }

          // Once retries end, one failover round may follow: failOver is set, the backoff restarts
          // and the request is fetched again at once. Because failOver stays true, a second round
          // never happens.
          if (completed && !request.failOver && request.cacheControl != null && request.cacheControl.shouldStop(request)) {
              request.failOver = true;
              request.backoff.reset();
              handler.obtainMessage(MSG_DRAIN, request).sendToTarget();
          }
          else {
            shouldNotify = completed;
          }

          // While a delayed retry or failover is pending, nothing is reported and no new request
          // starts from here.
          if (shouldNotify) {
            notifyFailure(request, responseCode);
            startNextFor(request.bucket);
          }
        }
        else if (request.localFile.exists() && request.localFile.length() > 0) {
          // offline: fall back to the existing local copy
          notifySuccess(request);
          startNextFor(request.bucket);
        }
        else {
          // Offline with no non-empty local copy, the request fails with the last code it got.
          notifyFailure(request, responseCode);
          startNextFor(request.bucket);
        }

        break;
      case MSG_ACTIVATE:
        request = (DownloadRequest) msg.obj;
        notifyProgress(request);

        break;
      case MSG_CLEAR:
        String key = (String) msg.obj;
        if (queues.containsKey(key)) {
          queues.get(key).clear();
        }
        break;
      case MSG_DISK_FULL:
        key = (String) msg.obj;
        // Only exception messages containing ENOSPC show the dialog, and only while bit 1 of
        // storageFlags is still clear.
        if (key != null && key.contains("ENOSPC") && ((storageFlags & 1) == 0)) {
          storageFlags |= 1;
          ApplicationLoader.mainHandler.post(DownloadManager::showStorageFullWarning);
        }
        break;
      case MSG_CANCEL:
        // The pair holds a bucket and a remote name. Cancelling the active call makes its
        // onFailure see isCanceled and post MSG_DRAN, which frees the slot. Each loop breaks right
        // after removing, so it never keeps iterating a collection it has just changed.
        Pair<String, String> task = (Pair<String, String>) msg.obj;
        if (activeRequests.containsKey(task.first)) {
          for (DownloadRequest r : activeRequests.get(task.first)) {
            if (r.name.equals(task.second)) {
              activeRequests.remove(task.first, r);
              okhttp3.Call call = r.getCall();
              if (call!=null) call.cancel();
              break;
            }
          }
        }
        if (queues.containsKey(task.first)) {
          for (DownloadRequest r : queues.get(task.first)) {
            if (r.name.equals(task.second)) {
              queues.get(task.first).remove(r);
              handler.obtainMessage(MSG_DRAN, r).sendToTarget();
              break;
            }
          }
        }
        break;
      case MSG_DRAN:
        startNextFor(((DownloadRequest) msg.obj).bucket);
        break;
      case MSG_BLOCK:
        key = (String) msg.obj;
        if (!pendingKeys.contains(key)) {
          pendingKeys.add(key);
        }
        break;
      case MSG_UNBLOCK:
        key = (String) msg.obj;
        // A null key, as sent by the network receiver, is never pending, so it falls through to
        // draining every bucket.
        if (pendingKeys.contains(key)) {
          pendingKeys.remove(key);
          startNextFor(key);
        }
        else {
          drainAllKeys();
        }
        break;
    }

    return true;
  }

  // Returns true only when the request is queued. It is skipped when an equal request (same remote
  // name) already waits, or when an active request of that bucket has the same name.
  private boolean enqueueRequest(DownloadRequest request) {
    if (!queues.containsKey(request.bucket)) {
      queues.put(request.bucket, new LinkedList<>());
    }
    boolean alive = queues.get(request.bucket).contains(request);
    for (DownloadRequest r : activeRequests.get(request.bucket)) {
      alive |= r.name.equals(request.name);
    }
    return !alive && queues.get(request.bucket).offer(request);
  }

  private void drainAllKeys() {
    Stream.fromIterable(queues.keySet()).forEach(this::startNextFor);
  }

  // Starts at most one request per call. The bucket must have queued work, be under its limit and
  // not be blocked. The polled request is marked active before fetch, so later limit checks count
  // it at once.
  private void startNextFor(String key) {
    final int queueSize = queues.containsKey(key) ? queues.get(key).size() : 0;
    final boolean activeFull =  hasEnoughActive(key);
    if (!activeFull && queueSize > 0 && !pendingKeys.contains(key)) {
      DownloadRequest request = queues.get(key).poll();
      activeRequests.put(request.bucket, request);
      fetch(request);
    }
  }

  // Example: with five photo downloads active a sixth waits, while video and any unlisted bucket
  // allow one at a time.
  private boolean hasEnoughActive(String bucket) {
    // maximum number of concurrent downloads per bucket
    int maxConcurrent;
    switch (bucket) {
      case "text":
      case "photo":
      case "webp":
        maxConcurrent = 5;
        break;
      case "video":
      default:
        maxConcurrent = 1;
        break;
    }
    return activeRequests.get(bucket).size() >= maxConcurrent;
  }

  // Searches by remote name, first among the bucket's waiting requests and then among its active
  // ones.
  public synchronized boolean hasRequest(String bucket, String remote) {
    Map<String, Queue<DownloadRequest>> queues2 = Maps.newConcurrentMap();
    queues2.putAll(queues);
    Multimap<String, DownloadRequest> activeRequests2 = LinkedListMultimap.create();
    for(String key : Lists.newArrayList(activeRequests.keySet())) {
      activeRequests2.putAll(key, Lists.newArrayList(activeRequests.get(key)));
    }
    if (queues2.containsKey(bucket)) {
      for (DownloadRequest request : queues2.get(bucket)) {
        if (request.name.equals(remote)) {
          return true;
        }
      }
    }
    if (activeRequests2.containsKey(bucket)) {
      for (DownloadRequest request : activeRequests2.get(bucket)) {
        if (request.name.equals(remote)) {
          return true;
        }
      }
    }
    return false;
  }

  public int getProgressFor(String bucket, String host, String filename) {
    return getProgress(bucket, SettingsManager.CdnSection.buildUrl(host, filename));
  }

  // Returns 0 for a waiting request, the stored percentage for an active one, and -1 when the name
  // is in neither. That includes while a delayed retry is pending, since the request has then left
  // activeRequests.
  public synchronized int getProgress(String bucket, String remote) {
    if (queues.containsKey(bucket)) {
      for (DownloadRequest request : Lists.newArrayList(queues.get(bucket))) {
        if (request.name.equals(remote)) {
          return 0;
        }
      }
    }
    if (activeRequests.containsKey(bucket)) {
      for (DownloadRequest request : Lists.newArrayList(activeRequests.get(bucket))) {
        if (request.name.equals(remote)) {
          return request.progress;
        }
      }
    }
    return -1;
  }

  public void clearQueue(String key) {
    handler.obtainMessage(MSG_CLEAR, key).sendToTarget();
  }

  /**
   * Enqueues a download request.
   *
   * @param bucket bucket name, each bucket has own request queue for retry, cancel, etc
   * @param remote remote file url
   * @param local local target file
   */
  public void download(String bucket, String remote, File local) {
    download(bucket, remote, local, null, null, new Backoff());
  }

  /**
   * Enqueues a download request with a callback.
   */
  public void download(String bucket, String remote, File local,
                       TransferListener<DownloadRequest> callback) {
    download(bucket, remote, local, callback, null, new Backoff());
  }

  public void downloadWithKey(String bucket, String host, String key, File local,
                       TransferListener<DownloadRequest> callback) {
    download(bucket, SettingsManager.CdnSection.buildUrl(host, key), local, callback, null, new Backoff());
  }

  public void download(String bucket, String remote, File local,
                       TransferListener<DownloadRequest> callback, StopCondition cacheControl, Backoff strategy) {

    DownloadRequest request = new DownloadRequest(this, bucket, remote, local, callback, cacheControl, strategy);
    handler.obtainMessage(MSG_ENQUEUE, request).sendToTarget();
  }

  private void fetch(DownloadRequest request) {
    if (httpClient.dispatcher().executorService().isShutdown()) {
      return;
    }

    Request.Builder builder = new Request.Builder().url(okhttp3.HttpUrl.parse(request.name));
    // An existing local file makes the request conditional: its modification time is sent as an
    // English GMT HTTP date, so an unchanged resource can answer 304.
    if (request.localFile.exists()) {
      SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
      formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
      builder.header("If-Modified-Since", formatter.format(new Date(request.localFile.lastModified())));
    }

    okhttp3.Call call = httpClient.newCall(builder.build());
    request.setCall(call);
    call.enqueue(new okhttp3.Callback() {
      @Override
      public void onFailure(okhttp3.Call call, IOException e) {
        // A cancelled call is not a failure; MSG_DRAN only lets the bucket's next request start.
        // Any other IOException goes to the retry path with code 403.
        if (call.isCanceled()) {
          handler.obtainMessage(MSG_DRAN, request).sendToTarget();
        }
        else {
          requestRetry(request, 403);
        }
      }

      @Override
      public void onResponse(okhttp3.Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
          request.responseCode = response.code();
          response.close();
          // 304 falls outside isSuccessful's 2xx range, so it is caught here and counts as
          // completed, leaving the existing local file untouched.
          if (response.code() == 304) {
            handler.obtainMessage(MSG_COMPLETED, request).sendToTarget();
          }
          else {
            requestRetry(request, response.code());
          }
        }
        else {
          // contentLength is -1 when the server sends no length; progress is then never reported
          // and the size check below is skipped.
          long total = response.body().contentLength();
          long downloaded = 0;
          byte[] buffer = new byte[8192];
          File tempFile = FileUtils.createTempFile();

          try (okio.BufferedSink sink = okio.Okio.buffer(okio.Okio.sink(tempFile))) {
            if (request.callback != null) request.callback.onStart(request);

            InputStream inputStream = response.body().byteStream();
            for (int current; (current = inputStream.read(buffer)) != -1; ) {
              sink.write(buffer, 0, current);
              downloaded += current;
              if (total > 0 && request.callback != null) {
                request.callback.onBytesRead(request, current);
                // Example: 500,000 of 2,000,000 bytes gives 25. The long multiplication avoids int
                // overflow, and only increases are posted.
                int progress = (int) (downloaded * 100 / total);
                if (progress > request.progress) {
                  setProgress(request, progress);
                }
              }
            }
            if (request.callback != null) {
              request.callback.onReadFinished(request);
            }

            sink.flush();

            // A known length must match the bytes read exactly; a shortfall retries with code -101
            // without touching the target file.
            if (!tempFile.exists() || (downloaded != total && total > 0)) {
              requestRetry(request, -101);
            }
            else {
              // The target is written only from the finished temp file, so a transfer that fails
              // while reading never writes to it.
              com.google.common.io.Files.copy(tempFile, request.localFile);
              handler.obtainMessage(MSG_COMPLETED, request).sendToTarget();
            }
          }
          catch (Exception e) {
            // A request no longer active was removed by a cancel, so it only frees its slot. An
            // active one sends the exception message to the ENOSPC check, retries with -100 and
            // rethrows to OkHttp.
            if (activeRequests.containsEntry(request.bucket, request)) {
              if (e instanceof IOException) {
                handler.obtainMessage(MSG_DISK_FULL, e.getMessage()).sendToTarget();
              }
              requestRetry(request, -100);
              throw e;
            }
            else {
              handler.obtainMessage(MSG_DRAN, request).sendToTarget();
            }
          }
          finally {
            tempFile.delete();
          }
        }
      }
    });
  }
  
  // The consumer gets false on 304 and true for any other status. It is not called at all when the
  // request fails.
  public void checkModified(String host, String key, long lastModified, ValueConsumer<Boolean> consumer) {
    if (httpClient.dispatcher().executorService().isShutdown()) {
      return;
    }

    String url = SettingsManager.CdnSection.buildUrl(host, key);
    Request.Builder builder = new Request.Builder()
        .url(okhttp3.HttpUrl.parse(url));

    SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    builder.header("If-Modified-Since", formatter.format(new Date(lastModified)));

    okhttp3.Call call = httpClient.newCall(builder.build());
    call.enqueue(new okhttp3.Callback() {

      @Override
      public void onFailure(okhttp3.Call call, IOException e) {
      }

      @Override
      public void onResponse(okhttp3.Call call, Response response) {
        int code = response.code();
        response.close();
        if (consumer != null) {
          consumer.accept(code != 304);
        }
      }
    });
  }

  private static boolean verifyHostname(String hostname, SSLSession session) {
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
  }
}
