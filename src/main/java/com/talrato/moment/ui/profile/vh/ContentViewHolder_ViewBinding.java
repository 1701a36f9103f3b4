/*
 * Looks up the title and list views by id in source and assigns them to the ContentViewHolder's
 * fields, whatever its item type. unbind clears both fields and the target, and throws if called
 * after the bindings are already cleared.
 */
package com.talrato.moment.ui.profile.vh;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class ContentViewHolder_ViewBinding implements Unbinder {
    private ContentViewHolder target;

    public ContentViewHolder_ViewBinding(ContentViewHolder target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.textview, "field 'title'", TextView.class);
        // Must match the RecyclerView class, because the ContentViewHolder constructor sets a
        // layout manager on it.
        target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ContentViewHolder target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.listView = null;
    }
}
