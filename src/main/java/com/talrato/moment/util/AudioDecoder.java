package com.talrato.moment.util;

import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.framework.ffmpeg.FFmpegWrapper;

import java.util.Locale;

/**
 * Decodes a stretch of a sound file into a WAV file (16-bit stereo PCM at 44.1 kHz, as the
 * studio's encoder mixes it), by ffmpeg.
 */
public class AudioDecoder {

  /**
   * Decodes durationMs milliseconds of src from startMs into dst; the callback gets dst's path,
   * or an empty path when the decode failed or was cancelled.
   */
  public void decodeToWav(String src, String dst, int startMs, int durationMs, ResultCallback<String> callback) {
    FFmpegWrapper.getInstance().executeArgs(new String[] {
        "FFmpeg",
        "-ss", seconds(startMs),
        "-t", seconds(durationMs),
        "-i", src,
        "-vn",
        "-acodec", "pcm_s16le",
        "-ac", "2",
        "-ar", "44100",
        "-y", dst
    }, new FFmpegWrapper.ResultCallback<Object>() {
      @Override
      public void onResult(boolean finished, Object data) {
        callback.onResult("");
      }

      @Override
      public void onSuccess() {
        callback.onResult(dst);
      }
    });
  }

  private static String seconds(int millis) {
    return String.format(Locale.ENGLISH, "%.3f", millis / 1000f);
  }
}
