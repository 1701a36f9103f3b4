/*
 * Uploads a new profile headshot or cover, chosen by capture type, as a started service that
 * cannot be bound. startCaptureUpload packs the MediaMetadata and type into an intent, and
 * onStartCommand reads the type back and routes 4097 to the headshot path and 4098 to the cover
 * path. Each path sets the media type on the current user, resizes photos into files named by
 * UserUtils and uploads through UserUtils with a TransferListener. On success it calls UserApi to
 * record the type, then sends a local invalidate broadcast. Progress is rebroadcast as a 0 to 1
 * fraction through sendConvertProgress.
 */
package com.talrato.moment.ui.capture.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.IBinder;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.service.download.BucketRequest;
import com.talrato.moment.service.download.TransferListener;
import com.talrato.moment.ui.capture.MediaMetadata;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.BitmapUtils;
import com.talrato.moment.util.UserUtils;

import java.io.File;
import java.io.IOException;

import org.parceler.Parcels;

public class CaptureUploadService extends Service {
  private static final String TAG = CaptureUploadService.class.getSimpleName();

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // A null intent carries no capture, so nothing is dispatched. Types other than the two handled
    // ones also fall through without any action.
    if (intent == null) {
      flags = START_NOT_STICKY;
    } else {
      int captureType = getCaptureType(intent);
      switch (captureType) {
        case 4097:
          handleHeadshotCapture(intent);
          break;
        case 4098:
          handleCoverCapture(intent);
          break;
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  private int getCaptureType(Intent intent) {
    // When the extra is missing it defaults to 4097, so such an intent takes the headshot path.
    return intent.getIntExtra("BUNDLE_KEY_CAPTURETYPE", 4097);
  }


  private void handleHeadshotCapture(Intent intent) {
    final User user = AccountStore.getCurrentUser();
    MediaMetadata mediaMetadata = Parcels.unwrap(intent.getParcelableExtra("data"));
    final Uri mediaUri = Uri.fromFile(new File(mediaMetadata.path));
    Logger.debug(TAG, "handleHeadshotCapture >> mediaMetadata.path: " + mediaMetadata.path);
    // The whole in-memory image cache is cleared before the new picture is prepared, so no earlier
    // decoded image stays in memory while the new one is written.
    ImageLoader.getMemoryCache(this).clear();

    try {
      if (mediaMetadata.isVideo()) {
        // The type is set on the user object before the upload, so updateHeadshotType, which is
        // called only after a successful upload, receives the new value.
        user.profile.hType = "1";
        UserUtils.uploadHeadshot(this, mediaUri, user.id, new TransferListener<BucketRequest>() {
          @Override
          public void onSuccess(BucketRequest request) {
            // The analytics event and the invalidate broadcast are sent only when the server call
            // reports true. The event category depends on user.isBiz.
            UserApi.updateHeadshotType(user).then(new BooleanHandler() {
              @Override
              public void onResult(boolean result) {
                if (result) {
                  AnalyticsHelper.logEvent(user.isBiz ? "BizProfile" : "Profile", "ProfilePic");
                  LocalBroadcasts.sendLocal(CaptureUploadService.this, new Intent("com.talrato.moment.InvalidateProfileHeadshot"));
                }
              }
            });
          }

          @Override
          public void onFailure(BucketRequest request, int reason) {
            super.onFailure(request, reason);
            Logger.logDebug("[onFailed] reason: " + reason);
          }

          @Override
          public void onProgress(BucketRequest request, int progress) {
            super.onProgress(request, progress);
            Intent progressIntent = new Intent("com.talrato.moment.FFMpegConvertProgress").putExtra("BUNDLE_KEY_CAPTURETYPE", getCaptureType(intent)).putExtra("BUNDLE_KEY_PROGRESS", 100);
            LocalBroadcasts.sendLocal(CaptureUploadService.this, progressIntent);
          }
        });
      } else if (mediaMetadata.isPhoto()) {
        user.profile.hType = "0";
        File photoFile = new File(mediaUri.getPath());

        // resize large photo
        File largeImgFile = UserUtils.getHeadshotLargeFile(user.id);
        // Two JPEG copies are made from the same source, 640 px wide for the large file and 256 px
        // wide for the small one, each keeping the source aspect ratio. Each cache entry is
        // removed after its file is written, so later loads read the new file.
        resizeImageToWidth(photoFile, largeImgFile, 640);
        ImageLoader.getMemoryCache(this).remove(largeImgFile.getPath());

        // resize small photo
        File smallImgFile = UserUtils.getHeadshotFile(user.id);
        resizeImageToWidth (photoFile, smallImgFile, 256);
        ImageLoader.getMemoryCache(this).remove(smallImgFile.getPath());

        // upload
        UserUtils.fetchHeadshotFiles(this, user.id, new TransferListener<BucketRequest>() {
          @Override
          public void onSuccess(BucketRequest request) {
            Logger.logDebug("[onComplete] " + request);
            UserApi.updateHeadshotType(user).then(new BooleanHandler() {
              @Override
              public void onResult(boolean result) {
                if (result) {
                  AnalyticsHelper.logEvent(user.isBiz ? "BizProfile" : "Profile", "ProfilePic");
                  LocalBroadcasts.sendLocal(CaptureUploadService.this, new Intent("com.talrato.moment.InvalidateProfileHeadshot"));
                }
              }
            });
          }
          @Override
          public void onFailure(BucketRequest request, int reason) {
            super.onFailure(request, reason);
            Logger.logDebug("[onFailed] reason: " + reason);
          }

          @Override
          public void onProgress(BucketRequest request, int progress) {
            super.onProgress(request, progress);
            sendConvertProgress(intent, progress);
          }
        });
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void handleCoverCapture(Intent intent) {
    final User user = AccountStore.getCurrentUser();
    MediaMetadata mediaMetadata = Parcels.unwrap(intent.getParcelableExtra("data"));
    final Uri mediaUri = Uri.fromFile(new File(mediaMetadata.path));
    Logger.logDebug("handleCoverCapture >> mediaMetadata.path: " + mediaMetadata.path);
    ImageLoader.getMemoryCache(this).clear();

    try {
      if (mediaMetadata.isVideo()) {
        // Cover types are stored on user.profile.biz, so that object must be non-null on this
        // path.
        user.profile.biz.cType = "2";

        UserUtils.uploadCover(this, mediaUri, user.id, new TransferListener<BucketRequest>() {
          @Override
          public void onSuccess(BucketRequest request) {
            UserApi.updateCoverType(user).then(new BooleanHandler() {
              @Override
              public void onResult(boolean result) {
                // Unlike the headshot path, the event and the broadcast here do not depend on the
                // result value.
                AnalyticsHelper.logEvent("BizProfile", "Cover");
                LocalBroadcasts.sendLocal(CaptureUploadService.this, new Intent("com.talrato.moment.InvalidateProfileBackground"));
              }
            });
          }
          @Override
          public void onFailure(BucketRequest request, int reason) {
            super.onFailure(request, reason);
            Logger.logDebug("[onFailed] reason: " + reason);
          }

          @Override
          public void onProgress(BucketRequest request, int progress) {
            super.onProgress(request, progress);
            sendConvertProgress(intent, 100);
          }
        });

      } else if (mediaMetadata.isPhoto()) {
        user.profile.biz.cType = "1";
        File photoFile = new File(mediaUri.getPath());
        File coverImgFile = UserUtils.getCoverFile(user.id);
        // The cover is decoded to a fixed 640 by 320 target instead of being scaled by width.
        resizeImage(photoFile, coverImgFile, 640, 320);
        ImageLoader.getMemoryCache(this).remove(coverImgFile.getPath());
        UserUtils.fetchCoverFile(this, user.id, new TransferListener<BucketRequest>() {
          @Override
          public void onSuccess(BucketRequest request) {
            UserApi.updateCoverType(user).then(new BooleanHandler() {
              @Override
              public void onResult(boolean result) {
                // Here only the analytics event depends on user.isBiz. The invalidate broadcast is
                // sent for every result.
                if (user.isBiz) AnalyticsHelper.logEvent("BizProfile", "Cover");
                LocalBroadcasts.sendLocal(CaptureUploadService.this, new Intent("com.talrato.moment.InvalidateProfileBackground"));
              }
            });
          }
          @Override
          public void onFailure(BucketRequest request, int reason) {
            super.onFailure(request, reason);
            Logger.logDebug("[onFailed] reason: " + reason);
          }

          @Override
          public void onProgress(BucketRequest request, int progress) {
            super.onProgress(request, progress);
            sendConvertProgress(intent, progress);
          }
        });
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * convertState is treated as a percentage and sent as a fraction, so 45 becomes 0.45f. The
   * capture type is copied from the starting intent, so receivers can tell headshot progress from
   * cover progress.
   */
  public void sendConvertProgress(Intent intent, int convertState) {
    Intent progressIntent = new Intent("com.talrato.moment.FFMpegConvertProgress")
        .putExtra("BUNDLE_KEY_CAPTURETYPE", getCaptureType(intent))
        .putExtra("BUNDLE_KEY_PROGRESS", convertState / 100.0F);
    LocalBroadcasts.sendLocal(CaptureUploadService.this, progressIntent);
  }

  public static void startCaptureUpload(Context context, int captureType, MediaMetadata mediaMetadata) {
    // Only the two handled types start the service; any other type is dropped without feedback.
    if (captureType != 4097 && captureType != 4098) return;
    // For a video, a local convert-complete broadcast carrying the same metadata and type is sent
    // before the service starts.
    if (mediaMetadata.isVideo()) {
      Intent intent = new Intent("com.talrato.moment.FFMpegConvertComplete")
          .putExtra("data", Parcels.wrap(mediaMetadata))
          .putExtra("BUNDLE_KEY_CAPTURETYPE", captureType)
          .setAction("com.talrato.moment.FFMpegConvertComplete");
      LocalBroadcasts.sendLocal(ApplicationLoader.appContext, intent);
    }

    context.startService(new Intent(context, CaptureUploadService.class)
        .putExtra("BUNDLE_KEY_CAPTURETYPE", captureType)
        .putExtra("data", Parcels.wrap(mediaMetadata)));
  }

  public static void resizeImageToWidth(File sourceFile, File destFile, int width) {
    Rect bound = BitmapUtils.getImageBounds(sourceFile.getPath());
    // The height keeps the source ratio using integer math, which truncates. For example, a 4000
    // by 3000 source at width 640 gives 640 * 3000 / 4000 = 480.
    int scaledHeight = width * bound.height() / bound.width();
    resizeImage(sourceFile, destFile, width, scaledHeight);
  }

  public static void resizeImage(File sourceFile, File destFile, int width, int height) {
    Bitmap bitmap = BitmapUtils.decodeScaledBitmap(sourceFile.getPath(), width, height);
    try {
      BitmapUtils.saveBitmap(bitmap, destFile, Bitmap.CompressFormat.JPEG);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // The bitmap is recycled in finally, after either a successful or a failed save, so it must
      // not be used after this method returns.
      bitmap.recycle();
    }
  }
}
