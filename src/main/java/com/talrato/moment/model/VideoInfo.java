package com.talrato.moment.model;

import com.talrato.moment.base.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A video that the studio shows or crops: its file, its length in frames, and its thumbnails, one
 * for each 60 frames (two seconds), cached under the video's path and their index.
 */
public class VideoInfo {
	public final String path;
	public final int frameCount;
	public final int quantity;
	public final List<String> thumbnailPaths = new ArrayList<String>();

	public VideoInfo(String path, int frameCount) {
		this.path = path;
		this.frameCount = frameCount;
		this.quantity = (frameCount + 59) / 60;
		for (int i = 0; i < quantity; i++) thumbnailPaths.add(FileUtils.getCacheFile(path + "#" + i, "jpg").getPath());
	}

	@Override
	public String toString() {
		return "VideoInfo { path: " + path + ", frames: " + frameCount + ", thumbnails: " + quantity + " }";
	}
}
