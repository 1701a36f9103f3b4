/*
 * Copies three views from a source view into fields of a BaseMapPage and clears them again on
 * unbind. The action bar and the mask can be left null when absent, while a missing map container
 * makes the required lookup throw.
 */
package com.talrato.moment.map;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.haptic.HapticActionBar;

public class BaseMapPage_ViewBinding implements Unbinder {
    private BaseMapPage target;

    public BaseMapPage_ViewBinding(BaseMapPage target, View source) {
        this.target = target;

        target.mActionBar = Utils.findOptionalViewAsType(source, R.id.action_bar, "field 'mActionBar'", HapticActionBar.class);
        target.mMapContainer = Utils.findRequiredViewAsType(source, R.id.map_container, "field 'mMapContainer'", ViewGroup.class);
        target.mMapMaskView = source.findViewById(R.id.map_mask);
    }

    @Override
    public void unbind() {
        BaseMapPage target = this.target;
        // target is nulled before the fields, so a second unbind call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mActionBar = null;
        target.mMapContainer = null;
        target.mMapMaskView = null;
    }
}
