/*
 * Each media-store look-up reads one column of the row whose id matches, through queryLong or
 * queryString, while readVideoDuration asks the file at path directly through
 * MediaMetadataRetriever.
 */
package com.talrato.moment.ui.gallery;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.talrato.moment.base.Logger;

/**
 * Media store look-ups for one image or video by its id, and a duration read from the file itself
 * when the store has none. Each returns 0 or null when nothing is found.
 */
class MediaQueries {
  private static final String TAG = "MediaQueries";

  static long queryVideoDuration(Context context, long id) {
    return queryLong(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media._ID + "=?", id);
  }

  static long readVideoDuration(Context context, String path) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      // A missing or unreadable path throws here, and the RuntimeException catch turns that into 0
      // with a warning.
      retriever.setDataSource(path);
      String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      // The value is milliseconds as decimal text, so "12345" gives 12345. A null value gives 0,
      // and text that fails to parse throws NumberFormatException, which the catch also covers.
      return duration != null ? Long.parseLong(duration) : 0;
    } catch (RuntimeException e) {
      Logger.warn(TAG, "cannot read the duration of " + path + ": " + e);
      return 0;
    } finally {
      // Release runs on every path, and its own failure is swallowed so that it cannot replace the
      // duration or the 0 already chosen.
      try {
        retriever.release();
      } catch (Exception ignored) {
      }
    }
  }

  static String queryVideoThumbnail(Context context, long id) {
    return queryString(context, MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Video.Thumbnails.DATA,
            MediaStore.Video.Thumbnails.VIDEO_ID + "=?", id);
  }

  static int queryImageOrientation(Context context, long id) {
    // The orientation is read through queryLong and narrowed to int.
    return (int) queryLong(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media._ID + "=?", id);
  }

  static String queryImageThumbnail(Context context, long id) {
    return queryString(context, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails.DATA,
            MediaStore.Images.Thumbnails.IMAGE_ID + "=?", id);
  }

  private static long queryLong(Context context, Uri uri, String column, String selection, long id) {
    // Try-with-resources skips close when query returns null, so the null check below guards that
    // case; the id is bound as the single ? argument.
    try (Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, selection,
            new String[] { String.valueOf(id) }, null)) {
      // Only the first matching row is read.
      return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
    }
  }

  private static String queryString(Context context, Uri uri, String column, String selection, long id) {
    try (Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, selection,
            new String[] { String.valueOf(id) }, null)) {
      return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
    }
  }
}
