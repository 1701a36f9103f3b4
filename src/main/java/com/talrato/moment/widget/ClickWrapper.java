/*
 * Holds one listener, which may be null, and hands it with the clicked view to a static dispatcher
 * on each click; wrap is the only way to build one, because the constructor is private.
 */
package com.talrato.moment.widget;

import android.view.View;

/**
 * The click listener AdaptedButton installs: each click goes through AdaptedButton.dispatchClick.
 */
final class ClickWrapper implements View.OnClickListener {
    private final View.OnClickListener listener;

    private ClickWrapper(View.OnClickListener listener) {
        this.listener = listener;
    }

    static View.OnClickListener wrap(View.OnClickListener listener) {
        return new ClickWrapper(listener);
    }

    @Override
    public void onClick(View view) {
        AdaptedButton.dispatchClick(listener, view);
    }
}
