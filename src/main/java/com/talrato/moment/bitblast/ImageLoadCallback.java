package com.talrato.moment.bitblast;

/**
 * Told once an image loaded into its view, or that it could not be loaded. Its callers implement
 * it in one of two forms, onLoaded/onFailed or the load callback's onSuccess/onError; each form
 * answers for the other.
 */
public interface ImageLoadCallback extends LoadRequest.LoadCallback {
    default void onLoaded() { onSuccess(); }
    default void onFailed() { onError(); }
    @Override default void onSuccess() { onLoaded(); }
    @Override default void onError() { onFailed(); }
}
