/*
 * Holds one listener, which may be null, and passes it with the clicked view to a static
 * dispatcher on every click; wrap is the only way to build one, since the constructor is private.
 */
package com.talrato.moment.widget;

import android.view.View;

/**
 * The click listener AdaptedImageButton installs: each click goes through AdaptedImageButton.dispatchClick.
 */
final class ImageButtonClickWrapper implements View.OnClickListener {
    private final View.OnClickListener listener;

    private ImageButtonClickWrapper(View.OnClickListener listener) {
        this.listener = listener;
    }

    static View.OnClickListener wrap(View.OnClickListener listener) {
        return new ImageButtonClickWrapper(listener);
    }

    @Override
    public void onClick(View view) {
        AdaptedImageButton.dispatchClick(listener, view);
    }
}
