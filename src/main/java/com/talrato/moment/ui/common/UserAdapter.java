package com.talrato.moment.ui.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.AppImageButton;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.UserIconView;
import com.talrato.moment.widget.color.ColorIcon;

import java.util.List;

/**
 * Rows of users (user_action_view): headshot, name, "@" plus uid, and a follow button that shows
 * the follow state. Tapping a row goes to the user click listener, or opens the profile when none
 * is set.
 */
public class UserAdapter extends AppRecyclerView.BaseListAdapter<User, AppRecyclerView.BaseViewHolder> {

    public interface OnUserClickListener {
        void onUserClick(User user);
    }

    private OnUserClickListener userClickListener;

    protected final AppRecyclerView.OnItemClickListener itemClickListener = this::onItemClick;

    public UserAdapter(LayerFragment fragment, List<User> data) {
        super(fragment, data);
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.userClickListener = listener;
    }

    public void add(int position, User user) {
        insertItem(position, user);
    }

    @Override
    public AppRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UserViewHolder holder = new UserViewHolder(createItemView(parent, R.layout.user_action_view));
        holder.setOnItemClickListener(itemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(AppRecyclerView.BaseViewHolder holder, int position) {
        ((UserViewHolder) holder).bind(this, getItem(position));
    }

    private void onItemClick(View view, int position) {
        // A row can be clicked while the list changes under it; a stale position is ignored.
        if (position < 0 || position >= getItemCount()) return;
        User user = getItem(position);
        if (userClickListener != null) {
            userClickListener.onUserClick(user);
        } else {
            ProfilePage.open((LayerFragment) getFragment(), user);
        }
    }

    private void onFollowClick(View button) {
        User user = (User) button.getTag();
        UserUtils.toggleFollow((LayerFragment) getFragment(), user, changed -> button.setSelected(user.isFollowing));
    }

    public static class UserViewHolder extends AppRecyclerView.BaseViewHolder {
        @BindView(R.id.user_icon) UserIconView icon;
        @BindView(R.id.textview_name) TextView name;
        @BindView(R.id.textview_uid) TextView uid;
        @BindView(R.id.button_action) public AppImageButton action;
        @BindView(R.id.biz_color_icon) ColorIcon bizColorIcon;

        public UserViewHolder(View itemView) {
            super(itemView);
        }

        void bind(UserAdapter adapter, User user) {
            icon.setUser(user);
            name.setText(user.name);
            uid.setText("@" + user.uid);

            // Holders are recycled, so the biz icon is reset before it may be shown again.
            bizColorIcon.setVisibility(View.GONE);
            if (user.isBiz) {
                bizColorIcon.setVisibility(View.VISIBLE);
                bizColorIcon.setImageResourceId(R.drawable.biz_profile_icon_alpha);
                bizColorIcon.setColor(user.getDefaultColor());
                bizColorIcon.setAutoReverse(false);
            }

            // No follow button on one's own row.
            action.setVisibility(UserUtils.isSelf(user) ? View.GONE : View.VISIBLE);
            action.setSelected(user.isFollowing);
            action.setTag(user);
            action.setOnClickListener(adapter::onFollowClick);
        }
    }
}
