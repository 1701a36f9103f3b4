/*
 * Binds the background, action bar and chip container of a SubFilter to its fields by id inside
 * the given source view. unbind nulls them once and throws if called again.
 */
package com.talrato.moment.ui.home.filter;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.haptic.HapticActionBar;

public class SubFilter_ViewBinding implements Unbinder {
    private SubFilter target;

    public SubFilter_ViewBinding(SubFilter target, View source) {
        this.target = target;

        target.bgView = Utils.findRequiredView(source, R.id.bg, "field 'bgView'");
        target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", HapticActionBar.class);
        // The chip container only needs to be a ViewGroup, since SubFilter just adds and removes
        // chip views through it.
        target.itemsView = Utils.findRequiredViewAsType(source, R.id.filter_items, "field 'itemsView'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        SubFilter target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.bgView = null;
        target.actionBar = null;
        target.itemsView = null;
    }
}
