package com.talrato.moment.util;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.talrato.moment.callback.ValueConsumer;

/**
 * The older pages' view animations, played by AnimHelper, and frame animations shown in an image
 * view.
 */
public class AnimationUtil {

  /** Plays the animation resource on the view; the callbacks hear its start and end. */
  public static void animate(View view, int animRes, ValueConsumer<Animation> onStart, ValueConsumer<Animation> onEnd) {
    AnimHelper.startAnimation(view, animRes, onStart, onEnd);
  }

  /** Slides the view in from the bottom. */
  public static void animateIn(View view, ValueConsumer<Animation> onStart, ValueConsumer<Animation> onEnd) {
    AnimHelper.slideInFromBottom(view, onStart, onEnd);
  }

  /** Slides the view out to the bottom. */
  public static void animateOut(View view, ValueConsumer<Animation> onStart, ValueConsumer<Animation> onEnd) {
    AnimHelper.slideOutToBottom(view, onStart, onEnd);
  }

  /** Shows the frame animation (an animation-list drawable) in the image view and starts it. */
  public static void startAnimation(ImageView view, int drawableRes) {
    view.setImageResource(drawableRes);
    Drawable d = view.getDrawable();
    if (d instanceof AnimationDrawable) ((AnimationDrawable) d).start();
  }

  /** Stops the frame animation that the image view shows. */
  public static void stopAnimation(ImageView view) {
    Drawable d = view.getDrawable();
    if (d instanceof AnimationDrawable) ((AnimationDrawable) d).stop();
  }
}
