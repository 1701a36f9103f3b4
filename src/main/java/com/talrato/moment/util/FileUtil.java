package com.talrato.moment.util;

import com.talrato.moment.base.FileUtils;

import java.io.File;

/**
 * The older studio's files, in the app's folders (FileUtils): picked and captured images and their
 * thumbnails, and each custom face's emotion images (photo, frame, face and mask) under its
 * folder.
 */
public final class FileUtil {
	private FileUtil() {}

	public static File newImageFile() {
		return newImageFile("");
	}

	public static File newImageFile(String prefix) {
		return new File(FileUtils.getChildDir(FileUtils.getRootDir(), "images"), prefix + System.currentTimeMillis() + ".jpg");
	}

	public static File newTempImageFile() {
		return FileUtils.createTempFile("jpg");
	}

	public static File newTempFile(String prefix) {
		return FileUtils.createTempFile(prefix + System.currentTimeMillis(), "tmp");
	}

	public static File newCaptureFile() {
		return FileUtils.createTempFile("capture_" + System.currentTimeMillis(), "jpg");
	}

	// The thumbnail of an image file, by the image's name.
	public static String getThumbnailPath(String imageName) {
		return new File(FileUtils.getThumbnailDir(), imageName).getPath();
	}

	public static String getFacePhotoPath(String faceId, int emotionId) {
		return faceFile(faceId, "photo_" + emotionId + ".jpg");
	}

	public static String getFaceFramePath(String faceId, int emotionId) {
		return faceFile(faceId, "frame_" + emotionId + ".png");
	}

	public static String getFacePath(String faceId, int emotionId) {
		return faceFile(faceId, "face_" + emotionId + ".png");
	}

	public static String getMaskPath(String faceId, int emotionId) {
		return faceFile(faceId, "mask_" + emotionId + ".png");
	}

	private static String faceFile(String faceId, String name) {
		File dir = FileUtils.getChildDir(FileUtils.getChildDir(FileUtils.getRootDir(), "faces"), faceId);
		dir.mkdirs();
		return new File(dir, name).getPath();
	}
}
