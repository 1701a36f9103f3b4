/*
 * Stand-in for FrameSequenceImageView (an ImageView for rastermill's FrameSequenceDrawable that
 * ships with no Maven artifact): shows an animated WebP or GIF raw resource as a
 * FrameSequenceDrawable and runs it with the loop behaviour, loop count and finished listener set
 * on the view.
 */
package android.support.rastermill;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class FrameSequenceImageView extends ImageView {
    private int loopBehavior = FrameSequenceDrawable.LOOP_DEFAULT;
    private int loopCount = 1;
    private FrameSequenceDrawable.OnFinishedListener onFinished;

    public FrameSequenceImageView(Context context) {
        super(context);
    }

    public FrameSequenceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameSequenceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoopBehavior(int behavior) {
        loopBehavior = behavior;
    }

    public void setLoopCount(int count) {
        loopCount = count;
    }

    public void setOnFinishedListener(FrameSequenceDrawable.OnFinishedListener listener) {
        onFinished = listener;
    }

    /** Decodes the raw resource, shows it and starts it. */
    public void setAnimationResource(int rawId) {
        FrameSequence sequence;
        try (InputStream in = getResources().openRawResource(rawId)) {
            sequence = FrameSequence.decodeStream(in);
        } catch (IOException e) {
            sequence = null;
        }
        FrameSequenceDrawable drawable = new FrameSequenceDrawable(sequence);
        drawable.setLoopBehavior(loopBehavior);
        drawable.setLoopCount(loopCount);
        drawable.setOnFinishedListener(onFinished);
        setImageDrawable(drawable);
        drawable.start();
    }

    /** Starts the shown sequence. */
    public void start() {
        Drawable d = getDrawable();
        if (d instanceof FrameSequenceDrawable) ((FrameSequenceDrawable) d).start();
    }

    /** Stops the shown sequence. */
    public void stop() {
        Drawable d = getDrawable();
        if (d instanceof FrameSequenceDrawable) ((FrameSequenceDrawable) d).stop();
    }
}
