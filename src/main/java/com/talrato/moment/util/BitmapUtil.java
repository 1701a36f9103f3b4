package com.talrato.moment.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ResultCallback;
import com.google.common.base.Supplier;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers of the older pages: decoding at a size, scaling, rotating, saving and frames of
 * videos. The work is BitmapUtils' where it has it.
 */
public class BitmapUtil {
  private static final String TAG = "BitmapUtil";
  private static final BitmapFactory.Options sharedOptions = new BitmapFactory.Options();

  /** Options shared by the decodes that the caller sets up (e.g. inScaled). */
  public static BitmapFactory.Options getOptions() {
    return sharedOptions;
  }

  public static BitmapFactory.Options newOptions() {
    return BitmapUtils.newDecodeOptions();
  }

  public static Bitmap decodeScaled(Supplier<Bitmap> source, int maxWidth, int maxHeight, BitmapFactory.Options options) {
    return BitmapUtils.decodeScaledBitmap(source, maxWidth, maxHeight, options);
  }

  /** The image of the file, sampled down to about the width and height (0: no bound). */
  public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
    BitmapFactory.Options options = newOptions();
    return decodeScaled(() -> BitmapFactory.decodeFile(path, options), bound(maxWidth), bound(maxHeight), options);
  }

  private static int bound(int size) {
    return size > 0 ? size : Integer.MAX_VALUE / 2;
  }

  public static Bitmap decodeResource(Resources res, int resId, int maxWidth, int maxHeight) {
    BitmapFactory.Options options = newOptions();
    return decodeScaled(() -> BitmapFactory.decodeResource(res, resId, options), bound(maxWidth), bound(maxHeight), options);
  }

  /** The image at the content or file URI, sampled down to about the width; null if it can't be read. */
  public static Bitmap decodeUri(Context context, Uri uri, int maxWidth) {
    BitmapFactory.Options options = newOptions();
    return decodeScaled(() -> openAndDecode(context, uri, options), bound(maxWidth), bound(0), options);
  }

  public static Bitmap decode(Context context, Uri uri) {
    return openAndDecode(context, uri, null);
  }

  private static Bitmap openAndDecode(Context context, Uri uri, BitmapFactory.Options options) {
    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
      return BitmapFactory.decodeStream(in, null, options);
    } catch (IOException | RuntimeException e) {
      Logger.logException(e);
      return null;
    }
  }

  public static Rect getImageBounds(String path) {
    return BitmapUtils.getImageBounds(path);
  }

  public static Rect getBounds(String path) {
    return getImageBounds(path);
  }

  public static Bitmap rotate(Bitmap bitmap, int degrees) {
    return BitmapUtils.rotateBitmap(bitmap, degrees);
  }

  /** The bitmap flipped left to right (a front camera's picture as seen). */
  public static Bitmap mirror(Bitmap bitmap) {
    Matrix matrix = new Matrix();
    matrix.setScale(-1, 1);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }

  public static Bitmap scale(Bitmap bitmap, int width, int height) {
    return Bitmap.createScaledBitmap(bitmap, width, height, true);
  }

  public static Bitmap resize(Bitmap bitmap, int width, int height) {
    return scale(bitmap, width, height);
  }

  /** The bitmap scaled so that its shorter edge has the length. */
  public static Bitmap scale(Bitmap bitmap, int shortEdge) {
    float ratio = (float) shortEdge / Math.min(bitmap.getWidth(), bitmap.getHeight());
    return scale(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio));
  }

  public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
    return scale(bitmap, width, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
  }

  public static Bitmap scaleToHeight(Bitmap bitmap, int height) {
    return scale(bitmap, Math.round((float) bitmap.getWidth() * height / bitmap.getHeight()), height);
  }

  /** A new bitmap of the size with the image drawn in it under rounded corners of the radius. */
  public static Bitmap roundCorners(Bitmap bitmap, int width, int height, int radius) {
    Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(out);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
    return out;
  }

  /** The view drawn into a bitmap at the scale. */
  public static Bitmap fromView(View view, float scaleX, float scaleY) {
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(view.getWidth() * scaleX)), Math.max(1, Math.round(view.getHeight() * scaleY)), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.scale(scaleX, scaleY);
    view.draw(canvas);
    return bitmap;
  }

  public static Bitmap captureView(View view, float scaleX, float scaleY) {
    return fromView(view, scaleX, scaleY);
  }

  /** The video's frame of the index (the option is MediaMetadataRetriever's). */
  public static Bitmap getFrame(String path, int frame, int option) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(path);
      return retriever.getFrameAtIndex(frame);
    } finally {
      release(retriever);
    }
  }

  /** The video's frame at the time (ms), scaled to the height. */
  public static Bitmap extractFrame(String path, long timeMs, int height) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(path);
      Bitmap frame = retriever.getFrameAtTime(timeMs * 1000);
      return frame != null ? scaleToHeight(frame, height) : null;
    } finally {
      release(retriever);
    }
  }

  private static void release(MediaMetadataRetriever retriever) {
    try {
      retriever.release();
    } catch (IOException e) {
      Logger.logException(e);
    }
  }

  /** Writes the bitmap to the file; false if it could not. */
  public static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
    try {
      BitmapUtils.saveBitmap(bitmap, file, format, quality);
      return bitmap != null;
    } catch (IOException e) {
      Logger.logException(e);
      return false;
    }
  }

  public static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
    return save(bitmap, file, format, 100);
  }

  public static boolean saveToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
    return save(bitmap, file, format);
  }

  /** A JPEG of the bitmap at the file (the face camera's photo); a file that can't be written throws. */
  public static void save(File file, Bitmap bitmap) throws IOException {
    BitmapUtils.save(file, bitmap);
  }

  /** Copies the file (off the calling thread); the callback hears whether it was copied. */
  public static void copyFile(Context context, String source, File target, ResultCallback<Boolean> callback) {
    new Thread(() -> {
      boolean copied;
      try {
        Files.copy(new File(source), target);
        copied = true;
      } catch (IOException e) {
        Logger.logException(e);
        copied = false;
      }
      final boolean result = copied;
      ViewUtils.postRunnable(() -> callback.onResult(result));
    }, TAG).start();
  }
}
