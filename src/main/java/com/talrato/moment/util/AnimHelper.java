/*
 * Plays XML view animations with optional start and end callbacks, and builds enter and exit
 * animation sets that move, scale and fade a view between its own bounds and another rectangle.
 * The six slide and fade methods each pass a fixed animation resource to startAnimation, which
 * loads it, attaches a one-shot listener and starts it on the view. The create methods only build
 * and return an AnimationSet; nothing starts it here. The enter and exit builders mirror each
 * other: enter runs from the other rectangle's geometry back to the view's own, and exit runs from
 * the view's own to the other rectangle.
 */
package com.talrato.moment.util;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.talrato.moment.R;
import com.talrato.moment.callback.ValueConsumer;

public class AnimHelper {

    /**
     * Either callback may be null. onAnimEnd runs after the animation has been cleared from the
     * view.
     */
    public static void startAnimation(final View view, int animId, final ValueConsumer<Animation> onAnimStart, final ValueConsumer<Animation> onAnimEnd) {
        final Animation animation = AnimationUtils.loadAnimation(view.getContext(), animId);
        assert animation != null;
        animation.setFillEnabled(true);
        // Fill-after holds the last frame until the end listener runs; without it the view would
        // jump back before clearAnimation and the callback.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (onAnimStart != null) onAnimStart.accept(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing drops the transformation that fill-after was holding, so any lasting
                // end state, such as visibility, has to come from onAnimEnd.
                view.clearAnimation();
                if (onAnimEnd != null) onAnimEnd.accept(animation);
                // Detaching the listener afterwards keeps a reused Animation instance from firing
                // these callbacks again.
                animation.setAnimationListener(null);
            }


        });

        view.startAnimation(animation);
    }

    /**
     * Each slide and fade method only picks the animation resource; the fill and callback handling
     * all comes from startAnimation.
     */
    public static void slideInFromBottom(final View v, final ValueConsumer<Animation> onAnimStart, final ValueConsumer<Animation> onAnimEnd) {
        startAnimation(v, R.anim.slide_in_bottom, onAnimStart, onAnimEnd);
    }

    public static void slideOutToBottom(final View v, final ValueConsumer<Animation> onAnimStart, final ValueConsumer<Animation> onAnimEnd) {
        startAnimation(v, R.anim.slide_out_bottom, onAnimStart, onAnimEnd);
    }

    public static void slideInFromTop(final View v, final ValueConsumer<Animation> onAnimStart, final ValueConsumer<Animation> onAnimEnd) {
        startAnimation(v, R.anim.slide_in_top, onAnimStart, onAnimEnd);
    }

    public static void slideOutToTop(final View v, final ValueConsumer<Animation> onAnimStart, final ValueConsumer<Animation> onAnimEnd) {
        startAnimation(v, R.anim.slide_out_top, onAnimStart, onAnimEnd);
    }

    public static void fadeIn(final View v, final ValueConsumer<Animation> onAnimStart, final ValueConsumer<Animation> onAnimEnd) {
        startAnimation(v, R.anim.fade_in, onAnimStart, onAnimEnd);
    }

    public static void fadeOut(final View v, final ValueConsumer<Animation> onAnimStart, final ValueConsumer<Animation> onAnimEnd) {
        startAnimation(v, R.anim.fade_out, onAnimStart, onAnimEnd);
    }

    /**
     * Both rectangles share one coordinate space and sourceBorder is the view's own bounds;
     * offsets and scales are fractions of its size. Example: source left 0 and width 1000, target
     * left 200 and width 100 gives a start X offset of 0.2 of the view's width, a start X scale of
     * 0.08 + 0.1 = 0.18 and an X pivot of -0.033 + 0.2 = 0.167. A zero-width or zero-height source
     * gives non-finite fractions rather than an exception.
     */
    public static Animation createEnterAnimation(int durationMillis, float initialAlpha, Rect sourceBorder, Rect targetBorder) {
        AnimationSet set = new AnimationSet(true);
        // The vertical offset uses the centres, not the top edges, so the view starts centred on
        // the target's vertical middle.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, (float)(targetBorder.left - sourceBorder.left) / sourceBorder.width(), Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, (float)(targetBorder.centerY() - sourceBorder.centerY()) / sourceBorder.height(), Animation.RELATIVE_TO_SELF, 0); // translate
        ScaleAnimation scale = new ScaleAnimation(0.08f + (float) targetBorder.width() / sourceBorder.width(), 1, 0.08f + (float) targetBorder.height() / sourceBorder.height(), 1,
                Animation.RELATIVE_TO_SELF, -0.033f + (float)(targetBorder.left - sourceBorder.left) / sourceBorder.width(), Animation.RELATIVE_TO_SELF, 0.5f + (float)(targetBorder.centerY() - sourceBorder.centerY()) / sourceBorder.height()); // zooming
        scale.setDuration(durationMillis);
        AlphaAnimation alpha = new AlphaAnimation(initialAlpha, 1); // fade in
        alpha.setDuration(durationMillis);
        set.addAnimation(translate);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        // The set's duration is set last so that all three children, including the translate,
        // which has no duration of its own, run over the same span with the set's shared
        // interpolator.
        set.setDuration(durationMillis);

        return set;
    }

    // shortcut for opaque view
    public static Animation createEnterAnimationDefault(int durationMillis, Rect sourceBorder, Rect targetBorder) {
        // An initial alpha of 1 means no fade, only the move and scale.
        return createEnterAnimation(durationMillis, 1, sourceBorder, targetBorder);
    }

    public static Animation createExitAnimation(int durationMillis, float finalAlpha, Rect fromBorder, Rect toBorder) {
        AnimationSet set = new AnimationSet(true);
        // Mirrors the enter translate, running from 0 to the target offset instead of from the
        // offset to 0.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, (float)(toBorder.left - fromBorder.left) / fromBorder.width(),
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, (float)(toBorder.centerY() - fromBorder.centerY()) / fromBorder.height());
        // Scales from 1 down to the target-relative size, around the same pivot formula that the
        // enter builder uses.
        ScaleAnimation scale = new ScaleAnimation(1, 0.08f + (float) toBorder.width() / fromBorder.width(), 1, 0.08f + (float) toBorder.height() / fromBorder.height(),
                Animation.RELATIVE_TO_SELF, -0.033f + (float)(toBorder.left - fromBorder.left) / fromBorder.width(), Animation.RELATIVE_TO_SELF, 0.5f + (float)(toBorder.centerY() - fromBorder.centerY()) / fromBorder.height());
        scale.setDuration(durationMillis);
        AlphaAnimation alpha = new AlphaAnimation(1, finalAlpha); // fade out
        alpha.setDuration(durationMillis);
        set.addAnimation(translate);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        set.setDuration(durationMillis);

        return set;
    }

    // shortcut for exiting to opaque view
    public static Animation createExitAnimationDefault(int durationMillis, Rect fromBorder, Rect toBorder) {
        // A final alpha of 1 keeps the view fully opaque throughout.
        return createExitAnimation(durationMillis, 1, fromBorder, toBorder);
    }
}
