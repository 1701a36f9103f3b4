/*
 * A circular map bubble that plays a muted video for the post of a point of interest and is tied
 * to a map Marker for placement. setPointOfInterest shows a thumbnail and makes sure the video
 * file is on disk, downloading it when missing and marking the source ready. play uses that file
 * when ready and otherwise a path from FeedUtils, while a cover image hides the video until
 * rendering starts and returns after pause. release tears the view down and stops late download
 * callbacks from marking it ready.
 */
package com.talrato.moment.widget.bubble;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.sdk.SettingsManager;
import com.talrato.moment.sdk.model.poi.LatestPost;
import com.talrato.moment.service.cache.VideoCache;
import com.talrato.moment.service.download.DownloadRequest;
import com.talrato.moment.service.download.TransferListener;
import com.talrato.moment.widget.CircleImageView;
import com.talrato.moment.widget.ScaleTypeVideoView;
import com.talrato.moment.widget.easyview.FreeLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.File;

public class BubbleVideoView extends FreeLayout {

  /**
   * Public so the manager can read them directly when sorting and placing bubbles.
   */
  public PointOfInterest pointOfInterest;
  public Marker marker;

  private ScaleTypeVideoView video;
  /**
   * cover shows the thumbnail above the video; mask sits on top of everything and is hidden once
   * play starts.
   */
  private CircleImageView cover, mask;

  private File videoFile;
  /**
   * Set once the video file is on disk; play checks it to choose between the file and the
   * FeedUtils path.
   */
  private boolean sourceReady;
  /**
   * Once true, download callbacks no longer set sourceReady.
   */
  private boolean released = false;

  private static final String TAG = BubbleVideoView.class.getSimpleName();

  public BubbleVideoView(Context context) {
    super(context);
    setup(context);
  }

  public BubbleVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup(context);
  }

  public BubbleVideoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setup(context);
  }

  private void setup(Context context) {
    // Layers stack in add order inside a 164 dp square: background, video, cover, then mask on
    // top, all centered.
    FreeLayout layout = addFreeView(new FreeLayout(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_IN_PARENT});
    setWidthInDp(layout, 164.0F);
    setHeightInDp(layout, 164.0F);

    ImageView background = layout.addFreeView(new ImageView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_IN_PARENT});
    background.setBackgroundResource(R.drawable.purple_circle);
    setWidthInDp(background, 164.0F);
    setHeightInDp(background, 164.0F);

    video = layout.addFreeView(new ScaleTypeVideoView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_IN_PARENT});
    video.setMute(true);
    setWidthInDp(video, 132.0F);
    setHeightInDp(video, 132.0F);

    cover = layout.addFreeView(new CircleImageView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_IN_PARENT});
    cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
    setWidthInDp(cover, 136.0F);
    setHeightInDp(cover, 136.0F);

    mask = layout.addFreeView(new CircleImageView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_IN_PARENT});
    mask.setScaleType(ImageView.ScaleType.CENTER_CROP);
    mask.setImageResource(R.drawable.pre_ball_popin_mask);
    setWidthInDp(mask, 136.0F);
    setHeightInDp(mask, 136.0F);

    // Clips the square video to an oval matching its bounds so it shows inside the circle.
    video.setOutlineProvider(new ViewOutlineProvider() {
      @Override
      public void getOutline(View view, Outline outline) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        outline.setOval(rect);
      }
    });
    video.setClipToOutline(true);
  }

  public void setMarker(Marker marker) {
    this.marker = marker;
  }

  public Marker getMarker() {
    return marker;
  }

  public Point toScreenPoint(GoogleMap map) {
    // Projects the marker's map position with the current camera, so the point changes as the map
    // moves; requires a marker to be set.
    return map.getProjection().toScreenLocation(marker.getPosition());
  }

  public void setPointOfInterest(PointOfInterest pointOfInterest) {
    this.pointOfInterest = pointOfInterest;
    FeedUtils.loadStickerThumbnail(getContext(), pointOfInterest.post.id, cover);
    SettingsManager.CdnEndpoint endpoint;
    // Ids containing "~" use the small video request and file; all others use the full video ones.
    if (pointOfInterest.post.id.contains("~")) {
      endpoint = VideoCache.smallVideoRequest(getContext(), pointOfInterest.post.id);
      videoFile = FileUtils.getSmallVideoFile(pointOfInterest.post.id);
    } else {
      endpoint = VideoCache.fullVideoRequest(getContext(), pointOfInterest.post.id);
      videoFile = FileUtils.getFullVideoFile(pointOfInterest.post.id);
    }

    Logger.debug(TAG, "[setPost] start download url: " + endpoint.getPath() + " to " + videoFile + ". exists? " + videoFile.exists());
    // A missing file is queued for download and sourceReady turns true only in onSuccess; until
    // then play falls back to the FeedUtils path.
    if (!FileUtils.fileExists(videoFile)) {
      SettingsManager.CdnEndpoint endpointCopy = endpoint;
      VideoCache.getInstance().enqueueDownload(getContext(), endpoint, videoFile, new TransferListener<DownloadRequest>() {

        @Override
        public void onSuccess(DownloadRequest request) {
          Logger.debug(TAG, "[setPost] end download url: " + endpointCopy.getPath());
          if (!released) {
            sourceReady = true;
          }
        }
      });
    } else {
      if (!released) {
        sourceReady = true;
      }
    }
  }

  public PointOfInterest getPointOfInterest() {
    return pointOfInterest;
  }

  public LatestPost getPost() {
    return pointOfInterest.post;
  }

  public void play() {
    cover.setVisibility(View.VISIBLE);

    // With a player the cover hides 100 ms after the first frame renders; without one it hides
    // after a fixed 700 ms.
    if (video.getPlayer() != null) {
      video.getPlayer().setOnRenderStartListener(() -> scheduleHideCover());
    } else {
      cover.postDelayed(() -> hideCoverDelayed(), 700);
    }

    // The FeedUtils path follows the same "~" rule as the download; any exception from the lookup
    // or setDataSource is printed and the source is left unset.
    if (sourceReady) {
      video.setDataSource(this.getContext(), Uri.fromFile(videoFile));
    } else {
      try {
        String path;
        if (pointOfInterest.post.id.contains("~")) {
          path = FeedUtils.getMiniVideoPath(this.getContext(), pointOfInterest.post.id);
        } else {
          path = FeedUtils.prepareVideoPath(this.getContext(), pointOfInterest.post.id);
        }
        Logger.debug(TAG, "[play] id: " + pointOfInterest.post.id + ", path: " + path);
        video.setDataSource(path);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    video.setLooping(false);
    mask.setVisibility(View.INVISIBLE);
  }

  private void scheduleHideCover() {
    cover.postDelayed(() -> hideCover(), 100);
  }

  private void hideCover() {
    cover.setVisibility(View.INVISIBLE);
  }

  private void hideCoverDelayed() {
    cover.setVisibility(View.INVISIBLE);
  }

  public void pause() {
    video.pause();
    // The cover returns 200 ms after pausing so the frozen frame is hidden.
    cover.postDelayed(() -> showCover(), 200);
  }

  private void showCover() {
    cover.setVisibility(View.VISIBLE);
  }

  public void release() {
    clearAnimation();
    setAnimation(null);
    setVisibility(GONE);
    try {
      // Set first so a download finishing during teardown cannot mark the view ready.
      released = true;
      video.pause();
      video.release();
      sourceReady = false;
      // Removes itself from its parent, so loops over a parent's children must run from last to
      // first.
      if (getParent() != null) {
        ((ViewGroup) getParent()).removeView(this);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
