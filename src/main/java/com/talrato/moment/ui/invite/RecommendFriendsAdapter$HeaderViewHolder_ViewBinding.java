/*
 * Binds a header row holder's text field to the find_friends_header_textview_name view inside the
 * row, and clears it on unbind.
 */
package com.talrato.moment.ui.invite;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class RecommendFriendsAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
    private RecommendFriendsAdapter.HeaderViewHolder target;

    public RecommendFriendsAdapter$HeaderViewHolder_ViewBinding(RecommendFriendsAdapter.HeaderViewHolder target, View source) {
        this.target = target;

        // The lookup fails when the row layout lacks a TextView with that id.
        target.text = Utils.findRequiredViewAsType(source, R.id.find_friends_header_textview_name, "field 'text'", TextView.class);
    }

    @Override
    public void unbind() {
        RecommendFriendsAdapter.HeaderViewHolder target = this.target;
        // A second unbind throws because the first already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.text = null;
    }
}
