/*
 * Stand-in for the app's webp_jni native library (com.talrato.libwebp.LibwebpJNI), which ships with
 * no source: hands on to Debian's libwebp (encode, animation mux and demux) and libpng.
 *
 * As the callers use them:
 *   WebPEncode(output, frameMs, loopCount, quality, sourceDir, frames[]): the PNG frames
 *     sourceDir/frames[i], in order, become the animated WebP output, each shown frameMs ms,
 *     looping loopCount times (0: for ever), at lossy quality; returns the frames encoded, 0 on
 *     failure.
 *   WebPDecode(input, outputDir): writes each frame of the WebP input as the PNG
 *     outputDir/<input's name without extension>NNN.png (NNN from 001); returns the frame count,
 *     0 on failure.
 *   WebPDecodeFrame(input, outputDir, frameNo): writes frame frameNo (from 0) the same way and
 *     returns the PNG's path, null on failure.
 *   WebPGetEncoderVersion / WebPGetDecoderVersion: libwebp's versions.
 */
#include <jni.h>
#include <png.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <webp/decode.h>
#include <webp/demux.h>
#include <webp/encode.h>
#include <webp/mux.h>

static char *dup_utf(JNIEnv *env, jstring s) {
  if (s == NULL) return NULL;
  const char *c = (*env)->GetStringUTFChars(env, s, NULL);
  char *d = strdup(c);
  (*env)->ReleaseStringUTFChars(env, s, c);
  return d;
}

static int read_file(const char *path, uint8_t **data, size_t *size) {
  FILE *f = fopen(path, "rb");
  if (!f) return 0;
  fseek(f, 0, SEEK_END);
  long n = ftell(f);
  fseek(f, 0, SEEK_SET);
  *data = n > 0 ? malloc(n) : NULL;
  int ok = *data && fread(*data, 1, n, f) == (size_t) n;
  fclose(f);
  if (!ok) { free(*data); return 0; }
  *size = n;
  return 1;
}

/* <dir>/<name of path without its extension><frame, 3 digits>.png */
static void frame_path(char *out, size_t cap, const char *dir, const char *path, int frame) {
  const char *base = strrchr(path, '/');
  base = base ? base + 1 : path;
  const char *dot = strrchr(base, '.');
  int len = dot ? (int) (dot - base) : (int) strlen(base);
  snprintf(out, cap, "%s/%.*s%03d.png", dir, len, base, frame);
}

static int write_png(const char *path, const uint8_t *rgba, int w, int h) {
  png_image image;
  memset(&image, 0, sizeof image);
  image.version = PNG_IMAGE_VERSION;
  image.width = w;
  image.height = h;
  image.format = PNG_FORMAT_RGBA;
  return png_image_write_to_file(&image, path, 0, rgba, 0, NULL);
}

/* Decodes frames of input; writes frame `only` (from 0), or all when only < 0. Returns frames written. */
static int decode_frames(const char *input, const char *dir, int only, char *written, size_t cap) {
  uint8_t *bytes;
  size_t size;
  if (!read_file(input, &bytes, &size)) return 0;
  WebPData data = {bytes, size};
  WebPAnimDecoderOptions opts;
  WebPAnimDecoderOptionsInit(&opts);
  opts.color_mode = MODE_RGBA;
  WebPAnimDecoder *dec = WebPAnimDecoderNew(&data, &opts);
  int count = 0, index = 0;
  if (dec) {
    WebPAnimInfo info;
    WebPAnimDecoderGetInfo(dec, &info);
    uint8_t *rgba;
    int timestamp;
    while (WebPAnimDecoderHasMoreFrames(dec) && WebPAnimDecoderGetNext(dec, &rgba, &timestamp)) {
      if (only < 0 || index == only) {
        char path[4096];
        frame_path(path, sizeof path, dir, input, index + 1);
        if (!write_png(path, rgba, info.canvas_width, info.canvas_height)) break;
        if (written) snprintf(written, cap, "%s", path);
        count++;
        if (only >= 0) break;
      }
      index++;
    }
    WebPAnimDecoderDelete(dec);
  }
  free(bytes);
  return count;
}

JNIEXPORT jstring JNICALL Java_com_talrato_libwebp_LibwebpJNI_WebPGetDecoderVersion(JNIEnv *env, jclass cls) {
  int v = WebPGetDecoderVersion();
  char s[32];
  snprintf(s, sizeof s, "%d.%d.%d", (v >> 16) & 0xff, (v >> 8) & 0xff, v & 0xff);
  return (*env)->NewStringUTF(env, s);
}

JNIEXPORT jint JNICALL Java_com_talrato_libwebp_LibwebpJNI_WebPGetEncoderVersion(JNIEnv *env, jclass cls) {
  return WebPGetEncoderVersion();
}

JNIEXPORT jint JNICALL Java_com_talrato_libwebp_LibwebpJNI_WebPDecode(JNIEnv *env, jclass cls, jstring input, jstring output) {
  char *in = dup_utf(env, input), *dir = dup_utf(env, output);
  int n = in && dir ? decode_frames(in, dir, -1, NULL, 0) : 0;
  free(in);
  free(dir);
  return n;
}

JNIEXPORT jstring JNICALL Java_com_talrato_libwebp_LibwebpJNI_WebPDecodeFrame(JNIEnv *env, jclass cls, jstring input, jstring output, jint frameNo) {
  char *in = dup_utf(env, input), *dir = dup_utf(env, output);
  char path[4096] = "";
  int n = in && dir && frameNo >= 0 ? decode_frames(in, dir, frameNo, path, sizeof path) : 0;
  free(in);
  free(dir);
  return n ? (*env)->NewStringUTF(env, path) : NULL;
}

JNIEXPORT jint JNICALL Java_com_talrato_libwebp_LibwebpJNI_WebPEncode(JNIEnv *env, jclass cls, jstring outputName, jint frameMs,
                                                                      jint loopCount, jint quality, jstring sourceDir, jobjectArray frames) {
  char *out = dup_utf(env, outputName), *dir = dup_utf(env, sourceDir);
  int n = frames ? (*env)->GetArrayLength(env, frames) : 0, done = 0, ok = out && dir && n > 0;
  WebPAnimEncoder *enc = NULL;
  WebPConfig config;
  ok = ok && WebPConfigInit(&config);
  if (ok) config.quality = (float) quality;
  int width = 0, height = 0, timestamp = 0;
  for (int i = 0; ok && i < n; i++) {
    jstring name = (*env)->GetObjectArrayElement(env, frames, i);
    char *file = dup_utf(env, name);
    char path[4096];
    snprintf(path, sizeof path, "%s/%s", dir, file ? file : "");
    free(file);
    png_image image;
    memset(&image, 0, sizeof image);
    image.version = PNG_IMAGE_VERSION;
    uint8_t *rgba = NULL;
    ok = png_image_begin_read_from_file(&image, path);
    if (ok) {
      image.format = PNG_FORMAT_RGBA;
      rgba = malloc(PNG_IMAGE_SIZE(image));
      ok = rgba && png_image_finish_read(&image, NULL, rgba, 0, NULL);
    }
    if (ok && !enc) {
      width = image.width;
      height = image.height;
      WebPAnimEncoderOptions opts;
      WebPAnimEncoderOptionsInit(&opts);
      opts.anim_params.loop_count = loopCount;
      enc = WebPAnimEncoderNew(width, height, &opts);
      ok = enc != NULL;
    }
    if (ok) ok = (int) image.width == width && (int) image.height == height;
    if (ok) {
      WebPPicture pic;
      ok = WebPPictureInit(&pic);
      pic.use_argb = 1;
      pic.width = width;
      pic.height = height;
      ok = ok && WebPPictureImportRGBA(&pic, rgba, width * 4) && WebPAnimEncoderAdd(enc, &pic, timestamp, &config);
      WebPPictureFree(&pic);
      timestamp += frameMs;
      if (ok) done++;
    }
    free(rgba);
    (*env)->DeleteLocalRef(env, name);
  }
  if (ok && enc) {
    WebPData webp;
    WebPDataInit(&webp);
    ok = WebPAnimEncoderAdd(enc, NULL, timestamp, NULL) && WebPAnimEncoderAssemble(enc, &webp);
    if (ok) {
      FILE *f = fopen(out, "wb");
      ok = f && fwrite(webp.bytes, 1, webp.size, f) == webp.size;
      if (f) fclose(f);
    }
    WebPDataClear(&webp);
  }
  if (enc) WebPAnimEncoderDelete(enc);
  free(out);
  free(dir);
  return ok ? done : 0;
}
