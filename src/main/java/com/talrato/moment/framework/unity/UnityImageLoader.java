package com.talrato.moment.framework.unity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talrato.moment.framework.ffmpeg.FFmpegWrapper;

import java.util.Locale;

/**
 * The older studio's video processor: converts sound to WAV, trims, scales, crops and transcodes
 * videos and takes thumbnails, each handed on to FFmpegWrapper; the listener hears the progress
 * and the result (the output path, or failure).
 */
public class UnityImageLoader {
	private static UnityImageLoader instance;

	/**
	 * Told the progress (0 to 100) and the end of one processing task; each override what it needs.
	 */
	public static abstract class VideoProcessorListener {
		public void onMessage(String message) {
		}

		public void onProgress(int progress) {
		}

		public void onComplete(boolean success, String output) {
		}

		public void onFinish(boolean success, String output) {
		}

		public void onConvertFinished(boolean success, String message) {
		}

		final void finish(boolean success, String output) {
			onComplete(success, output);
			onFinish(success, output);
			onConvertFinished(success, output);
		}
	}

	public interface ThumbnailListener {
		void onThumbnail(Bitmap bitmap);
	}

	/**
	 * One processing task; a cancelled task's result is dropped.
	 */
	public static final class Task {
		volatile boolean cancelled;
	}

	public static synchronized UnityImageLoader getInstance() {
		if (instance == null) instance = new UnityImageLoader();
		return instance;
	}

	private Task run(String output, VideoProcessorListener listener, String... args) {
		final Task task = new Task();
		FFmpegWrapper.getInstance().executeArgs(args, new FFmpegWrapper.ResultCallback<Object>() {
			@Override
			public void onProgress2(int progress) {
				if (!task.cancelled && listener != null) listener.onProgress(progress);
			}

			@Override
			public void onResult(boolean finished, Object data) {
				if (!task.cancelled && listener != null) listener.finish(false, null);
			}

			@Override
			public void onSuccess() {
				if (!task.cancelled && listener != null) listener.finish(true, output);
			}
		});
		return task;
	}

	private static String seconds(long millis) {
		return String.format(Locale.ENGLISH, "%.3f", millis / 1000.0);
	}

	/**
	 * Converts a sound (or a video's sound) to 16-bit stereo 44.1 kHz WAV, from start to end in ms
	 * (an end below 0 converts to the end).
	 */
	public Task convert(String source, String target, int start, int end, VideoProcessorListener listener) {
		if (end < 0) {
			return run(target, listener, "ffmpeg", "-ss", seconds(start), "-i", source, "-vn", "-acodec", "pcm_s16le", "-ar", "44100", "-ac", "2", "-y", target);
		}
		return run(target, listener, "ffmpeg", "-ss", seconds(start), "-i", source, "-t", seconds(end - start), "-vn", "-acodec", "pcm_s16le", "-ar", "44100", "-ac", "2", "-y", target);
	}

	/**
	 * Copies the source into the target's container.
	 */
	public Task convert(String source, String target, VideoProcessorListener listener) {
		return run(target, listener, "ffmpeg", "-i", source, "-y", target);
	}

	public Task trim(String source, String target, long start, long end, boolean mute, VideoProcessorListener listener) {
		if (mute) {
			return run(target, listener, "ffmpeg", "-ss", seconds(start), "-i", source, "-t", seconds(end - start), "-an", "-y", target);
		}
		return run(target, listener, "ffmpeg", "-ss", seconds(start), "-i", source, "-t", seconds(end - start), "-y", target);
	}

	public Task cropVideo(String source, String target, int begin, int end, boolean mute, VideoProcessorListener listener) {
		return trim(source, target, begin, end, mute, listener);
	}

	/**
	 * A size of -1 keeps the aspect ratio on that side.
	 */
	public Task scale(String source, String target, int width, int height, VideoProcessorListener listener) {
		return run(target, listener, "ffmpeg", "-i", source, "-vf", String.format(Locale.ENGLISH, "scale=%d:%d", width, height), "-y", target);
	}

	public Task crop(String source, String target, int x, int y, int width, int height, boolean mute, VideoProcessorListener listener) {
		String filter = String.format(Locale.ENGLISH, "crop=%d:%d:%d:%d", width, height, x, y);
		if (mute) return run(target, listener, "ffmpeg", "-i", source, "-vf", filter, "-an", "-y", target);
		return run(target, listener, "ffmpeg", "-i", source, "-vf", filter, "-y", target);
	}

	public Task transcode(String source, String target, int width, int height, int bitrate, int threads, VideoProcessorListener listener) {
		return run(target, listener, "ffmpeg", "-i", source, "-s", width + "x" + height, "-b:v", String.valueOf(bitrate), "-threads", String.valueOf(threads), "-y", target);
	}

	/**
	 * Takes the frame at the given second as a width x height JPEG at target, and hands it on
	 * decoded (null when none was made).
	 */
	public void requestThumbnail(String source, String target, int time, int width, int height, ThumbnailListener listener) {
		FFmpegWrapper.getInstance().extractThumbnail(source, target, time, width, height, new FFmpegWrapper.ResultCallback<String>() {
			@Override
			public void onResult(boolean cancelled, String path) {
				listener.onThumbnail(cancelled || path == null ? null : BitmapFactory.decodeFile(path));
			}

			@Override
			public void onSuccess() {
			}
		});
	}

	public void cancel(Task task) {
		if (task == null) return;
		task.cancelled = true;
		FFmpegWrapper.getInstance().cancelProcessing(true, () -> { });
	}
}
