/*
 * Sets InformationViewHolder's text to the required textview found in the holder's view, and
 * unbind clears that field; target is nulled on the first unbind, so a second call throws
 * IllegalStateException.
 */
package com.talrato.moment.ui.share;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class SharePage$InformationViewHolder_ViewBinding implements Unbinder {
    private SharePage.InformationViewHolder target;

    public SharePage$InformationViewHolder_ViewBinding(SharePage.InformationViewHolder target, View source) {
        this.target = target;
        target.text = Utils.findRequiredViewAsType(source, R.id.textview, "field 'text'", TextView.class);
    }

    @Override
    public void unbind() {
        SharePage.InformationViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.text = null;
    }
}
