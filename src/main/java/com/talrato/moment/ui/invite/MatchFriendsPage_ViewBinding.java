/*
 * Binds MatchFriendsPage's action button and list to the views with ids button_action and listview
 * in a source view, and sets both fields back to null on unbind.
 */
package com.talrato.moment.ui.invite;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class MatchFriendsPage_ViewBinding implements Unbinder {
    private MatchFriendsPage target;

    public MatchFriendsPage_ViewBinding(MatchFriendsPage target, View source) {
        this.target = target;

        // A missing view, or one of another type, makes the lookup fail instead of leaving the
        // field null.
        target.actionButton = Utils.findRequiredViewAsType(source, R.id.button_action, "field 'actionButton'", Button.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        MatchFriendsPage target = this.target;
        // Unbinding a second time throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actionButton = null;
        target.listView = null;
    }
}
