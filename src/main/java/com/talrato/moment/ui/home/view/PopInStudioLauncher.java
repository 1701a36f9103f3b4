/*
 * A StudioLauncher whose custom ScaleTouchHelper animates the touched view's layout size rather
 * than its scale properties. Scale-up grows width and height from 1x to 1.25x of the given w0 and
 * h0 over 200 ms, and scale-down shrinks them back over 200 ms. Each animation may run an onEnd
 * callback when it finishes. The bound beer and star views are hidden once inflation completes.
 */
package com.talrato.moment.ui.home.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.rastermill.FrameSequenceImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.widget.StudioLauncher;
import com.talrato.moment.widget.haptic.ScaleTouchHelper;

/**
 * Studio launcher with animation when clicked
 */

public class PopInStudioLauncher extends StudioLauncher {

  private static final String TAG = "PopInStudioLauncher";

  @BindView(R.id.iv_beer)
  PopInBeerImageView beerImageView;

  @BindView(R.id.iv_popin_star)
  FrameSequenceImageView starImageView;

  @BindView(R.id.iv_pin)
  ImageView pinImageView;

  private int beerAniRes = R.raw.beer_ani;
  private int starAniRes = R.raw.pop_in_star_ani;

  public PopInStudioLauncher(final Context context) {
    this(context, null);
  }

  public PopInStudioLauncher(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    setCustomTouchHandler(new ScaleTouchHelper(this) {
      // Set true when either animation starts and false after either one ends, once its onEnd
      // callback has run.
      boolean animating;

      @Override
      public void animateScaleUp(final View v, final int w0, final int h0, final Runnable onEnd) {
        // Resizing through layout params makes the parent lay the view out again on every frame;
        // for example, w0 = 80 grows the width to 100.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.25f).setDuration(200);
        animator.addUpdateListener(va -> applyScaleUp(v, w0, h0, va));
        animator.addListener(new Animator.AnimatorListener() {

          @Override
          public void onAnimationStart(Animator animation) {
            animating = true;
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            if (onEnd != null) onEnd.run();
            animating = false;
          }

          @Override
          public void onAnimationCancel(Animator animation) {

          }

          @Override
          public void onAnimationRepeat(Animator animation) {

          }
        });
        animator.start();
      }

      private void applyScaleUp(View v, int w0, int h0, ValueAnimator va) {
        float scale = (Float) va.getAnimatedValue();
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // The int cast truncates, so w0 = 81 at scale 1.25 gives 101, not 101.25.
        params.width = (int) (w0 * scale);
        params.height = (int) (h0 * scale);
        v.setLayoutParams(params);
      }

      @Override
      public void animateScaleDown(final View v, final int w0, final int h0, final Runnable onEnd) {
        ValueAnimator animator = ValueAnimator.ofFloat(1.25f, 1.f).setDuration(200);
        animator.addUpdateListener(va -> applyScaleDown(v, w0, h0, va));
        animator.addListener(new Animator.AnimatorListener() {

          @Override
          public void onAnimationStart(Animator animation) {
            animating = true;
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            // The end handler writes w0 and h0 exactly and calls requestLayout so the in-place
            // change to the params is applied.
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = w0;
            params.height = h0;
            v.requestLayout();

            if (onEnd != null) onEnd.run();

            animating = false;
          }

          @Override
          public void onAnimationCancel(Animator animation) {

          }

          @Override
          public void onAnimationRepeat(Animator animation) {

          }
        });
        animator.start();
      }

      private void applyScaleDown(View v, int w0, int h0, ValueAnimator va) {
        float scale = (Float) va.getAnimatedValue();
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = (int) (w0 * scale);
        params.height = (int) (h0 * scale);
        v.setLayoutParams(params);
      }
    });
  }


  /**
   * The bound fields are dereferenced right after super.onFinishInflate(), so they must already be
   * set when it returns.
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    beerImageView.setVisibility(GONE);
    starImageView.setVisibility(GONE);
  }

  @Override
  public int getLayoutResource() {
    return R.layout.popin_studio_launcher;
  }
}
