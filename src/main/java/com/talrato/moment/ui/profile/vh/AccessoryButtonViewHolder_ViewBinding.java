/*
 * Looks up the four shortcut views by id in source and assigns them to the
 * AccessoryButtonViewHolder's public fields. unbind clears those fields and the target, and throws
 * if it is called a second time. Each lookup fails straight away when its id is missing from the
 * layout.
 */
package com.talrato.moment.ui.profile.vh;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class AccessoryButtonViewHolder_ViewBinding implements Unbinder {
    private AccessoryButtonViewHolder target;

    public AccessoryButtonViewHolder_ViewBinding(AccessoryButtonViewHolder target, View source) {
        this.target = target;

        // These fields are plain View, so findRequiredView is used with no type check.
        target.avatarButton = Utils.findRequiredView(source, R.id.avatar_button_layout, "field 'avatarButton'");
        target.avatarRedDot = Utils.findRequiredView(source, R.id.avatar_red_dot, "field 'avatarRedDot'");
        target.storeButton = Utils.findRequiredView(source, R.id.store_button_layout, "field 'storeButton'");
        target.storeRedDot = Utils.findRequiredView(source, R.id.store_red_dot, "field 'storeRedDot'");
    }

    @Override
    public void unbind() {
        AccessoryButtonViewHolder target = this.target;
        // The first unbind nulls target, so any later call lands here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatarButton = null;
        target.avatarRedDot = null;
        target.storeButton = null;
        target.storeRedDot = null;
    }
}
