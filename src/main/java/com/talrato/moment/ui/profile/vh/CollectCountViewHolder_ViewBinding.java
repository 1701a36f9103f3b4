/*
 * Looks up the collect-count row, its text and its arrow icon by id in source and assigns them to
 * the CollectCountViewHolder's public fields. unbind clears the three fields and the target, and
 * throws on a repeat call. Each lookup fails at once if its id is missing or its view is of the
 * wrong class.
 */
package com.talrato.moment.ui.profile.vh;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.color.ColorIcon;

public class CollectCountViewHolder_ViewBinding implements Unbinder {
    private CollectCountViewHolder target;

    public CollectCountViewHolder_ViewBinding(CollectCountViewHolder target, View source) {
        this.target = target;

        target.collectCountLayout = Utils.findRequiredViewAsType(source, R.id.collect_count_layout, "field 'collectCountLayout'", LinearLayout.class);
        target.collectCountText = Utils.findRequiredViewAsType(source, R.id.collect_count_text, "field 'collectCountText'", TextView.class);
        // The arrow must be a ColorIcon, since applyColor calls setColor and setImageResourceId on
        // it.
        target.arrowImage = Utils.findRequiredViewAsType(source, R.id.arrow_image, "field 'arrowImage'", ColorIcon.class);
    }

    @Override
    public void unbind() {
        CollectCountViewHolder target = this.target;
        // Once target has been nulled, a repeated unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.collectCountLayout = null;
        target.collectCountText = null;
        target.arrowImage = null;
    }
}
