package com.talrato.moment.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.talrato.moment.bitblast.ImageLoadCallback;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.bitblast.ImageTarget;
import com.talrato.moment.bitblast.LoadRequest;
import com.talrato.moment.callback.ResultCallback;

import java.io.File;

/**
 * The older pages' image loads: users' headshots and covers, posts' thumbnails and previews, and
 * local pictures. The loading is bitblast's ImageLoader, from the same places the newer pages load
 * them (UserUtils' user pictures, FeedUtils' post pictures).
 */
public class ImageLoader2 {

  public static void loadHeadshot(Context context, String userId, ImageView view) {
    ImageLoader.with(context).load(UserUtils.getHeadshotUrl(userId)).filePath(UserUtils.getHeadshotFile(userId).getPath()).into(view);
  }

  public static void loadAvatar(Context context, String userId, ImageView view) { loadHeadshot(context, userId, view); }
  public static void loadUserIcon(Context context, String userId, ImageView view) { loadHeadshot(context, userId, view); }
  public static void load(Context context, String userId, ImageView view) { loadHeadshot(context, userId, view); }

  public static void loadCover(Context context, String userId, ImageView view) {
    ImageLoader.with(context).load(UserUtils.getCoverUrl(userId)).filePath(UserUtils.getCoverFile(userId).getPath()).into(view);
  }

  public static void loadBackground(Context context, String userId, ImageView view) { loadCover(context, userId, view); }

  /** A post's thumbnail, by its attachment id. */
  public static void loadThumbnail(Context context, String attachmentId, ImageView view) {
    FeedUtils.loadStickerThumbnail(context, attachmentId, view);
  }

  /** A post's picture, by its attachment id. */
  public static void loadPreview(Context context, String attachmentId, ImageView view) {
    FeedUtils.loadSticker(context, attachmentId, view);
  }

  /** A picture at a local path or URL, with the callback told whether it loaded. */
  public static void load(Context context, String path, ImageView view, ImageLoadCallback callback) {
    ImageLoader.with(context).load(path).filePath(localPath(path)).into(view, new LoadRequest.LoadCallback() {
      @Override public void onSuccess() { if (callback != null) callback.onLoaded(); }
      @Override public void onError() { if (callback != null) callback.onFailed(); }
    });
  }

  /** A face's emotion picture (its thumbnail, as the face editor saves it). */
  public static void loadFaceEmotion(Context context, String faceId, int emotion, ImageView view) {
    load(context, com.talrato.moment.base.FileUtils.getFaceThumbFile(faceId, emotion).getPath(), view, null);
  }

  /** A picture at a local path (the count is the caller's version of the file, kept by the path). */
  public static void load(Context context, String path, int version, ImageView view) {
    load(context, path, view, null);
  }

  private static String localPath(String path) {
    return path.startsWith("http") ? com.talrato.moment.base.FileUtils.getImageFile(path).getPath() : path;
  }

  /** Fetches the user's headshot again (to its cached file); the callback hears whether it came. */
  public static void load(Context context, String userId, ResultCallback<Boolean> callback) {
    fetch(context, UserUtils.getHeadshotUrl(userId), UserUtils.getHeadshotFile(userId), callback);
  }

  public static void refreshHeadshot(Context context, String userId, ResultCallback<Boolean> callback) {
    File file = UserUtils.getHeadshotFile(userId);
    invalidate(context, file);
    fetch(context, UserUtils.getHeadshotUrl(userId), file, callback);
  }

  public static void refreshBackground(Context context, String userId, ResultCallback<Boolean> callback) {
    File file = UserUtils.getCoverFile(userId);
    invalidate(context, file);
    fetch(context, UserUtils.getCoverUrl(userId), file, callback);
  }

  /** Drops the picture of the local path from the memory cache, so its next load reads it again. */
  public static void invalidateCache(Context context, String path) {
    ImageLoader.getMemoryCache(context).remove(path);
  }

  private static void invalidate(Context context, File file) {
    invalidateCache(context, file.getPath());
    file.delete();
  }

  private static void fetch(Context context, String url, File file, ResultCallback<Boolean> callback) {
    ImageLoader.with(context).load(url).filePath(file.getPath()).asBitmap(false).into(new ImageTarget<Drawable>() {
      @Override public void onResult(Drawable result, ImageLoader.LoadedFrom from) { if (callback != null) callback.onResult(result != null); }
      @Override public void setError(Drawable drawable) { if (callback != null) callback.onResult(false); }
      @Override public void setPlaceholder(Drawable drawable) { }
    });
  }
}
