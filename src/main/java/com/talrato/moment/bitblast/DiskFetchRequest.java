/*
 * Turns an image file on disk into a Bitmap for a load request. decode first reuses a bitmap
 * already held in the memory cache for the request's path. Otherwise the file is read and decoded
 * off the calling thread, and optionally downsampled and scaled to the requested size. The bitmap
 * is then either cached and delivered at once or, when the request carries transformations, handed
 * to a TransformTask registered with the loader.
 */
package com.talrato.moment.bitblast;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.util.BitmapUtils;

import java.io.File;
import java.io.IOException;

public class DiskFetchRequest extends FetchTask {

  private final static String LOG_TAG = "b";

  @Override
  protected Object convert(Drawable result) {
    // A drawable that is not a BitmapDrawable converts to null.
    return extractBitmap(result);
  }

  public DiskFetchRequest(ImageLoader loader, LoadRequest loadRequest) {
    super(loader, loadRequest);
  }

  protected Bitmap extractBitmap(Drawable result) {
    return result instanceof BitmapDrawable ? ((BitmapDrawable) result).getBitmap() : null;
  }

  @Override
  public void decode(final Request request, final File imageFile, final ValueConsumer consumer) {
    // 如果有同樣的圖片已經下載在cache中，直接使用，不再重新解碼
    Drawable d = loader.memoryCache.get(request.path);
    // Only a BitmapDrawable can be reused; any other cached drawable falls through to a fresh
    // decode of the file.
    if (d instanceof BitmapDrawable) {
      consumer.accept(((BitmapDrawable) d).getBitmap());
      return;
    }

    decodeFile(imageFile, request.resize, bitmap -> decodeAndDeliver(imageFile, consumer, request, bitmap));
  }

  private void decodeAndDeliver(File imageFile, ValueConsumer consumer, Request request, Bitmap bitmap) {
    if (ImageLoader.loggingEnabled) { Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "fetchFromDisk : " + imageFile + ", " + bitmap); }
    // A failed decode reaches the consumer as null.
    if (bitmap == null) {
      consumer.accept(null);
    } else if (request.transformations.isEmpty()) {
      // wrapBitmap stores the wrapped bitmap in the memory cache unless the request skips it. The
      // consumer still receives the plain bitmap.
      loader.wrapBitmap(request, bitmap);
      consumer.accept(bitmap);
    } else {
      // If the task is already cancelled here, the consumer is not called at all.
      if (!isCancelled()) {
        TransformTask transformTask = new TransformTask(loader, request, bitmap, consumer);
        loader.prepareTransformTask(transformTask);
        transformTask.submitTo(loader.executor.getDecodeExecutor());
      }
    }
  }

  public void decodeFile(File path, Rect resize, ValueConsumer<Bitmap> consumer) {
    if (path == null) {
      consumer.accept(null);
      return;
    }

    // Reading and decoding run on the loader's network executor, not on the calling thread.
    loader.executor.getNetworkExecutor().execute(() -> readAndDecode(path, resize, consumer));
  }

  private void readAndDecode(File path, Rect resize, ValueConsumer consumer) {
    try (okio.BufferedSource source = okio.Okio.buffer(okio.Okio.source(path))) {
      Bitmap bitmap = decodeStream(source, resize);
      if (bitmap != null) {
        consumer.accept(bitmap);
      } else {
        if (ImageLoader.loggingEnabled) { Logger.errorWithTag(ImageLoader.TAG, LOG_TAG, "Failed decoding bitmap: " + path); }
        consumer.accept(null);
      }
    } catch (IOException e) {
      e.printStackTrace();
      // An IO failure delivers null, just as a failed decode does.
      consumer.accept(null);
    }
  }

  private Bitmap decodeStream(okio.BufferedSource source, Rect resize) throws IOException {
    BitmapFactory.Options options = BitmapUtils.newDecodeOptions();
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    options.inPurgeable = true;

    // 解決 source decode 只讀一次的問題
    byte[] data = source.readByteArray();

    boolean resizeBitmaps = resize != null;
    if (resizeBitmaps) {
      // A bounds-only pass reads the image's dimensions without allocating pixels, so the sample
      // size can be chosen before the real decode.
      options.inJustDecodeBounds = true;
      decodeBytes(data, options);

      int inSampleSize = BitmapUtils.calculateInSampleSize(options, resize.width(), resize.height());
      options.inSampleSize = inSampleSize;
      options.inJustDecodeBounds = false;
    }

    Bitmap bitmap = null;
    try {
      bitmap = decodeBytes(data, options);
      if (bitmap != null && resizeBitmaps) {
        bitmap = scaleBitmap(bitmap, resize);
      }
    } catch (OutOfMemoryError e) {
      // On OutOfMemoryError the decode is tried once more with dithering on. If that also fails,
      // the error is swallowed and null is returned.
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      options.inDither = true;
      try {
        bitmap = decodeBytes(data, options);
        if (bitmap != null && resizeBitmaps) {
          bitmap = scaleBitmap(bitmap, resize);
        }
      } catch (OutOfMemoryError e1) {
      }
    }

    return bitmap;
  }

  private Bitmap decodeBytes(byte[] bytes, BitmapFactory.Options options) {
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
  }

  private Bitmap scaleBitmap(Bitmap bitmap, Rect resize) {
    // The bitmap is scaled only when its decoded size differs from the target. For example, a
    // 400x300 result with a 200x150 resize is scaled down, while a 200x150 result is returned as
    // is.
    if (bitmap.getWidth() != resize.width() || bitmap.getHeight() != resize.height()) {
      bitmap = BitmapUtils.scaleBitmap(bitmap, resize.width(), resize.height());
    }
    return bitmap;
  }
}
