/*
 * Binds UserPostAdapter.UserTalratoViewHolder's three view fields with Butter Knife: the
 * constructor looks each view up by id under the source view and assigns it into the holder.
 * Butter Knife's findRequiredViewAsType throws if a view is missing or of the wrong type. unbind
 * nulls the fields and may run only once.
 */
package com.talrato.moment.ui.profile.showroom.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.easyview.FreeLayout;

public class UserPostAdapter$UserTalratoViewHolder_ViewBinding implements Unbinder {
    private UserPostAdapter.UserTalratoViewHolder holder;

    /**
     * Here source is the root searched for base_layout, post_image and collect_icon.
     */
    public UserPostAdapter$UserTalratoViewHolder_ViewBinding(UserPostAdapter.UserTalratoViewHolder view, View source) {
        this.holder = view;
        view.baseLayout = Utils.findRequiredViewAsType(source, R.id.base_layout, "field 'baseLayout'", FreeLayout.class);
        view.postImage = Utils.findRequiredViewAsType(source, R.id.post_image, "field 'postImage'", ImageView.class);
        view.collectIcon = Utils.findRequiredViewAsType(source, R.id.collect_icon, "field 'collectIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        UserPostAdapter.UserTalratoViewHolder view = this.holder;
        // The holder reference is cleared on the first unbind, so a second call throws.
        if(view == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.holder = null;
            view.baseLayout = null;
            view.postImage = null;
            view.collectIcon = null;
        }
    }
}
