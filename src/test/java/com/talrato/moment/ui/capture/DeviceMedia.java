/*
 * Makes real MP4 clips by running ffmpeg and lists them through a small content provider
 * registered under the media store's authority. Tests call clip to write a file and addVideo to
 * list it. The first addVideo after a reset registers the provider, and query then turns the
 * shared static list into rows for the external video URI. reset empties that list, so the next
 * addVideo registers the provider again.
 */
package com.talrato.moment.ui.capture;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Test helper standing for the device's media: clips made by Debian's ffmpeg, and the media
 * store ("media" provider) listing them as the phone's gallery would. Robolectric has no media
 * provider of its own.
 */
final class DeviceMedia extends ContentProvider {
  /**
   * Each entry is {id, path, mime type, date added in seconds, duration in ms}, read by index in
   * query. The list is static so the provider instance that Robolectric builds sees rows added by
   * the static helpers.
   */
  private static final List<Object[]> videos = new ArrayList<>();

  /** A clip of the given seconds, 30 frames a second, made with ffmpeg's test pattern. */
  static File clip(File dir, String name, int seconds) throws Exception {
    dir.mkdirs();
    File out = new File(dir, name);
    Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
            "testsrc=size=360x640:rate=30", "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", out.getPath())
        .redirectErrorStream(true).start();
    // A non-zero exit or a missing output fails at once, before the gallery could show an empty
    // list.
    if (p.waitFor() != 0 || !out.exists()) throw new IllegalStateException("ffmpeg could not make " + out);
    return out;
  }

  /** Lists the clip in the media store's videos. */
  static void addVideo(long id, File clip, long durationMs) {
    // An empty list means no registration since the last reset; later calls only append.
    if (videos.isEmpty()) {
      ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(DeviceMedia.class));
    }
    // lastModified is in milliseconds and DATE_ADDED in seconds, so the value is divided by 1000,
    // e.g. 5000 becomes 5.
    videos.add(new Object[] { id, clip.getPath(), "video/mp4", clip.lastModified() / 1000, durationMs });
  }

  static void reset() {
    videos.clear();
  }

  @Override public boolean onCreate() {
    return true;
  }

  @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
    MatrixCursor cursor = new MatrixCursor(projection);
    // Any other URI gets an empty cursor that still carries the asked-for columns.
    if (!uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) return cursor;
    for (Object[] video : videos) {
      Object[] row = new Object[projection.length];
      for (int i = 0; i < projection.length; i++) {
        // Columns not handled by the switch are left null in the row.
        switch (projection[i]) {
          case MediaStore.MediaColumns._ID: row[i] = video[0]; break;
          case MediaStore.MediaColumns.DATA: row[i] = video[1]; break;
          case MediaStore.MediaColumns.MIME_TYPE: row[i] = video[2]; break;
          case MediaStore.MediaColumns.DATE_ADDED: row[i] = video[3]; break;
          case MediaStore.Video.VideoColumns.DURATION: row[i] = video[4]; break;
        }
      }
      cursor.addRow(row);
    }
    return cursor;
  }

  @Override public String getType(Uri uri) {
    return null;
  }

  @Override public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override public int delete(Uri uri, String selection, String[] args) {
    return 0;
  }

  @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
    return 0;
  }
}
