/*
 * Derives the expected thumbnail file paths for a video: one per started 90-frame block, named
 * after the video's file name without extension plus a zero-padded index, and resolved through
 * FileUtils. Only the path strings are built; no files are read or written.
 */
package com.talrato.moment.widget.videotrimmer;

import com.talrato.moment.base.FileUtils;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.util.List;
import java.util.Locale;

public class VideoThumbnails {
  public String videoPath;
  public int frameCount;
  public List<String> thumbnailPaths = Lists.newArrayList();

  public VideoThumbnails(String videoPath, int frameCount) {
    this.videoPath = videoPath;
    this.frameCount = frameCount;
    // one thumbnail per 90 frames
    int count = (int) Math.ceil(frameCount / (float) 90);
    String base = Files.getNameWithoutExtension(videoPath);
    for (int i = 0; i < count; i ++) {
      thumbnailPaths.add(getThumbnailPath(base, i));
    }
  }

  public String getThumbnailPath(String base, int i) {
    return FileUtils.resolve(formatThumbnailName(base, i)).getPath();
  }

  public String formatThumbnailName(String base, int i) {
    // For example, base "clip" and i = 7 give "clip_007.png". Indices of 1000 or more are not
    // truncated ("clip_1000.png"). Locale.ENGLISH keeps the digits ASCII.
    return String.format(Locale.ENGLISH, "%s_%03d.png", base, i);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("frames", frameCount).add("path", videoPath).add("thumbnails", thumbnailPaths.size()).toString();
  }
}
