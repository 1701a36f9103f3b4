package com.talrato.moment.widget;

import android.view.View;

import com.talrato.moment.base.ClickThrottle;

/**
 * The click listener TalratoTextView installs: repeated clicks on the same view within the
 * throttle's window are dropped.
 */
final class ClickListenerWrapper implements View.OnClickListener {
    private final View view;
    private final View.OnClickListener listener;

    ClickListenerWrapper(View view, View.OnClickListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) ClickThrottle.runForView(view, 600, () -> listener.onClick(v));
    }
}
