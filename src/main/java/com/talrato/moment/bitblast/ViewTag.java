/*
 * Holds a View through a weak reference, so a pending load can point at its view without keeping
 * it alive. Also stores or reads a value on a view under a fixed tag id. Two ViewTags are equal
 * when they refer to the same view. hashCode follows the view while it is reachable and falls back
 * to identity once it is cleared.
 */
package com.talrato.moment.bitblast;

import android.view.View;

import com.google.common.base.Objects;

import java.lang.ref.WeakReference;

public class ViewTag {

    private static final Integer TAG_KEY = R.id.bitblast_tag_id;

    private final WeakReference<View> viewRef;

    public ViewTag(View view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) || other instanceof ViewTag && Objects.equal(((ViewTag)other).viewRef.get(), viewRef.get());
    }

    @Override
    public int hashCode() {
        View view = viewRef.get();
        return view != null ? view.hashCode() : super.hashCode();
    }

    public View getView() {
        return viewRef.get();
    }

    public static void setTag(View view, Object value) {
        // A null view is ignored here, and getTag returns null for one.
        if(view == null) return;
        if (TAG_KEY != null) {
            view.setTag(TAG_KEY, value);
        } else {
            view.setTag(value);
        }
    }

    public static Object getTag(View view) {
        if (view == null)
            return null;
        else if (TAG_KEY != null) {
            return view.getTag(TAG_KEY);
        } else {
            return view.getTag();
        }
    }
}
