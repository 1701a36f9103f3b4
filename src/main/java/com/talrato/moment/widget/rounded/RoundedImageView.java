/*
 * ImageView clipped to rounded corners. Both constructors end in the two-argument one, which
 * applies the default radius, so a later setRadius replaces that outline provider.
 */
package com.talrato.moment.widget.rounded;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.talrato.moment.util.ViewUtils;

/**
 * An image with rounded corners: 8dp unless setRadius changes it.
 */
public class RoundedImageView extends AppCompatImageView implements Roundable {
    public RoundedImageView(Context context) {
        // Chains on so that the default radius applies to views built in code too.
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRadius(ViewUtils.dpToPixels(8));
    }

    public void setRadius(int radius) {
        applyRoundedCorners(this, radius);
    }
}
