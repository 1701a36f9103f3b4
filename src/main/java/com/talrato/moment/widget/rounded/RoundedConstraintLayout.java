/*
 * ConstraintLayout that rounds its corners through Roundable's default method; nothing is clipped
 * until setRadius is called, and each call replaces the outline provider.
 */
package com.talrato.moment.widget.rounded;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class RoundedConstraintLayout extends ConstraintLayout implements Roundable {
    public RoundedConstraintLayout(Context context) {
        super(context);
    }

    public RoundedConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        applyRoundedCorners(this, radius);
    }
}
