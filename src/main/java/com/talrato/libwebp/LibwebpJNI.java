/*
 * Declares native WebP decode and encode calls. The static block loads the webp_jni library when
 * the class is first used, so the first call fails if the library is absent.
 */
package com.talrato.libwebp;

public class LibwebpJNI {
    static { System.loadLibrary("webp_jni"); }

    public static native String WebPGetDecoderVersion();
    public static native int WebPDecode(final String input, final String output);
    public static native String WebPDecodeFrame(final String input, final String output, final int frameNo);

    public static native int WebPGetEncoderVersion();
    public static native int WebPEncode(final String input, final int quality, final int width, final int height, final String output, String[] audioPath);
}
