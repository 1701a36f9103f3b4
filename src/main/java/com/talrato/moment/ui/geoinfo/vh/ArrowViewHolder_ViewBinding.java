/*
 * Assigns the holder's arrow field from the iv_arrow view found under source, which must be
 * present as an ImageView, and clears that field again on unbind.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class ArrowViewHolder_ViewBinding implements Unbinder {
    private ArrowViewHolder target;

    public ArrowViewHolder_ViewBinding(ArrowViewHolder target, View source) {
        this.target = target;

        target.arrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'arrow'", ImageView.class);
    }

    @Override
    public void unbind() {
        ArrowViewHolder target = this.target;
        // target is nulled by the first unbind, so a second call throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.arrow = null;
    }
}
