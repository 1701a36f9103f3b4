/*
 * Places one video view per prominent avatar marker over a map page. refreshAvatars reads the
 * markers from the page's cluster renderer and keeps those with a high enough z-index, a place and
 * an on-screen box. It adds an AvatarVideoView for each one to avatarLayout and hands the list to
 * applyBatch, which starts playback. The lastUpdate counter links resumeAvatars and
 * refreshAvatars: resumeAvatars bumps it and releases every child, and refreshAvatars rebuilds
 * only when the current batch carries an older value. Sizes scale with the map zoom, and hit tests
 * and file downloads go through the child views and AvatarCache.
 */
package com.talrato.moment.widget.avatar;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.map.BaseMapPage;
import com.talrato.moment.map.marker.AvatarClusterRenderer;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.sdk.model.AvatarGeo;
import com.talrato.moment.util.AvatarCache;
import com.talrato.moment.util.IdHasher;
import com.talrato.moment.util.ViewUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A layer on top of a {@link BaseMapPage} for managing avatar video views.
 */
public class AvatarLayer {

  private static final String TAG;

  final Context context;

  private final BaseMapPage mapPage;
  // avatar video views are populated here
  private final RelativeLayout avatarLayout;
  private AvatarBatch currentBatch;
  private AvatarBatch previousBatch;
  /**
   * A counter rather than a time: it starts at 0, each batch is stamped with it, and only
   * resumeAvatars increments it.
   */
  private long lastUpdate;

  /**
   * Define the TAG for debugging.
   */
  static {
    TAG = "a";
  }

  public AvatarLayer(BaseMapPage mapPage, RelativeLayout avatarLayout) {
    this.context = mapPage.getContext();
    this.mapPage = mapPage;
    this.avatarLayout = avatarLayout;
  }

  public void onPause() {
    Logger.debug(TAG, "pause> ");
  }

  public void onResume() {
    Logger.debug(TAG, "resume> ");
  }

  /**
   * Updates the position of every avatar video view.
   */
  public void pauseAvatars() {
    for (int i = 0; i < avatarLayout.getChildCount(); ++i) {
      AvatarVideoView avatar = (AvatarVideoView) avatarLayout.getChildAt(i);
      avatar.updatePosition();
    }
  }

  /**
   * Starts a new update and releases every avatar video view.
   */
  public void resumeAvatars() {
    // Moving the counter past currentBatch.timestamp lets the next refreshAvatars call rebuild
    // instead of returning early.
    lastUpdate = lastUpdate + 1;

    // Iterates from the last child down so the remaining indices stay valid if release detaches a
    // view during the loop.
    for (int i = avatarLayout.getChildCount() - 1; i >= 0; --i) {
      AvatarVideoView avatar = (AvatarVideoView) avatarLayout.getChildAt(i);
      avatar.release();
    }
  }

  /**
   * Refreshes all avatar video views when the map page is refreshed.
   */
  public void refreshAvatars() {
    // A second refresh with no resumeAvatars in between keeps the existing views. The first
    // refresh always runs because currentBatch starts null.
    if (currentBatch != null && currentBatch.timestamp == lastUpdate) return;

    for (int i = avatarLayout.getChildCount() - 1; i >= 0; --i) {
      AvatarVideoView avatar = (AvatarVideoView) avatarLayout.getChildAt(i);
      avatar.release();
    }

    // The cast requires the page's avatar layer to use an AvatarClusterRenderer; any other
    // renderer throws ClassCastException here.
    AvatarClusterRenderer renderer = (AvatarClusterRenderer) mapPage.getAvatarLayer().getRenderer();
    List<Marker> markers = renderer.getMarkers();
    Logger.logDebug("[AvatarMarkers] markers.size(): " + markers.size());
    avatarLayout.setVisibility(View.VISIBLE);

    ArrayList<AvatarVideoView> avatars = new ArrayList<>();
    for (int i = 0; i < markers.size(); i++) {
      Marker marker = markers.get(i);

      Logger.logDebug("[AvatarMarkers] start @" + marker + " > visible: " + marker.isVisible() + ", alpha: " + marker.getAlpha());

      // Only markers with a z-index of at least 600000 get a video view; lower ones are skipped
      // before any lookup.
      if (marker.getZIndex() < 600000.0F) continue;

      // Get POI and see if VideoView is created from the post
      PointOfInterest poi = renderer.getClusterItem(marker);
      if (poi == null) {
        Logger.logDebug("[AvatarMarkers] poi == null");
        continue;
      }

      AvatarGeo avatarGeo = poi.toAvatarGeo();
      if (avatarGeo.place == null) {
        Logger.logDebug("[AvatarMarkers] avatarGeo.place == null");
        continue;
      }

      boolean isVisible = false;

      Point point = mapPage.getMap().getProjection().toScreenLocation(avatarGeo.place.position);

      int avatarWidth = getAvatarWidth();
      int avatarHeight = getAvatarHeight();

      // The box is centred horizontally on the projected point and rises above it, with its bottom
      // edge on the point. At point (500,800) with width 288 and height 363 it spans x 356..644
      // and y 437..800.
      int vl = point.x - avatarWidth / 2;
      int vr = point.x + avatarWidth / 2;
      int vt = point.y - avatarHeight;
      int vb = point.y;

      Rect mapVisibleRect = new Rect();
      avatarLayout.getLocalVisibleRect(mapVisibleRect);

      // Check if the avatar is in the map's visible area
      if (mapVisibleRect.contains(vl, vt) || mapVisibleRect.contains(vr, vt)
          || mapVisibleRect.contains(vl, vb) || mapVisibleRect.contains(vr, vb)) {
        isVisible = true;
      }
      // Visibility needs at least one of the four corners inside the layout's visible rect. A box
      // wider and taller than the rect, with every corner outside it, is skipped.
      if (!isVisible) continue;

      // An even hash of the post id keeps the view unmirrored (scaleX 1). An odd hash, including a
      // negative one where % 2 gives -1, mirrors it (scaleX -1).
      int side = (IdHasher.hash(avatarGeo.post.id) % 2 == 0) ? 1 : -1;
      AvatarVideoView avatar = new AvatarVideoView(this);
      avatar.setScaleX(side);
      avatar.setMarker(marker);
      avatar.setAvatarGeo(avatarGeo);
      avatarLayout.addView(avatar);
      avatars.add(avatar);
    }
    applyBatch(new AvatarBatch(lastUpdate, avatars));
  }

  /**
   * Shifts currentBatch into previousBatch before the stale check, so a stale batch still becomes
   * current and is compared against on the next apply.
   */
  private void applyBatch(AvatarBatch batch) {
    previousBatch = currentBatch;
    currentBatch  = batch;
    if (batch.isStale(lastUpdate)) { // batch is no longer valid
      batch.stopAll();
      return;
    }
    if (batch.getCount() == 0) return;

    for (int i = 0; i < batch.getCount(); ++i) {
      AvatarVideoView avatar = batch.getAvatar(i);
      // Passes true for avatars whose AvatarGeo is absent from the previous batch and false for
      // those carried over from it.
      avatar.play(!(previousBatch != null && previousBatch.containsAvatar(avatar)));
      TalratoActivity.appendDebugLine(false, "cluster avatar: " + avatar.getAvatarGeo().user.uid + ", weighting -> " + avatar.getAvatarGeo().toPointOfInterest().getWeight());
    }
  }

  /**
   * A batch of avatar video views created for one update.
   */
  public static class AvatarBatch {
    public long timestamp;
    public ArrayList<AvatarVideoView> avatars;

    public AvatarBatch(long timestamp, ArrayList<AvatarVideoView> avatars) {
      this.timestamp = timestamp;
      this.avatars   = avatars;
    }

    public int getCount() {
      // A null list counts as 0, but getAvatar, containsAvatar and stopAll dereference the list
      // directly.
      return (avatars == null) ? 0 : avatars.size();
    }

    public List<AvatarVideoView> getAvatars() {
      return avatars;
    }

    public AvatarVideoView getAvatar(int index) {
      return avatars.get(index);
    }

    public boolean containsAvatar(AvatarVideoView av) {
      for (int i = 0; i < avatars.size(); ++i) {
        // Matches by AvatarGeo equality rather than view identity, because every refresh creates
        // new view objects.
        if (avatars.get(i).getAvatarGeo().equals(av.getAvatarGeo())) return true;
      }
      return false;
    }

    public boolean isStale(long at) {
      return timestamp != at;
    }

    public void stopAll() {
      for (AvatarVideoView av : getAvatars()) {
        av.releaseView(false);
      }
    }

    @Override
    public String toString() {
      // Returns only the text after the single '@' of Object.toString, so "AvatarBatch@1a2b3c"
      // becomes "1a2b3c". With no '@', or more than one, it returns the full string.
      if (super.toString().contains("@") && super.toString().split("@").length == 2)
        return super.toString().split("@")[1];
      else
        return super.toString();
    }
  }

  public int getAvatarWidth() {
    return ViewUtils.dpToPixels(getAvatarSizeDp());
  }

  public int getAvatarHeight() {
    // Height adds 25 dp to the width's dp size before converting to pixels.
    return ViewUtils.dpToPixels(getAvatarSizeDp() + 25);
  }

  public float getAvatarSizeDp() {
    GoogleMap map = getMapPage().getMap();
    float zoom = map.getCameraPosition().zoom;
    // Grows linearly from 96 dp at zoom 12 or below. With a max zoom of 20, zoom 16 is halfway,
    // giving 96 + (AVATAR_SIZE - 96) / 2.
    return (zoom > 12) ? 96 + (float) (AvatarCache.AVATAR_SIZE - 96) * (zoom - 12) / (map.getMaxZoomLevel() - 12) : 96;
  }

  /**
   * Builds a new list on each call and casts every child, so avatarLayout must hold only
   * AvatarVideoView children.
   */
  public List<AvatarVideoView> getAvatarViews() {
    List<AvatarVideoView> avatars = Lists.newArrayList();
    for (int i = 0; i < avatarLayout.getChildCount(); ++i) {
      avatars.add((AvatarVideoView) avatarLayout.getChildAt(i));
    }
    return avatars;
  }

  /**
   * Returns the first child, in layout order, whose own hit test accepts the point; returns null
   * when none does.
   */
  public AvatarVideoView findAvatarAt(int x, int y) {
    for (int i = 0; i < avatarLayout.getChildCount(); ++i) {
      AvatarVideoView avatar = (AvatarVideoView) avatarLayout.getChildAt(i);
      if (avatar.hitsAvatar(x, y)) return avatar;
    }
    return null;
  }

  public AvatarVideoView findCaptionAt(int x, int y) {
    for (int i = 0; i < avatarLayout.getChildCount(); ++i) {
      AvatarVideoView avatar = (AvatarVideoView) avatarLayout.getChildAt(i);
      if (avatar.hitsCaption(x, y)) return avatar;
    }
    return null;
  }

  public void fetchFile(String status, String fileURL, ValueConsumer<File> consumer) {
    AvatarCache.downloadAvatarWebp(context, status, fileURL, file -> deliverFile(consumer, file));
  }

  /**
   * The consumer is never called when the download yields null or a file that does not exist on
   * disk.
   */
  private static void deliverFile(ValueConsumer consumer, File file) {
    if (file == null || !file.exists()) return;
    consumer.accept(file);
  }

  public BaseMapPage getMapPage() {
    return mapPage;
  }

  public RelativeLayout getAvatarLayout() {
    return avatarLayout;
  }
}
