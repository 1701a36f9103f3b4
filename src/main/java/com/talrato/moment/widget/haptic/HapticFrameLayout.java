/*
 * Frame layout that passes touch events and its click listener to a ScaleTouchHelper. It falls
 * back to normal handling when disabled or when the helper declines an event.
 */
package com.talrato.moment.widget.haptic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class HapticFrameLayout extends FrameLayout {

    private ScaleTouchHelper touchHandler = new ScaleTouchHelper(this);

    public HapticFrameLayout(Context context) {
        this(context, null, 0);
    }

    public HapticFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HapticFrameLayout(Context context, AttributeSet attrs, int defStyleAr) {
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

    /**
     * Swapping the helper does not carry over a click listener given to the previous one, so set
     * the listener after calling this.
     */
    public void setCustomTouchHandler(ScaleTouchHelper handler) {
        this.touchHandler = handler;
    }
}
