/*
 * Looks up the business button row and its three ColorActionButton views by id in source and
 * assigns them to the BizButtonViewHolder's fields. Each lookup fails at once if the id is missing
 * or the view has the wrong class. unbind nulls the four fields and the target, and throws when
 * the bindings were already cleared.
 */
package com.talrato.moment.ui.profile.vh;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.color.ColorActionButton;

public class BizButtonViewHolder_ViewBinding implements Unbinder {
    private BizButtonViewHolder target;

    public BizButtonViewHolder_ViewBinding(BizButtonViewHolder target, View source) {
        this.target = target;

        // The row is cast to LinearLayout, so the layout must declare it as one or this lookup
        // fails.
        target.bizButtonLayout = Utils.findRequiredViewAsType(source, R.id.biz_button_layout, "field 'bizButtonLayout'", LinearLayout.class);
        target.callButton = Utils.findRequiredViewAsType(source, R.id.call_button, "field 'callButton'", ColorActionButton.class);
        target.emailButton = Utils.findRequiredViewAsType(source, R.id.email_button, "field 'emailButton'", ColorActionButton.class);
        target.websiteButton = Utils.findRequiredViewAsType(source, R.id.website_button, "field 'websiteButton'", ColorActionButton.class);
    }

    @Override
    public void unbind() {
        BizButtonViewHolder target = this.target;
        // Guards against a second unbind, since target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bizButtonLayout = null;
        target.callButton = null;
        target.emailButton = null;
        target.websiteButton = null;
    }
}
