package com.talrato.moment.ui.profile.vh;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.sdk.model.QuantityUsers;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Row naming the users I follow who follow this user; a click opens the whole list.
 */
public class FollowedByViewHolder extends ProfileViewHolder<QuantityUsers> {

    @BindView(R.id.textview) TextView text;

    public FollowedByViewHolder(ProfileAdapter adapter, ViewGroup parent, View itemView) {
        super(adapter, parent, itemView);
    }

    @Override
    public void bindData(ProfileAdapter adapter, QuantityUsers quantityUsers) {
        super.bindData(adapter, quantityUsers);

        List<String> names = new ArrayList<>();
        for (User user : quantityUsers.users) {
            names.add(user.uid);
        }
        // size counts every such user; the answer names only the first few.
        int others = quantityUsers.size - names.size();
        String joined = TextUtils.join(", ", names);
        text.setText(others > 0
                ? getViewContext().getString(R.string.followed_by_users_and_others, joined, others)
                : getViewContext().getString(R.string.followed_by_users, joined));
    }
}
