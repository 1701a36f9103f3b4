/*
 * Renders views into bitmaps, writes bitmaps to files, and decodes image files downsampled to fit
 * a requested size. decodeScaledBitmap works over one shared Options object: a bounds-only pass
 * fills in the image size, calculateInSampleSize turns that into a power-of-two sample size, and a
 * second pass decodes the pixels, retrying once at double the sample size on OutOfMemoryError.
 * scaleBitmap and rotateBitmap recycle their input whenever they return a different bitmap, so
 * callers must not use the input afterwards.
 */
package com.talrato.moment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import com.talrato.moment.base.Logger;
import com.google.common.base.Supplier;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class BitmapUtils {

    private static final String TAG = "";

    public static Bitmap drawViewToBitmap(View view) {
        return drawViewToBitmap(view, view.getMeasuredWidth(), view.getMeasuredHeight(), false);
    }

    /**
     * With needLayout the view is laid out at the given size first, which lets views that were
     * never attached be drawn; the width and height also size the fallback bitmap.
     */
    public static Bitmap drawViewToBitmap(View view, int width, int height, boolean needLayout) {
        if (needLayout) view.layout(0, 0, width, height);

        // cache previous setting
        boolean wasCachingDisabled = view.willNotCacheDrawing();
        // enable drawing cache
        view.setWillNotCacheDrawing(false);
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        Bitmap bitmap = view.getDrawingCache();

        // restore previous setting
        view.setWillNotCacheDrawing(wasCachingDisabled);

        // When the drawing cache gives no bitmap, the view is drawn directly onto a new RGB_565
        // bitmap, which keeps no alpha channel.
        if (null == bitmap) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }
        return bitmap;
    }

    /* the face editor's forms: a picked picture decoded (null when it can't be), a bitmap at a width, a JPEG saved */
    public static Bitmap decodeUri(Context context, Uri uri) {
        return BitmapUtil.decode(context, uri);
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        return BitmapUtil.scaleToWidth(bitmap, width);
    }

    /**
     * Saves as JPEG at quality 100 through saveBitmap.
     */
    public static void save(File file, Bitmap bitmap) throws IOException {
        saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG);
    }

    public static void saveBitmap(Bitmap bitmap, File saveFile, Bitmap.CompressFormat format) throws IOException {
        saveBitmap(bitmap, saveFile, format, 100);
    }

    public static void saveBitmap(Bitmap bitmap, File saveFile, Bitmap.CompressFormat format, int quality) throws IOException {
        // A null file or bitmap returns without writing and without error.
        if (saveFile == null || bitmap == null) return;
        Logger.wtf(TAG, "save { file: " + saveFile + ", bitmap: " + bitmap.getByteCount() + " bytes, format: " + format + " }");
        try (BufferedSink sink = Okio.buffer(Okio.sink(saveFile))) {
            // The sink is flushed only when compression succeeds; try-with-resources closes it in
            // every case.
            if (bitmap.compress(format, quality, sink.outputStream())) {
                sink.flush();
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // A zero in either dimension returns the input unchanged and does not recycle it.
        if (newWidth != 0 && newHeight != 0) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
            // createScaledBitmap can return the same object when the size already matches, and
            // recycling it then would destroy the result.
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
            }

            return scaledBitmap;
        } else {
            return bitmap;
        }
    }

    public static Rect getImageBounds(String filePath) {
        Options options = newDecodeOptions();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return new Rect(0, 0, options.outWidth, options.outHeight);
    }

    /**
     * Sets the inNativeAlloc field through reflection where the platform has it; if the field is
     * missing or cannot be set, a plain Options object is returned.
     */
    public static Options newDecodeOptions() {
        Options options = new Options();
        try {
            Field field = Options.class.getDeclaredField("inNativeAlloc");
            field.setAccessible(true);
            field.setBoolean(options, true);
        } catch (Exception ignore) {
            // Do nothing
        }

        return options;
    }

    /**
     * The supplier must decode using this same options object, because the first call only fills
     * outWidth and outHeight, and the sample size is read from them.
     */
    public static Bitmap decodeScaledBitmap(Supplier<Bitmap> source, int maxWidth, int maxHeight, Options options) {
        Bitmap bitmapToReturn;

        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        source.get();

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        try {
            bitmapToReturn = source.get();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

            // Try to decode bitmap again with doubled sample size if OOM happened
            options.inSampleSize *= 2;
            // A second OutOfMemoryError here is not caught and reaches the caller.
            bitmapToReturn = source.get();
        }

        if (bitmapToReturn != null) {
            String logMessage = String.format(Locale.ENGLISH,
                    "decodeScaledBitmap { req_width: %d, req_height: %d, sample_size: %d, bitmap_width: %d, bitmap_height: %d }",
                    maxWidth, maxHeight, options.inSampleSize, bitmapToReturn.getWidth(), bitmapToReturn.getHeight());
            Logger.debug(TAG, logMessage);
        } else {
            Logger.warn(TAG, "Cannot decode required bitmap.");
        }

        return bitmapToReturn;
    }

    public static Bitmap decodeScaledBitmap(String filePath, int maxWidth, int maxHeight) {
        Options options = newDecodeOptions();
        // The lambda captures the options object, so both decode passes see the flags changed in
        // between.
        return decodeScaledBitmap(() -> decodeFile(filePath, options), maxWidth, maxHeight, options);
    }

    private static Bitmap decodeFile(String filePath, Options options) {
        try (BufferedSource source = Okio.buffer(Okio.source(new File(filePath)))) {
            return BitmapFactory.decodeStream(source.inputStream(), null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Worked example: a 4000x3000 image requested at 1000x1000 gives halves 2000x1500; at size 1
     * both exceed 1000, so the size doubles to 2; then 2000/2 = 1000 is not greater than 1000, so
     * it stops at 2 and the decoded image is 2000x1500.
     */
    public static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int inSampleSize;

        final int stdWidth = options.outWidth;
        final int stdHeight = options.outHeight;

        // An image that already fits in both dimensions is never downsampled.
        if (stdHeight <= reqHeight && stdWidth <= reqWidth) {
            inSampleSize = 1;
        } else {
            final int halfHeight = stdHeight / 2;
            final int halfWidth = stdWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            for (inSampleSize = 1; (halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth; ) {
                inSampleSize *= 2;
            }
        }

        Logger.debug(TAG, String.format(Locale.ENGLISH,
                "calculateInSampleSize { req_width: %d, req_height: %d, width: %d, height: %d, sample_size: %d",
                reqWidth, reqHeight, stdWidth, stdHeight, inSampleSize));

        return inSampleSize;
    }

    /**
     * A non-zero angle always recycles the input, and the rotated copy is filtered, with its size
     * taken from the rotated bounds.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degress) {
        if (degress != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degress);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();

            return rotatedBitmap;
        } else {
            return bitmap;
        }
    }
}
