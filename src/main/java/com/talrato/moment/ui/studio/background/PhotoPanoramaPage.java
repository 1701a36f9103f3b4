/*
 * Lists panoramic JPEG images from the device's media store as photos that are already downloaded,
 * each backed by a thumbnail path and its original file. loadPhotos scans the store in a
 * background task and keeps images whose path ends in "jpg" and either contains "PANO" or has a
 * long side more than 2.6 times its short side. It resolves a thumbnail for each kept image and
 * records its orientation. Those orientations are used to rotate portrait-shaped thumbnails on
 * display, and to rotate the copied file when a photo without a size is selected. Selection fills
 * in width and height, from the file's bounds or from the copy's metadata, before passing the
 * photo up.
 */
package com.talrato.moment.ui.studio.background;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.base.ContextAsyncTask;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.model.ManagedItem;
import com.talrato.moment.model.PanoramaPhoto;
import com.talrato.moment.util.BitmapUtil;
import com.talrato.moment.util.MediaUtils;
import com.talrato.moment.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PhotoPanoramaPage extends PhotoListViewFragment {

    private static final String TAG = PhotoPanoramaPage.class.getSimpleName();

    /**
     * Maps a media-store image id to its orientation in degrees; filled inside loadPhotos's task
     * and read by applyOrientation and onPhotoSelected.
     */
    private final Map<Integer, Integer> orientations = new HashMap<>();

    @Override public void loadPhotos(final ResultCallback<List<PanoramaPhoto>> callback) {
        new ContextAsyncTask<Void, Void, List<PanoramaPhoto>, Context>(getContext()) {
            @Override protected List<PanoramaPhoto> runInBackground(Context context, Void... params) {
                List<PanoramaPhoto> list = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Queries every image, with no filter or sort order; the columns come back as
                    // id, width, height, orientation and path, which the index-based getInt and
                    // getString calls below rely on.
                    cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                new String[] { MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT,
                                                                               MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DATA },
                                                                               null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            Logger2.log(TAG, String.format(Locale.ENGLISH, "cursor { id: %d, width: %d, height: %d, orientation: %d, path: %s }", cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4)));
                            int id = cursor.getInt(0), width = cursor.getInt(1), height = cursor.getInt(2), orientation = cursor.getInt(3);
                            String path = cursor.getString(4);
                            // A zero size fails the ratio test. For example, 4000x1500 gives about
                            // 2.67, which is above 2.6 and passes, while 4000x2000 gives 2.0 and
                            // is kept only if "PANO" is in its path.
                            boolean panoramic = width > 0 && height > 0 && (width / (float) height > 2.6f || height / (float) width > 2.6f);
                            // The "jpg" match is case-sensitive, so paths ending in "JPG" or
                            // "jpeg" are skipped.
                            if (path != null && path.endsWith("jpg") && (path.contains("PANO") || panoramic)) {
                                String thumbPath = resolveThumbnail(context.getContentResolver(), id, path, orientation);
                                // Images with no resolvable thumbnail are left out of the list
                                // entirely.
                                if (!TextUtils.isEmpty(thumbPath)) {
                                    orientations.put(id, orientation);
                                    // Each entry uses the media id as its photo id and starts as
                                    // DOWNLOADED, so a click selects it directly.
                                    list.add(new PanoramaPhoto(String.valueOf(id), "", "", ManagedItem.State.DOWNLOADED, 2) {
                                        // The thumbnail and original file point at the local paths
                                        // read from this row.
                                        @Override public File getJpgFile() {
                                            return new File(thumbPath);
                                        }
                                        @Override public File getFile() {
                                            return FileUtils.getFileFor(path);
                                        }
                                    });
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
                return list;
            }
            @Override protected void onPostExecute(List<PanoramaPhoto> list) {
                onLoaded(list);
            }
            protected void onLoaded(List<PanoramaPhoto> list) {
                callback.onResult(list);
            }
        }.execute();
    }

    /**
     * Returns a thumbnail path: the store's own mini thumbnail if it has one, otherwise a JPEG
     * cached under a hash of id and path, created once from the store's thumbnail bitmap. Returns
     * null when the store yields no bitmap either.
     */
    private String resolveThumbnail(ContentResolver resolver, int photoId, String path, int orientation) {
        Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(resolver, photoId, MediaStore.Images.Thumbnails.MINI_KIND, new String[] { MediaStore.Images.Thumbnails.DATA });
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            // The cache name hashes the id together with the path, so a different file under the
            // same id gets its own cache entry.
            File thumbFile = FileUtils.getCacheFile(StringUtils.hash(photoId + ":" + path), "jpg");
            if (!thumbFile.exists()) {
                Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, photoId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                if (bitmap == null) {
                    return null;
                }
                // Portrait-shaped bitmaps with a nonzero orientation are rotated by that many
                // degrees before saving; for example, a 96x128 bitmap at 90 is rotated, while a
                // 128x96 one is saved as it is.
                if (bitmap.getWidth() < bitmap.getHeight() && orientation > 0) {
                    Bitmap rotated = BitmapUtil.rotate(bitmap, orientation);
                    // rotate may return the same bitmap, so the original is recycled only when a
                    // new one replaced it.
                    if (rotated != bitmap) bitmap.recycle();
                    bitmap = rotated;
                }
                BitmapUtil.save(bitmap, thumbFile, Bitmap.CompressFormat.JPEG);
                // Once saved, the bitmap is recycled; later calls find the file already exists and
                // skip this block.
                bitmap.recycle();
            }
            return thumbFile.getPath();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Entries are created as DOWNLOADED, so the base class's download branch is not taken for
     * them.
     */
    @Override public void downloadPhoto(PanoramaPhoto photo) {
        // nop
    }

    @Override public void loadThumbnail(PanoramaPhoto photo, ImageView iv) {
        // Loads from the thumbnail path; the listener may swap in a rotated bitmap before it is
        // shown.
        String path = photo.getJpgFile().getPath();
        ImageLoader
                .with(getContext())
                .load(path)
                .listener(bitmap -> applyOrientation(photo, bitmap))
                .into(iv);
    }

    private Bitmap applyOrientation(PanoramaPhoto photo, Bitmap bitmap) {
        // Only portrait-shaped bitmaps are turned, by the recorded orientation, or by 90 degrees
        // when the id was never recorded; for example, a 100x300 thumbnail recorded at 270 turns
        // 270 degrees. The id must parse as an int, which holds for ids built in loadPhotos.
        if (bitmap.getWidth() < bitmap.getHeight()) {
            int photoId = Integer.parseInt(photo.id);
            Bitmap rotated = BitmapUtil.rotate(bitmap, orientations.containsKey(photoId) ? orientations.get(photoId) : 90);
            if (rotated != bitmap) bitmap.recycle();
            bitmap = rotated;
        }
        return bitmap;
    }

    @Override public void onPhotoSelected(PanoramaPhoto photo) {
        // When the size is already known the photo passes straight up; otherwise width and height
        // are found first.
        if (photo.metadata.width > 0 && photo.metadata.height > 0) {
            super.onPhotoSelected(photo);
        } else {
            // no size info in metadata yet
            Cursor cursor = null;
            try {
                // Looks up the stored path by id; if the image is no longer in the store, nothing
                // is selected.
                cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns.DATA }, MediaStore.Images.Media._ID + "=" + photo.id, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // If the original file exists, its decoded bounds supply the width and height.
                    if (photo.getFile().exists()) {
                        Rect bounds = BitmapUtil.getBounds(photo.getFile().getPath());
                        photo.metadata.width = bounds.width();
                        photo.metadata.height = bounds.height();
                        super.onPhotoSelected(photo);
                    } else {
                        // Otherwise the stored image is copied to the photo's file, and the copy's
                        // callback sets the metadata and makes the selection.
                        int photoId = Integer.parseInt(photo.id);
                        if (orientations.containsKey(photoId)) {
                            // if photo exists in orientations should apply orientation on saving
                            MediaUtils.copy(getContext(), cursor.getString(0), photo.getFile(), orientations.get(photoId),
                                            metadata -> selectWithMetadata(photo, metadata));
                        } else {
                            MediaUtils.copy(getContext(), cursor.getString(0), photo.getFile(),
                                            metadata -> applyMetadata(photo, metadata));
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Replaces the whole metadata object with the copy's, then selects through the base class,
     * which skips this class's size check.
     */
    final void selectWithMetadata(PanoramaPhoto photo, PanoramaPhoto.Metadata metadata) {
        photo.metadata = metadata;
        super.onPhotoSelected(photo);
    }

    /**
     * Same steps as selectWithMetadata, used for copies of images with no recorded orientation.
     */
    private void applyMetadata(PanoramaPhoto photo, PanoramaPhoto.Metadata metadata) {
        photo.metadata = metadata;
        super.onPhotoSelected(photo);
    }
}
