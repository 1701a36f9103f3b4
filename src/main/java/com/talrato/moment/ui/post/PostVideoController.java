/*
 * Drives video playback for one pager page through players shared via PlayerPager. It owns the
 * page's texture surface, binds the focused player to that surface, and loads the following item
 * on the next player. attach must run before the other calls, since nearly every method reads
 * page. Methods that touch the current player act only when this controller's position equals
 * PlayerPager's focused page, so pages without focus never stop or pause the shared player. Player
 * callbacks count views through ObjectRegistry, restart or advance on completion, show or hide the
 * loading view around buffering, and move to the next feed on error.
 */
package com.talrato.moment.ui.post;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.TextureView;

import com.talrato.moment.base.AppRater;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.sdk.SettingsManager;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.service.download.DownloadManager;
import com.talrato.moment.ui.post.pager.ExclusiveSurface;
import com.talrato.moment.ui.post.pager.PlayerPager;
import com.talrato.moment.ui.post.pager.VideoPlayer;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.VideoInfo;
import com.ksyun.media.player.IMediaPlayer;

import java.io.File;
import java.io.IOException;

public class PostVideoController<PageType> implements TextureView.SurfaceTextureListener {
  public static final String TAG = "e";//$NON-NLS-1$

  private PostPage<PageType> page;
  /**
   * Page index in the pager; compared with PlayerPager.getInstance().getPage() to decide whether
   * this controller may drive the shared current player.
   */
  private int position;
  /**
   * When true, completion reloads the same video instead of advancing, and both view counting and
   * the delayed loading view are skipped.
   */
  private boolean looping;
  /**
   * Player position saved by pauseVideo; playVideo and stopVideo reset it to 0.
   */
  private long progress;
  /**
   * Wrapper around the TextureView's SurfaceTexture. It is null until onSurfaceTextureAvailable
   * and again after onSurfaceTextureDestroyed, and playVideo does nothing while it is null.
   */
  private ExclusiveSurface surface;

  PostVideoController() {}

  public void attach(PostPage<PageType> page, int position) {
    this.page = page;
    this.position = position;
  }

  /**
   * Releases the surface but leaves the field set. page becomes null, so any later call that reads
   * page throws until attach runs again.
   */
  public void detach() {
    if (surface != null)
      surface.release();
    page = null;
  }

  private Context getContext() {
    return page.getContext();
  }

  private PlaybackProgressObserver getController() {
    return page.progressTimer;
  }

  public void setLooping(boolean looping) {
    Logger.debug(TAG, "setVideoLooping @ " + Integer.toHexString(hashCode()) + ": " + looping);//$NON-NLS-1$
    this.looping = looping;
  }

  public boolean isLooping() {
    return looping;
  }

  /**
   * Plays feed's video on the current shared player. The progress indicator takes the feed id even
   * when the method then returns early because the fragment is not resumed or no surface exists.
   */
  public void playVideo(final Feed feed) {
    final String id = feed.source.id;
    page.mProgressIndicator.setId(id);
    page.mProgressIndicator.invalidate();

    Logger.wtf(TAG, "***** PLAY_VIDEO (0x" + Integer.toHexString(hashCode()) + ") page: " + position + //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
        ", position: " + page.getPosition() + ", resumed: " + page.isFragmentResumed() + ", surface: " + surface + " *****");//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    if (!page.isFragmentResumed() || surface == null)
      return;
    page.removeAllFromHandler(null);
    progress = 0;

    String path = FeedUtils.prepareVideoPath(page.getContext(), id);
    VideoPlayer player = PlayerPager.getInstance().getCurrentPlayer();
    Logger.wtf(TAG, "    ***** PLAY_VIDEO (0x" + Integer.toHexString(hashCode()) + ") page: " + position + //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
        ", position: " + page.getPosition() + ", id: " + id + ",\n" + //$NON-NLS-1$
        "surface: " + surface + "/" + (surface != null && surface.isValid()) + ",\n" + //$NON-NLS-1$
        "player_position: " + PlayerPager.getInstance().getPosition() + ",\n" + //$NON-NLS-1$
        "player: " + player.getDataSource() + ",\n" + //$NON-NLS-1$
        "path: " + path + ",\n" + //$NON-NLS-1$ //$NON-NLS-2$
        "loaded: " + path.equals(player.getDataSource()) + " }");
    try {
      // hideTextureView is posted 50 ms ahead, after removeAllFromHandler above has cleared the
      // tasks posted earlier.
      page.postToHandlerDelayed(page::hideTextureView, 50);

      // When the same path is already on the player, it restarts from 0 if its first frame is
      // ready; otherwise it is reloaded from the same path.
      if (path.equals(player.getDataSource())) {
        Logger.warn(TAG, "   *** PLAY_VIDEO: video already loaded. first_frame_ready: " + player.isFrameReady());//$NON-NLS-1$
        setPlayerListeners(player, feed);
        surface.acquire(player);
        player.setMute(feed._isMute);
        if (player.isFrameReady()) {
          player.seekTo(0);
          player.start();
        } else player.reload(path, false);
      }
      else {
        // For a new path the player is stopped and reset before the surface and listeners are
        // attached. With auto-play off, playback begins only in onPrepared, and only if the page
        // is visible.
        player.stop();
        player.reset();
        surface.acquire(player);
        setPlayerListeners(player, feed);
        player.setShouldAutoPlay(false);
        player.setDataSource(path);
        player.setMute(feed._isMute);
        player.prepareAsync();
        Logger.warn(TAG, "  *** PLAY_VIDEO: play streaming video { page: " + position + ", id: " + id + " }");//$NON-NLS-1$//$NON-NLS-2$
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Runs even when the try block failed, so observation starts for id and the next video is
    // preloaded regardless.
    getController().startPlayback(id);
    preloadNextVideo();
  }

  /**
   * progress is cleared for every page, but only the focused page stops the shared player and its
   * observer.
   */
  public void stopVideo() {
    progress = 0;
    if (position == PlayerPager.getInstance().getPage()) {
      PlayerPager.getInstance().getCurrentPlayer().stop();
      getController().stopObserving();
    }
    Logger.debug(TAG, "stopVideo { page: " + position + ", focus: " + PlayerPager.getInstance().getPage() + " }");//$NON-NLS-1$
  }

  /**
   * Saves the player's current position into progress before pausing; pages without focus only
   * log.
   */
  public void pauseVideo() {
    if (position == PlayerPager.getInstance().getPage()) {
      VideoPlayer player = PlayerPager.getInstance().getCurrentPlayer();
      progress = player.getCurrentPosition();
      player.pause();
      getController().pauseObserving();
    }
    Logger.debug(TAG, "pauseVideo { page: " + position + ", focus: " + PlayerPager.getInstance().getPage() + ", progress: " + progress + " }");//$NON-NLS-1$//$NON-NLS-2$
  }

  /**
   * Restarts the shared player only when this page is visible, focused and has a current feed. It
   * calls start without seeking, so the player continues from where it stopped.
   */
  public void resumeVideo() {
    Feed feed = page.getCurrentFeed();
    Logger.debug(TAG, "resumeVideo { page: " + position + ", focus: " + PlayerPager.getInstance().getPage() + ", progress: " + progress +//$NON-NLS-1$ //$NON-NLS-2$
        ", visible: " + page.getUserVisibleHint() + ", feed: " + (feed != null ? feed.source.id : "null") + " }");//$NON-NLS-1$

    if (page.getUserVisibleHint() && position == PlayerPager.getInstance().getPage() && feed != null) {
      VideoPlayer player = PlayerPager.getInstance().getCurrentPlayer();
      player.start();
      getController().startPlayback(feed.source.id);
    }
  }

  /**
   * Loads the item after getPosition() on the pager's next player, so that moving forward finds
   * it already prepared.
   */
  private void preloadNextVideo() {
    VideoPlayer player = PlayerPager.getInstance().getNextPlayer();
    Logger.debug(TAG, "preloadNextVideo { page: " + position + //$NON-NLS-1$
        ", player_position: " + PlayerPager.getInstance().indexOfPlayer(player) + " } ");//$NON-NLS-1$//$NON-NLS-2$
    // The next player is stopped and reset before the range check, so it is cleared even when
    // nothing gets preloaded.
    player.stop();
    player.reset();

    // size is the index of the last item within the cap, and start must stay below it. Example: 5
    // feeds with maxItems 10 give size 4. From position 2, start is 3 and item 3 is preloaded;
    // from position 3, start is 4 and nothing is.
    int size = Math.min(page.feeds.size(), page.maxItems) - 1;
    int start = page.getPosition() + 1;
    Logger.debug(TAG, "preloadNextVideo { page: " + position + ", items: " + page.feeds.size() +//$NON-NLS-1$//$NON-NLS-2$
        ", max: " + page.maxItems + ", end: " + size + ", position: " + start +//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        ", current: " + page.getPosition() + " }");
    if (start >= size)
      return;

    String id = page.feeds.get(start).source.id;
    File thumb_path = FileUtils.getThumbnailFile(id);
    // A missing thumbnail is downloaded from the CDN sticker host, with a URL built from the id,
    // into the file that getThumbnailFile returns.
    if (!thumb_path.exists()) {
      String url = String.format("%s/stk/%s.jpg", SettingsManager.getInstance(getContext()).getCdn().getStickerHost(), id);//$NON-NLS-1$
      Logger.debug(TAG, "preloadNextVideo { page: " + position + ", position: " + start + ", feed: " + id +//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
              ": download thumbnail from " + url + " }");
      DownloadManager.getInstance(getContext()).download("photo", url, thumb_path);//$NON-NLS-1$
    }
    String path = FeedUtils.prepareVideoPath(getContext(), id);
    Logger.debug(TAG, "preloadNextVideo { page: " + position + ", position: " + start + ", feed: " + id + ",\n" + //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        "player_position: " + PlayerPager.getInstance().indexOfPlayer(player) + ",\n" + //$NON-NLS-1$
        "player: " + player.getDataSource() + ",\n" + //$NON-NLS-1$
        "path: " + path + " }");//$NON-NLS-1$//$NON-NLS-2$
    // When the path already matches the player's data source, no listeners are set and nothing is
    // prepared.
    if (path.equals(player.getDataSource())) {
      Logger.warn(TAG, "preloadNextVideo: video already loaded { page: " + position + ", id: " + id + ", path:" + player.getDataSource());//$NON-NLS-1$
      return;
    }

    // Prepare starts playback and onPreloadInfo pauses it once rendering starts, so the next
    // player waits paused at its first rendered frame.
    player.setPreparedListener(f -> onPreloadPrepared(id, player, f));
    player.setInfoListener((p, what, extra) -> onPreloadInfo(start, id, player, p, what, extra));
    player.setErrorListener((p, what, extra) -> onPreloadError(start, id, player, p, what, extra));
    try {
      player.setShouldAutoPlay(false);
      player.setDataSource(path);
      player.prepareAsync();
      Logger.debugWithTag(TAG, "TalratoPlayer", "preloadNextVideo { page: " + position + ", position: " + start + //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
          ", id: " + id + ", player:" + player.getDataSource());
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void onPreloadPrepared(String id, final VideoPlayer player, IMediaPlayer mp) {
    Logger.debug(TAG, "preloadNextVideo: onPrepared { page: " + position + ", id: " + id + ", player:" + player.getDataSource());//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

    player.seekTo(0, true);
    player.start();
  }

  private boolean onPreloadInfo(int start, String id, VideoPlayer player, IMediaPlayer mp, int what, int extra) {
    if (what == 3) { // MEDIA_INFO_VIDEO_RENDERING_START
      Logger.debugWithTag(TAG, "TalratoPlayer", "preloadNextVideo: MEDIA_INFO_VIDEO_RENDERING_START { page: " + position + ", position: " + start + //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
          ", id: " + id + ", player:" + player.getDataSource());
      player.pause();
    }
    return false;
  }

  /**
   * Preload errors are only logged; the player is left as it is.
   */
  private boolean onPreloadError(int start, String id, VideoPlayer player, IMediaPlayer mp, int what, int extra) {
    Logger.debug(TAG, "preloadNextVideo: onError { page: " + position + ", position: " + start + ", what: " + what + ", extra: " + extra +//$NON-NLS-1$
        ", id: " + id + ", player:" + player.getDataSource());//$NON-NLS-1$
    return false;
  }

  /**
   * Binds every playback callback of player to this feed. The lambdas capture id and feed, so the
   * listeners report this feed until they are set again.
   */
  private void setPlayerListeners(final VideoPlayer player, final Feed feed) {
    final String id = feed.source.id;
    Logger.debug(TAG, "setPlayerListeners { id: " + id + ", player: " + PlayerPager.getInstance().indexOfPlayer(player) + " }");//$NON-NLS-1$//$NON-NLS-2$

    player.setCompletionListener(mp -> onPlayCompletion(id, feed, player, mp));
    player.setVideoSizeChangedListener((mp, width, height, sar_num, sar_den) -> onVideoSizeChanged(player, mp, width, height, sar_num, sar_den));
    player.setPreparedListener(mp -> onPrepared(id, feed, player, mp));
    player.setInfoListener((mp, what, extra) -> onPlayerInfo(player, mp, what, extra));
    player.setErrorListener((mp, what, extra) -> onPlayerError(id, player, feed, mp, what, extra));
  }

  private void onPlayCompletion(String id, Feed feed, VideoPlayer player, IMediaPlayer mp) {
    Logger.warnWithTag(TAG, "MediaPlayer", "OnCompletion @ " + Integer.toHexString(hashCode()) + " {" +//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        " page: " + position + ", id: " + id + ", looping: " + looping +//$NON-NLS-1$
        ", visible: " + page.getUserVisibleHint() + ", resumed: " + page.isFragmentResumed() + " }");//$NON-NLS-1$//$NON-NLS-2$

    // Official feeds get no AppRater, so they record no rater views and never show the rating
    // prompt.
    AppRater appRater = feed.isOfficial() ? null : AppRater.create(getContext());
    if (!looping) {
      // Each non-looping completion adds a view while the per-id counter is below 5. Example:
      // onPrepared moves the counter from 0 to 1, four completions raise it to 5, and after that
      // PostApi.addViewCount is no longer called for that id.
      int count = ObjectRegistry.getInstance().getOrDefault("view_count:" + id, 0);//$NON-NLS-1$
      if (count < 5) {
        ObjectRegistry.getInstance().put("view_count:" + id, count + 1);//$NON-NLS-1$
        PostApi.addViewCount(feed);
      }
      if (appRater != null)
        appRater.recordView();
    }

    // Only a visible page reacts. When looping, it reloads the same source and restarts
    // observation. Otherwise the rater may show, with setLooping as its callback, and the page
    // moves on to its next feed.
    if (page.getUserVisibleHint()) {
      if (looping) {
        player.reload(player.getDataSource(), false);
        getController().startPlayback(id);
      }
      else {
        if (appRater != null)
          appRater.showIfReady(page, this::setLooping);
        page.loadNextFeed();
      }
    }
  }

  private static void onVideoSizeChanged(VideoPlayer player, IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
    int angle = 0;
    String path = player.getDataSource();
    if (width > height && !TextUtils.isEmpty(path) && path.startsWith("file:///")) {//$NON-NLS-1$
      angle = VideoInfo.getVideoAngle(path);
      if (angle == 0 || angle == 180 || angle == 90 || angle == 270)
        angle = 270;
      Logger.warnWithTag(TAG, "VideoView", "* width: " + width + ", height: " + height + ", orientation: " + angle);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    }
    player.setRotation(angle);
  }

  /**
   * Returns when the fragment is not added. The first prepare of an id, with its counter at 0,
   * sends one view and sets the counter to 1; later prepares of that id send none.
   */
  private void onPrepared(String id, Feed feed, final VideoPlayer player, IMediaPlayer mp) {
    Logger.warnWithTag(TAG, "MediaPlayer", "onPrepared { page: " + position +//$NON-NLS-1$//$NON-NLS-2$
        ", id: " + id + ", fragment_resumed: " + page.isFragmentResumed() + ", user_visible: " + page.getUserVisibleHint() + " }");//$NON-NLS-1$//$NON-NLS-2$

    if (!page.isAdded())
      return;

    int count = ObjectRegistry.getInstance().getOrDefault("view_count:" + id, 0);//$NON-NLS-1$
    if (count == 0) {
      ObjectRegistry.getInstance().put("view_count:" + id, count + 1);//$NON-NLS-1$
      PostApi.addViewCount(feed);
    }

    // Only a visible page starts playback from 0, begins progress observation and reports loading
    // complete through onLoadingComplete.
    if (page.getUserVisibleHint()) {
      player.seekTo(0, true);
      player.start();
      getController().startPlayback(id);
      page.onLoadingComplete();

      Logger.warnWithTag(TAG, "MediaPlayer", "start playing video: " + player.getDataSource() + ", " + player.getCurrentPosition());//$NON-NLS-1$//$NON-NLS-2$
    }
  }

  /**
   * Codes other than the three handled below are only logged; false is returned for every code.
   */
  private boolean onPlayerInfo(VideoPlayer player, IMediaPlayer mp, int what, int extra) {
    Logger.warnWithTag(TAG, "MediaPlayer", "onInfo { page: " + position + ", what: " + what + ", extra: " + extra + " }");//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    switch (what) {
      case 50001: // MEDIA_INFO_RELOADED
        Logger.warn(TAG, "onInfo: MEDIA_INFO_RELOADED");//$NON-NLS-1$
        player.seekTo(0, true);
        player.start();
        Logger.warnWithTag(TAG, "MediaPlayer", "start playing video (reloaded): " + player.getDataSource() + ", " + player.getCurrentPosition());//$NON-NLS-1$//$NON-NLS-2$
        // falls through to the buffering-start handling
      case 701: // MEDIA_INFO_BUFFERING_START
        Logger.warn(TAG, "onInfo: MEDIA_INFO_BUFFERING_START");//$NON-NLS-1$
        // The loading view is shown 200 ms later, except while looping; buffering end cancels it.
        if (!looping)
          page.postToHandlerDelayed(page.showLoadingTask, 200);
        break;
      case 702: // MEDIA_INFO_BUFFERING_END
        Logger.warn(TAG, "onInfo: MEDIA_INFO_BUFFERING_END");//$NON-NLS-1$
        page.hideLoadingView();
        break;
    }
    return false;
  }

  /**
   * Error code -10008 also calls PostApi.deletePost on the feed. The page advances to its next
   * feed only when NetworkUtils.checkNetwork passes.
   */
  private boolean onPlayerError(String id, VideoPlayer player, Feed feed, IMediaPlayer mp, int what, int extra) {
    Logger.errorWithTag(TAG, "MediaPlayer", "onError { page: " + position +//$NON-NLS-1$//$NON-NLS-2$
        ", what: " + what + ", extra: " + extra + ", feed: " + id + ", player: " + player.getDataSource() + " }");//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    if (what == -10008)
      PostApi.deletePost(feed, true);
    if (NetworkUtils.checkNetwork(getContext()))
      page.loadNextFeed();
    return false;
  }

  /**
   * surface is assigned before playVideo so that its null check passes. A focused, resumed page
   * with a current feed either starts playback, when the player has no data source yet, or just
   * binds the existing player to the new surface.
   */
  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture textureView, int w, int h) {
    surface = new ExclusiveSurface(textureView);
    Feed feed = page.getCurrentFeed();
    Logger.warn(TAG, "onSurfaceTextureAvailable { page: " + position + ", focus: " + PlayerPager.getInstance().getPage() +//$NON-NLS-1$//$NON-NLS-2$
        ", feed: " + (feed != null ? feed.source.id : "<null>") + ", fragment_resumed: " + page.isFragmentResumed() + " }");//$NON-NLS-1$//$NON-NLS-2$
    if (page.isFragmentResumed() && position == PlayerPager.getInstance().getPage() && feed != null) {
      VideoPlayer player = PlayerPager.getInstance().getCurrentPlayer();
      Logger.warn(TAG, "onSurfaceTextureAvailable { page: " + position + ", focus: " + PlayerPager.getInstance().getPage() +//$NON-NLS-1$//$NON-NLS-2$
          ", path: " + player.getDataSource() + " }");//$NON-NLS-1$ //$NON-NLS-2$
      if (TextUtils.isEmpty(player.getDataSource()))
        playVideo(feed);
      else surface.acquire(player);
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture textureView, int w, int h) {
  }

  /**
   * Only the focused page releases its surface and stops and resets the shared player, while every
   * page drops its surface reference. Returning true lets the TextureView release the
   * SurfaceTexture itself.
   */
  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture textureView) {
    Logger.warn(TAG, "onSurfaceTextureDestroyed { page: " + position + ", surface: " + surface + " }");//$NON-NLS-1$//$NON-NLS-2$
    if (position == PlayerPager.getInstance().getPage()) {
      surface.release();
      VideoPlayer player = PlayerPager.getInstance().getCurrentPlayer();
      player.stop();
      player.reset();
      Logger.warn(TAG, "clearSurface:player:"+ PlayerPager.getInstance().getPosition());//$NON-NLS-1$
    }
    surface = null;
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture textureView) {
  }
}
