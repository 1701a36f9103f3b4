/*
 * Image button that routes its touch handling and click listener through a ScaleTouchHelper bound
 * to itself. While the button is enabled, each touch event goes to the helper first. Only events
 * the helper does not consume reach the normal button handling, and when the button is disabled
 * the helper is bypassed.
 */
package com.talrato.moment.widget.haptic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talrato.moment.widget.AppImageButton;

public class HapticButton extends AppImageButton {

    private static final String TAG = "HapticButton";

    private ScaleTouchHelper touchHandler = new ScaleTouchHelper(this);

    public HapticButton(Context context) {
        this(context, null, 0);
    }

    public HapticButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HapticButton(Context context, AttributeSet attrs, int defStyleAr) {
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
