/*
 * Looks up the textview id under source as a required TextView and stores it in the holder; the
 * target is kept only so that unbind() can null that field once.
 */
package com.talrato.moment.ui.profile.vh;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

/**
 * Assigns the holder's bound text from the item layout and clears it on unbind.
 */
public class FollowedByViewHolder_ViewBinding implements Unbinder {
    private FollowedByViewHolder target;

    public FollowedByViewHolder_ViewBinding(FollowedByViewHolder target, View source) {
        this.target = target;

        target.text = Utils.findRequiredViewAsType(source, R.id.textview, "field 'text'", TextView.class);
    }

    @Override
    public void unbind() {
        FollowedByViewHolder target = this.target;
        // A second unbind() finds target null and throws, so the bindings are cleared at most
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.text = null;
    }
}
