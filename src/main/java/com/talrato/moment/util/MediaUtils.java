package com.talrato.moment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.model.PanoramaPhoto;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

/**
 * Copies gallery and camera photos into the studio's own folders and measures them. The callback
 * gets the copy's metadata: its path and size, type 0 for a plain photo and 1 for a stitched
 * panorama, or nothing when the copy failed.
 */
public final class MediaUtils {
    private static final String TAG = MediaUtils.class.getSimpleName();

    private MediaUtils() {}

    public static void copy(Context context, String source, File target, ValueConsumer<PanoramaPhoto.Metadata> callback) {
        try {
            Files.createParentDirs(target);
            Files.copy(new File(source), target);
            callback.accept(measure(target, 0));
        } catch (IOException e) {
            Logger.error(TAG, "copy " + source + " > " + target + ": " + e);
        }
    }

    // The copy is saved turned by the given degrees.
    public static void copy(Context context, String source, File target, int orientation, ValueConsumer<PanoramaPhoto.Metadata> callback) {
        Bitmap bitmap = BitmapFactory.decodeFile(source);
        if (bitmap == null) return;
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Files.createParentDirs(target);
            BitmapUtils.saveBitmap(rotated, target, Bitmap.CompressFormat.JPEG, 100);
            if (rotated != bitmap) rotated.recycle();
            callback.accept(measure(target, 0));
        } catch (IOException e) {
            Logger.error(TAG, "copy " + source + " > " + target + ": " + e);
        } finally {
            bitmap.recycle();
        }
    }

    // A stitched panorama: copied into the studio's folder when it lies elsewhere.
    public static void readMetadata(Context context, String path, File target, ValueConsumer<PanoramaPhoto.Metadata> callback) {
        File source = new File(path);
        try {
            if (!source.equals(target)) {
                Files.createParentDirs(target);
                Files.copy(source, target);
            }
            callback.accept(measure(target, 1));
        } catch (IOException e) {
            Logger.error(TAG, "readMetadata " + path + " > " + target + ": " + e);
        }
    }

    private static PanoramaPhoto.Metadata measure(File file, int type) {
        Rect bounds = BitmapUtils.getImageBounds(file.getPath());
        return new PanoramaPhoto.Metadata(type, file.getPath(), bounds.width(), bounds.height());
    }
}
