/*
 * Stand-in for the app's ffmpegwrapper native library (framework/ffmpeg/FFmpegWrapper's natives),
 * which ships with no source: hands on to Debian's ffmpeg.
 *
 * Commands: cmd(line) and cmdFromArray(args) run Debian's ffmpeg program with the arguments that
 * follow "ffmpeg", blocking the calling thread; each line ffmpeg prints (progress included) goes to
 * callback.onProgress, and callback.onFinish tells how it ended, as FFmpegWrapper reads its two
 * arguments: first whether the run was cancelled, then whether it finished (exit code 0). (The
 * Java interface names them the other way round; every caller takes the first as the cancel,
 * ResultCallback.onSuccess being its cancel callback.) The H.264 encoder the app names, libopenh264, is not in Debian's build, so
 * libx264 encodes instead; "-cpuflags" (the device's ARM flags) is dropped, and so is "-bufsize"
 * without a bitrate, which the app's build took and Debian's libvpx wrapper refuses. cancel() stops the running command. "-init <colour format>" only
 * records the encoder's colour format. The return value is ffmpeg's exit code (-1: not started).
 *
 * Frames: handles (from 0) to videos opened with libavformat; openVideo also opens the decoder
 * (libavcodec). updateOneFrame decodes the next frame (or, after a seek, the frame sought), and
 * getVideoImageToBuffer(handle, width, height, angle, buffer), as the callers pass it, scales that
 * frame (libswscale) turned by angle degrees into width x height RGBA pixels, the byte order of an
 * ARGB_8888 bitmap. seekVideo takes a frame number, as its callers count (frame = seconds * fps).
 */
#include <jni.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/display.h>
#include <libavutil/imgutils.h>
#include <libswscale/swscale.h>
#include <pthread.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

#define MAX_VIDEOS 16

typedef struct {
  AVFormatContext *fmt;
  AVCodecContext *dec;
  AVFrame *frame;
  AVPacket *pkt;
  int stream;
  int has_frame;
  int frame_by_frame;
  int64_t seek_target; /* pts to reach after a seek, AV_NOPTS_VALUE when none */
} Video;

static Video videos[MAX_VIDEOS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static volatile pid_t running = 0;
static volatile int cancelled = 0;
static int color_format = 0;

static Video *video_of(int handle) {
  return handle >= 0 && handle < MAX_VIDEOS && videos[handle].fmt ? &videos[handle] : NULL;
}

static int open_video(const char *path, int decode, int threads) {
  AVFormatContext *fmt = NULL;
  if (avformat_open_input(&fmt, path, NULL, NULL) < 0) return -1;
  if (avformat_find_stream_info(fmt, NULL) < 0) { avformat_close_input(&fmt); return -1; }
  const AVCodec *codec = NULL;
  int stream = av_find_best_stream(fmt, AVMEDIA_TYPE_VIDEO, -1, -1, &codec, 0);
  if (stream < 0) { avformat_close_input(&fmt); return -1; }
  AVCodecContext *dec = NULL;
  if (decode) {
    dec = avcodec_alloc_context3(codec);
    if (!dec || avcodec_parameters_to_context(dec, fmt->streams[stream]->codecpar) < 0) goto fail;
    dec->thread_count = threads;
    if (avcodec_open2(dec, codec, NULL) < 0) goto fail;
  }
  pthread_mutex_lock(&lock);
  int handle = -1;
  for (int i = 0; i < MAX_VIDEOS; i++) if (!videos[i].fmt) { handle = i; break; }
  if (handle >= 0) {
    Video *v = &videos[handle];
    memset(v, 0, sizeof *v);
    v->fmt = fmt;
    v->dec = dec;
    v->stream = stream;
    v->frame = av_frame_alloc();
    v->pkt = av_packet_alloc();
    v->frame_by_frame = 1;
    v->seek_target = AV_NOPTS_VALUE;
  }
  pthread_mutex_unlock(&lock);
  if (handle >= 0) return handle;
fail:
  avcodec_free_context(&dec);
  avformat_close_input(&fmt);
  return -1;
}

JNIEXPORT jint JNICALL Java_com_talrato_moment_framework_ffmpeg_FFmpegWrapper_openVideo(JNIEnv *env, jclass c, jint threads, jstring path, jboolean audio) {
  const char *p = (*env)->GetStringUTFChars(env, path, NULL);
  int h = open_video(p, 1, threads);
  (*env)->ReleaseStringUTFChars(env, path, p);
  return h;
}

JNIEXPORT jint JNICALL Java_com_talrato_moment_framework_ffmpeg_FFmpegWrapper_openVideoWithoutDecode(JNIEnv *env, jclass c, jstring path) {
  const char *p = (*env)->GetStringUTFChars(env, path, NULL);
  int h = open_video(p, 0, 0);
  (*env)->ReleaseStringUTFChars(env, path, p);
  return h;
}

JNIEXPORT void JNICALL Java_com_talrato_moment_framework_ffmpeg_FFmpegWrapper_closeVideo(JNIEnv *env, jclass c, jint handle) {
  pthread_mutex_lock(&lock);
  Video *v = video_of(handle);
  if (v) {
    av_frame_free(&v->frame);
    av_packet_free(&v->pkt);
    avcodec_free_context(&v->dec);
    avformat_close_input(&v->fmt);
    memset(v, 0, sizeof *v);
  }
  pthread_mutex_unlock(&lock);
}

static double fps_of(Video *v) {
  AVRational r = v->fmt->streams[v->stream]->avg_frame_rate;
  if (r.num <= 0 || r.den <= 0) r = v->fmt->streams[v->stream]->r_frame_rate;
  return r.num > 0 && r.den > 0 ? av_q2d(r) : 0;
}

JNIEXPORT jint JNICALL Java_com_talrato_moment_framework_ffmpeg_FFmpegWrapper_getVideoFrameRate(JNIEnv *env, jclass c, jint handle) {
  Video *v = video_of(handle);
  return v ? (jint) (fps_of(v) + 0.5) : 0;
}

JNIEXPORT jint JNICALL Java_com_talrato_moment_framework_ffmpeg_FFmpegWrapper_getVideoDuractionFrame(JNIEnv *env, jclass c, jint handle) {
  Video *v = video_of(handle);
  if (!v) return 0;
  AVStream *s = v->fmt->streams[v->stream];
  if (s->nb_frames > 0) return (jint) s->nb_frames;
  double seconds = s->duration != AV_NOPTS_VALUE ? s->duration * av_q2d(s->time_base) : v->fmt->duration / (double) AV_TIME_BASE;
  return (jint) (seconds * fps_of(v) + 0.5);
}

JNIEXPORT jint JNICALL Java_com_talrato_moment_framework_ffmpeg_FFmpegWrapper_getVideoWidth(JNIEnv *env, jclass c, jint handle) {
  Video *v = video_of(handle);
  return v ? v->fmt->streams[v->stream]->codecpar->width : 0;
}

JNIEXPORT jint JNICALL Java_com_talrato_moment_framework_ffmpeg_FFmpegWrapper_getVideoHeight(JNIEnv *env, jclass c, jint handle) {
  Video *v = video_of(handle);
  return v ? v->fmt->streams[v->stream]->codecpar->height : 0;
}

/* The clockwise rotation a player applies, 0, 90, 180 or 270. */
JNIEXPORT jint JNICALL Java_com_talrato_moment_framework_ffmpeg_FFmpegWrapper_getVideoAngle(JNIEnv *env, jclass c, jint handle) {
  Video *v = video_of(handle);
  if (!v) return 0;
  AVStream *s = v->fmt->streams[v->stream];
  double theta = 0;
  const uint8_t *matrix = av_stream_get_side_data(s, AV_PKT_DATA_DISPLAYMATRIX, NULL);
  AVDictionaryEntry *tag = av_dict_get(s->metadata, "rotate", NULL, 0);
  if (matrix) theta = -av_display_rotation_get((const int32_t *) matrix);
  else if (tag) theta = atof(tag->value);
  int angle = ((int) (theta + (theta >= 0 ? 0.5 : -0.5)) % 360 + 360) % 360;
  return (angle + 45) / 90 * 90 % 360;
}

JNIEXPORT jint JNICALL Java_com_talrato_moment_framework_ffmpeg_FFmpegWrapper_setVideoFrameByFrameSeek(JNIEnv *env, jclass c, jint handle, jboolean frameSeek) {
  Video *v = video_of(handle);
  if (!v) return -1;
  v->frame_by_frame = frameSeek;
  return 0;
}

/* Seeks to a frame number: to the key frame before it, and, frame by frame, on to the frame itself. */
JNIEXPORT void JNICALL Java_com_talrato_moment_framework_ffmpeg_FFmpegWrapper_seekVideo(JNIEnv *env, jclass c, jint handle, jlong frameNumber) {
  pthread_mutex_lock(&lock);
  Video *v = video_of(handle);
  if (v) {
    AVStream *s = v->fmt->streams[v->stream];
    double fps = fps_of(v);
    int64_t ts = fps > 0 ? av_rescale_q((int64_t) (frameNumber / fps * AV_TIME_BASE), AV_TIME_BASE_Q, s->time_base) : 0;
    if (s->start_time != AV_NOPTS_VALUE) ts += s->start_time;
    if (av_seek_frame(v->fmt, v->stream, ts, AVSEEK_FLAG_BACKWARD) >= 0 && v->dec) avcodec_flush_buffers(v->dec);
    v->seek_target = v->frame_by_frame ? ts : AV_NOPTS_VALUE;
  }
  pthread_mutex_unlock(&lock);
}

static int decode_next(Video *v) {
  for (;;) {
    int r = avcodec_receive_frame(v->dec, v->frame);
    if (r == 0) return 0;
    if (r != AVERROR(EAGAIN)) return -1;
    r = av_read_frame(v->fmt, v->pkt);
    if (r < 0) {
      avcodec_send_packet(v->dec, NULL); /* drain */
      if (avcodec_receive_frame(v->dec, v->frame) == 0) return 0;
      return -1;
    }
    if (v->pkt->stream_index == v->stream) avcodec_send_packet(v->dec, v->pkt);
    av_packet_unref(v->pkt);
  }
}

static int update_one_frame(Video *v) {
  if (!v || !v->dec) return -1;
  for (;;) {
    if (decode_next(v) < 0) return -1;
    v->has_frame = 1;
    int64_t pts = v->frame->best_effort_timestamp;
    if (v->seek_target == AV_NOPTS_VALUE || pts == AV_NOPTS_VALUE || pts >= v->seek_target) break;
  }
  v->seek_target = AV_NOPTS_VALUE;
  return 0;
}

/*
 * Decodes the next frame (after a frame-by-frame seek, the frame sought); 0 when there is one.
 * The app decodes, scales and closes handles from several threads (the trimmer's thumbnails), so
 * these calls hold the lock that closeVideo holds.
 */
JNIEXPORT jint JNICALL Java_com_talrato_moment_framework_ffmpeg_FFmpegWrapper_updateOneFrame(JNIEnv *env, jclass c, jint handle, jboolean intervals, jboolean normalize) {
  pthread_mutex_lock(&lock);
  int r = update_one_frame(video_of(handle));
  pthread_mutex_unlock(&lock);
  return r;
}

/* (handle, width, height, angle, buffer), as the callers pass them. */
static int image_to_buffer(JNIEnv *env, Video *v, jint width, jint height, jint angle, jobject buffer) {
  uint8_t *out = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
  if (!v || !v->has_frame || !out || width <= 0 || height <= 0 || (*env)->GetDirectBufferCapacity(env, buffer) < (jlong) width * height * 4) return -1;
  angle = ((angle % 360) + 360) % 360;
  int sideways = angle == 90 || angle == 270;
  int sw = sideways ? height : width, sh = sideways ? width : height;
  uint8_t *scaled = malloc((size_t) sw * sh * 4);
  struct SwsContext *sws = sws_getContext(v->frame->width, v->frame->height, v->frame->format, sw, sh, AV_PIX_FMT_RGBA, SWS_BILINEAR, NULL, NULL, NULL);
  if (!scaled || !sws) { free(scaled); sws_freeContext(sws); return -1; }
  uint8_t *dst[4] = {scaled, NULL, NULL, NULL};
  int stride[4] = {sw * 4, 0, 0, 0};
  sws_scale(sws, (const uint8_t *const *) v->frame->data, v->frame->linesize, 0, v->frame->height, dst, stride);
  sws_freeContext(sws);
  uint32_t *src = (uint32_t *) scaled, *to = (uint32_t *) out;
  for (int y = 0; y < height; y++) {
    for (int x = 0; x < width; x++) {
      int sx, sy;
      switch (angle) {
        case 90: sx = y; sy = sh - 1 - x; break;
        case 180: sx = sw - 1 - x; sy = sh - 1 - y; break;
        case 270: sx = sw - 1 - y; sy = x; break;
        default: sx = x; sy = y; break;
      }
      to[y * width + x] = src[sy * sw + sx];
    }
  }
  free(scaled);
  return 0;
}

JNIEXPORT jint JNICALL Java_com_talrato_moment_framework_ffmpeg_FFmpegWrapper_getVideoImageToBuffer(JNIEnv *env, jclass c, jint handle, jint width, jint height, jint angle, jobject buffer) {
  pthread_mutex_lock(&lock);
  int r = image_to_buffer(env, video_of(handle), width, height, angle, buffer);
  pthread_mutex_unlock(&lock);
  return r;
}

/* Runs ffmpeg with args (args[0] is the program name the app gives). */
static int run(JNIEnv *env, char **args, int n, jobject callback) {
  if (n >= 2 && strcmp(args[0], "-init") == 0) {
    color_format = atoi(args[1]);
    return 0;
  }
  if (n < 1) return -1;
  char **argv = calloc(n + 3, sizeof *argv);
  int k = 0;
  argv[k++] = "ffmpeg";
  argv[k++] = "-nostdin";
  int bitrate = 0;
  for (int i = 1; i < n; i++) bitrate |= strcmp(args[i], "-b:v") == 0 || strcmp(args[i], "-b") == 0;
  for (int i = 1; i < n; i++) {
    /* CPU flags name one architecture's; Debian's libvpx wrapper refuses a buffer size without a bitrate. */
    if (i + 1 < n && (strcmp(args[i], "-cpuflags") == 0 || (!bitrate && strcmp(args[i], "-bufsize") == 0))) { i++; continue; }
    argv[k++] = strcmp(args[i], "libopenh264") == 0 ? "libx264" : args[i];
  }
  argv[k] = NULL;
  int fds[2];
  if (pipe(fds) < 0) { free(argv); return -1; }
  cancelled = 0;
  pid_t pid = fork();
  if (pid == 0) {
    dup2(fds[1], 2);
    dup2(fds[1], 1);
    close(fds[0]);
    close(fds[1]);
    execvp("ffmpeg", argv);
    _exit(127);
  }
  free(argv);
  close(fds[1]);
  if (pid < 0) { close(fds[0]); return -1; }
  running = pid;
  jmethodID progress = NULL, finish = NULL;
  if (callback) {
    jclass cls = (*env)->GetObjectClass(env, callback);
    progress = (*env)->GetMethodID(env, cls, "onProgress", "(Ljava/lang/String;)V");
    finish = (*env)->GetMethodID(env, cls, "onFinish", "(ZZ)V");
  }
  char line[4096];
  size_t len = 0;
  char ch;
  while (read(fds[0], &ch, 1) == 1) {
    if (ch == '\n' || ch == '\r' || len == sizeof line - 1) {
      line[len] = 0;
      if (len > 0 && progress) {
        jstring s = (*env)->NewStringUTF(env, line);
        (*env)->CallVoidMethod(env, callback, progress, s);
        (*env)->DeleteLocalRef(env, s);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
      }
      len = 0;
    } else {
      line[len++] = ch;
    }
  }
  close(fds[0]);
  int status = 0;
  waitpid(pid, &status, 0);
  running = 0;
  int code = WIFEXITED(status) ? WEXITSTATUS(status) : 255;
  if (finish) (*env)->CallVoidMethod(env, callback, finish, (jboolean) cancelled, (jboolean) (code == 0 && !cancelled));
  return code;
}

JNIEXPORT jint JNICALL Java_com_talrato_moment_framework_ffmpeg_FFmpegWrapper_cmdFromArray(JNIEnv *env, jclass c, jobjectArray cmds, jobject callback) {
  int n = cmds ? (*env)->GetArrayLength(env, cmds) : 0;
  char **args = calloc(n + 1, sizeof *args);
  for (int i = 0; i < n; i++) {
    jstring s = (*env)->GetObjectArrayElement(env, cmds, i);
    const char *u = s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
    args[i] = strdup(u);
    if (s) (*env)->ReleaseStringUTFChars(env, s, u);
  }
  int r = run(env, args, n, callback);
  for (int i = 0; i < n; i++) free(args[i]);
  free(args);
  return r;
}

/* The command line split at spaces, as the app joins it. */
JNIEXPORT jint JNICALL Java_com_talrato_moment_framework_ffmpeg_FFmpegWrapper_cmd(JNIEnv *env, jclass c, jstring cmd, jobject callback) {
  const char *u = (*env)->GetStringUTFChars(env, cmd, NULL);
  char *line = strdup(u);
  (*env)->ReleaseStringUTFChars(env, cmd, u);
  int cap = 8, n = 0;
  char **args = malloc(cap * sizeof *args);
  for (char *save, *tok = strtok_r(line, " \t", &save); tok; tok = strtok_r(NULL, " \t", &save)) {
    if (n == cap) args = realloc(args, (cap *= 2) * sizeof *args);
    args[n++] = tok;
  }
  int r = run(env, args, n, callback);
  free(args);
  free(line);
  return r;
}

JNIEXPORT jint JNICALL Java_com_talrato_moment_framework_ffmpeg_FFmpegWrapper_cancel(JNIEnv *env, jclass c) {
  pid_t pid = running;
  if (!pid) return -1;
  cancelled = 1;
  return kill(pid, SIGTERM);
}
