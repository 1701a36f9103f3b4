package com.talrato.moment.widget.rounded;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A view whose outline, and so its content and shadow, follows a rectangle with rounded corners.
 */
public interface Roundable {
    /**
     * A radius of 0 or less goes back to the background's outline, without clipping.
     */
    default void applyRoundedCorners(View view, int radius) {
        if (radius <= 0) {
            view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            view.setClipToOutline(false);
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
