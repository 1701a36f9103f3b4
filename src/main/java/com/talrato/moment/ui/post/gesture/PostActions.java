/*
 * Static helpers that run the user's actions on a feed post: commenting, deleting comments,
 * liking, deleting or reporting the post, saving its video, and watermarking or scaling a video
 * file. Each network action calls an sdk API and updates the given Feed's counters in place. It
 * then broadcasts a local "com.talrato.moment.FeedUpdated" intent carrying the wrapped feed and an
 * action string. When a failure payload matches isPostNotFound, a
 * "com.talrato.moment.PostNotFound" intent with the post id is broadcast instead. Post deletion
 * chains a confirm dialog, the API call or a publish-task cancel, a user reload, an optional
 * avatar re-export and the final delete broadcast. Video work runs in WeakTargetTask subclasses
 * that show a ProgressDialog before the background step.
 */
package com.talrato.moment.ui.post.gesture;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.PermissionRequest;
import com.talrato.moment.base.WeakTargetTask;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.framework.ffmpeg.FFmpegWrapper;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.FavoriteApi;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.api.ReportApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.callback.VoidHandler;
import com.talrato.moment.sdk.model.FavoriteResult;
import com.talrato.moment.sdk.model.Tags;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.feed.Reply;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.service.avatar.AccessoryManager;
import com.talrato.moment.service.avatar.AvatarExporter;
import com.talrato.moment.service.cache.VideoCache;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.ui.common.CommonDialogs;
import com.talrato.moment.ui.post.PostEditPage;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.AvatarCache;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.WatermarkMerger;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;

import org.parceler.Parcels;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;

public class PostActions {

  private static final String TAG = "b";

  /**
   * Builds a Reply from the current user and the text, and sends it together with the hashtags and
   * mentions parsed from that same text. The callback receives the server's reply on success and
   * null on any failWith, so callers must treat null as failure.
   */
  public static void addComment(final Context context, final Feed feed, final String text, final ValueConsumer<Reply> callback) {
    Reply reply = new Reply();
    reply.originator = AccountStore.getCurrentUser();
    reply.comment = text;

    Tags hashtags = Tags.parseHashtags(text),
        mentions = Tags.parseMentions(text);
    PostApi.addReply(feed.source.id, reply, hashtags, mentions).then(new ResponseHandler<Reply>() {
      @Override
      public void onResult(Reply reply) {
        AnalyticsHelper.logEvent("Engag", "Comment");
        // The reply counter changes only after the server confirms, unlike setFavorite, which
        // changes the counter before sending.
        feed.stats.replies++;
        if (callback != null) callback.accept(reply);
        LocalBroadcasts.sendLocal(context, new Intent("com.talrato.moment.FeedUpdated").putExtra("action", "add_reply").putExtra("data", Parcels.wrap(feed)));
      }

      @Override
      public void failWith(ResponseException error) {
        Logger.logException(error);

        // The payload is cast straight to ErrorResponse. A null payload passes the cast, and
        // isPostNotFound returns false for it.
        ErrorResponse errorPayload = (ErrorResponse) error.getPayload();
        if (isPostNotFound(errorPayload)) {
          LocalBroadcasts.sendLocal(context, new Intent("com.talrato.moment.PostNotFound").putExtra("data", feed.source.id));
        }

        if (callback != null) callback.accept(null);
      }

    });
  }

  public static void deleteComment(final Context context, final Feed feed, final Reply reply, final ValueConsumer<Feed> callback) {
    // The hashtags and mentions are parsed again from the reply's own comment text, so the delete
    // call gets the same tags that addComment sent.
    PostApi.deleteReply(feed, reply, Tags.parseHashtags(reply.comment), Tags.parseMentions(reply.comment)).then(new VoidHandler() {

      @Override
      public void onSuccess() {
        feed.stats.replies--;
        if (callback != null) callback.accept(feed);
        LocalBroadcasts.sendLocal(context, new Intent("com.talrato.moment.FeedUpdated").putExtra("action", "remove_reply").putExtra("data", Parcels.wrap(feed)));
      }

      // An onFailure result leaves the counter, the callback and the broadcasts untouched; only
      // failWith reports null to the callback.
      @Override
      public void onFailure() {
      }

      @Override
      public void failWith(ResponseException error) {
        Logger.logException(error);

        ErrorResponse errorPayload = (ErrorResponse) error.getPayload();
        if (isPostNotFound(errorPayload)) {
          LocalBroadcasts.sendLocal(context, new Intent("com.talrato.moment.PostNotFound").putExtra("data", feed.source.id));
        }

        if (callback != null) callback.accept(null);
      }

    });
  }

  public static void setFavorite(final Context context, final Feed feed, final boolean favorite, final ValueConsumer<Feed> callback) {
    // The flag and count change before the request is sent. On success the server's flag and count
    // overwrite them; failWith restores them.
    feed.isFavorite = favorite;
    feed.stats.likes += (favorite ? +1 : -1);

    ResponseHandler<FavoriteResult> callback2 = new ResponseHandler<FavoriteResult>() {

      @Override
      public void onResult(FavoriteResult result) {
        if (result.isFavorite) AnalyticsHelper.logEvent("Engag", "Like");
        feed.isFavorite = result.isFavorite;
        // The server's count replaces the local one, so the earlier optimistic step is not counted
        // twice: likes 10 becomes 11 locally, the server returns 11, and the count stays 11.
        feed.stats.likes = result.count;
        if (callback != null) callback.accept(feed);
        // The broadcast action follows the flag the server returned, not the value that was
        // requested.
        LocalBroadcasts.sendLocal(context, new Intent("com.talrato.moment.FeedUpdated").putExtra("action", feed.isFavorite ? "like" : "unlike").putExtra("data", Parcels.wrap(feed)));
      }

      @Override
      public void failWith(ResponseException error) {
        Logger.logException(error);
        feed.isFavorite = !favorite;
        // This undoes the optimistic step with the opposite sign. With likes 10 and favorite true,
        // the count went to 11 before sending, and here 11 - 1 gives 10 back, with the flag false.
        feed.stats.likes -= (favorite ? +1 : -1);

        ErrorResponse errorPayload = (ErrorResponse) error.getPayload();
        if (isPostNotFound(errorPayload)) {
          LocalBroadcasts.sendLocal(context, new Intent("com.talrato.moment.PostNotFound").putExtra("data", feed.source.id));
        }

        if (callback != null) callback.accept(null);
      }

    };
    // Both endpoints share one handler, so success and rollback behave the same for like and
    // unlike.
    if (favorite) {
      FavoriteApi.addFavorite(feed.source.id).then(callback2);
    } else {
      FavoriteApi.removeFavorite(feed.source.id).then(callback2);
    }
  }

  /**
   * Returns true only for a non-null payload whose code is 30 or 32. Each failWith in this class
   * uses it to decide whether to broadcast PostNotFound.
   */
  public static boolean isPostNotFound(ErrorResponse errorPayload) {
    return errorPayload != null && (errorPayload.code == 30 || errorPayload.code == 32);
  }

  /**
   * Passes the feed wrapped under "data" and starts PostEditPage for a result with
   * PostEditPage.REQUEST_CODE.
   */
  public static void openPostPage(LayerFragment fragment, Feed feed) {
    Bundle args = new Bundle();
    args.putParcelable("data", Parcels.wrap(feed));
    PostEditPage page = new PostEditPage();
    fragment.startFragmentForResult(page, PostEditPage.REQUEST_CODE, args);
  }

  /**
   * OK runs deletePost. Cancel and dismissing the dialog both call cancelCallback when it is
   * non-null, and OK never calls it.
   */
  public static void confirmDeletePost(final LayerFragment fragment, final Feed feed, final Action cancelCallback) {
    final Context ctx = fragment.getContext();

    AppDialog.create2(ctx).setMessage(R.string.delete_post).setPositiveButton(R.string.ok, (d, id) -> deletePost(fragment, feed, ctx, d, id))
        .setNegativeButton(R.string.cancel, (d, id) -> invokeNegativeCallback(cancelCallback, d, id))
        .setOnCancelListener(d -> invokeCancelCallback(cancelCallback, d)).showSafely();
  }

  /**
   * Returns at once if the fragment is no longer added. If Publisher still holds a task for
   * feed.id, that task is cancelled with no API call. Otherwise PostApi.deletePost runs behind a
   * LoadingDialog with the god-mode flag from MiscPrefs. Both paths schedule syncLatestPost 100 ms
   * later, and only while the fragment is still added.
   */
  private static void deletePost(final LayerFragment fragment, final Feed feed, final Context ctx, DialogInterface d, int id) {
    if (!fragment.isAdded()) return;

    final Runnable notify = () -> notifyPostDeleted(feed);
    // This is read before deleting, so that updateLatestPostId can tell afterwards whether the
    // deleted post was the user's latest one.
    final String latestPostId = AccountStore.getCurrentUser().getLatestPostId();

    Logger.debug(TAG, "delete { target: " + feed.source.id + ", latest: " + latestPostId + " }");
    final Runnable callback = () -> syncLatestPost(ctx, feed, latestPostId, fragment, notify);

    PublishTask task = Publisher.getInstance(ctx).getTask(feed.id);
    if (task == null) {
      LoadingDialog.show(fragment.getContext());
      PostApi.deletePost(feed, MiscPrefs.getInstance(ctx).isGodMode()).then(new BooleanHandler() {
        @Override
        public void onResult(boolean result) {
          if (result) {
            AnalyticsHelper.logEvent("Post", "DeletePost");
            if (fragment.isAdded()) {
              fragment.postToHandlerDelayed(callback, 100);
            }
          } else {
            // A false result only dismisses the loading dialog; no sync and no delete broadcast
            // follow.
            LoadingDialog.dismiss();
          }
        }
      });
    } else {
      Publisher.getInstance(ctx).cancel(task);
      if (fragment.isAdded()) {
        fragment.postToHandlerDelayed(callback, 100);
      }
    }
  }

  /**
   * Uses the application context rather than the fragment's, since this runs at the end of the
   * asynchronous chain.
   */
  private static void notifyPostDeleted(Feed feed) {
    LocalBroadcasts.sendLocal(ApplicationLoader.appContext, new Intent("com.talrato.moment.FeedUpdated").putExtra("action", "delete").putExtra("data",
        Parcels.wrap(feed)));
  }

  private static void syncLatestPost(Context ctx, final Feed feed, final String latestPostId, final LayerFragment fragment,
      final Runnable callback) {
    // Reloads the user from the settings service and passes the fresh User, with the latest post
    // id captured before the delete, to updateLatestPostId.
    ServiceManager.getInstance(ctx).settings.loadUser(user -> updateLatestPostId(feed, latestPostId, ctx, fragment, callback, user));
  }

  /**
   * The avatar is re-exported only when the deleted post was the pre-delete latest post and the
   * reloaded user hasCheckedInPost; the export uses the new latest id and the profile place. With
   * a latest id "p1", deleting "p1" exports, while deleting "p2" goes straight to the dismiss
   * branch. Both branches end by dismissing the dialog and posting the delete broadcast.
   */
  private static void updateLatestPostId(Feed feed, String latestPostId, Context ctx, final LayerFragment fragment, final Runnable callback, User user) {
    final String newLatestPostId = user.getLatestPostId();
    Logger.debug(TAG, "update latest post id: " + newLatestPostId);

    // check if need to update avatar
    if (TextUtils.equals(feed.source.id, latestPostId) && user.hasCheckedInPost()) {
      Place place = user.profile.place;
      AvatarExporter.getInstance(ctx).exportUserAvatarAtPlace(newLatestPostId, place, true, true, result -> onLatestPostSynced(fragment, callback, result));
    } else {
      LoadingDialog.dismiss();
      fragment.postToHandler(callback);
    }
  }

  /**
   * The upload result is ignored, so the dialog is dismissed and the broadcast posted whatever the
   * export's outcome.
   */
  private static void onLatestPostSynced(final LayerFragment fragment, final Runnable callback, AccessoryManager.UploadResult result) {
    LoadingDialog.dismiss();
    fragment.postToHandler(callback);
  }

  /**
   * This and invokeCancelCallback do the same thing; they differ only in the signatures that the
   * dialog's button and cancel listeners need.
   */
  private static void invokeNegativeCallback(Action cancelCallback, DialogInterface d, int id) {
    if (cancelCallback != null) cancelCallback.call();
  }

  private static void invokeCancelCallback(Action cancelCallback, DialogInterface d) {
    if (cancelCallback != null) cancelCallback.call();
  }

  public static void confirmReport(final LayerFragment fragment, final Feed feed, final Action cancelCallback) {
    // The report dialog hands back a reason string, named user here. For any report,
    // cancelCallback runs once the server answers, whether or not it succeeded, and the success
    // toast shows only on true.
    Dialog dialog = CommonDialogs.createReportPostDialog(fragment.getContext(), user -> {
      // an empty reason asks the user for a free-text report
      if (TextUtils.isEmpty(user)) {
        final Dialog dialogFeedback = CommonDialogs.createFeedbackDialog(fragment.getContext(), msg -> {
          final Context ctx = fragment.getContext();
          LoadingDialog.show(ctx);
          // The free-text path sends the fixed reason "0" with the typed message. The other branch
          // sends the chosen reason with an empty message.
          ReportApi.reportFeed(feed.source.id, "0", msg).then(new BooleanHandler() {
            @Override
            public void onResult(boolean result) {
              if (cancelCallback != null) cancelCallback.call();
              LoadingDialog.dismiss(result);
              if (result) {
                ToastUtils.showToast(ctx, R.string.report_successfully);
              }
            }

          });
        });
        // Cancelling the feedback dialog also runs cancelCallback, so the caller hears back
        // whether the user reports or backs out.
        dialogFeedback.setOnCancelListener(d -> {
          if (cancelCallback != null) cancelCallback.call();
        });
        fragment.showDialog(dialogFeedback);
      } else {
        final Context ctx = fragment.getContext();
        LoadingDialog.show(ctx);
        ReportApi.reportFeed(feed.source.id, user, "").then(new BooleanHandler() {
          @Override
          public void onResult(boolean result) {
            if (cancelCallback != null) cancelCallback.call();
            LoadingDialog.dismiss(result);
            if (result) {
              ToastUtils.showToast(ctx, R.string.report_successfully);
            }
          }

        });
      }
    });
    fragment.showDialog(dialog);
  }

  /**
   * saveVideoToGallery runs only after the storage permission is granted. On denial nothing here
   * calls the callback.
   */
  public static void saveVideo(final LayerFragment fragment, final Feed feed, final ValueConsumer<Boolean> callback) {
    new PermissionRequest.Builder(fragment.getActivity()).addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_rationale)
    .onGranted(() -> saveVideoToGallery(feed, fragment, callback));
  }

  /**
   * The sources are tried in order: first the publish task's scaled video (scaling it if it is
   * missing), then the exported file if it exists, and otherwise a download into the exported path
   * behind a "preparing" LoadingDialog.
   */
  private static void saveVideoToGallery(final Feed feed, final LayerFragment fragment, final ValueConsumer callback) {
    String postId = feed.source.id;
    File exported = FileUtils.getExportedVideo(postId);

    PublishTask task = Publisher.getInstance(fragment.getContext()).getTask(postId);
    if (task != null) {
      File scaled = task.getScaledVideo();
      if (FileUtils.exists(scaled)) {
        FileUtils.saveToGallery(fragment.getContext(), scaled, callback);
      } else {
        // On this path the original is scaled using the task feed's mute flag, then media-scanned.
        // The callback receives the scaling result, and saveToGallery is not called.
        scaleVideo(fragment, task.getOriginalVideo(), scaled, task.feed._isMute, callback);
      }
    } else if (exported.exists()) {
      FileUtils.saveToGallery(fragment.getContext(), exported, callback);
    } else {
      LoadingDialog.show(fragment.getContext(), R.string.preparing, 10);
      VideoCache.getInstance().download(fragment.getContext(), postId, exported, (id, result) -> onVideoPrepared(postId, fragment, exported, callback, id, result));
    }
  }

  private static void onVideoPrepared(String postId, final LayerFragment fragment, File exported, final ValueConsumer callback, String id, boolean result) {
    // Download results for any other post id are ignored, so only the matching download dismisses
    // the dialog. A false result saves nothing and never calls the callback.
    if (postId.equals(id)) {
      LoadingDialog.dismiss(result);
      if (result) FileUtils.saveToGallery(fragment.getContext(), exported, callback);
    }
  }

  @SneakyThrows
  public static void prepareWatermark(Context context, final File source, final File target, final User user, final String seed, final ValueConsumer<File> callback) {
    Logger.debug(TAG, "prepareWatermark { source: " + source + ", user: " + user + ", post: " + seed + " }");
    if (FileUtils.exists(target)) {
      Logger.warn(TAG, "target file " + target + " exists. Aborting.");
      callback.accept(target);
      return;
    }

    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();  
    final int height, width;
    try {
      metadataRetriever.setDataSource(source.getPath());
      // Integer.parseInt throws NumberFormatException when a dimension is missing (null). The
      // finally block still releases the retriever before the exception leaves.
      height = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
      width = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
    } finally {
      try {
        // An IOException from release is only printed, so the dimensions already read remain
        // valid.
        metadataRetriever.release();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    new WeakTargetTask<Void, Void, Void, Context>(context) {
      ProgressDialog progressDialog;
      
      @Override
      protected void onTargetPreExecute(Context context) {
        super.onTargetPreExecute(context);
        
        progressDialog = new ProgressDialog(context, R.style.Widget_Dialog);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(R.string.prepare_video));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
      }

      // The caller's callback fires only for a true merge result. On false, the dialog closes and
      // the caller hears nothing.
      private void onWatermarkPrepared(ValueConsumer callback, File target, Boolean result) {
        progressDialog.dismiss();
        Logger.warn(TAG, "  > prepareWatermark: " + result);
        if (result) {
          callback.accept(target);
        }
      }
      
      private void mergeWatermarkToFile(Context context, File source, File target, int w, int h, final User user, final ValueConsumer<Boolean> callback2, final File downloadFile) {
        WatermarkMerger.mergeWatermark(context, source.getPath(), target.getPath(), w, h, user.uid, downloadFile.getPath(), callback2);
      }

      // The Integer argument from the second avatar callback is ignored, and the merge runs with
      // an empty avatar path.
      private void mergeWatermarkNoFile(Context context, File source, File target, int w, int h, final User user, final ValueConsumer<Boolean> callback2, Integer progress) {
        WatermarkMerger.mergeWatermark(context, source.getPath(), target.getPath(), w, h, user.uid, "", callback2);
      }

      @Override
      protected Void runOnTarget(Context context, Void... params) {

        final ValueConsumer<Boolean> callback2 = (result) -> onWatermarkPrepared(callback, target, result);
        AvatarCache.downloadAvatarWebp(context, user.id, seed, 
          (downloadFile) -> mergeWatermarkToFile(context, source, target, width, height, user, callback2, downloadFile),
          (progress) -> mergeWatermarkNoFile(context, source, target, width, height, user, callback2, progress));

        return null;
      }
    }.execute();
  }

  /**
   * Transposes the source into target at the R.integer.video_width by video_height size, passing
   * the fixed value 4000 * 1000 and the mute flag to FFmpegWrapper. Progress fills a
   * non-cancellable determinate dialog, and the callback gets the result.
   */
  public static void scaleVideo(final LayerFragment fragment, final File source, final File target, final boolean isMuted, final ValueConsumer<Boolean> callback) {
    new WeakTargetTask<Void, Integer, Void, LayerFragment>(fragment) {

      ProgressDialog progressDialog;

      @Override
      protected void onProgressUpdate(Integer... values) {
        setProgressValue(values);
      }

      @Override
      protected void onTargetPreExecute(LayerFragment fragment) {
        progressDialog = new ProgressDialog(fragment.getContext(), R.style.Widget_Dialog);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(fragment.getString(R.string.prepare_video));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        fragment.showDialog(progressDialog);
      }

      @Override
      protected Void runOnTarget(LayerFragment fragment, Void... params) {
        Logger.debug(TAG, " - Start scaling video: " + source + " > " + target);
        // If the fragment has detached before the background work runs, nothing is scaled, the
        // dialog is dismissed and the callback receives false.
        if (!fragment.isAdded()) {
          progressDialog.dismiss();
          if (callback != null) callback.accept(false);
          return null;
        }

        // The application context outlives the fragment, so the later scanFile call does not
        // depend on the fragment still being attached.
        final Context ctx = fragment.getActivity().getApplicationContext();
        FFmpegWrapper.getInstance().transposePortrait(source.getPath(), target.getPath(), fragment.getResources().getInteger(R.integer.video_width),
            fragment.getResources().getInteger(R.integer.video_height), 4000 * 1000, isMuted, new FFmpegWrapper.ResultCallback() {

          @Override
          public void onProgress2(int progress) {
            Logger.warn(TAG, " - scaling video: " + progress);
            publishProgress(progress);
          }

          @Override
          public void onResult(boolean result, Object data) {
            Logger.warn(TAG, " - Scaled video: " + target + ", result: " + result);
            progressDialog.dismiss();
            if (result) FileUtils.scanFile(ctx, target.getPath());
            if (callback != null) callback.accept(result);
          }

          @Override
          public void onSuccess() {
            // Routing onSuccess through onResult(true, null) gives both success signals the same
            // dismissal, media scan and callback.
            onResult(true, null);
          }
        });
        return null;
      }

      protected void setProgressValue(final Integer... progress) {
        // Only the first value is used; onProgress2 always publishes exactly one.
        progressDialog.setProgress(progress[0]);
      }
    }.execute();
  }
}
