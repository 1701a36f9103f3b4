/*
 * Keeps one listener, possibly null, and forwards it together with the clicked view to a static
 * dispatcher on each click; instances come only from wrap, because the constructor is private.
 */
package com.talrato.moment.widget;

import android.view.View;

/**
 * The click listener AdaptedImageView installs: each click goes through AdaptedImageView.dispatchClick.
 */
final class ImageViewClickWrapper implements View.OnClickListener {
    private final View.OnClickListener listener;

    private ImageViewClickWrapper(View.OnClickListener listener) {
        this.listener = listener;
    }

    static View.OnClickListener wrap(View.OnClickListener listener) {
        return new ImageViewClickWrapper(listener);
    }

    @Override
    public void onClick(View view) {
        AdaptedImageView.dispatchClick(listener, view);
    }
}
