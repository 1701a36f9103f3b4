/*
 * Stand-in for AOSP's rastermill FrameSequence (frameworks/ex/framesequence, no Maven artifact):
 * the encoded bytes of an animated WebP or GIF, read from a stream. Decoding is handed on to
 * Android's own android.graphics.ImageDecoder by FrameSequenceDrawable.
 */
package android.support.rastermill;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class FrameSequence {
    private final byte[] data;

    private FrameSequence(byte[] data) {
        this.data = data;
    }

    /** Reads the whole stream; null when it can't be read or is empty. */
    public static FrameSequence decodeStream(InputStream stream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16 * 1024];
            for (int n; (n = stream.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.size() == 0 ? null : new FrameSequence(out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    ByteBuffer buffer() {
        return ByteBuffer.wrap(data);
    }
}
