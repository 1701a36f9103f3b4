/*
 * Wraps a native ffmpeg library for Android video work: cutting, muxing, audio extraction,
 * thumbnails, scaling, cropping, rotation, re-encoding and watermark overlays. Public methods
 * build an ffmpeg argument array or command string and pass it to the native cmd or cmdFromArray
 * with a TextCallback. That callback receives ffmpeg's output lines and a final report with
 * finished and cancelled flags. Some methods go through private runners that set the shared
 * processing flag. The runners wrap the callback so that, when the command ends, the flag is
 * cleared and any action stored by cancelProcessing runs. A second group of static natives works
 * on a video through an integer handle, which trimVideoByPosition uses to measure its first cut.
 */
package com.talrato.moment.framework.ffmpeg;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LooperThread;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.ValueConsumer;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;

public class FFmpegWrapper {

    /**
     * Creates an AVC encoder only to learn its codec name, then scans the codec list for the entry
     * with that name. It takes the first of that entry's MIME types that has video capabilities.
     * Semi-planar YUV420 is preferred over planar, and 0 is passed if neither is listed. init runs
     * at most once, and the finally block releases the encoder on every path, including the early
     * return.
     */
    public void detectColorFormat() {
        MediaCodec mediaCodec = null;
        try {
            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (codecInfo.getName().equals(mediaCodec.getName())) {
                    for (String type : codecInfo.getSupportedTypes()) {
                        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
                        capabilities.getAudioCapabilities();
                        if (capabilities.getVideoCapabilities() != null) {
                            List<Integer> list = Lists.newArrayList();
                            for (int color : capabilities.colorFormats) {
                                list.add(color);
                            }
                            if (list.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)) {
                                init(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                            } else if (list.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)) {
                                init(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                            } else {
                                init(0);
                            }
                            return;
                        }
                    }
                }
            }
        } catch (IOException e) {
            // If the encoder can't be created, init is never called.
            e.printStackTrace();
        } finally {
            if (mediaCodec != null) mediaCodec.release();
        }
    }

    /**
     * Sends the color format to the native side as the two arguments "-init" and the integer.
     * There is no callback, so nothing reports completion and the processing flag is left as it
     * is.
     */
    public void init(int colorFormat) {
        Logger.error(TAG, "init = " + colorFormat);
        String[] cmds = new String[2];
        cmds[0] = "-init";
        cmds[1] = String.valueOf(colorFormat);
        cmdFromArray(cmds, null);
    }

    /**
     * Cuts startTime to endTime ms of src into dst through up to four chained stages. First a
     * stream-copy cut to file1.ts, then a re-encoded cut that trims that file's head. When src has
     * audio, AAC is then extracted from src and muxed with the video into dst. Each stage starts
     * the next from its onResult. The first two stages' onSuccess forwards straight to the
     * caller's onSuccess, and the last two leave it empty.
     */
    public void trimVideoByPosition(String src, String dst, long startTime, long endTime, boolean saveAudio, ResultCallback<Object> callback) {
        Logger.debug(TAG, "trimVideoByPosition { source: " + src + ", target: " + dst + ", begin: " + startTime + ", end: " + endTime + " }");

        // The three intermediate names are fixed, so every call writes, with -y, the same files in
        // dst's directory.
        String dstDir = new File(dst).getParent();
        String videoPart1 = dstDir + "/file1.ts";
        String videoPart2 = dstDir + "/file2.ts";
        String audioPart = dstDir + "/extracted.aac";
        boolean hasAudio = false;
        int width = 0;
        int height = 0;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(src);
            int numberOfTracks = extractor.getTrackCount();
            // Every track is selected in turn, and hasAudio becomes true if any MIME contains
            // "audio". width and height come from the last video track and are only logged. If
            // setDataSource throws, hasAudio stays false and the trim goes ahead as video-only.
            for (int i = 0; i < numberOfTracks; i++) {
                extractor.selectTrack(i);
                MediaFormat format = extractor.getTrackFormat(i);
                Logger.error("FFmpeg", "format = " + format.toString());
                if (format.containsKey(MediaFormat.KEY_MIME)) {
                    String type = format.getString(MediaFormat.KEY_MIME);
                    if (type.contains("audio")) {
                        hasAudio = true;
                    } else if (type.contains("video")) {
                        width = format.getInteger(MediaFormat.KEY_WIDTH);
                        height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    }
                }
            }
            Logger.debug(TAG, "MediaExtractor { audio: " + hasAudio + ", video: + " + width + "x" + height + " }");
        } catch (IOException e) {
            e.printStackTrace();
        }
        extractor.release();
        final boolean audioPresent = hasAudio;

        Logger.debug(TAG, String.format(Locale.getDefault(), "trimVideoToTs[1]: source=%s, target=%s, begin=%d, end=%d", src, videoPart1, startTime, endTime));
        trimVideoToTs(src, videoPart1, startTime, endTime, true, new ResultCallback<Object>() {
            @Override
            public void onResult(boolean finished, Object data) {
                // A missing file1.ts counts as failure just like a false flag. The callback then
                // calls its own onSuccess, which forwards to the caller.
                if (!finished || !FileUtils.exists(videoPart1)) {
                    Logger.debug(TAG, "  > trimVideoToTs[1]: failed");
                    onSuccess();
                } else {
                    Logger.debug(TAG, "  > trimVideoToTs[1] (onFinish)=" + finished + ", " + data);

                    // The first cut is measured through the native handle API: frame count and
                    // frame rate give its length in ms. For example, 300 frames at 30 fps gives
                    // 300 * 1000 / 30 = 10000.
                    int handle = FFmpegWrapper.openVideoWithoutDecode(videoPart1);

                    int totalFrames = FFmpegWrapper.getVideoDuractionFrame(handle);
                    int frameRate = FFmpegWrapper.getVideoFrameRate(handle);

                    FFmpegWrapper.closeVideo(handle);

                    int duration = totalFrames * 1000 / frameRate;

                    // Worked case: start 5000 and end 13000 give length 8000. With a 10000 ms
                    // first cut, beg = 2000, so the second cut keeps 2000..10000 and drops the
                    // extra head.
                    final long length = endTime - startTime;
                    long beg = 0;
                    // Only a first cut that seeks can start at an earlier key frame than asked.
                    if (startTime > 0 && duration > length) {
                        beg = duration - length;
                    }
                    // Without audio the second cut is the final output; with audio it goes to
                    // file2.ts to be muxed.
                    String p = audioPresent ? videoPart2 : dst;
                    Logger.debug(TAG, String.format(Locale.getDefault(), "trimVideoToTs[2]: source=%s, target=%s, begin=%d, end=%d", videoPart1, p, beg, beg + length));
                    trimVideoToTs(videoPart1, p, beg, beg + length, false, new ResultCallback<Object>() {
                        @Override
                        public void onResult(boolean finished, Object data) {
                            // Only the file's existence decides success here; the finished flag is
                            // just logged and passed on.
                            if (!FileUtils.exists(p)) {
                                Logger.debug(TAG, "  > trimVideoToTs[2]: failed");
                                onSuccess();
                            } else {
                                Logger.debug(TAG, "  > trimVideoToTs (onFinish)=" + finished + ", " + data);
                                if (!audioPresent) {
                                    Logger.error("FFmpeg", "file = " + p);
                                    callback.onResult(finished, data);
                                } else {
                                    Logger.debug(TAG, String.format(Locale.getDefault(), "extractAACByTime: source=%s, target=%s, begin=%d, end=%d", src, audioPart, startTime, startTime + length));
                                    // Audio is read from the untouched source at the requested
                                    // times, not from the padded first cut. Casting the long times
                                    // to int wraps for values past Integer.MAX_VALUE ms.
                                    extractAacByTime(src, audioPart, (int) startTime, (int) (startTime + length), new ResultCallback<Object>() {
                                        @Override
                                        public void onResult(boolean finished, Object data) {
                                            Logger.debug(TAG, "  > extractAACByTime (onFinish)=" + finished + ", " + data);

                                            Logger.debug(TAG, String.format(Locale.getDefault(), "mergeWithMusic: video=%s, wave=%s, output=%s", p, audioPart, dst));

                                            // The extraction result is only logged, so the mux
                                            // runs whatever it reported. The mux outcome reaches
                                            // the caller as the final onResult.
                                            mux(p, audioPart, dst, new ResultCallback<Object>() {
                                                @Override
                                                public void onResult(boolean finished, Object data) {
                                                    Logger.debug(TAG, "  > mergeWithMusic (onFinish)=" + finished + ", " + data);
                                                    callback.onResult(finished, data);
                                                }

                                                @Override
                                                public void onSuccess() {
                                                }
                                            });
                                        }

                                        @Override
                                        public void onSuccess() {
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        });
    }

    /**
     * Copies streams without re-encoding. When src2 is given, src1 and src2 are the two inputs;
     * otherwise the result is a video-only remux of src1. It calls the native cmd directly, so the
     * processing flag is not touched.
     */
    public void mux(String src1, String src2, String dst, ResultCallback callback) {
        final String expr = src2 != null ? 
            String.format("ffmpeg -i %s -i %s -vcodec copy -acodec copy %s", src1, src2, dst) :
            String.format("ffmpeg -i %s -vcodec copy %s", src1, dst);

        cmd(expr, toProgressCallback(callback));
    }

    /**
     * Cuts endTime - startTime ms from src, beginning at startTime, into dst with audio dropped.
     * The video is either stream-copied or re-encoded with libopenh264 at 4000000 b/s. Times are
     * split into hh:mm:ss.mmm: startTime 3725500 gives 01:02:05.500, and a span of 10000 gives
     * 00:00:10.000. The list goes straight to cmdFromArray, so the processing flag is not touched.
     */
    public void trimVideoToTs(String src, String dst, long startTime, long endTime, boolean useVCodecCopy, ResultCallback callback) {
        // The cast binds tighter than % and /, so startTime is narrowed to int before it is split.
        int sMillis = (int) startTime % 1000, sSeconds = (int) startTime / 1000, sMinutes = sSeconds / 60, sHours = sMinutes / 60;
        sMinutes = sMinutes % 60;
        sSeconds = sSeconds % 60;

        int rangeTime = (int) (endTime - startTime);
        int eMillis = rangeTime % 1000, eSeconds = rangeTime / 1000, eMinutes = eSeconds / 60, eHours = eMinutes / 60;
        eMinutes = eMinutes % 60;
        eSeconds = eSeconds % 60;

        // -ss is left out when startTime is 0 or below. Placing it before -i makes ffmpeg seek on
        // input; a re-encode moves -i ahead of -ss and -t, so it seeks on output. -an drops audio in
        // both variants, and the Annex B filter puts H.264 in the form MPEG-TS expects.
        List<String> cmds = startTime > 0 ? Lists.newArrayList("ffmpeg", "-accurate_seek", "-avoid_negative_ts", "1",
                "-ss", String.format(Locale.ENGLISH, "%02d:%02d:%02d.%03d", sHours, sMinutes, sSeconds, sMillis),
                "-t", String.format(Locale.ENGLISH, "%02d:%02d:%02d.%03d", eHours, eMinutes, eSeconds, eMillis), "-i", src,
                "-bsf:v", "h264_mp4toannexb", "-threads", "0", "-an") :
                Lists.newArrayList("ffmpeg", "-accurate_seek", "-avoid_negative_ts", "1",
                "-t", String.format(Locale.ENGLISH, "%02d:%02d:%02d.%03d", eHours, eMinutes, eSeconds, eMillis), "-i", src,
                "-bsf:v", "h264_mp4toannexb", "-threads", "0", "-an");
        if (useVCodecCopy) {
            cmds.add("-vcodec");
            cmds.add("copy");
        } else {
            // A seek on input into the MPEG-TS first cut lands between key frames, losing the frames
            // up to the next key frame; on output, ffmpeg decodes from the start instead.
            cmds.removeAll(Lists.newArrayList("-i", src));
            cmds.addAll(4, Lists.newArrayList("-i", src));
            cmds.add("-b:v");
            cmds.add(String.valueOf(4000000));
            cmds.add("-vcodec");
            cmds.add("libopenh264");
        }
        // -y and dst go last because ffmpeg applies the options before an output path to that
        // output; -y lets an existing file be overwritten.
        cmds.add("-y");
        cmds.add(dst);
        Logger.error(TAG, cmds.toString());
        cmdFromArray(cmds.toArray(new String[0]), toProgressCallback(callback));
    }

    /**
     * Copies src's audio stream into dst from startTime for endTime - startTime ms, or to the end
     * of the input when endTime is negative. Both -ss and -t follow -i, so they act as output
     * options. An .mp4 source also gets -vn to drop video. The outcome reaches the caller through
     * toTextCallback, which ignores output lines.
     */
    public void extractAacByTime(String src, String dst, int startTime, int endTime, ResultCallback callback) {
        // sHours is left holding the minutes mod 60 and sMinutes the whole hours, and the format
        // prints sMinutes first. Worked case: startTime 3725500 gives sMillis 500, sSeconds 5,
        // sHours 2, sMinutes 1, so " -ss 01:02:05.500". The duration fields below follow the same
        // pattern.
        int sMillis = startTime % 1000, sSeconds = startTime / 1000, sHours = sSeconds / 60, sMinutes = sHours / 60;
        sSeconds = sSeconds % 60;
        sHours = sHours % 60;

        String format = null;
        if (endTime < 0) {
            format = String.format(Locale.ENGLISH, " -ss %02d:%02d:%02d.%03d", sMinutes, sHours, sSeconds, sMillis);
        } else {
            int duration = endTime - startTime;
            int millis = duration % 1000, seconds = duration / 1000, hours = seconds / 60, minutes = hours / 60;
            seconds = seconds % 60;
            hours = hours % 60;
            format = String.format(Locale.ENGLISH, " -ss %02d:%02d:%02d.%03d -t %02d:%02d:%02d.%03d", sMinutes, sHours, sSeconds, sMillis, minutes, hours, seconds, millis);
        }

        runCommand("ffmpeg -i " + src + format + (src.endsWith(".mp4") ? " -vn " : " ") + "-acodec copy -threads 0 -y " + dst, toTextCallback(callback));
    }

    /**
     * Grabs one frame, scaled to width by height, from source as an image2 file at f1. time is
     * passed as a bare number, which ffmpeg reads as seconds. onResult receives the cancelled flag
     * as its first argument.
     */
    public void extractThumbnail(final String source, final String target, int time, int width, int height, final ResultCallback<String> callback) {
        File file = new File(target);
        // The frame is always written as <base name>.jpg beside target, which is target itself
        // when target is a .jpg (a headshot or cover photo): then nothing is moved.
        final File f1 = new File(file.getParent(), Files.getNameWithoutExtension(target) + ".jpg");
        execute(new String[] {
            "FFmpeg",
            "-ss", String.valueOf(time),
            "-i", source,
            "-vframes", "1",
            "-s", width + "X" + height,
            "-f", "image2",
            "-threads", "0",
            f1.getPath()
        },
        new TextCallback() {
            @Override
            public void onProgress(String message) {
                Logger.error(TAG, "message = " + message);
            }

            @Override
            public void onFinish(boolean finished, boolean cancelled) {
                Logger.error(TAG, "onFinish = " + cancelled + ":" + finished);
                String ext = Files.getFileExtension(target);
                // A .png target gets back the .jpg path f1, and nothing is moved. Any other
                // extension has f1 moved onto target when the two differ.
                if ("png".equals(ext)) {
                    callback.onResult(cancelled, f1.getPath());
                } else {
                    // If the file operation throws, the callback gets false and null data.
                    try {
                        if (!f1.equals(file)) Files.move(f1, file);
                        callback.onResult(cancelled, target);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(false, null);
                    }
                }
            }
        }
        );
    }

    /**
     * Re-encodes src through transpose=1, sized width x height at vb b/s, as an MP4 with its index
     * moved to the front (faststart). -an is appended only when mute, and it comes before dst
     * because options after the output path would not apply to it.
     */
    public void transposePortrait(String src, String dst, int width, int height, int vb, boolean mute, ResultCallback callback) {
        List<String> cmds = Lists
            .newArrayList("FFmpeg",
                    "-i", src,
                    "-vf", "transpose=1:portrait",
                    "-s", width + "x" + height,
                    "-y",
                    "-f", "mp4",
                    "-b:v", String.valueOf(vb),
                    "-vcodec", "libopenh264",
                    "-threads", "0",
                    "-cpuflags", "neon",
                    "-movflags", "faststart"
            );
        if (mute) {
            cmds.add("-an");
        }
        cmds.add(dst);
        execute(cmds.toArray(new String[0]), toProgressCallback(callback));
    }

    /**
     * The output always goes to dst's base name plus .mp4, beside dst. Rotation follows scaling
     * only for deg 90 (transpose=1) or 270 (transpose=2); any other value, 180 included, leaves
     * the frame unrotated. Example: 720, 1280, 90 gives "scale=720:1280,transpose=1", whose output
     * is 1280x720, since transpose swaps the sides.
     */
    public void scaleVideo(String src, String dst, int width, int height, int deg, ResultCallback callback) {
        File file = new File(dst);
        String filename = Files.getNameWithoutExtension(dst) + ".mp4";
        File f1 = new File(file.getParent(), filename);

        String flag = String.format(Locale.ENGLISH, "scale=%d:%d", width, height);
        if (deg == 90) {
            flag += ",transpose=1";
        } else if (deg == 270) {
            flag += ",transpose=2";
        }

        String[] cmds = new String[] {
            "ffmpeg",
            "-i", src,
            "-vf", flag,
            "-vcodec", "libopenh264",
            "-crf", "28",
            "-b:v", "1200k",
            "-y",
            f1.getPath()
        };
        executeCommand(cmds, toProgressCallback(callback));
    }

    public void cropVideo(String src, String dst, int x, int y, int width, int height, boolean mute, ResultCallback callback) {
        // crop takes width and height first, then the x and y of the top-left corner. So x 10, y
        // 20, 640 by 360 gives "crop=640:360:10:20".
        String flag = String.format(Locale.ENGLISH, "crop=%d:%d:%d:%d", width, height, x, y);
        
        String[] cmds = new String[] {
            "ffmpeg",
            "-i", src,
            "-vf", flag,
            "-vcodec", "libopenh264",
            "-crf", "28",
            "-b:v", "1200k",
            "-y",
            dst
        };

        executeCommand(cmds, toProgressCallback(callback));
    }

    /**
     * Reads the volatile flag without locking. It is true from a runner's start until
     * wrapCallback's onFinish clears it.
     */
    public boolean isProcessing() {
        return processing;
    }

    /**
     * Drops queued tasks, then decides under the same lock wrapCallback uses whether a command is
     * running. When idle, callback runs at once. Otherwise it becomes pendingCancel, replacing any
     * earlier one, and runs after the running command reports finished. immediately calls the
     * native cancel now; otherwise the cancel is posted to taskQueue.
     */
    public void cancelProcessing(boolean immediately, Action callback) {
        Logger.error(TAG, "cancel { immediately: " + immediately + ", processing: " + processing + " }");

        taskQueue.cancelAll();

        boolean idle;
        synchronized (this) {
            idle = !processing;
            if (!idle) {
                pendingCancel = callback;
            }
        }
        if (idle) {
            callback.call();
        } else {
            if (immediately) {
                cancel();
            } else{
                taskQueue.post(FFmpegWrapper::cancel);
            }
        }
    }

    /**
     * Runs ffmpeg with only an input and no output, so ffmpeg prints the stream info and exits.
     * Each printed line reaches onProgress.
     */
    public void probeBitrate(String src, ResultCallback<Integer> callback) {
        runCommand("ffmpeg -i " + src + " -hide_banner", new TextCallback() {
            // Starts at 0, so a probe where no line parses reports false with 0.
            int bitrate;

            @Override
            public void onProgress(String message) {
                Logger.debug(TAG, message);
                // Takes the token after "bitrate" on any matching line, e.g. "bitrate: 1234 kb/s"
                // gives 1234 in kb/s. The last matching line wins. A line without a numeric token
                // such as N/A is skipped.
                if (message.contains("bitrate")) {
                    try {
                        bitrate = Integer.parseInt(message.substring(message.indexOf("bitrate")).split(" ")[1]);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        Logger.debug(TAG, "bitrate not parsed: " + message);
                    }
                }
            }

            @Override
            public void onFinish(boolean finished, boolean cancelled) {
                callback.onResult(bitrate > 0, bitrate);
            }
        });
    }

    // 轉換成 mp4
    public void encodeToMp4(String src, String dst, int vb, ResultCallback callback) {
        // Re-encodes src to H.264 MP4 at vb b/s with faststart and the fast bilinear scaler. No
        // size or audio options are given, so ffmpeg's defaults apply to both.
        execute(new String[] {
            "FFmpeg",
                "-i", src,
                "-b:v", String.valueOf(vb),
                "-y",
                "-f", "mp4",
                "-vcodec", "libopenh264",
                "-cpuflags", "neon",
                "-sws_flags", "fast_bilinear",
                "-threads", "0",
                "-movflags", "faststart",
                dst
        }, toProgressCallback(callback));
    }

    public void encodeToWebm(String src, String dst, ResultCallback callback) {
        // -r 90 sits before -i, so it sets the input's frame rate rather than the output's. -an
        // drops audio. VP8 runs without lookahead (-lag-in-frames 0), with key frames at most 300
        // frames apart.
        String command = String.format(Locale.ENGLISH, "ffmpeg -r 90 -i %s -auto-alt-ref 1 -cpu-used 16 -quality good -c:v libvpx -qmin 20 -qmax 35 -qcomp 0.6 -lag-in-frames 0 -crf 20 -bufsize 5734 -cpuflags neon -sws_flags fast_bilinear -keyint_min 2 -g 300 -y -an -f webm %s", src, dst);

        runCommand(command, toProgressCallback(callback));
    }

    /**
     * An overlay input. path and size are fixed at construction, while left and top are mutable
     * and read by the watermark methods as the overlay's x and y.
     */
    public static class ImageOverlay {
        public final String path;
        public final int width, height;
        public int left;
        public int top;

        public ImageOverlay(String path, int width, int height) {
            this.path = path;
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("path", path)
                    .add("width", width)
                    .add("height", height)
                    .add("left", left)
                    .toString();
        }

    }

    /**
     * fps becomes the -r input rate of the clip, and frames becomes the loop size, the number of
     * frames kept and repeated.
     */
    public static class VideoOverlay extends ImageOverlay {
        public final int fps;
        public final int frames;

        public VideoOverlay(String path, int width, int height, int fps, int frames) {
            super(path, width, height);
            this.fps = fps;
            this.frames = frames;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("path", path)
                    .add("width", width)
                    .add("height", height)
                    .add("left", left)
                    .add("fps", fps)
                    .add("frames", frames)
                    .toString();
        }

    }

    /**
     * Input 0 is src, 1 the video overlay, and 2 and 3 the images. The clip loops endlessly and is
     * laid over src with shortest=1, so the output ends with src; the two images are then laid on
     * top in turn. Example: frames 30 at (600,1100) begins
     * "[1:v]loop=loop=-1:size=30[bt1];[0:v][bt1]overlay=x=600:y=1100:shortest=1[bt2]". Only [bt4]
     * is mapped as video. "0:a?" copies src audio when present and is skipped otherwise.
     */
    public void addWatermark(String src, String dst, int bitrate, VideoOverlay bottomRight, ImageOverlay topLeft, ImageOverlay topRight, ResultCallback callback) {
        Logger.debug(TAG, "addWatermark { source: " + src + ", target: " + dst + ",\n" +
                "avatar: " + bottomRight + ",\n" +
                "uid: " + topLeft + ",\n" +
                "logo: " + topRight +
                " }");

        // bottomRight 為 avatar, topLeft 為 UID, topRight 為 logo
        String filter = String.format(Locale.ENGLISH, "[1:v]loop=loop=-1:size=%d[bt1];[0:v][bt1]overlay=x=%d:y=%d:shortest=1[bt2];[bt2][2:v]overlay=x=%d:y=%d[bt3];[bt3][3:v]overlay=x=%d:y=%d[bt4]",
                bottomRight.frames, bottomRight.left, bottomRight.top,
                topLeft.left, topLeft.top,
                topRight.left, topRight.top);

        execute(new String[] {
            "FFmpeg",
            "-i", src,
            "-r", String.valueOf(bottomRight.fps), "-i", bottomRight.path,
            "-i", topLeft.path,
            "-i", topRight.path,
            "-filter_complex", filter,
            "-map", "[bt4]",
            "-map", "0:a?",
            "-vcodec", "libopenh264",
            "-acodec", "copy",
            "-b:v", String.valueOf(bitrate),
            "-threads", "0",
            "-y", dst
            },
            toProgressCallback(callback)
        );
    }

    /**
     * Like addWatermark but without the looped clip. Inputs 1 and 2 overlay src in turn, [bt2] is
     * the only video mapped, and src audio, if any, is copied.
     */
    public void addWatermarkPair(String src, String dst, int bitrate, ImageOverlay topLeft, ImageOverlay topRight, ResultCallback callback) {
        Logger.debug(TAG, "addWatermark { source: " + src + ", target: " + dst + ",\n" +
                "uid: " + topLeft + ",\n" +
                "logo: " + topRight +
                " }");

        // topLeft 為 UID, topRight 為 logo
        String filter = String.format(Locale.ENGLISH, "[0:v][1:v]overlay=x=%d:y=%d[bt1];[bt1][2:v]overlay=x=%d:y=%d[bt2]",
                topLeft.left, topLeft.top,
                topRight.left, topRight.top);

        execute(new String[] {
                        "FFmpeg",
                        "-i", src,
                        "-i", topLeft.path,
                        "-i", topRight.path,
                        "-filter_complex", filter,
                        "-map", "[bt2]",
                        "-map", "0:a?",
                        "-vcodec", "libopenh264",
                        "-acodec", "copy",
                        "-b:v", String.valueOf(bitrate),
                        "-threads", "0",
                        "-y", dst
                },
                toProgressCallback(callback)
        );
    }

    /** Runs one ffmpeg command line given as its arguments (the older UnityImageLoader's conversions). */
    public void executeArgs(String[] commands, ResultCallback<?> callback) {
        executeCommand(commands, toProgressCallback(callback));
    }

    /**
     * The three runners set processing before the native call, and only wrapCallback's onFinish
     * clears it. runCommand passes one string; execute and executeCommand pass an argument array.
     */
    private void runCommand(String command, TextCallback callback) {
        Logger.verbose(TAG, "cmd = " + command);
        processing = true;
        cmd(command, wrapCallback(callback));
    }

    private void execute(String[] commands, TextCallback callback) {
        processing = true;
        cmdFromArray(commands, wrapCallback(callback));
    }

    private void executeCommand(String[] commands, TextCallback callback) {
        processing = true;
        cmdFromArray(commands, wrapCallback(callback));
    }

    /**
     * Maps the end report onto ResultCallback. finished calls onSuccess; otherwise
     * onResult(cancelled, null) is called, with the cancelled flag in the finished slot. Output
     * lines are dropped.
     */
    private TextCallback toTextCallback(ResultCallback<?> callback) {
        return new TextCallback() {
            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onFinish(boolean finished, boolean cancelled) {
                if (finished) {
                    callback.onSuccess();
                } else {
                    callback.onResult(cancelled, null);
                }
            }
        };
    }

    /**
     * Same end mapping as toTextCallback, but each output line is logged and parsed. Each command
     * gets a fresh parser, which feeds its values to onProgress2.
     */
    private TextCallback toProgressCallback(ResultCallback<?> callback) {
        return new TextCallback() {
            FfmpegProgressParser parser = new FfmpegProgressParser();
            ValueConsumer<Integer> progress = callback::onProgress2;

            @Override
            public void onProgress(String message) {
                Logger.verbose(TAG, message);
                parser.parseProgress(message, progress);
            }

            @Override
            public void onFinish(boolean finished, boolean cancelled) {
                if (finished) {
                    callback.onSuccess();
                } else {
                    callback.onResult(cancelled, null);
                }
            }
        };
    }

    /**
     * volatile so a thread that sees a non-null instance also sees it fully constructed.
     */
    private static volatile FFmpegWrapper instance;

    /**
     * The lock is taken only while instance is null, and the second check inside it stops two
     * threads from each creating one.
     */
    public static FFmpegWrapper getInstance() {
        if (instance == null) {
            synchronized (FFmpegWrapper.class) {
                if (instance == null) {
                    instance = new FFmpegWrapper();
                }
            }
        }
        return instance;
    }

    public FFmpegWrapper() {
        // Each instance owns its own task thread, which cancelProcessing uses for deferred
        // cancels.
        taskQueue = new LooperThread("FFMpeg");
    }

    /**
     * Forwards output lines as they arrive. On finish, the inner callback runs first; then
     * processing is cleared and pendingCancel taken under the lock. That action runs outside the
     * lock, so it can call back into the wrapper. pendingCancel is taken only when finished is
     * true; otherwise it stays set.
     */
    private TextCallback wrapCallback(TextCallback callback) {
        return new TextCallback() {
            @Override
            public void onProgress(String message) {
                callback.onProgress(message);
            }

            @Override
            public void onFinish(boolean finished, boolean cancelled) {
                callback.onFinish(finished, cancelled);

                Action action = null;
                synchronized (FFmpegWrapper.this) {
                    processing = false;
                    if (pendingCancel != null && finished) {
                        action = pendingCancel;
                        pendingCancel = null;
                    }
                }
                if (action != null) {
                    action.call();
                }
            }
        };
    }

    /**
     * Native entry points from the library loaded in the static block. The video accessors take
     * the int handle that openVideo or openVideoWithoutDecode returns, until closeVideo is called
     * on it.
     */
    public static native int updateOneFrame(int handle, boolean includeIntervals, boolean normalize);

    public static native Bitmap captureVideoToBitmap(int handle);

    public static native int getVideoImageToBuffer(int handle, int frameNumber, int width, int height, ByteBuffer buffer);

    public static native int setVideoFrameByFrameSeek(int handle, boolean frameSeek);

    public static native int openVideo(int threadCount, String path, boolean audio);

    public static native int openVideoWithoutDecode(String path);

    public static native int getVideoDuractionFrame(int handle);

    public static native int getVideoFrameRate(int handle);

    public static native int getVideoAngle(int handle);

    public static native int getVideoWidth(int handle);

    public static native int getVideoHeight(int handle);

    public static native void seekVideo(int handle, long timeInMs);

    public static native void closeVideo(int handle);

    /**
     * The wrappers here ignore the int result and learn the outcome only from the callback.
     */
    public static native int cmd(String cmd, TextCallback callback);

    public static native int cmdFromArray(String[] cmds, TextCallback callback);

    /**
     * Called by cancelProcessing, either directly or from taskQueue.
     */
    public static native int cancel();

    /**
     * onProgress receives ffmpeg's output lines; onFinish carries the end report with finished and
     * cancelled flags.
     */
    public interface TextCallback {
        void onProgress(String message);

        void onFinish(boolean finished, boolean cancelled);
    }

    /**
     * Written without the lock by the runners and under this object's lock by wrapCallback.
     */
    private volatile boolean processing;
    /**
     * Read and written only while holding this object's lock.
     */
    private Action pendingCancel;
    private final LooperThread taskQueue;

    private static final String TAG = FFmpegWrapper.class.getSimpleName();

    static {
        try {
            // Loads the native library when the class initializes, before any native method here
            // can run.
            System.loadLibrary("ffmpegwrapper");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onProgress2 is optional with a no-op default and receives progress values parsed from ffmpeg
     * output. The adapters call onSuccess on a finished run and onResult otherwise.
     */
    public static abstract class ResultCallback<T> {
        public void onProgress2(int progress) {}
        public abstract void onResult(boolean finished, T data);
        public abstract void onSuccess();
    }
}
