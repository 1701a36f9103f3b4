/*
 * Saves one video frame as a JPEG at quality 50 through two backends: create returns the
 * FFmpeg-based extractor, and createPlatform returns the MediaMetadataRetriever one, which reads
 * the frame at time 0. Both produce an image at the caller's width and height and write it to the
 * given file. Save failures are printed rather than rethrown, so callers learn of them only when
 * the file is missing.
 */
package com.talrato.moment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.talrato.moment.base.Logger;
import com.talrato.moment.framework.ffmpeg.FFmpegWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class SnapshotExtractor {
  final Context context;
  final String source;

  SnapshotExtractor(Context context, String source) {
    this.context = context;
    this.source = source;
  }

  public static SnapshotExtractor create(Context context, String source) {
    return new NativeSnapshotExtractor(context, source);
  }

  public static SnapshotExtractor createPlatform(Context context, String source) {
    return new PlatformSnapshotExtractor(context, source, 0);
  }

  /**
   * Writes one frame of source to snapshot at width by height.
   */
  public abstract void extract(File snapshot, int width, int height);

  /** Captures the frame through {@link MediaMetadataRetriever}. */
  private static class PlatformSnapshotExtractor extends SnapshotExtractor {
    /**
     * Frame position in microseconds, as MediaMetadataRetriever expects; createPlatform passes 0.
     */
    private final int timeUs;

    private PlatformSnapshotExtractor(Context context, String source, int timeUs) {
      super(context, source);
      this.timeUs = timeUs;
    }

    @Override public void extract(File snapshot, int width, int height) {
      MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
      try {
        mediaMetadataRetriever.setDataSource(source);
        // With no option given, MediaMetadataRetriever returns a sync frame close to timeUs rather
        // than the exact frame.
        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(timeUs);
        BitmapUtils.saveBitmap(BitmapUtils.scaleBitmap(bitmap, width, height), snapshot, Bitmap.CompressFormat.JPEG, 50);
        Logger.debug(PlatformSnapshotExtractor.class.getSimpleName(), "- snapshot captured to " + snapshot);
      } catch (Exception ex) {
        ex.printStackTrace();
      } finally {
        try {
          // Release runs in finally so the retriever's native resources are freed on every path; a
          // failure in release is only printed.
          mediaMetadataRetriever.release();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /** Captures the frame through the native FFmpeg wrapper. */
  private static class NativeSnapshotExtractor extends SnapshotExtractor {

    private NativeSnapshotExtractor(Context context, String source) {
      super(context, source);
    }

    @Override public void extract(File snapshot, int width, int height) {
      // Four bytes per ARGB_8888 pixel, so 320 by 240 needs 307200 bytes; the size must match the
      // bitmap created below for copyPixelsFromBuffer.
      ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
      buffer.order(ByteOrder.LITTLE_ENDIAN);

      // handle identifies the opened video in every later FFmpegWrapper call up to closeVideo.
      int handle = FFmpegWrapper.openVideo(0, source, false);
      int videoWidth = FFmpegWrapper.getVideoWidth(handle);
      int videoHeight = FFmpegWrapper.getVideoHeight(handle);
      int videoAngle = FFmpegWrapper.getVideoAngle(handle);
      // choose the output rotation from the device type and the video's shape
      int angle = videoAngle;
      // On devices matched by this check, and on tablets, an angle of 180 becomes 0 and other
      // angles are kept.
      if (DeviceUtils.isSamsungEmptyModel()) {
        angle = videoAngle != 180 ? videoAngle : 0;
      } else if (!ViewUtils.isTablet()) {
        // On phones, a landscape frame is forced to 90 unless the metadata says 270, and portrait
        // frames keep their angle; for example, 1920 by 1080 at angle 0 uses 90.
        if (videoWidth > videoHeight && videoAngle != 270) angle = 90;
      } else {
        angle = videoAngle != 180 ? videoAngle : 0;
      }
      Logger.debug(NativeSnapshotExtractor.class.getSimpleName(), "- capture image with angle: " + videoAngle + ", orientation: " + angle + ", size: " + videoWidth + "" + videoHeight);
      FFmpegWrapper.updateOneFrame(handle, false, false);
      // Passes the requested size and the chosen angle along with the buffer to be filled.
      FFmpegWrapper.getVideoImageToBuffer(handle, width, height, angle, buffer);
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      bitmap.copyPixelsFromBuffer(buffer);
      try {
        BitmapUtils.saveBitmap(bitmap, snapshot, Bitmap.CompressFormat.JPEG, 50);
      } catch (IOException ex) {
        ex.printStackTrace();
      } finally {
        // Recycled in finally, because the bitmap is needed only until it is saved.
        bitmap.recycle();
      }
      // The video is closed after the save, whether the save succeeded or not.
      FFmpegWrapper.closeVideo(handle);
      Logger.debug(NativeSnapshotExtractor.class.getSimpleName(), "- snapshot captured to " + snapshot);
    }
  }
}
