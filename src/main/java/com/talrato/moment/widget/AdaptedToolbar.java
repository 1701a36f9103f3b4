/*
 * Toolbar whose own touch handling can be switched off at runtime through setClickThrough.
 */
package com.talrato.moment.widget;

import android.content.Context;
import androidx.appcompat.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Toolbar that can let touches pass through it
 */
public class AdaptedToolbar extends Toolbar {
    private boolean clickThrough = false;

    public AdaptedToolbar(Context context) {
        super(context);
    }

    public AdaptedToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptedToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While clickThrough is true the superclass is skipped and false is returned, so the
        // toolbar does not consume the event; while it is false the toolbar behaves as usual.
        return !clickThrough && super.onTouchEvent(event);
    }

    public void setClickThrough(boolean value) {
        clickThrough = value;
    }
}
