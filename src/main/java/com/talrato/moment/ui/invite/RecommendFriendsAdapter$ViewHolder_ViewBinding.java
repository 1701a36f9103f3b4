/*
 * Binds the seven view fields of a user row holder to views inside the row by id, and clears them
 * all on unbind. Every lookup is required, so each field is set once the constructor finishes.
 */
package com.talrato.moment.ui.invite;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.UserIconView;
import com.talrato.moment.widget.color.ColorIcon;

public class RecommendFriendsAdapter$ViewHolder_ViewBinding implements Unbinder {
    private RecommendFriendsAdapter.ViewHolder target;

    public RecommendFriendsAdapter$ViewHolder_ViewBinding(RecommendFriendsAdapter.ViewHolder target, View source) {
        this.target = target;

        // userActionView is taken as a plain View; the other fields are checked against their
        // declared types.
        target.userActionView = Utils.findRequiredView(source, R.id.user_action_view, "field 'userActionView'");
        target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
        target.userIcon = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'userIcon'", UserIconView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'name'", TextView.class);
        target.uid = Utils.findRequiredViewAsType(source, R.id.textview_uid, "field 'uid'", TextView.class);
        target.bizColorIcon = Utils.findRequiredViewAsType(source, R.id.biz_color_icon, "field 'bizColorIcon'", com.talrato.moment.widget.color.ColorIcon.class);
        target.action = Utils.findRequiredViewAsType(source, R.id.button_action, "field 'action'", ImageButton.class);
    }

    @Override
    public void unbind() {
        RecommendFriendsAdapter.ViewHolder target = this.target;
        // A second unbind throws, because the first clears the target before it clears the fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the holder's references to the row's views.
        target.userActionView = null;
        target.listView = null;
        target.userIcon = null;
        target.name = null;
        target.uid = null;
        target.bizColorIcon = null;
        target.action = null;
    }
}
