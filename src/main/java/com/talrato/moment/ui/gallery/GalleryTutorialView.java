package com.talrato.moment.ui.gallery;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A hint laid over the gallery that pulses while it is shown. The gallery pauses and resumes it
 * with its own visibility; dismiss takes it off the window.
 */
class GalleryTutorialView extends FrameLayout {
  private final ValueAnimator pulse;

  GalleryTutorialView(Context context) {
    super(context);
    pulse = ObjectAnimator.ofFloat(this, ALPHA, 1f, 0.6f);
    pulse.setDuration(800);
    pulse.setRepeatMode(ValueAnimator.REVERSE);
    pulse.setRepeatCount(ValueAnimator.INFINITE);
    pulse.start();
  }

  void pause() {
    pulse.pause();
  }

  void resume() {
    pulse.resume();
  }

  void dismiss() {
    pulse.cancel();
    if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
  }
}
