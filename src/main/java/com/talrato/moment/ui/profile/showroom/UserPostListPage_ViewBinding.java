/*
 * ButterKnife binding for UserPostListPage. It finds the required RecyclerView by id and assigns
 * it to the page. unbind clears the field and the target, and throws IllegalStateException when
 * called a second time.
 */
package com.talrato.moment.ui.profile.showroom;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class UserPostListPage_ViewBinding implements Unbinder {
    private UserPostListPage target;

    public UserPostListPage_ViewBinding(UserPostListPage target, View source) {
        this.target = target;

        target.userPostListView = Utils.findRequiredViewAsType(source, R.id.user_post_listview, "field 'userPostListView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        UserPostListPage target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.userPostListView = null;
    }
}
