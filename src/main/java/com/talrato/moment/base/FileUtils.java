package com.talrato.moment.base;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.google.common.base.Predicate;
import com.google.common.io.Files;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.util.HashUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Where the app keeps its files. Everything lives under the app's own storage: the files root
 * (external files dir when there is one, else the internal one) and the cache root, each with one
 * folder per kind of file. Files fetched from a URL are named after the URL (images by its last
 * path segment, the rest by its hash), so the same URL always maps to the same file.
 * FileUtils.init must run first (ApplicationLoader.onCreate).
 */
public class FileUtils {
  private static final String TAG = "FileUtils";
  /** The FileProvider of the manifest, which hands files to other apps. */
  public static final String AUTHORITY = "com.talrato.moment.fileprovider";

  private static Context appContext;

  public static void init(Context context) {
    appContext = context.getApplicationContext();
  }

  /* ----- folders ----- */

  private static File dir(File parent, String name) {
    File dir = new File(parent, name);
    if (!dir.isDirectory()) dir.mkdirs();
    return dir;
  }

  public static File getRootDir() {
    File root = appContext.getExternalFilesDir(null);
    if (root == null) root = appContext.getFilesDir();
    if (!root.isDirectory()) root.mkdirs();
    return root;
  }

  private static File cacheRoot(Context context) {
    File root = context.getExternalCacheDir();
    if (root == null) root = context.getCacheDir();
    if (!root.isDirectory()) root.mkdirs();
    return root;
  }

  public static File getCacheDir() {
    return cacheRoot(appContext);
  }

  public static File getTempDir() {
    return dir(getCacheDir(), "temp");
  }

  public static File getTempDirectory() {
    return getTempDir();
  }

  public static File getThumbnailDir() {
    return dir(getCacheDir(), "thumbnail");
  }

  public static File getVideoCacheDir() {
    return dir(getCacheDir(), "video");
  }

  public static File getLogDir() {
    return dir(getRootDir(), "logs");
  }

  public static File getDownloadDir() {
    return dir(getRootDir(), "download");
  }

  public static File getPublishDir() {
    return dir(getRootDir(), "publish");
  }

  /** The avatar resources, unpacked by AccessoryManager and read by the avatar exporter. */
  public static File getAvatarDir() {
    return dir(getRootDir(), "avatar");
  }

  public static File getResourceDir() {
    return getAvatarDir();
  }

  public static File getUnityDir() {
    return dir(getRootDir(), "unity");
  }

  public static File getExportDir() {
    return dir(getRootDir(), "export");
  }

  public static File getExportFramesDir() {
    return dir(getExportDir(), "frames");
  }

  public static File getChildDir(File parent, String name) {
    return dir(parent, name);
  }

  public static File createDir(File parent, String name) {
    return dir(parent, name);
  }

  /** The folder of one publish task, which Publisher creates under getPublishDir(). */
  public static File taskFolder(String taskId) {
    return dir(getPublishDir(), taskId);
  }

  /* ----- the older app's files (Talrato, service/Publisher) ----- */

  /** The signed-in user's own files. */
  public static File getUserDir() {
    return dir(getRootDir(), "user");
  }

  /** A state file that the older Unity studio keeps (e.g. "stateInfo43.asset"). */
  public static File getAssetFile(String name) {
    return new File(getUnityDir(), name);
  }

  /** A file of the app's private files. */
  public static File getFile(String name) {
    return getFile(appContext, name);
  }

  /** The older publisher's task files and the pictures it uploads. */
  public static File getUploadDir() {
    return dir(getRootDir(), "upload");
  }

  public static File getTaskFile(String name) {
    return new File(getUploadDir(), name);
  }

  public static File getDecoratedSnapshotFile(String name) {
    return new File(getUploadDir(), name + ".jpg");
  }

  /** The cached video of a post. */
  public static File getVideoCacheFile(String postId) {
    return getCachedVideoFile(postId);
  }

  /* ----- named files ----- */

  private static String withExtension(String name, String ext) {
    return TextUtils.isEmpty(ext) ? name : name + "." + ext;
  }

  /** The last path segment of a URL or path, without its query. */
  private static String nameOf(String key) {
    String name = key;
    int query = name.indexOf('?');
    if (query >= 0) name = name.substring(0, query);
    return name.substring(name.lastIndexOf('/') + 1);
  }

  public static String getFilePath(String name) {
    return getFile(name).getPath();
  }

  public static File getFile(Context context, String name) {
    return new File(context.getFilesDir(), name);
  }

  public static File getFile(String name, String ext) {
    return getImageFile(withExtension(name, ext));
  }

  public static File resolve(File dir, String name) {
    return new File(dir, name);
  }

  public static File resolve(String name) {
    return new File(getThumbnailDir(), name);
  }

  /** The local copy of an image of the CDN (or a local image name). */
  public static File getImageFile(String urlOrName) {
    return new File(dir(getRootDir(), "image"), nameOf(urlOrName));
  }

  public static File toFile(String url) {
    return getImageFile(url);
  }

  public static File getCoverImageFile(String url) {
    return new File(dir(getRootDir(), "cover"), nameOf(url));
  }

  public static File getVideoFile(String url) {
    return new File(dir(getRootDir(), "video"), HashUtils.hash(url) + ".mp4");
  }

  /** An animation of the avatar, as AvatarExporter encodes it into the webp cache. */
  public static File getAnimationFile(String key) {
    return getWebpCacheFile(key);
  }

  public static File getCacheFile(Context context, String name) {
    return new File(cacheRoot(context), name);
  }

  public static File getCacheFile(String key) {
    return new File(getCacheDir(), HashUtils.hash(key));
  }

  public static File getCacheFile(String key, String ext) {
    return new File(getCacheDir(), withExtension(HashUtils.hash(key), ext));
  }

  public static File cacheFile(String name, String ext) {
    return new File(getCacheDir(), withExtension(name, ext));
  }

  /** A file of the cache folder under the (already hashed) name. */
  public static File cacheFile(String name) {
    return new File(getCacheDir(), name);
  }

  public static File cacheFileIn(File dir, String name) {
    return new File(dir, name);
  }

  /** Thumbnails of posts and stickers, under the id they are fetched for. */
  public static File getThumbnailFile(String id) {
    return new File(getThumbnailDir(), HashUtils.hash(id) + ".jpg");
  }

  public static File getStickerThumbFile(String id) {
    return getThumbnailFile(id);
  }

  /** The snapshot of a published post is its thumbnail, so the feed shows it before any download. */
  public static File getCachedSnapshotFile(String postId) {
    return getThumbnailFile(postId);
  }

  public static File getSourceFile(String postId) {
    return getThumbnailFile(postId);
  }

  public static File getStickerFile(String id) {
    return new File(dir(getCacheDir(), "sticker"), HashUtils.hash(id));
  }

  /* ----- the older studio's resources (model/Music, PanoramaPhoto, Sticker), under the resource
     folder at their relative paths ----- */

  public static File getMusicFile(String id) {
    return new File(getResourceDir(), "other/music/music_0001/" + id + ".aac");
  }

  public static File getPanoramaFile(String id) {
    return new File(getResourceDir(), "other/360bg/360bg_0001/" + id + ".jpg");
  }

  public static File getStickerPackageDir(String packageId) {
    return dir(dir(getResourceDir(), "sticker"), packageId);
  }

  /* ----- the older Unity bridge's files ----- */

  /** A new file in the export folder for the encoder's raw output. */
  public static File newOutputFile() {
    return new File(getExportDir(), UUID.randomUUID().toString());
  }

  /** The face image that Unity loads for a face id: the face's texture. */
  public static File getFaceFile(String faceId) {
    return getFaceTextureFile(faceId);
  }

  /* ----- the older avatar manager's faces ----- */

  /** The faces among the avatar resources: each face's texture, its emotion images, and the faces' description. */
  public static File getFaceDirectory() {
    return dir(getResourceDir(), "face");
  }

  public static File getFaceTextureFile(String faceId) {
    return new File(getFaceDirectory(), faceId + ".jpg");
  }

  /** The face's image of one emotion. */
  public static File getFaceImageFile(String faceId, int emotion) {
    return new File(getFaceDirectory(), faceId + "_" + emotion + ".png");
  }

  /** A file of the user's own data. */
  public static File getDataFile(String name) {
    return new File(dir(getUserDir(), "data"), name);
  }

  public static File getFile(File dir, String name) {
    return new File(dir, name);
  }

  /** Deletes what the folder holds; the folder stays. */
  public static void clearDirectory(File dir) {
    File[] files = dir.listFiles();
    if (files != null) deleteFiles(files);
  }

  /** A folder that Unity keeps its own files in, under the Unity folder. */
  public static File getFolder(String name) {
    return dir(getUnityDir(), name);
  }

  public static String getCacheFolder() {
    return getCacheDir().getPath();
  }

  public static String readText(File file) throws IOException {
    return Files.asCharSource(file, java.nio.charset.StandardCharsets.UTF_8).read();
  }

  public static File getFileWithExtension(String name, String ext) {
    return getFile(name, ext);
  }

  public static File getPhotoFile(String id) {
    return new File(dir(getCacheDir(), "photo"), HashUtils.hash(id) + ".jpg");
  }

  /** A still of the avatar: kept with the images, so it is read back under the same name. */
  public static File getSnapshotCacheFile(String key) {
    return getImageFile(key);
  }

  public static File createTempPngFile() {
    return createTempFile("png");
  }

  public static File getWebpCacheFile(String name) {
    return new File(dir(getCacheDir(), "webp"), name + ".webp");
  }

  public static File getCachedWebpFile(String name) {
    return getWebpCacheFile(name);
  }

  /** A user's avatar at one of their posts, named as AvatarExporter names a post's avatar. */
  public static File getWebpFile(String userId, String postId) {
    return getWebpCacheFile(TextUtils.isEmpty(postId) ? userId : userId + "-" + postId);
  }

  public static File getAvatarWebpFile(String key, String suffix) {
    return getWebpFile(key, suffix);
  }

  /** The video of a post as played and shared from this device. */
  public static File getCachedVideoFile(String postId) {
    return new File(getVideoCacheDir(), HashUtils.hash(postId) + ".mp4");
  }

  public static File cachedFile(String postId) {
    return getCachedVideoFile(postId);
  }

  public static File getLocalVideo(String postId) {
    return getCachedVideoFile(postId);
  }

  public static File getFullVideoFile(String postId) {
    return getCachedVideoFile(postId);
  }

  public static File getSmallVideoFile(String postId) {
    return new File(getVideoCacheDir(), HashUtils.hash(postId) + "_s.mp4");
  }

  public static File getExportedVideo(String postId) {
    return new File(getExportDir(), postId + ".mp4");
  }

  /* ----- new files ----- */

  private static String uniqueName() {
    return UUID.randomUUID().toString().replace("-", "");
  }

  /** A new file for media the app records or makes (camera, crops, exports). */
  public static File createFile(String ext) {
    return createFile(uniqueName(), ext);
  }

  public static File createFile(String name, String ext) {
    return new File(dir(getRootDir(), "media"), withExtension(name, ext));
  }

  public static File createOutputFile(String ext) {
    return createFile(ext);
  }

  public static File createTempFile() {
    return createTempFile(null);
  }

  public static File createTempFile(String ext) {
    return new File(getTempDir(), withExtension(uniqueName(), ext));
  }

  public static File createTempFile(String name, String ext) {
    return new File(getTempDir(), withExtension(name, ext));
  }

  public static File createTempImageFile() {
    return createTempFile("jpg");
  }

  public static File newCacheFile(String ext) {
    return new File(getCacheDir(), withExtension(uniqueName(), ext));
  }

  public static Uri getUriForFile(Context context, File file) {
    return FileProvider.getUriForFile(context, AUTHORITY, file);
  }

  public static Uri toContentUri(Context context, File file) {
    return getUriForFile(context, file);
  }

  /* ----- checks ----- */

  public static boolean exists(File file) {
    return file != null && file.exists();
  }

  public static boolean exists(String path) {
    return !TextUtils.isEmpty(path) && new File(path).exists();
  }

  public static boolean fileExists(File file) {
    return exists(file);
  }

  public static boolean fileExists(String path) {
    return exists(path);
  }

  /** A file that is there and holds something. */
  public static boolean isValidFile(File file) {
    return file != null && file.isFile() && file.length() > 0;
  }

  public static boolean isValid(File file) {
    return isValidFile(file);
  }

  public static boolean isExternalStorageWritable() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /* ----- removal ----- */

  /** Deletes a file, or a folder with all it holds. */
  public static boolean delete(File file) {
    if (file == null || !file.exists()) return false;
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) delete(child);
    }
    return file.delete();
  }

  public static boolean deleteFile(File file) {
    return deleteFile(file.getPath());
  }

  public static boolean deleteFile(String path) {
    return !TextUtils.isEmpty(path) && delete(new File(path));
  }

  public static void deleteFiles(File... files) {
    if (files == null) return;
    for (File file : files) delete(file);
  }

  /** Deletes the files under the folder, at any depth, that the test calls stale. */
  public static void deleteStaleFiles(File dir, Predicate<File> isStale) {
    File[] children = dir != null ? dir.listFiles() : null;
    if (children == null) return;
    for (File child : children) {
      if (child.isDirectory()) deleteStaleFiles(child, isStale);
      else if (isStale.apply(child)) child.delete();
    }
  }

  /* ----- gallery ----- */

  /** Lets the media store know of a new file, so the gallery shows it. */
  public static void scanFile(Context context, String path) {
    MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
  }

  /** The older pages' name for the media store's scan of a new file, with its type. */
  public static final MediaScanner mediaScanner = new MediaScanner();

  public static class MediaScanner {
    public static void scanFile(Context context, String path, String mimeType) {
      MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType}, null);
    }

    public void scan(Context context, File file, String mimeType) {
      scanFile(context, file.getPath(), mimeType);
    }
  }

  /**
   * Copies a video into the shared Movies folder and lets the gallery know; the callback gets
   * whether the copy was made.
   */
  public static void saveToGallery(Context context, File video, ValueConsumer<Boolean> callback) {
    boolean saved = false;
    try {
      File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Talrato");
      if (!dir.isDirectory()) dir.mkdirs();
      File target = new File(dir, video.getName());
      Files.copy(video, target);
      scanFile(context, target.getPath());
      saved = true;
    } catch (IOException e) {
      Logger.warn(TAG, "saveToGallery " + video + ": " + e);
    }
    if (callback != null) callback.accept(saved);
  }

  ///////////////////////////////////////////////////////////////////////////
  // the older Unity studio's files: its folders under the root, the picked, cropped and camera
  // images, the emotion thumbnails, voice recordings, the panorama checksums and outputs

  public static File getDir(File parent, String name) {
    return dir(parent, name);
  }

  public static File getDirectory(String name) {
    return dir(getRootDir(), name);
  }

  public static File childFile(File dir, String name) {
    return new File(dir, name);
  }

  public static File getNamedFile(String name) {
    return new File(getDirectory("data"), name);
  }

  public static File getRootFile(String name) {
    return new File(getRootDir(), name);
  }

  // The studio's copy of a gallery photo, by the photo's name.
  public static File getFileFor(String path) {
    return new File(getDirectory("photos"), new File(path).getName());
  }

  public static File getPickedImageFile() {
    return getNamedFile("picked.jpg");
  }

  public static File getCroppedImageFile() {
    return getNamedFile("cropped.jpg");
  }

  public static File cropOutputFile() {
    return getCroppedImageFile();
  }

  public static File newTempFile() {
    return createTempFile("jpg");
  }

  public static File newCameraFile() {
    return new File(getDirectory("camera"), withExtension(uniqueName(), "jpg"));
  }

  public static File newPhotoFile() {
    return new File(getDirectory("photos"), withExtension(uniqueName(), "jpg"));
  }

  public static File newVoiceRecordFile() {
    return new File(getDirectory("voice"), withExtension(uniqueName(), "wav"));
  }

  // The thumbnail beside the face's emotion image (getFaceImageFile).
  public static File getFaceThumbFile(String faceId, int emotion) {
    return new File(getFaceDirectory(), faceId + "_" + emotion + "_thumb.png");
  }

  public static File getChecksumFile(String name) {
    return new File(getDirectory("checksums"), withExtension(name, "md5"));
  }

  // Where a video saved to the gallery goes: the phone's Movies, under Talrato (as saveToGallery).
  public static File getGalleryFile(String path) {
    return new File(dir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Talrato"), new File(path).getName());
  }

  // The folder the studio's video processing writes to.
  public static File getOutputFile() {
    return dir(getCacheDir(), "output");
  }

  public static void deletePath(String path) {
    if (path != null) delete(new File(path));
  }

  public static class Scanner extends MediaScanner {
  }
}
