package com.talrato.moment.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.talrato.moment.base.WeakTargetTask;
import com.talrato.moment.ui.gallery.model.MediaFile;
import com.talrato.moment.widget.LoadingDialog;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Reads the images and videos of the requested mime types from the media store, newest first, and
 * groups them by the name of their folder. The last result is kept across activities and handed
 * back as it is unless the caller asks for a rescan (the mime types changed or the user refreshed).
 */
class FolderScanTask extends WeakTargetTask<Boolean, Void, Multimap<CharSequence, MediaFile>, Activity> {

  private static Multimap<CharSequence, MediaFile> lastScan;

  private final Context context;
  private final List<String> mimeTypes;

  FolderScanTask(Activity activity, List<String> mimeTypes) {
    super(activity);
    this.context = activity.getApplicationContext();
    this.mimeTypes = mimeTypes;
  }

  @Override protected void onTargetPreExecute(Activity activity) {
    onPreLoad(activity);
  }

  @Override protected Multimap<CharSequence, MediaFile> runOnTarget(Activity activity, Boolean... rescan) {
    synchronized (FolderScanTask.class) {
      if (lastScan == null || (rescan.length > 0 && rescan[0])) {
        lastScan = scan();
      }
      return lastScan;
    }
  }

  @Override protected void onTargetPostExecute(Activity activity, Multimap<CharSequence, MediaFile> files) {
    onLoaded(activity, files);
  }

  protected void onPreLoad(Activity activity) {
  }

  /** Dismisses the loading dialog that the scan was started with. */
  protected void onLoaded(Activity activity, Multimap<CharSequence, MediaFile> files) {
    LoadingDialog.dismiss();
  }

  private Multimap<CharSequence, MediaFile> scan() {
    List<MediaFile> files = Lists.newArrayList();
    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.ORIENTATION, false, files);
    query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DURATION, true, files);
    Collections.sort(files, (a, b) -> Long.compare(b.createdAt, a.createdAt));

    LinkedListMultimap<CharSequence, MediaFile> byFolder = LinkedListMultimap.create();
    for (MediaFile file : files) {
      File parent = new File(file.path).getParentFile();
      byFolder.put(parent != null ? parent.getName() : "", file);
    }
    return ImmutableListMultimap.copyOf(byFolder);
  }

  /** Adds the rows of one media table whose mime type is requested; createdAt is in milliseconds. */
  private void query(Uri uri, String extraColumn, boolean video, List<MediaFile> out) {
    String[] projection = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_ADDED, extraColumn };
    String selection = MediaStore.MediaColumns.MIME_TYPE + " IN ("
            + TextUtils.join(",", Collections.nCopies(mimeTypes.size(), "?")) + ")";
    try (Cursor cursor = context.getContentResolver().query(uri, projection, selection,
            mimeTypes.toArray(new String[0]), MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
      if (cursor == null) return;
      while (cursor.moveToNext()) {
        String path = cursor.getString(1);
        if (TextUtils.isEmpty(path) || !new File(path).exists()) continue;
        long id = cursor.getLong(0);
        String mimeType = cursor.getString(2);
        long createdAt = cursor.getLong(3) * 1000;
        if (video) {
          MediaFile.Video file = new MediaFile.Video(id, path, mimeType, createdAt);
          file.duration = cursor.getLong(4);
          out.add(file);
        } else {
          MediaFile.Image file = new MediaFile.Image(id, path, mimeType, createdAt);
          file.orientation = cursor.getInt(4);
          out.add(file);
        }
      }
    }
  }
}
