/*
 * Lists users in titled groups, where each group has a header row and each child is a user row. A
 * child with an empty id becomes an invite row, which passes the user to Listener.onUserSelected.
 * Any other child becomes a follow row: it shows the uid, a follow button, a business badge when
 * set, and a nested grid of up to spanCount post thumbnails whose clicks go to
 * Listener.onFeedSelected. Children may be SDK RecommendUser objects or rest model
 * recommendations, which userAt converts once and caches. The section methods at the end map onto
 * the base adapter's group and child calls.
 */
package com.talrato.moment.ui.invite;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.rest.api.Models;
import com.talrato.moment.sdk.model.RecommendUser;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.ui.post.widget.PostThumbnailView;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.UserIconView;
import com.talrato.moment.widget.color.ColorIcon;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class RecommendFriendsAdapter extends AppRecyclerView.ExpandableAdapter {

    /**
     * Backs the thumbnail grid inside one follow row; it holds the outer adapter to reach its
     * listener and span count.
     */
    static class FeedListAdapter extends AppRecyclerView.BaseListAdapter {
        RecommendFriendsAdapter adapter;
        /**
         * One click listener instance is shared by all thumbnails of this grid.
         */
        private final AppRecyclerView.OnItemClickListener feedClickListener = (view, pos) -> onFeedClicked(view, pos);

        FeedListAdapter(RecommendFriendsAdapter adapter, List<Feed> items) {
            super(adapter.getFragment(), items);

            this.adapter = adapter;
        }

        private void onFeedClicked(View view, int pos) {
            // The outer adapter's listener receives the clicked feed.
            this.adapter.listener.onFeedSelected((Feed) getItem(pos));
        }

        // item view type: 1 for the empty placeholder feed
        @Override
        public int getItemViewType(int position) {
            // A feed with a null or empty id takes the no_post_view layout; bindUser adds a bare
            // new Feed for a user without posts.
            return TextUtils.isEmpty(((Feed) getItem(position)).id) ? 1 : 0;
        }

        public AppRecyclerView.BaseViewHolder createFeedViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new AppRecyclerView.BaseViewHolder(createItemView(parent, R.layout.no_post_view));
            }
            return new ThumbnailViewHolder(new PostThumbnailView(getContext()));
        }

        public void bindFeed(AppRecyclerView.BaseViewHolder holder, int position) {
            // The placeholder holder gets no binding; only thumbnails get a post, a click listener
            // and grid padding.
            if (holder instanceof ThumbnailViewHolder) {
                ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
                thumbnailViewHolder.thumbnail.setPost((Feed) getItem(position));
                thumbnailViewHolder.setOnItemClickListener(feedClickListener);

                // Padding of 1dp is spread by position over the outer adapter's spanCount columns.
                AppRecyclerView.GridSpacingDecoration.applyGridPadding(thumbnailViewHolder.itemView,
                        ViewUtils.dpToPixels(1.0F), this.adapter.spanCount, position, false);
            }
        }

        class ThumbnailViewHolder extends AppRecyclerView.BaseViewHolder {
            PostThumbnailView thumbnail;

            ThumbnailViewHolder(View itemView) {
                super(itemView);

                // The cast holds because createFeedViewHolder passes a PostThumbnailView as the
                // item view.
                thumbnail = (PostThumbnailView) itemView;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFeedViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFeed((AppRecyclerView.BaseViewHolder) holder, position);
        }
    }

    /**
     * Turns the plain row into a follow row: it shows the uid, swaps in the follow button drawable
     * and gives the nested list a grid of spanCount columns.
     */
    static class FollowViewHolder extends ViewHolder {
        FollowViewHolder(RecommendFriendsAdapter adapter, View itemView) {
            super(adapter, itemView);

            uid.setVisibility(View.VISIBLE);
            action.setImageResource(R.drawable.selector_btn_follow);
            listView.setLayoutManager(new GridLayoutManager(adapter.getContext(), adapter.spanCount));
            // Nested scrolling is off so the inner grid does not scroll apart from the outer list.
            listView.setNestedScrollingEnabled(false);
            // An empty adapter stands in until bindUser swaps in the user's feeds.
            listView.setAdapter(new FeedListAdapter(adapter, Lists.newArrayList()));
        }
    }

    static class HeaderViewHolder extends AppRecyclerView.ExpandableChildViewHolder {
        @BindView(R.id.find_friends_header_textview_name) TextView text;

        HeaderViewHolder(AppRecyclerView.ExpandableAdapter adapter, View itemView) {
            super(adapter, itemView);
        }

    }

    /**
     * The invite row hides the badge, uid and thumbnail list and puts the invite drawable on the
     * action button; FollowViewHolder changes these after this constructor runs.
     */
    static class ViewHolder extends AppRecyclerView.ExpandableChildViewHolder {
        @BindView(R.id.button_action) ImageButton action;
        @BindView(R.id.biz_color_icon) ColorIcon bizColorIcon;
        @BindView(R.id.listview) RecyclerView listView;
        @BindView(R.id.textview_name) TextView name;
        @BindView(R.id.textview_uid) TextView uid;
        @BindView(R.id.user_action_view) View userActionView;
        @BindView(R.id.user_icon) UserIconView userIcon;

        ViewHolder(RecommendFriendsAdapter adapter, View itemView) {
            super(adapter, itemView);

            bizColorIcon.setVisibility(View.GONE);
            uid.setVisibility(View.GONE);
            action.setImageResource(R.drawable.invite_contact_friend_ms);
            listView.setVisibility(View.GONE);
        }
    }

    public interface Listener {
        void onFeedSelected(Feed feed);

        void onUserSelected(User user);
    }

    /**
     * Each click listener is created once per adapter and finds its user through the view tag set
     * in bindUser.
     */
    private final View.OnClickListener profileClickListener = (v) -> {
        openProfile(v);
    };

    private final View.OnClickListener followClickListener = (v) -> {
        toggleFollow(v);
    };

    private final View.OnClickListener inviteClickListener = (v) -> {
        onInviteClicked(v);
    };

    /**
     * May stay null; invite clicks are then ignored.
     */
    private Listener listener;
    /**
     * The number of columns in each follow row's thumbnail grid, and the most thumbnails that grid
     * shows.
     */
    private int spanCount;

    public RecommendFriendsAdapter(Fragment fragment, List<String> groups, List<? extends List<?>> children, int spanCount) {
        super(fragment, groups, children);

        this.spanCount = spanCount;
    }

    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return new HeaderViewHolder(this, createItemView(parent, R.layout.find_friends_listview_header));
    }

    public void bindHeader(HeaderViewHolder holder, int groupPosition) {
        String s = (String) getGroup(groupPosition);
        holder.text.setText(s);
        // An empty group title hides the header text.
        holder.text.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        // Example: a contact with no id gets type 1 (invite row); a user with an id gets type 0
        // (follow row).
        return TextUtils.isEmpty(userAt(groupPosition, childPosition).id) ? 1 : 0;
    }

    public ViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        // Both row kinds use the recommend_user layout and differ only by holder class and by the
        // listener on the action button.
        if (viewType == 1) {
            ViewHolder holder = new ViewHolder(this, createItemView(parent, R.layout.recommend_user));
            holder.action.setOnClickListener(inviteClickListener);
            return holder;
        } else {
            ViewHolder holder = new FollowViewHolder(this, createItemView(parent, R.layout.recommend_user));
            holder.action.setOnClickListener(followClickListener);
            return holder;
        }
    }

    public void bindUser(ViewHolder holder, int groupPosition, int childPosition) {
        RecommendUser user = userAt(groupPosition, childPosition);
        // The user goes into the view tag so the shared click listeners know which row was tapped.
        holder.action.setTag(user);
        holder.name.setText(user.name);

        if (holder instanceof FollowViewHolder) {
            holder.userActionView.setTag(user);
            holder.userActionView.setOnClickListener(profileClickListener);
            holder.userIcon.setUser(user);
            holder.uid.setText(user.uid);
            holder.action.setSelected(user.isFollowing);
            holder.bizColorIcon.setVisibility(user.isBiz ? View.VISIBLE : View.GONE);
            if (user.isBiz) {
                holder.bizColorIcon.setImageResourceId(R.drawable.biz_profile_icon_alpha);
                holder.bizColorIcon.setColor(user.getDefaultColor());
                holder.bizColorIcon.setAutoReverse(false);
            }

            // adjust is both the limit on the slice length and the grid's column count. Example
            // with spanCount 3: five feeds show the first three in 3 columns, two feeds show both
            // in 3 columns, and no feeds show one placeholder in 1 column so it fills the row.
            int adjust = user.feeds.isEmpty() ? 1 : spanCount;
            List feeds = (user.feeds.isEmpty() ? Collections.singletonList(new Feed())
                    : Lists.newArrayList(user.feeds.subList(0, Math.min(user.feeds.size(), adjust)))
            );
            // A new FeedListAdapter on each bind replaces whatever the recycled row showed before.
            holder.listView.swapAdapter(new FeedListAdapter(this, feeds), false);
            ((GridLayoutManager)holder.listView.getLayoutManager()).setSpanCount(adjust);
            holder.listView.setVisibility(View.VISIBLE);
        } else {
            // Invite rows always show the default head icon.
            holder.userIcon.setImageResource(R.drawable.default_head_icon);
        }
    }

    @Override
    public AppRecyclerView.ExpandableChildViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent, viewType);
    }

    @Override
    public AppRecyclerView.ExpandableChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return createUserViewHolder(parent, viewType);
    }

    @Override
    public void onBindGroupViewHolder(AppRecyclerView.ExpandableChildViewHolder holder, int groupPosition) {
        bindHeader((HeaderViewHolder) holder, groupPosition);
    }

    @Override
    public void onBindChildViewHolder(AppRecyclerView.ExpandableChildViewHolder holder, int groupPosition, int childPosition) {
        bindUser((ViewHolder) holder, groupPosition, childPosition);
    }

    private void openProfile(View v) {
        // The user comes from the tag set on userActionView in bindUser.
        ProfilePage.open((LayerFragment) getFragment(), (User) v.getTag());
    }
    private void onInviteClicked(View v) {
        if (this.listener != null) {
            this.listener.onUserSelected((User) v.getTag());
        }
    }

    private void toggleFollow(View v) {
        User user = (User) v.getTag();
        // After UserUtils.toggleFollow calls back, the button's selected state is refreshed from
        // the user.
        UserUtils.toggleFollow((LayerFragment) getFragment(), user, (fs) -> updateFollowState(v, user, fs));
    }

    private static void updateFollowState(View v, User user, Boolean follow) {
        // The state comes from user.isFollowing, not from the follow argument.
        v.setSelected(user.isFollowing);
    }

    public void findGroupByPosition(int spanCount) {
        // notifyDataSetChanged rebinds every row, which recomputes the slices and grid spans from
        // the new count.
        this.spanCount = spanCount;

        // refresh all rows with the new span count
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /*
     * The older pages' rows are recommendations in the older rest model (a user with its posts):
     * each shows as the newer user it is carried over to, once, so a follow made on the row stays.
     */
    private final Map<Object, RecommendUser> carried = new IdentityHashMap<>();

    /**
     * Children of any type other than the two RecommendUser classes fail the cast.
     */
    private RecommendUser userAt(int groupPosition, int childPosition) {
        Object child = getChild(groupPosition, childPosition);
        // SDK users are returned as they are; only rest model rows are converted.
        if (child instanceof RecommendUser) return (RecommendUser) child;
        RecommendUser user = carried.get(child);
        // Identity keys give each rest object its own converted user, so a follow state set on
        // that user stays with its row; nothing in the adapter removes entries.
        if (user == null) carried.put(child, user = toRecommendUser((com.talrato.moment.rest.model.RecommendUser) child));
        return user;
    }

    private static RecommendUser toRecommendUser(com.talrato.moment.rest.model.RecommendUser r) {
        RecommendUser user = new RecommendUser();
        // Only id, uid, name, isFollowing and the feeds are carried over; other fields keep the
        // RecommendUser defaults.
        user.id = r.user.id;
        user.uid = r.user.uid;
        user.name = r.user.name;
        user.isFollowing = r.user.isFollowing;
        // Each rest feed is converted with Models.toSdkFeed, in order.
        for (com.talrato.moment.rest.model.Feed feed : r.feeds) user.feeds.add(Models.toSdkFeed(feed));
        return user;
    }

    /* The older pages' names for the groups (sections), their rows, the header and the columns. */

    public int getSectionCount() {
        // Sections are the base adapter's groups.
        return getGroupCount();
    }

    public int getSectionItemCount(int section) {
        return getChildCount(section);
    }

    public Object getItem(int section, int position) {
        return getChild(section, position);
    }

    /** One group under the header, for the rows that insertItems adds. */
    public void setHeader(String header) {
        // The group starts empty; insertItems fills it by section index.
        addGroup(header, new ArrayList<>());
    }

    public void insertItems(int section, List<?> users) {
        // Adds the users to the children of the group at index section.
        addChildren(section, users);
    }

    /** The rows' thumbnail columns; the width is the list's, which the grid fills. */
    public void setLayoutSize(int width, int columns) {
        // width is not used; columns becomes the span count, and every row is rebound.
        findGroupByPosition(columns);
    }
}
