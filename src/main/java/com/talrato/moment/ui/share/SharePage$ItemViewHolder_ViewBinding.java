/*
 * Sets ItemViewHolder's icon and text from the required imageview and textview in the holder's
 * view, and unbind nulls both fields along with the target.
 */
package com.talrato.moment.ui.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class SharePage$ItemViewHolder_ViewBinding implements Unbinder {
    private SharePage.ItemViewHolder target;

    public SharePage$ItemViewHolder_ViewBinding(SharePage.ItemViewHolder target, View source) {
        this.target = target;
        // findRequiredViewAsType throws when the view is missing or of another type, so the item
        // layout has to contain both ids.
        target.icon = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'icon'", ImageView.class);
        target.text = Utils.findRequiredViewAsType(source, R.id.textview, "field 'text'", TextView.class);
    }

    @Override
    public void unbind() {
        // target is null after the first unbind, so a repeated call throws instead of clearing the
        // fields twice.
        SharePage.ItemViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.icon = null;
        target.text = null;
    }
}
