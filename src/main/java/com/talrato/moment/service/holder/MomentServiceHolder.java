package com.talrato.moment.service.holder;

import android.content.Context;
import android.util.Pair;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.service.cache.VideoCache;
import com.talrato.moment.util.FeedUtils;

import java.io.File;
import java.util.Collection;

/**
 * The older feed's video service: posts' videos streamed through the app's proxy cache, or
 * downloaded whole to their files (VideoCache), with one listener told of each download.
 */
public class MomentServiceHolder {

  /** Told of each finished download: the post's id and whether its video came. */
  public interface DownloadListener {
    void onDownloaded(String id, boolean success);
  }

  private static final MomentServiceHolder instance = new MomentServiceHolder();
  private DownloadListener downloadListener;
  private int bound;
  private boolean stopped;

  public static MomentServiceHolder getInstance() { return instance; }
  public static MomentServiceHolder get() { return instance; }

  /** A page that plays videos holds the service from attach (bind) to detach (unbind). */
  public synchronized void bind(Context context) {
    bound++;
    stopped = false;
  }

  public synchronized void unbind(Context context) {
    if (bound > 0) bound--;
  }

  public synchronized boolean isBound() {
    return bound > 0;
  }

  /** Starts the proxy cache that streams the videos. */
  public void prepareStreaming(Context context) {
    ApplicationLoader.getProxyCache(context);
    stopped = false;
  }

  public void prepareDownloading(Context context) {
    stopped = false;
  }

  /** The address the post's video plays from: the proxy's for streaming. */
  public static String getVideoUri(String postId, boolean streaming) {
    Context context = ApplicationLoader.appContext;
    return streaming ? FeedUtils.prepareVideoPath(context, postId) : VideoCache.fullVideoRequest(context, postId).getUrl();
  }

  public synchronized void setDownloadListener(DownloadListener listener) {
    this.downloadListener = listener;
  }

  /** Downloads each post's video (its id) to its file; the listener hears each result. */
  public void download(Context context, Collection<Pair<String, File>> tokens) {
    for (Pair<String, File> token : tokens) {
      VideoCache.getInstance().download(context, token.first, token.second, this::onDownloaded);
    }
  }

  private void onDownloaded(String id, boolean success) {
    DownloadListener listener;
    synchronized (this) {
      if (stopped) return;
      listener = downloadListener;
    }
    if (listener != null) listener.onDownloaded(id, success);
  }

  /** Stops telling of downloads (at the app's shutdown). */
  public synchronized void stop() {
    stopped = true;
    downloadListener = null;
  }
}
