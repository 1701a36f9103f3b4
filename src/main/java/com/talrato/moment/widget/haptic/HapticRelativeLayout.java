/*
 * Relative layout with the same touch routing as the other haptic views. While it is enabled,
 * events go to its ScaleTouchHelper first, and only unconsumed ones reach the base handling.
 */
package com.talrato.moment.widget.haptic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class HapticRelativeLayout extends RelativeLayout {

    private ScaleTouchHelper touchHandler = new ScaleTouchHelper(this);

    public HapticRelativeLayout(Context context) {
        this(context, null, 0);
    }

    public HapticRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HapticRelativeLayout(Context context, AttributeSet attrs, int defStyleAr) {
        super(context, attrs, defStyleAr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }

        if (touchHandler.handleTouch(event)) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        touchHandler.setClickListener(listener);
    }
}
