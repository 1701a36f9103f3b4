/*
 * Extends the base camera dashboard binding with the shutter button.
 */
package com.talrato.moment.ui.capture.dashboard;

import android.view.View;
import android.widget.ImageButton;

import butterknife.internal.Utils;

import com.talrato.moment.R;

public class ShapeCameraDashboard_ViewBinding extends BaseCameraDashboard_ViewBinding {
    private ShapeCameraDashboard target;

    public ShapeCameraDashboard_ViewBinding(ShapeCameraDashboard target, View source) {
        super(target, source);
        this.target = target;

        // The base constructor binds the inherited views first, and the layout must also contain
        // button_shutter.
        target.shutterButton = Utils.findRequiredViewAsType(source, R.id.button_shutter, "field 'shutterButton'", ImageButton.class);
    }

    @Override
    public void unbind() {
        com.talrato.moment.ui.capture.dashboard.ShapeCameraDashboard target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // This class clears its own field first, and super.unbind then clears the inherited
        // bindings.
        target.shutterButton = null;

        super.unbind();
    }
}
