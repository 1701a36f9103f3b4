/*
 * Binds PhotoDashboard's three views by id at construction and clears them again on unbind.
 */
package com.talrato.moment.ui.capture.dashboard;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.color.MaskView;
import com.talrato.moment.widget.haptic.HapticActionBar;

public class PhotoDashboard_ViewBinding implements Unbinder {
    private com.talrato.moment.ui.capture.dashboard.PhotoDashboard target;

    public PhotoDashboard_ViewBinding(com.talrato.moment.ui.capture.dashboard.PhotoDashboard target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from source or the view has a
        // different type, so the layout must contain all three views.
        target.mPhotoImage = Utils.findRequiredViewAsType(source, R.id.photo_image, "field 'mPhotoImage'", ImageView.class);
        target.mMaskView = Utils.findRequiredViewAsType(source, R.id.mask_view, "field 'mMaskView'", MaskView.class);
        target.mActionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mActionBar'", HapticActionBar.class);
    }

    @Override
    public void unbind() {
        com.talrato.moment.ui.capture.dashboard.PhotoDashboard target = this.target;
        // Target is nulled before the fields are cleared, so any later call to unbind hits this
        // exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPhotoImage = null;
        target.mMaskView = null;
        target.mActionBar = null;
    }
}
