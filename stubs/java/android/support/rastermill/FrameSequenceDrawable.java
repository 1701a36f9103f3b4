/*
 * Stand-in for AOSP's rastermill FrameSequenceDrawable (frameworks/ex/framesequence, no Maven
 * artifact): plays a FrameSequence. The frames are decoded by Android's ImageDecoder into an
 * AnimatedImageDrawable (a still image for a single frame), which this drawable draws and runs
 * with the loop behaviour asked for, clipped to a circle if asked; the finished listener is told
 * when a finite run ends.
 */
package android.support.rastermill;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ImageDecoder;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class FrameSequenceDrawable extends Drawable implements Animatable {
    public static final int LOOP_ONCE = 1;
    public static final int LOOP_INF = 2;
    public static final int LOOP_DEFAULT = 3;
    public static final int LOOP_FINITE = 4;

    public interface OnFinishedListener {
        void onFinished(FrameSequenceDrawable drawable);
    }

    private final Drawable frames;
    private OnFinishedListener onFinished;
    private int loopBehavior = LOOP_DEFAULT;
    private int loopCount = 1;
    private boolean running;
    private boolean circleMask;
    private final Path circle = new Path();

    public FrameSequenceDrawable(FrameSequence sequence) {
        frames = decode(sequence);
        frames.setCallback(new Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                invalidateSelf();
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                scheduleSelf(what, when);
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
                unscheduleSelf(what);
            }
        });
        if (frames instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) frames).registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    finished();
                }
            });
        }
    }

    private static Drawable decode(FrameSequence sequence) {
        // A null or undecodable sequence gives an empty transparent ColorDrawable in this stub,
        // unlike rastermill, whose constructor throws IllegalArgumentException for a null
        // sequence.
        if (sequence != null) {
            try {
                return ImageDecoder.decodeDrawable(ImageDecoder.createSource(sequence.buffer()));
            } catch (IOException | RuntimeException e) {
                // an undecodable sequence shows nothing
            }
        }
        return new ColorDrawable(0);
    }

    private void finished() {
        running = false;
        if (onFinished != null) onFinished.onFinished(this);
    }

    public void setOnFinishedListener(OnFinishedListener listener) {
        onFinished = listener;
    }

    public void setLoopBehavior(int behavior) {
        loopBehavior = behavior;
        applyLoops();
    }

    /** The number of runs for LOOP_FINITE. */
    public void setLoopCount(int count) {
        loopCount = count;
        applyLoops();
    }

    private void applyLoops() {
        if (!(frames instanceof AnimatedImageDrawable)) return;
        AnimatedImageDrawable animated = (AnimatedImageDrawable) frames;
        switch (loopBehavior) {
            case LOOP_ONCE:
                animated.setRepeatCount(0);
                break;
            case LOOP_INF:
                animated.setRepeatCount(AnimatedImageDrawable.REPEAT_INFINITE);
                break;
            case LOOP_FINITE:
                animated.setRepeatCount(Math.max(0, loopCount - 1));
                break;
            default:
                break;
        }
    }

    /** Draws only the circle inscribed in the bounds. */
    public void setCircleMaskEnabled(boolean enabled) {
        circleMask = enabled;
        invalidateSelf();
    }

    @Override
    public void start() {
        running = true;
        if (frames instanceof Animatable) {
            ((Animatable) frames).start();
        } else if (loopBehavior != LOOP_INF) {
            new Handler(Looper.getMainLooper()).post(this::finished);
        }
    }

    @Override
    public void stop() {
        running = false;
        if (frames instanceof Animatable) ((Animatable) frames).stop();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!circleMask) {
            frames.draw(canvas);
            return;
        }
        Rect b = getBounds();
        circle.reset();
        circle.addCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(circle);
        frames.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        frames.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return frames.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frames.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        frames.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        frames.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
