package com.talrato.moment.bitblast;

/**
 * Told once an image loaded into its view, or that it could not be loaded.
 */
public interface ImageLoadCallback {
    void onLoaded();
    void onFailed();
}
