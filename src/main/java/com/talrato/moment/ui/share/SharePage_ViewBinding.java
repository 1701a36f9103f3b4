/*
 * Sets SharePage's listView to the required listview found in the page's view and clears it on
 * unbind; target is nulled first, so a repeated unbind throws IllegalStateException.
 */
package com.talrato.moment.ui.share;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class SharePage_ViewBinding implements Unbinder {
    private SharePage target;

    public SharePage_ViewBinding(SharePage target, View source) {
        this.target = target;
        target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SharePage target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.listView = null;
    }
}
