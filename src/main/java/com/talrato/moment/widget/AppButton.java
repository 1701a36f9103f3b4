/*
 * A button that wraps every click listener it is given, so each click runs the listener through
 * ClickThrottle.runThrottled.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.talrato.moment.base.ClickThrottle;

/**
 * Button whose clicks go through ClickThrottle, as AppTextView's do.
 */
public class AppButton extends AppCompatButton {
    public AppButton(Context context) {
        super(context);
    }

    public AppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // A null listener is passed through as null, so clearing the listener leaves no wrapper
        // behind.
        super.setOnClickListener(listener == null ? null : view -> dispatchClick(listener, view));
    }

    private static void dispatchClick(OnClickListener listener, View view) {
        // The caller's listener gets the same view the click came from.
        ClickThrottle.runThrottled(() -> listener.onClick(view));
    }
}
