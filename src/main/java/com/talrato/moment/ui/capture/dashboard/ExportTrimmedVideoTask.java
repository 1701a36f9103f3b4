/*
 * Exports a trimmed video by chaining FFmpeg steps: trim by millisecond positions, then optionally
 * scale and crop to the rectangle in the metadata. Each step hands its temp file to the next
 * through a ValueConsumer callback. A null file at any step ends the chain with an
 * unsupported-video toast. The last file is kept in outputFile, which onTargetPostExecute reads;
 * if it is set, finishProcess fills in the metadata's range and path, starts the upload service
 * and returns the result to the capture activity. Each step broadcasts its progress locally as a
 * fraction of a shared bar.
 */
package com.talrato.moment.ui.capture.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.WeakTargetTask;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.VideoInfo;
import com.talrato.moment.framework.ffmpeg.FFmpegWrapper;
import com.talrato.moment.ui.capture.CaptureActivity;
import com.talrato.moment.ui.capture.MediaMetadata;
import com.talrato.moment.ui.capture.service.CaptureUploadService;
import com.talrato.moment.widget.LoadingDialog;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

public class ExportTrimmedVideoTask extends WeakTargetTask<String, Void, Void, VideoTrimmingDashboard> {

	private static final String TAG = "a";

	/**
	 * Trim start and end in milliseconds, taken from the dashboard's frame sync handler; only
	 * runTrim reads them.
	 */
	private final long startPosition;
	private final long endPosition;
	private final MediaMetadata metadata;
	/**
	 * Set only when the chain reaches its end with a non-null file. After a failed step it stays
	 * null, so onTargetPostExecute skips finishProcess.
	 */
	private File outputFile;
	/**
	 * Copied from the target at construction. Type 4096 selects the pre-execute dialog and the
	 * base-100 trim progress, and the type is put into every progress broadcast.
	 */
	private final int captureType;

	public ExportTrimmedVideoTask(VideoTrimmingDashboard target, long startPosition, long endPosition, MediaMetadata metadata) {
		super(target);
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.metadata = metadata;
		captureType = target.getCaptureType();
		Logger.debug(TAG, "ExportTrimmedVideoTask {\nmetadata: " + metadata + ",\nstartPosition: " + startPosition + ", endPosition: " + endPosition + " }");
	}

	@Override
	protected void onTargetPreExecute(VideoTrimmingDashboard target) {
	    // Only capture type 4096 shows a dialog here; for other types the dashboard finishes the
	    // activity right after starting the task.
	    if (captureType == 4096) {
	        LoadingDialog.show(target.getContext(), 60);
        }
	}

	@Override
	protected Void runOnTarget(VideoTrimmingDashboard target, String... sourcePath) {
	    // Only the first path is used; any further arguments are ignored.
	    String source = sourcePath[0];
	    trimVideo(source, (file) -> onTrimmed(source, target, file));
		return null;
	}

	private void onTrimmed(String source, VideoTrimmingDashboard target, File file) {
		if (file == null) {
			showUnsupported();
			return;
		}

		Logger.debug(TAG, "  --> video is trimmed: " + file);

        // Scaling and cropping are skipped only when the convert preference is off and the result
        // rectangle has no width or height; the trimmed file is then the output itself.
        if (!AppPrefs.getInstance(getContext()).isConvertVideo()
            && (metadata.result.width() == 0 || metadata.result.height() == 0)) {
            outputFile = file;
        } else {
            long time0 = System.currentTimeMillis();
            // Angle and size come from the untrimmed source, not the trimmed file, and are handed
            // to scaleVideo.
            int angle = VideoInfo.getVideoAngle(source);
            Rect size = VideoInfo.getVideoSize(source);

            Logger.debug(TAG, "_trimVideo { source: " + source + ", orientation: " + angle + " }");

            scaleVideo(target, file.getPath(), size.width(), size.height(), angle, (outputFile) -> onScaled(time0, target, outputFile));
        }
	}

	private void onScaled(long time0, VideoTrimmingDashboard target, File file) {
		if (file == null) {
			showUnsupported();
			return;
		}

		// The size is measured from the scaled file itself rather than reused from the values
		// computed in scaleVideo, and cropVideo receives it.
		Rect size = VideoInfo.getVideoSize(file.getPath());
		long time1 = System.currentTimeMillis();
		Logger.debug(TAG, "  --> video is scaled: " + file + ", " + size.width() + "x" + size.height() + ", " + (time1 - time0) + " (ms)");

		long time2 = System.currentTimeMillis();
		int width = size.width();
		int height = size.height();
		cropVideo(target,
				file.getPath(),
				width,
				height,
				(outputFile) -> onCropped(time2, outputFile));
	}

	private void onCropped(long time2, File file) {
		if (file == null) {
			showUnsupported();
			return;
		}

		Rect size = VideoInfo.getVideoSize(file.getPath());
		Logger.debug(TAG, "  --> video is cropped: " + file + ", " + size.width() + "x" + size.height() + ", " + (System.currentTimeMillis() - time2) + " (ms)");

		// Together with the unconverted branch of onTrimmed, this is the only place outputFile is
		// set.
		outputFile = file;
	}

	@Override
    protected void onTargetPostExecute(VideoTrimmingDashboard target, Void result) {
	    super.onTargetPostExecute(target, result);
	    // The dialog is dismissed whether or not any step produced a file.
	    LoadingDialog.dismiss();

        if (outputFile != null) {
            finishProcess(target, outputFile);
        }
    }

	private void showUnsupported() {
		ToastUtils.showToast(getContext(), R.string.video_not_support);
	}

	private void trimVideo(String videoPath, ValueConsumer<File> consumer) {
		Logger.warn(TAG, "\r\n ---------- trim_video ----------");

		File file = FileUtils.createTempFile("mp4");

		// Type 4096 reports trim progress against a base of 100, so progress 50 broadcasts 0.5.
		// Other types use base 300, so the same 50 broadcasts about 0.17, which leaves the upper
		// two thirds for scale and crop.
		FFmpegWrapper.ResultCallback callback = captureType == 4096
            ? createCallback(file, consumer)
            : createCallback(file, 0, 300, consumer);

		runTrim(videoPath, file.getPath(), callback);
	}

	private void scaleVideo(VideoTrimmingDashboard target, String source, int width, int height, int angle, ValueConsumer<File> consumer) {
		Logger.warn(TAG, "\r\n ---------- scale_video ----------\n" +
				"orientation: " + angle + ",\n" +
				"source: " + width + "x" + height + ",\n" +
				"metadata.result: " + metadata.result);

		// A camera recording with an empty result rectangle passes its input straight through. The
		// consumer is called at once, and no temp file is made.
		if ("camera".equals(metadata.provider) && (metadata.result.width() == 0 || metadata.result.height() == 0)) {
			Logger.warn(TAG, " * unnecessary to scale recorded video. Do next step.");
			consumer.accept(new File(source));
		}
		else {
			// The result width is fitted first and the height derived from the aspect ratio. If
			// that height falls short, the height is fitted instead, so the scaled frame covers
			// the result rectangle both ways. For 1920x1080 into 320x320: h = 320*1080/1920 = 180
			// < 320, so h = 320 and w = 320*1920/1080 = 568 after integer division.
			int w = metadata.result.width();
			int h = w * height / width;
			if (h < metadata.result.height()) {
				h = metadata.result.height();
				w = h * width / height;
			}

			File file = FileUtils.createTempFile("mp4");
			Logger.debug(TAG, " - scaling video from " + source + " [" + width + "x" + height + "]" + " => " + "[" + w + "x" + h + "]");

			// Scale progress fills the middle third: progress 50 broadcasts (100+50)/300 = 0.5.
			runScale(source,
					file.getPath(),
					w,
					h,
					angle,
					createCallback(file, 100, 300, consumer));
		}
	}

	private void cropVideo(VideoTrimmingDashboard target, String source, int width, int height, ValueConsumer<File> consumer) {
		// The angle is read again from the file being cropped and is only logged.
		int angle = VideoInfo.getVideoAngle(source);
		Logger.warn(TAG, "\r\n ---------- crop_video ----------\n" +
				"orientation: " + angle + ",\n" +
				"source: " + width + "x" + height + ",\n" +
				"metadata.result: " + metadata.result);

		if ("camera".equals(metadata.provider) && (metadata.result.width() == 0 || metadata.result.height() == 0)) {
			Logger.warn(TAG, " * Unnecessary to crop recorded video. Do next step.");
			consumer.accept(new File(source));
		}
		else {
			int left;
			int top;
			int r;
			int b;
			if (width == metadata.result.width()) {
				left = metadata.result.left;
				top = metadata.result.top;
				r = metadata.result.width();
				b = metadata.result.height();
			} else {
                left = metadata.result.left;
                top = metadata.result.top;
                r = metadata.result.width();
                b = metadata.result.height();
			}
			File file = FileUtils.createTempFile("mp4");
			Logger.debug(TAG, " - cropping video with { left: " + left + ", top: " + top + ", width: " + r + ", height: " + b + " }");

			// Crop progress fills the last third: progress 50 broadcasts 250/300, about 0.83.
			runCrop(source,
					file.getPath(),
					left,
					top,
					r,
					b,
					createCallback(file, 200, 300, consumer));
		}
	}

	private void finishProcess(VideoTrimmingDashboard target, File video) {
		Logger.debug(TAG, "\r\n ---------- finish_process ---------- ");
		Logger.debug(TAG, "video: " + video);

		// An end of zero means the whole video. The range becomes 0 up to the trimmer's total
		// frame count, and the file is copied to an output location that becomes metadata.path.
		if (metadata.range.end == 0) { // whole video
		    metadata.range.start = 0;
			metadata.range.end = target.videoTrimmer.getTotalFrames();
			Logger.debug(TAG, "- set metadata end: " + metadata.range.end);

			try {
				File out = FileUtils.createOutputFile("mp4");
				Files.copy(video, out);
				Logger.debug(TAG, " - copy video from " + video + " to " + out);
				metadata.path = out.getPath();
				Logger.debug(TAG, "- set metadata path: " + metadata.path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// For a chosen range, the frames come from the trimmer and the metadata points at the
			// exported temp file itself, without a copy.
			metadata.range.start = target.videoTrimmer.getStartFrame();
			metadata.range.end = target.videoTrimmer.getEndFrame();
			metadata.path = video.getPath();
			Logger.debug(TAG, "- set metadata start&end: " + metadata.range.start + ":" +metadata.range.end);
		}

		Logger.debug(TAG, "- set metadata for imported video: " + metadata);

		LoadingDialog.dismiss();

		// The upload is started with the application context. Then, if the dashboard's activity is
		// a CaptureActivity, it finishes with the file's Uri and the updated metadata.
		CaptureUploadService.startCaptureUpload(ApplicationLoader.appContext, captureType, metadata);
		if (target.getActivity() != null && target.getActivity() instanceof CaptureActivity) {
			((CaptureActivity) target.getActivity()).finishWithResult(Uri.fromFile(video), metadata);
		}
	}

	public Context getContext() {
		return ApplicationLoader.appContext;
	}

	private FFmpegWrapper.ResultCallback createCallback(File out, ValueConsumer<File> consumer) {
	    return createCallback(out, 0, 100, consumer);
	}

	/**
	 * Each broadcast carries (offset + progress) / base as a float, so steps with base 300 and
	 * offsets 0, 100 and 200 fill consecutive thirds of one bar. onResult passes the output file
	 * on success and null on failure, and onSuccess passes null.
	 */
	private FFmpegWrapper.ResultCallback createCallback(File out, int offset, int base, ValueConsumer<File> consumer) {
		return new FFmpegWrapper.ResultCallback() {

			@Override
			public void onProgress2(int progress) {
				super.onProgress2(progress);
                Intent intent = new Intent("com.talrato.moment.FFMpegConvertProgress")
                    .putExtra("BUNDLE_KEY_CAPTURETYPE", captureType)
                    .putExtra("BUNDLE_KEY_PROGRESS", (float) (offset + progress) / base);
				LocalBroadcasts.sendLocal(ApplicationLoader.appContext, intent);
			}

			@Override
			public void onResult(boolean success, Object info) {
				consumer.accept(success ? out : null);
			}

			@Override
			public void onSuccess() {
				consumer.accept(null);
			}
		};
	}

	private void runTrim(String source, String output, FFmpegWrapper.ResultCallback callback) {
		Logger.debug(TAG, " - trimming video from " + source + " [" + startPosition + ":" + endPosition + "]");
		FFmpegWrapper.getInstance().trimVideoByPosition(source, output, startPosition, endPosition, false, callback);
	}

	private void runCrop(String source, String output, int left, int top, int width, int height, FFmpegWrapper.ResultCallback callback) {
		FFmpegWrapper.getInstance().cropVideo(source, output, left, top, width, height, false, callback);
	}

	private void runScale(String source, String output, int width, int height, int angle, FFmpegWrapper.ResultCallback callback) {
		FFmpegWrapper.getInstance().scaleVideo(source, output, width, height, angle, callback);
	}
}
