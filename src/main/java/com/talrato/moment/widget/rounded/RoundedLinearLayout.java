/*
 * LinearLayout with Roundable's rounded-corner outline; it starts unrounded, and setRadius
 * installs a new provider on each call, so the latest radius wins.
 */
package com.talrato.moment.widget.rounded;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundedLinearLayout extends LinearLayout implements Roundable {
    public RoundedLinearLayout(Context context) {
        super(context);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        applyRoundedCorners(this, radius);
    }
}
