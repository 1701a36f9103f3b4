package com.futuremind.recyclerviewfastscroll.viewprovider;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import com.talrato.moment.R;

/**
 * Wrapper for animators. Includes logic for pivot point and cancelling hide animations.
 */
public class VisibilityAnimationManager {

    // animated view
    protected final View view;

    // hide animator
    protected AnimatorSet hideAnimator;
    // show animator
    protected AnimatorSet showAnimator;

    // pivot ratios relative to the measured size
    private float pivotXRelative;
    private float pivotYRelative;

    protected VisibilityAnimationManager(final View target, int showResId,
                             int hideResId,
                             float pivotXRatio,
                             float pivotYRatio,
                             int hideDelay) {

        this.view = target;

        this.pivotXRelative = pivotXRatio;
        this.pivotYRelative = pivotYRatio;

        hideAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(target.getContext(), hideResId);
        hideAnimator.setStartDelay(hideDelay);
        hideAnimator.setTarget(target);

        showAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(target.getContext(), showResId);
        showAnimator.setTarget(target);

        // Animator.cancel fires onAnimationCancel and then onAnimationEnd; the flag stops a
        // cancelled hide from making the view invisible, and is reset for the next run.
        hideAnimator.addListener(new AnimatorListenerAdapter() {

            // set when the hide animation was cancelled
            boolean wasCanceled;

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (wasCanceled) {
                    wasCanceled = false;
                } else {
                    target.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                wasCanceled = true;
            }
        });

        // At construction the view may be unmeasured, giving pivot 0; show() and hide() recompute
        // it before starting.
        updatePivot();
    }

    // shows the view
    public void show() {

        //can cancel hiding
        hideAnimator.cancel();

        // The show animation runs only from the invisible state; a view whose hide was just
        // cancelled stays visible without replaying it.
        if (view.getVisibility() == View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
            updatePivot();
            showAnimator.start();
        }

    }

    // hides the view after the start delay
    public void hide() {
        updatePivot();
        // The hide begins after hideDelay (1000 ms by default); calling show() during that delay
        // cancels it.
        hideAnimator.start();
    }

    // updates the pivot point
    protected void updatePivot() {
        view.setPivotX(pivotXRelative * view.getMeasuredWidth());
        view.setPivotY(pivotYRelative * view.getMeasuredHeight());
    }

    public static class Builder extends AbsBuilder<VisibilityAnimationManager> {
        public Builder(View view) {
            super(view);
        }

        @Override
        public VisibilityAnimationManager build() {
            // Builder fields map to constructor order: show, hide, the two pivots, delay.
            return new VisibilityAnimationManager(view, showAnimatorResource, hideAnimatorResource, pivotX, pivotY, hideDelay);
        }
    }

    public static abstract class AbsBuilder<T extends VisibilityAnimationManager> {

        // animated view
        protected final View view;
        // show animator resource
        protected int showAnimatorResource;
        // hide animator resource
        protected int hideAnimatorResource;
        // hide delay
        protected int hideDelay;
        // pivot x ratio
        protected float pivotX;
        // pivot y ratio
        protected float pivotY;

        public AbsBuilder(View view) {
            this.view = view;
            showAnimatorResource = R.animator.fastscroll__default_show;
            hideAnimatorResource = R.animator.fastscroll__default_hide;
            // Hide delay in milliseconds; the pivots default to the centre.
            hideDelay = 1000;
            pivotX = 0.5f;
            pivotY = 0.5f;
        }

        public AbsBuilder<T> withPivotX(float pivotX) {
            this.pivotX = pivotX;
            return this;
        }

        public AbsBuilder<T> withPivotY(float pivotY) {
            this.pivotY = pivotY;
            return this;
        }

        public abstract T build();
    }

}
