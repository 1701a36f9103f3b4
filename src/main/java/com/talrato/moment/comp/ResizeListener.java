package com.talrato.moment.comp;

/**
 * Set on an AutoResizeTextButton to hear of its text being fitted. Nothing in the app sets one, and
 * the button calls no member of it.
 */
public interface ResizeListener {
}
