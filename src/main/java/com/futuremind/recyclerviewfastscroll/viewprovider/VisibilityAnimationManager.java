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
    protected final View a;

    // hide animator
    protected AnimatorSet b;
    // show animator
    protected AnimatorSet c;

    // pivot ratios relative to the measured size
    private float d;
    private float e;

    protected VisibilityAnimationManager(final View target, int showResId,
                             int hideResId,
                             float pivotXRatio,
                             float pivotYRatio,
                             int hideDelay) {

        this.a = target;

        this.d = pivotXRatio;
        this.e = pivotYRatio;

        b = (AnimatorSet) AnimatorInflater.loadAnimator(target.getContext(), hideResId);
        b.setStartDelay(hideDelay);
        b.setTarget(target);

        c = (AnimatorSet) AnimatorInflater.loadAnimator(target.getContext(), showResId);
        c.setTarget(target);

        // Animator.cancel fires onAnimationCancel and then onAnimationEnd; the flag stops a
        // cancelled hide from making the view invisible, and is reset for the next run.
        b.addListener(new AnimatorListenerAdapter() {

            // set when the hide animation was cancelled
            boolean a;

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (a) {
                    a = false;
                } else {
                    target.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                a = true;
            }
        });

        // At construction the view may be unmeasured, giving pivot 0; a() and b() recompute it
        // before starting.
        c();
    }

    // shows the view
    public void a() {

        //can cancel hiding
        b.cancel();

        // The show animation runs only from the invisible state; a view whose hide was just
        // cancelled stays visible without replaying it.
        if (a.getVisibility() == View.INVISIBLE) {
            a.setVisibility(View.VISIBLE);
            c();
            c.start();
        }

    }

    // hides the view after the start delay
    public void b() {
        c();
        // The hide begins after hideDelay (1000 ms by default); calling a() during that delay
        // cancels it.
        b.start();
    }

    // updates the pivot point
    protected void c() {
        a.setPivotX(d * a.getMeasuredWidth());
        a.setPivotY(e * a.getMeasuredHeight());
    }

    public static class Builder extends AbsBuilder<VisibilityAnimationManager> {
        public Builder(View view) {
            super(view);
        }

        @Override
        public VisibilityAnimationManager a() {
            // Builder fields map to constructor order: b show, c hide, e and f pivots, d delay.
            return new VisibilityAnimationManager(a, b, c, e, f, d);
        }
    }

    public static abstract class AbsBuilder<T extends VisibilityAnimationManager> {

        // animated view
        protected final View a;
        // show animator resource
        protected int b;
        // hide animator resource
        protected int c;
        // hide delay
        protected int d;
        // pivot x ratio
        protected float e;
        // pivot y ratio
        protected float f;

        public AbsBuilder(View view) {
            this.a = view;
            b = R.animator.fastscroll__default_show;
            c = R.animator.fastscroll__default_hide;
            // Hide delay in milliseconds; the pivots default to the centre.
            d = 1000;
            e = 0.5f;
            f = 0.5f;
        }

        public AbsBuilder<T> a(float pivotX) {
            this.e = pivotX;
            return this;
        }

        public AbsBuilder<T> b(float pivotY) {
            this.f = pivotY;
            return this;
        }

        public abstract T a();
    }

}
