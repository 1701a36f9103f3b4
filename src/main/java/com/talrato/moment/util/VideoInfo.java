/*
 * Reads video metadata through FFmpegWrapper and converts between frame counts and milliseconds
 * using the app's frames_per_second integer resource. Each query opens the file without decoding,
 * reads one value from the handle and closes it, so no handle stays open between calls. Durations
 * come from the frame count converted at the resource rate, not from a time read from the file.
 */
package com.talrato.moment.util;

import android.content.Context;
import android.graphics.Rect;

import com.talrato.moment.R;
import com.talrato.moment.framework.ffmpeg.FFmpegWrapper;

import java.io.File;

public class VideoInfo {

  private static final String TAG = "ag";

  public static long getVideoDuration(Context context, File videoFile) {
    return getVideoDuration(context, videoFile.getPath());
  }

  public static long getVideoDuration(Context context, String videoFile) {
    // The frames are converted at the resource rate, not at the rate getVideoFrameRate reports for
    // this file.
    int frameCount = getVideoFrameCount(videoFile);
    return framesToMillis(context, frameCount);
  }

  public static int getVideoFrameCount(String videoFilePath) {
    int handle = FFmpegWrapper.openVideoWithoutDecode(videoFilePath);
    int count = FFmpegWrapper.getVideoDuractionFrame(handle);
    FFmpegWrapper.closeVideo(handle);
    return count;
  }

  public static int getVideoAngle(String videoFilePath) {
    int handle = FFmpegWrapper.openVideoWithoutDecode(videoFilePath);
    int angle = FFmpegWrapper.getVideoAngle(handle);
    FFmpegWrapper.closeVideo(handle);
    return angle;
  }

  public static int getVideoFrameRate(String videoFilePath) {
    int handle = FFmpegWrapper.openVideoWithoutDecode(videoFilePath);
    int rate = FFmpegWrapper.getVideoFrameRate(handle);
    FFmpegWrapper.closeVideo(handle);
    return rate;
  }

  public static Rect getVideoSize(String videoFilePath) {
    int handle = FFmpegWrapper.openVideoWithoutDecode(videoFilePath);
    // Width and height are read before the handle is closed; the Rect is anchored at 0,0.
    Rect size = new Rect(0, 0, FFmpegWrapper.getVideoWidth(handle), FFmpegWrapper.getVideoHeight(handle));
    FFmpegWrapper.closeVideo(handle);
    return size;
  }

  /**
   * Integer math truncates and multiplies first: if the resource were 30, 45 frames give 1500 ms
   * and 44 frames give 1466. frames * 1000 overflows int above about 2.1 million frames.
   */
  public static int framesToMillis(Context context, int frames) {
    // frame count / frame rate => second; second * 1000 = milli second
    return frames * 1000 / context.getResources().getInteger(R.integer.frames_per_second);
  }

  /**
   * The product is computed in long before dividing, then truncated: if the resource were 30, 1499
   * ms gives 44970 / 1000 = 44 frames.
   */
  public static int millisToFrames(Context context, long millis) {
    // second * frame rate = frames; milli second / 1000 = second;
    return (int) (millis * context.getResources().getInteger(R.integer.frames_per_second) / 1000);
  }
}
