/*
 * Burns watermarks into a video. The user-id text and the logo are drawn from views into PNG
 * overlay files, and an optional animated avatar is decoded from WebP into numbered PNG frames.
 * mergeWatermark places these overlays inside a vertically centered square of the video and hands
 * them to FFmpegWrapper. Sizes start as screen pixels and are multiplied by the ratio of video
 * width to screen width. The caller learns the outcome only through the boolean callback, from
 * onResult or as false when creating an overlay image fails.
 */
package com.talrato.moment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrato.libwebp.LibwebpJNI;
import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.framework.ffmpeg.FFmpegWrapper;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class WatermarkMerger {
  private static final String TAG = "aj";

  /**
   * Draws the view at its natural size, scales the drawing to width x height, saves it as a PNG at
   * storePath, and returns an overlay pointing at that file with the requested size.
   */
  private static FFmpegWrapper.ImageOverlay renderViewToImage(View view, int width, int height, File storePath) throws IOException {
    // Measure specs of 0 are UNSPECIFIED, so the view takes its natural size before drawing.
    view.measure(0, 0);
    Bitmap bitmap = BitmapUtils.drawViewToBitmap(view, view.getMeasuredWidth(), view.getMeasuredHeight(), true);

    // createScaledBitmap can return the same bitmap when the size already matches, so the source
    // is recycled only when a new one was made.
    Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, true);
    if (bitmap != bitmap2) bitmap.recycle();

    BitmapUtils.saveBitmap(bitmap2, storePath, Bitmap.CompressFormat.PNG);
    bitmap2.recycle();

    return new FFmpegWrapper.ImageOverlay(storePath.getPath(), width, height);
  }

  public static FFmpegWrapper.VideoOverlay decodeWebpFrames(Context context, String path) {
    String dir = FileUtils.getTempDirectory().getPath();
    // WebPDecode writes the frames into the temp directory, and its return value becomes the
    // overlay duration. The frame path is a printf-style pattern with a three-digit index after
    // the source's base name, so frame 7 of avatar.webp is avatar007.png.
    int duration = LibwebpJNI.WebPDecode(path, dir);
    String basename = com.google.common.io.Files.getNameWithoutExtension(path);
    String framePath = dir + "/" + basename + "%03d.png";
    return new FFmpegWrapper.VideoOverlay(framePath, 288, 288, 15, duration);
  }

  public static FFmpegWrapper.ImageOverlay createUidWatermark(Context context, String uid, float ratio) throws IOException {
    ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.post_watermark, null);
    TextView tvUid = view.findViewById(R.id.tv_uid);
    tvUid.setText(uid);
    // This measurement gives the natural size that is multiplied by ratio to set the overlay size;
    // renderViewToImage measures again before drawing.
    view.measure(0, 0);
    return renderViewToImage(view, (int) (view.getMeasuredWidth() * ratio), (int) (view.getMeasuredHeight() * ratio),
            FileUtils.createTempFile(HashUtils.hash("watermark:uid"), "png"));
  }

  public static FFmpegWrapper.ImageOverlay createLogoWatermark(Context context, float ratio) throws IOException {
    ImageView view = new ImageView(context);
    view.setImageResource(R.drawable.talrato_logo_share_video);
    // The logo box is a fixed 104x42 dp scaled by ratio, regardless of the drawable's own size.
    return renderViewToImage(view, scaleDimension(104, ratio), scaleDimension(42, ratio), FileUtils.createTempFile(HashUtils.hash("watermark:logo"), "png"));
  }

  private static int scaleDimension(int value, float ratio) {
    // Converts dp to pixels, then scales and truncates; if 16 dp were 48 px and ratio 0.5, the
    // result is 24.
    return (int) (ViewUtils.dpToPixels((float) value) * ratio);
  }

  public static void mergeWatermark(Context context, String src, String output, int videoWidth, int videoHeight,
                                    String uid, String avatarPath, ValueConsumer<Boolean> callback) {
    try {
      // scale maps screen pixels to video pixels; a 720-wide video on a 1080-wide screen gives
      // about 0.667. top and bottom bound a square as tall as the video is wide, centered
      // vertically: 720x1280 gives top 280 and bottom 1000.
      float scale = videoWidth * 1f / ViewUtils.getScreenWidth();
      int top = (videoHeight - videoWidth) / 2;
      int bottom = top + videoWidth;
      int padding = scaleDimension(16, scale);

      Logger.debug(TAG, String.format(Locale.getDefault(), "mergeWatermark { source: %s, target: %s,\nwidth: %d, height: %d, scale: %f,\nuid: %s, avatar: %s }",
              src, output, videoWidth, videoHeight, scale, uid, avatarPath));

      // The uid overlay sits at the square's top-left and the logo at its bottom-right, both inset
      // by padding; the logo uses its own scaled size to find its corner.
      FFmpegWrapper.ImageOverlay uidWatermark = createUidWatermark(context, "@" + uid, scale);
      uidWatermark.left = padding;
      uidWatermark.top = top + padding;

      FFmpegWrapper.ImageOverlay logoWatermark = createLogoWatermark(context, scale);
      logoWatermark.left = videoWidth - logoWatermark.width - padding;
      logoWatermark.top = bottom - logoWatermark.height - padding;

      FFmpegWrapper.ResultCallback listener = new FFmpegWrapper.ResultCallback() {
        @Override
        public void onResult(boolean success, Object result) {
          // Only onResult forwards the outcome to the caller; onSuccess only logs.
          callback.accept(success);
        }

        @Override
        public void onSuccess() {
          Logger.error(TAG, "onCancelled");
        }
      };

      // With an avatar path, the animated avatar goes at the square's bottom-left with a 4 dp
      // scaled inset and all three overlays are passed; otherwise only the uid and logo overlays
      // are passed.
      if (!TextUtils.isEmpty(avatarPath)) {
        FFmpegWrapper.VideoOverlay avatarWatermark = decodeWebpFrames(context, avatarPath);
        avatarWatermark.left = scaleDimension(4, scale);
        avatarWatermark.top = bottom - avatarWatermark.height - scaleDimension(4, scale);
        FFmpegWrapper.getInstance().addWatermark(src, output, 4000000,
                avatarWatermark, uidWatermark, logoWatermark, listener);
      } else {
        FFmpegWrapper.getInstance().addWatermarkPair(src, output, 4000000,
                uidWatermark, logoWatermark, listener);
      }
    } catch (IOException e) {
      // A failure while creating either overlay image reports false and skips FFmpegWrapper
      // entirely.
      e.printStackTrace();
      callback.accept(false);
    }
  }
}
