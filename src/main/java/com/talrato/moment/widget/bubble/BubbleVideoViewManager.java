/*
 * Drives a slideshow of video bubbles over the map. loadBubbles builds a bubble for each
 * prominent, on-screen marker with a post, sorts them by weight and hands a Playlist to playFrom.
 * playFrom shows and plays one bubble and schedules onBubbleFinished 1900 ms later, which calls
 * playFrom for the next index, so playback is a chain of delayed calls on the map page's handler.
 * Each playlist carries the playToken it was built with; releaseBubbles bumps that token so a
 * queued step of an older playlist releases its bubbles and ends. pause does not cancel the chain:
 * the next step saves its playlist and position instead, and resume restarts from there.
 */
package com.talrato.moment.widget.bubble;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.talrato.moment.base.Logger;
import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.util.AnimHelper;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.map.BaseMapPage;
import com.talrato.moment.map.marker.PoiMarkerRenderer;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.sdk.model.poi.LatestPost;
import com.google.android.gms.maps.model.Marker;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public class BubbleVideoViewManager {

  /**
   * Playlist passed to the latest playFrom; loadBubbles skips rebuilding while its token is
   * current.
   */
  private Playlist currentPlaylist;
  /**
   * Where a paused chain stopped; resume continues from savedPosition in this list.
   */
  private Playlist savedPlaylist;
  private int savedPosition = 0;

  private enum Status {
    PAUSE, PLAY
  }

  private Status status = Status.PAUSE;

  private BaseMapPage mapPage;
  private RelativeLayout container;

  /**
   * When false, only posts whose id contains "~" get bubbles.
   */
  private boolean showAllPosts = true;
  // 0 disables bubbles, 1 plays the list once, 99 repeats it
  private int playMode = 99;

  /**
   * Generation counter; each playlist is stamped with its value when built.
   */
  private long playToken;
  private Context context;
  private OnBubbleClickListener clickListener;

  private static final String TAG = BubbleVideoViewManager.class.getSimpleName();

  public static class Playlist {
    public long token;
    public List<BubbleVideoView> bubbles;

    public Playlist(long token, List<BubbleVideoView> bubbles) {
      this.token = token;
      this.bubbles = bubbles;
    }

    public int size() {
      if (bubbles == null) {
        return 0;
      }
      return bubbles.size();
    }

    public List<BubbleVideoView> getBubbles() {
      return bubbles;
    }

    public BubbleVideoView getBubble(int i) {
      return bubbles.get(i);
    }

    /**
     * True once releaseBubbles has moved the manager to a newer token.
     */
    public boolean isStale(long cached) {
      return this.token != cached;
    }

    public void releaseAll() {
      for (BubbleVideoView v : getBubbles()) {
        v.release();
      }
    }

    @Override
    public String toString() {
      // Keeps only the hash part of Object.toString, for shorter log lines.
      if (super.toString().contains("@") && super.toString().split("@").length == 2) {
        return super.toString().split("@")[1];
      }
      return super.toString();
    }
  }

  public BubbleVideoViewManager(BaseMapPage mapPage, RelativeLayout container) {
    context = mapPage.getContext();
    this.mapPage = mapPage;
    this.container = container;
  }

  public void pause() {
    status = Status.PAUSE;
    Logger.debug(TAG, "pause> saved_bubbles: " + (savedPlaylist != null ? savedPlaylist.size() : 0));
  }

  public void resume() {
    status = Status.PLAY;
    Logger.debug(TAG, "resume> saved_bubbles: " + (savedPlaylist != null ? savedPlaylist.size() : 0));

    if (savedPlaylist != null && savedPlaylist.size() > 0) {
      // Repeat mode wraps the saved position, so position 5 with 3 bubbles resumes at 2; other
      // modes resume as saved, and play-once mode past the end just hides the container.
      if (playMode == 99) {
        playFrom(savedPlaylist, savedPosition % savedPlaylist.size());
      } else {
        playFrom(savedPlaylist, savedPosition);
      }
    }
  }

  /**
   * Rereads the bubble preferences and starts a new generation, so every queued playFrom for older
   * playlists stops.
   */
  public void releaseBubbles() {
    status = Status.PAUSE;
    showAllPosts = AppPrefs.getInstance(context).isShowAllBubble();
    playMode = AppPrefs.getInstance(context).getBubbleRepeat();
    // A new token also lets the next loadBubbles rebuild, since currentPlaylist no longer matches.
    playToken = playToken + 1;
    container.setVisibility(View.INVISIBLE);
    // Runs from last to first because each release removes its view from the container.
    for (int i = container.getChildCount() - 1; i >= 0; --i) {
      ((BubbleVideoView) container.getChildAt(i)).release();
    }
  }

  private void refreshBubbles() {
    loadBubbles();
  }

  public void refreshBubblesDelayed() {
    postDelayed(this::refreshBubbles, 400);
  }

  public void loadBubbles() {
    // Already loaded for this generation; a new load needs releaseBubbles to bump the token first.
    if (currentPlaylist != null && currentPlaylist.token == playToken) {
      return;
    }
    status = Status.PLAY;
    for (int i = container.getChildCount() - 1; i >= 0; --i) {
      ((BubbleVideoView) container.getChildAt(i)).release();
    }

    // Mode 0 disables bubbles, and without a map provider there are no markers to read.
    if (playMode == 0 || mapPage.getMapProvider() == null) {
      status = Status.PAUSE;
      return;
    }
    container.setVisibility(View.VISIBLE);

    PoiMarkerRenderer renderer = (PoiMarkerRenderer) mapPage.getMajorLayer().getRenderer();
    List<Marker> markers = mapPage.getMapProvider().getMarkers();
    List<BubbleVideoView> bubbles = Lists.newArrayList();

    for (int i = 0; i < markers.size(); ++i) {
      Marker marker = markers.get(i);
      // Only markers with z-index at least 6e5 and alpha at least 0.3 qualify.
      if (marker.getZIndex() < (6e5f) || marker.getAlpha() < 0.3) {
        continue;
      }
      PointOfInterest pointOfInterest = renderer.getPoi(marker);
      Logger.debug(TAG, "start @" + marker + " > visible: " + marker.isVisible() + ", alpha: " + marker.getAlpha() + ", poi: " + pointOfInterest);

      if (pointOfInterest != null && FeedUtils.isSantaTag(pointOfInterest.post.id)) {
        continue;
      }
      // && binds tighter than ||, so the "~" check applies only when showAllPosts is false.
      if (pointOfInterest == null || !pointOfInterest.hasPost() || !pointOfInterest.post.id.contains("~") && !showAllPosts) {
        continue;
      }

      Point center = mapPage.getMap().getProjection().toScreenLocation(marker.getPosition());
      Rect rect = new Rect();
      container.getLocalVisibleRect(rect);
      // The marker's screen point must lie inside the container's visible rect.
      if (!rect.contains(center.x, center.y)) {
        continue;
      }

      BubbleVideoView bubbleView = new BubbleVideoView(context);
      container.addView(bubbleView);
      // Bubbles stay hidden until playFrom positions and shows them.
      bubbleView.setVisibility(View.GONE);

      bubbleView.setMarker(marker);
      bubbleView.setPointOfInterest(pointOfInterest);
      bubbleView.setOnClickListener(this::onBubbleClick);

      bubbles.add(bubbleView);
      Logger.debug(TAG, "pointOfInterest: " + pointOfInterest + ", marker: " + marker.getTitle() + ", " + marker.getSnippet() + ", " + marker.getPosition() + ", " + marker.getZIndex() + ", " + marker.getAlpha());
    }

    // Highest weight first, since compareByWeight compares right before left.
    Collections.sort(bubbles, BubbleVideoViewManager::compareByWeight);
    playFrom(new Playlist(playToken, bubbles), 0);
  }

  private void onBubbleClick(View v) {
    if (clickListener != null) {
      clickListener.onBubbleVideoViewClick((BubbleVideoView) v);
    }
  }

  private static int compareByWeight(BubbleVideoView left, BubbleVideoView right) {
    return Float.compare(right.pointOfInterest.getWeight(), left.pointOfInterest.getWeight());
  }

  private void playFrom(Playlist playlist, int i) {
    Logger.debug(TAG, "recursivePlay> size: " + playlist.size() + ", position: " + i);

    // Recorded before the stale check, so loadBubbles' early return always compares against the
    // newest playlist passed in.
    currentPlaylist = playlist;

    // A stale playlist releases all its bubbles; this is how a queued step of an old generation
    // ends the chain.
    if (playlist.isStale(playToken)) {
      playlist.releaseAll();
      return;
    }
    // While paused the step is stored instead of run, and resume replays it.
    if (status == Status.PAUSE) {
      savedPlaylist = playlist;
      savedPosition = i;
      return;
    }

    if (playlist.size() == 0) {
      container.setVisibility(View.INVISIBLE);
      return;
    }
    // In play-once mode running past the last index hides the container 550 ms later and the chain
    // ends.
    if (playMode == 1 && playlist.size() <= i) {
      postDelayed(this::hideContainer, 550);
      return;
    }

    BubbleVideoView bubble = playlist.getBubble(i);
    Point center = bubble.toScreenPoint(mapPage.getMap());
    LatestPost post = bubble.getPost();

    Rect rect = new Rect();
    container.getLocalVisibleRect(rect);
    if (post == null || !rect.contains(center.x, center.y)) {
      // try next bubble
      if (playMode == 99 && !hasPlayable(playlist, rect)) {
        container.setVisibility(View.INVISIBLE);
        return;
      }
      int next = i + 1;
      // Repeat mode wraps the index; play-once mode lets it run past the end to the check above.
      playFrom(playlist, playMode == 99 ? next % playlist.size() : next);
      return;
    }
    // Places the 164 dp bubble 40 dp left of and 82 dp above the marker, clamped to stay on
    // screen. Example at 3 px per dp on a 1080 px screen: center (50, 900) gives left max(0, -70)
    // = 0 and top 900 - 246 = 654.
    int left = Math.min(Math.max(0, center.x - ViewUtils.dpToPixels(40)), ViewUtils.getScreenWidth() - ViewUtils.dpToPixels(164));
    int top = Math.min(Math.max(0, center.y - ViewUtils.dpToPixels(82)), ViewUtils.getScreenHeight() - ViewUtils.dpToPixels(164));
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
    params.leftMargin = left;
    params.topMargin = top;
    bubble.requestLayout();
    bubble.setVisibility(View.VISIBLE);
    // frame is the bubble's full box and to a 44 dp square around the marker; the 300 ms enter
    // animation and the later exit animation both use these two rects.
    Rect frame = new Rect(left, top, left + ViewUtils.dpToPixels(164), top + ViewUtils.dpToPixels(164));
    Rect to = new Rect(center.x - ViewUtils.dpToPixels(22), center.y - ViewUtils.dpToPixels(22), center.x + ViewUtils.dpToPixels(22), center.y + ViewUtils.dpToPixels(22));
    Animation animation = AnimHelper.createEnterAnimationDefault(300, frame, to);
    bubble.startAnimation(animation);
    bubble.play();
    // Each bubble plays for 1900 ms before the chain moves on.
    postDelayed(() -> onBubbleFinished(i, playlist, bubble, frame, to), 1900);
  }

  private void hideContainer() {
    container.setVisibility(View.INVISIBLE);
  }

  private boolean hasPlayable(Playlist playlist, Rect rect) {
    for (BubbleVideoView b : playlist.getBubbles()) {
      Point c = b.toScreenPoint(mapPage.getMap());
      if (b.getPost() != null && rect.contains(c.x, c.y)) {
        return true;
      }
    }
    return false;
  }

  private void onBubbleFinished(int i, Playlist playlist, BubbleVideoView bubble, Rect frame, Rect to) {
    i += 1;
    // The next step runs first, so the next bubble starts before this one pauses and animates out.
    playFrom(playlist, playMode == 99 ? i % playlist.size() : i);
    // With one bubble in repeat mode the index wraps to 0 and the same bubble plays again without
    // being hidden; in play-once mode each finished bubble is released 500 ms after hiding.
    if (playMode == 1 || playlist.size() > 1) {
      bubble.pause();
      Animation exitAnimation = AnimHelper.createExitAnimationDefault(300, frame, to);
      bubble.startAnimation(exitAnimation);
      bubble.setVisibility(View.GONE);
      if (playMode == 1) {
        bubble.postDelayed(bubble::release, 500);
      }
    }
  }

  private void postDelayed(Runnable r, int milis) {
    mapPage.postToHandlerDelayed(r, milis);
  }

  public BubbleVideoViewManager setOnBubbleClickListener(OnBubbleClickListener l) {
    this.clickListener = l;
    // Returns the manager so calls can be chained.
    return BubbleVideoViewManager.this;
  }

  public interface OnBubbleClickListener {
    void onBubbleVideoViewClick(BubbleVideoView bubbleVideoView);
  }
}
