/*
 * Vertical linear layout with a white background and an elevation of 10 dp converted to pixels.
 * These are set in the constructor, so every instance starts with the same look; the one-argument
 * form passes null attributes.
 */
package com.talrato.moment.widget.haptic;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talrato.moment.util.ViewUtils;

public class HapticAppBarContainer extends LinearLayout {

    public HapticAppBarContainer(Context context) { this(context, null); }

    public HapticAppBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);
        setElevation(ViewUtils.dpToPixels(10.0F));
    }
}
