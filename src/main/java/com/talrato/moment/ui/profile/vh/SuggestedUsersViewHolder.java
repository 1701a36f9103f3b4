/*
 * Each bindData builds a fresh SuggestedUsersAdapter over the users and swaps it into the list
 * view. That inner adapter reads the holder's listener and color fields when it binds or is
 * clicked, so setActionListener and setIndex reach every row. Each row shows the user's icon, uid
 * and a follow button whose state follows user.isFollowing.
 */
package com.talrato.moment.ui.profile.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.profile.adapter.BaseProfileAdapter;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.UserIconView;
import com.talrato.moment.widget.color.ColorIconButton;

import java.util.List;

/**
 * Profile section with users suggested to follow, opened from the header's expand button. A click
 * on a user opens the profile; the button follows or unfollows.
 */
public class SuggestedUsersViewHolder extends ContentViewHolder<List<User>> {

    public static class ItemViewHolder extends AppRecyclerView.BaseViewHolder {

        @BindView(R.id.user_icon) UserIconView icon;
        @BindView(R.id.textview_name) TextView name;
        @BindView(R.id.button_action) ColorIconButton action;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Selected state and label change together: true shows the following text, and false shows
         * the follow text.
         */
        public void setFollowing(boolean following) {
            action.setSelected(following);
            action.setText(following ? R.string.following : R.string.follow);
        }
    }

    class SuggestedUsersAdapter extends BaseProfileAdapter<User, ItemViewHolder> {

        public SuggestedUsersAdapter(ProfileAdapter adapter, List<User> items) {
            super(adapter, items);
        }

        @Override
        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder vh = new ItemViewHolder(createItemView(parent, R.layout.profile_suggested_user_item));
            vh.setOnItemClickListener((v, position) -> {
                // The listener stays null until setActionListener is called; until then, item
                // clicks do nothing.
                if (listener != null)
                    listener.showUser(getItem(position));
            });
            vh.action.setOnClickListener(v -> onFollowClick(vh));
            return vh;
        }

        private void onFollowClick(ItemViewHolder vh) {
            int position = vh.getAdapterPosition();
            // A negative position means the holder is no longer tied to a row, so the click is
            // dropped.
            if (position < 0) {
                return;
            }
            User user = getItem(position);
            // The callback ignores its argument and reads user.isFollowing, so the button shows
            // whatever toggleFollow left on the user object.
            UserUtils.toggleFollow(getBasePage(), user, followed -> vh.setFollowing(user.isFollowing));
        }

        @Override
        public void bindItem(ItemViewHolder holder, int position) {
            User user = getItem(position);
            holder.icon.setUser(user);
            holder.name.setText(user.uid);
            // Uses the color last passed to setIndex, which is 0 until then.
            holder.action.setColor(color);
            holder.setFollowing(user.isFollowing);
        }
    }

    private SuggestedUsersAdapter itemAdapter;
    private ProfileAdapter.ProfileActions listener;
    private int color;

    public SuggestedUsersViewHolder(ProfileAdapter adapter, ViewGroup parent, View itemView) {
        super(adapter, parent, itemView);
        // Added in the constructor rather than in bindData, so rebinding does not stack spacing
        // decorations.
        listView.addItemDecoration(new AppRecyclerView.ItemSpacingDecoration(ViewUtils.dpToPixels(8)));
        title.setText(R.string.suggested);
    }

    @Override
    public void bindData(ProfileAdapter adapter, List<User> users) {
        super.bindData(adapter, users);
        itemAdapter = new SuggestedUsersAdapter(adapter, users);
        listView.swapAdapter(itemAdapter, false);
    }

    /**
     * The theme color of the follow buttons.
     */
    public void setIndex(int color) {
        this.color = color;
        // Rebinds the rows so their buttons take the new color; itemAdapter exists only after
        // bindData, so call this after binding.
        itemAdapter.notifyDataSetChanged();
    }

    public void setActionListener(ProfileAdapter.ProfileActions listener) {
        this.listener = listener;
    }
}
