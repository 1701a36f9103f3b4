/*
 * Singleton that trims the on-disk video cache and downloads full videos. trimCache deletes the
 * oldest files when more than 100 are cached, and otherwise deletes files last modified at least a
 * day ago. download resolves a CDN endpoint for the key, hands the transfer to DownloadManager
 * and, through its listener, feeds a per-download SpeedMeter and posts the success flag to the
 * main handler.
 */
package com.talrato.moment.service.cache;

import android.content.Context;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.SettingsManager;
import com.talrato.moment.service.download.DownloadManager;
import com.talrato.moment.service.download.DownloadRequest;
import com.talrato.moment.service.download.TransferListener;
import com.talrato.moment.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoCache {
  static private final String TAG = VideoCache.class.getSimpleName();

  private static final VideoCache instance = new VideoCache();

  /**
   * Starts at 1024 * 1600 = 1638400 and is replaced with the measured speed in bps each time a
   * download finishes reading.
   */
  private long sizeLimit = 1024 * 1600;
  /**
   * Callback used by the three-argument download; while it is null, that overload posts no result.
   */
  private DownloadCallback callback;

  public static VideoCache getInstance() {
    return instance;
  }

  public void trimCache() {
    File[] files = FileUtils.getVideoCacheDir().listFiles();
    // listFiles returns null when the directory does not exist or cannot be read, and then nothing
    // is trimmed.
    if (files == null) return;

    Map<String, Long> accessTimeByPath = Stream.of(files).collect(
            Collectors.toMap(File::getPath, File::lastModified, LinkedHashMap::new)); // insertion order
    List<Map.Entry<String, Long>> entriesByAge = new ArrayList<>(accessTimeByPath.entrySet());
    // Ascending lastModified order, so the oldest files come first.
    Collections.sort(entriesByAge, (a, b) -> compareByModified(a, b));

    // Example: 130 files give a limit of 80, so deleting the 80 oldest leaves 50. With 100 files
    // or fewer the limit is 0, and age decides instead.
    int limit = files.length > 100 ? files.length - 50 : 0;

    if (limit > 0) {
      List<String> paths = new ArrayList<>();
      for (Map.Entry<String, Long> entry : entriesByAge) {
        paths.add(entry.getKey());
      }
      for (int i = 0; i < limit; i++) {
        FileUtils.deleteFile(paths.get(i)); // the first n oldest ones
      }
    } else {
      // This path deletes every file at least a day old, with no cap on the count.
      Stream.fromMap(accessTimeByPath).filter(p -> {
        return isDayOld(p);
      }).forEach(p -> {
        deleteEntry(p);
      });
    }
  }

  static private int compareByModified(Map.Entry a, Map.Entry b) {
    return ((Long) a.getValue()).compareTo((Long) b.getValue());
  }

  static private boolean isDayOld(Map.Entry pair) {
    return TimeUtils.daysSince((Long) pair.getValue()) >= 1;
  }

  static private void deleteEntry(Map.Entry entry) {
    FileUtils.deleteFile((String) entry.getKey());
  }

  public interface DownloadCallback {
    void onDownload(String key, boolean success);
  }

  /**
   * Delegates with the instance-level callback.
   */
  public void download(Context context, String key, File file) {
    download(context, key, file, callback);
  }

  public void download(Context context, String key, File file, DownloadCallback callback) {
    enqueueDownload(context, fullVideoRequest(context, key), file, new TransferListener<DownloadRequest>() {
      // Each download gets its own meter, so bytes and timings from different downloads are never
      // mixed.
      SpeedMeter speedMeter = new SpeedMeter();

      @Override
      public void onSuccess(DownloadRequest state) {
        postSuccess(state);
      }

      private void postSuccess(DownloadRequest state) {
        if (callback != null) {
          // The result is posted through ApplicationLoader.mainHandler instead of calling the
          // callback on the listener's thread.
          ApplicationLoader.mainHandler.post(() -> callback.onDownload(key, true));
        }
      }

      @Override
      public void onFailure(DownloadRequest state, int error) {
        postFailure(state, error);
      }

      private void postFailure(DownloadRequest state, int error) {
        if (callback != null) {
          ApplicationLoader.mainHandler.post(() -> callback.onDownload(key, false));
        }
      }

      @Override
      public void onStart(DownloadRequest state) {
        startMeter(state);
      }

      private void startMeter(DownloadRequest state) {
        speedMeter.begin();
      }

      @Override
      public void onReadFinished(DownloadRequest state) {
        finishMeter(state);
      }

      @Override
      public void onBytesRead(DownloadRequest state, int bytes) {
        addBytes(state, bytes);
      }

      private void addBytes(DownloadRequest state, int bytes) {
        speedMeter.addBytes(bytes);
      }

      private void finishMeter(DownloadRequest state) {
        speedMeter.finishSample();

        long speedBps = speedMeter.getSpeed();
        // The measured speed replaces sizeLimit directly; it can be -1 when the median was NaN.
        sizeLimit = speedBps;
      }
    });
  }

  public void enqueueDownload(Context context, SettingsManager.CdnEndpoint request, File file, TransferListener<DownloadRequest> listener) {
    DownloadManager.getInstance(context).download("video", request.getUrl(), file, listener);
  }

  static public SettingsManager.CdnEndpoint fullVideoRequest(Context context, String id) {
    // Endpoint path is "vdo/<id>.mp4"; smallVideoRequest adds "_s" before the extension.
    return SettingsManager.getInstance(context).getCdn().getEndpoint(String.format("vdo/%s.mp4", id));
  }

  static public SettingsManager.CdnEndpoint smallVideoRequest(Context context, String id) {
    return SettingsManager.getInstance(context).getCdn().getEndpoint(String.format("vdo/%s_s.mp4", id));
  }
}
