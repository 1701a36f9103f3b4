/*
 * Drives ViewPager page animation in a fixed order. A base pass resets rotation, scale, pivots and
 * vertical offset and cancels the pager's horizontal slide. Subclasses then transform the page
 * content and an optional overlay, and two hook methods tune the base pass.
 */
package com.talrato.moment.ui.post.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    @Override
    public final void transformPage(View view, float position) {
        applyBaseTransform(view, position);
        transformPageContent(view, position);
        transformOverlay(view, position);
    }

    protected void applyBaseTransform(View view, float position) {
        final float width = view.getWidth();
        view.setRotationX(0f);
        view.setRotationY(0f);
        view.setRotation(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setPivotX(0f);
        view.setPivotY(0f);
        view.setTranslationY(0f);
        // Translating by -width*position keeps each page where it is, so a page at position 0.5 is
        // moved back by half a width and the subclass supplies all of the motion.
        view.setTranslationX(isTranslationDisabled() ? 0f : -width * position);
        if (fadesOutOffscreen()) {
            // With fading on, pages one or more positions away are hidden, and every page is
            // disabled.
            view.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
            view.setAlpha(1f);
        }
    }

    protected boolean isTranslationDisabled() {
        return false;
    }

    protected boolean fadesOutOffscreen() {
        return true;
    }

    protected abstract void transformPageContent(View page, float position);

    protected void transformOverlay(View view, float position) {/* optional */}
}
