/*
 * An image button that wraps every click listener it is given, so each click runs the listener
 * through ClickThrottle.runThrottled.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.talrato.moment.base.ClickThrottle;

/**
 * Image button whose clicks go through ClickThrottle, as AppTextView's do.
 */
public class AppImageButton extends AppCompatImageButton {
    public AppImageButton(Context context) {
        super(context);
    }

    public AppImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // A null listener stays null, so the click handling is cleared rather than wrapped.
        super.setOnClickListener(listener == null ? null : view -> dispatchClick(listener, view));
    }

    private static void dispatchClick(OnClickListener listener, View view) {
        // The throttled task calls the original listener with the clicked view.
        ClickThrottle.runThrottled(() -> listener.onClick(view));
    }
}
