/*
 * Turns a view's touches into a grow-on-press, shrink-on-release effect that ends in a click. The
 * owner feeds each MotionEvent to handleTouch. A down scales the view to 1.25x about its centre.
 * An up shrinks it back and, once the shrink finishes, fires the listener only if the release
 * point lies inside the view's visible area. A cancel shrinks it with no click. The pressed flag
 * pairs each down with at most one up or cancel, and clicks pass through ClickThrottle.
 */
package com.talrato.moment.widget.haptic;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.talrato.moment.base.ClickThrottle;

public class ScaleTouchHelper {
    private static final String TAG = "b";

    /**
     * True from the down that starts the grow until the matching up or cancel; a repeated down
     * does not restart the grow, and an up or cancel without a prior down does nothing.
     */
    private boolean pressed;
    /**
     * -1 means not yet read; the size is re-read on each touch while it is zero or less, so a
     * touch before layout does not fix it at zero.
     */
    private int cachedWidth = -1;
    private int cachedHeight = -1;
    private final View targetView;
    private View.OnClickListener clickListener;

    public ScaleTouchHelper(View targetView) {
        this.targetView = targetView;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns true for down and up so the caller consumes them and keeps receiving the gesture;
     * cancel and every other action, moves included, return false.
     */
    public boolean handleTouch(MotionEvent event) {
        if (cachedWidth <= 0) cachedWidth = targetView.getWidth();
        if (cachedHeight <= 0) cachedHeight = targetView.getHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                targetView.clearAnimation();
                if (!pressed) {
                    pressed = true;
                    animateScaleUp(targetView, cachedWidth, cachedHeight, null);
                }
                return true;

            case MotionEvent.ACTION_UP:
                targetView.clearAnimation();
                if (pressed) {
                    pressed = false;
                    // A copy is kept because the click check runs only when the 200 ms shrink
                    // ends; dispatchClick recycles it.
                    MotionEvent upEvent = MotionEvent.obtain(event);
                    animateScaleDown(targetView, cachedWidth, cachedHeight, () -> dispatchClick(upEvent));
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                targetView.clearAnimation();
                if (pressed) {
                    pressed = false;
                    animateScaleDown(targetView, cachedWidth, cachedHeight, null);
                }
                break;
        }

        return false;
    }

    /**
     * Rect.contains treats right and bottom as exclusive. For a fully visible 200x100 view the
     * rect is (0,0,200,100), so a release at (150,40) clicks and one at (250,40), after dragging
     * off, does not. The copy is recycled whether or not a listener is set.
     */
    private void dispatchClick(MotionEvent event) {
        Rect trackingRect = new Rect();
        targetView.getLocalVisibleRect(trackingRect);
        if (clickListener != null) {
            if (trackingRect.contains((int) event.getX(), (int) event.getY())) {
                ClickThrottle.runThrottled(this::invokeClick);
            }
        }
        event.recycle();
    }

    private void invokeClick() {
        clickListener.onClick(targetView);
    }

    /**
     * Grows both axes from 1 to 1.25 about the centre over 300 ms; fill-after holds the result, so
     * a 200x100 view stays drawn at 250x125 until the next animation or clear.
     */
    public void animateScaleUp(View v, int width, int height, Runnable endAction) {
        Animation scaleAnimation = new ScaleAnimation(1f, 1.25f, 1f, 1.25f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);

        scaleAnimation.setDuration(300);
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillAfter(true);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (endAction != null) endAction.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(scaleAnimation);
    }

    /**
     * Clears the animation at the end to drop the held 1.25 state, then runs endAction, which
     * after a release is the deferred click.
     */
    public void animateScaleDown(View v, int width, int height, Runnable endAction) {
        Animation scaleAnimation = new ScaleAnimation(1.25f, 1f, 1.25f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillAfter(true);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.clearAnimation();
                if (endAction != null) endAction.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(scaleAnimation);
    }
}
