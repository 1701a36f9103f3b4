/*
 * Lists users in a RecyclerView for one Mode taken from the "mode" argument that open writes, with
 * a load-more gesture in paged modes. loadUsers either copies a "users" list from the arguments or
 * sends the API request for the mode, and the two callbacks append results to the adapter through
 * runWhenAdded. Follow buttons in rows call the relationships service, whose callback refreshes
 * all rows and dismisses the loading dialog. While started, a receiver copies follow state from
 * relationship broadcasts onto matching listed users.
 */
package com.talrato.moment.ui.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileLog;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.model.enums.Relationship;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.ResponseException;
import com.talrato.moment.rest.api.GetCollectors;
import com.talrato.moment.rest.api.GetFavorites;
import com.talrato.moment.rest.api.GetFollowers;
import com.talrato.moment.rest.api.GetFollowingCollectors;
import com.talrato.moment.rest.api.GetFollowings;
import com.talrato.moment.rest.api.GetGroupMembers;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.rest.model.Group;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.util.ImageLoader2;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AdaptedSwipeRefreshLayout;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.IconButton;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.List;

public class MembersPage extends LayerFragment {

    // constants {{{
    public enum Mode {
        /**
         * Each value picks the toolbar title in setupToolbar and the request in loadUsers; the two
         * collect modes share one title but use different requests.
         */
        GROUP_MEMBERS, FOLLOWINGS, FOLLOWERS, FAVORITES,
        USERS_COLLECT, FOLLOWINGS_COLLECT
    }

    private static final String TAG = MembersPage.class.getSimpleName();
    // }}}

    // field {{{
    @BindView(R.id.members_page_swipe_container) AdaptedSwipeRefreshLayout mSwipeContainer;
    @BindView(R.id.listview) RecyclerView mListView;

    /**
     * Created empty in onCreate and shared by the list, both API callbacks, the broadcast receiver
     * and the row click handlers.
     */
    MembersAdapter adapter;

    /**
     * Passed to changeRelationship from row follow clicks; its Boolean is forwarded through reload
     * to showProgress.
     */
    private final ResultCallback<Boolean> relationshipCallback = this::reload;
    private Mode mode;

    /**
     * Serves every mode except GROUP_MEMBERS. Load-more is enabled only when a pagination exists
     * and reports more; FOLLOWINGS_COLLECT never creates one, so for that mode load-more stays off
     * after the response.
     */
    private final ApiCallback2<List<User>> userListCallback = new ApiCallback2<List<User>>() {

        @Override
        public void onSuccess(final List<User> users) {
            runWhenAdded(() -> {
                mSwipeContainer.setLoadEnabled(pagination != null && pagination.isMoreAvailable());
                mSwipeContainer.setLoading(false);
                // Results are appended, so each load-more page adds to the rows already shown.
                adapter.addAll2(users);
            });
        }

        @Override
        public void onError(ResponseException e) {
            // Errors are logged and the loading indicator is cleared.
            FileLog.logError(e);
            runWhenAdded(() -> mSwipeContainer.setLoading(false));
        }
    };
    /**
     * Serves GROUP_MEMBERS only; besides appending users it replaces the toolbar title with the
     * group name from the response.
     */
    private final ApiCallback2<Group> groupCallback = new ApiCallback2<Group>() {

        @Override
        public void onSuccess(final Group group) {
            runWhenAdded(() -> {
                mSwipeContainer.setLoadEnabled(pagination.isMoreAvailable());
                mSwipeContainer.setLoading(false);
                getToolbar().setTitle(group.name);
                // Removes the signed-in user, matched by User.equals, so they are not listed among
                // the members; List.remove drops only the first equal entry.
                group.users.remove(UserSession.getCurrentUser());
                adapter.addAll2(group.users);
            });
        }

        @Override
        public void onError(ResponseException e) {
            FileLog.logError(e);
            runWhenAdded(() -> mSwipeContainer.setLoading(false));
        }
    };

    /**
     * Created lazily in loadUsers with page size 30 for paged modes and then reused by every later
     * call; the callbacks read it to decide whether load-more stays enabled.
     */
    Pagination pagination;
    // }}}

    // behavior {{{
    private void reload(Boolean b) {
        runWhenAdded(() -> showProgress(b));
    }
    private void showProgress(Boolean b) {
        // Redraws every row, so follow state changed by the relationship request shows up wherever
        // that user appears.
        adapter.notifyDataSetChanged();
        LoadingDialog.dismiss(b.booleanValue());
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "mode" is required. open always sets it, and setupToolbar switches on it.
        mode = (Mode)getArguments().getSerializable("mode");
        // Starts with an empty list; rows appear only after loadUsers or a callback adds users.
        adapter = new MembersAdapter(this, new ArrayList<>());
    }

    /**
     * Load-more requests the next batch through loadUsers.
     */
    private final AdaptedSwipeRefreshLayout.OnLoadListener loadMoreListener = this::loadUsers;
    @Override public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so relationship changes made elsewhere update rows
        // only while the page is started.
        registerReceiver(relationshipReceiver, new String[]{"com.talrato.moment.UpdateRelationship"});
    }
    @Override public void onStop() {
        super.onStop();
        unregisterReceiver(relationshipReceiver);
    }
    private final BroadcastReceiver relationshipReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.talrato.moment.UpdateRelationship":
                    Relationship type = (Relationship)intent.getSerializableExtra("type");
                    User data = (User)intent.getParcelableExtra("data");
                    // Walks all adapter items and updates each one equal to the broadcast user, so
                    // duplicates of the same user are all refreshed.
                    Pipeline.from((List<User>) adapter.getItems()).filter(user -> isSameUser(data, user)).forEach(user -> updateRelationship(data, user));
                    break;
            }
        }
    };

    private static boolean isSameUser(User data, User user) {
        // Called on the listed user, so equality follows User.equals with the list item as
        // receiver.
        return user.equals(data);
    }

    // copies the new follow state onto the listed user and refreshes its row
    private void updateRelationship(User data, User user) {
        user.isFollowing = data.isFollowing;
        // Only isFollowing is copied; the row is redrawn at the index indexOf2 reports for that
        // user.
        adapter.notifyItemChanged(adapter.indexOf2(user));
    }

    @Override
    protected void setContentView2(ViewGroup viewGroup, Bundle bundle) {
        inflateView(R.layout.members_page, viewGroup, false);
        // The adapter must be attached before startLoading, which may fill it right away from
        // "users".
        setupList();
        startLoading();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Detaches the load listener so the swipe container keeps no reference to this page's
        // loadUsers once the view is gone.
        mSwipeContainer.setOnLoadListener(null);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The title depends on mode and is reapplied on every resume.
        setupToolbar();
    }

    @Override
    public boolean onBackPressed() {
        finishFragment(Activity.RESULT_OK);
        return true;
    }
    // }}}

    // presentation {{{
    private void setupToolbar() {
        switch (mode) {
            case GROUP_MEMBERS:
                Feed f = (Feed)getArguments().getParcelable("feed");
                String name = f.privacy.group.name;
                // Uses the group name from the feed's privacy, falling back to the feed source
                // user's name when it is empty; groupCallback later overwrites it with the loaded
                // group's name.
                getToolbar().setTitle(TextUtils.isEmpty(name) ? f.source.user.name : name);
                break;
            case FOLLOWINGS:
                getToolbar().setTitleRes(R.string.followings);
                break;
            case FOLLOWERS:
                getToolbar().setTitleRes(R.string.followers);
                break;
            case FAVORITES:
                getToolbar().setTitleRes(R.string.favorite_list);
                break;
            case USERS_COLLECT:
            case FOLLOWINGS_COLLECT:
                getToolbar().setTitleRes(R.string.collect_list);
                break;
        }
        getToolbar().setNavigationIcon(MaterialMenuDrawable.IconState.ARROW).setNavigationOnClickListener(this::onNavigationIconClick);
    }

    private void onNavigationIconClick(View view) {
        popLaunchingStack();
    }

    private void startLoading() {
        // Example: FOLLOWERS without "users" gives true, so load-more is wired;
        // FOLLOWINGS_COLLECT, or any mode given "users", gives false and loads once right away
        // with no load-more.
        boolean lazy_load = mode!=Mode.FOLLOWINGS_COLLECT && !getArguments().containsKey("users");

        // Pull-to-refresh is switched off for every mode.
        mSwipeContainer.setEnabled(false);
        mSwipeContainer.setOnLoadListener(lazy_load ? loadMoreListener : null);

        List<User> users = getArguments().getParcelableArrayList("users");
        if (lazy_load)
            mSwipeContainer.setLoading(users == null);
        else
            loadUsers();
    }
    // }}}

    // cell {{{
    static class ViewHolder extends AdaptedRecyclerView.ItemViewHolder {
        @BindView(R.id.imageview_icon) ImageView icon;
        @BindView(R.id.textview_name) TextView name;
        @BindView(R.id.textview_uid) TextView uid;
        @BindView(R.id.user_button_action) IconButton action;

        public ViewHolder(View v) {
            super(v);
        }
    }
    // }}}

    // logic {{{
    private void setupList() {
        // The adapter is wrapped by LoadingAdapterWrapper before it is attached, so the list shows
        // the wrapper's items around the user rows.
        mListView.setAdapter(AdaptedRecyclerView.LoadingAdapterWrapper.create(this, adapter));
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.addItemDecoration(new AdaptedRecyclerView.DividerItemDecoration(getActivity(), 72));
    }

    final void loadUsers() {
        // A supplied "users" list replaces any request; the list is added as a whole and no
        // pagination is created.
        if (getArguments().containsKey("users")) {
            adapter.addAll2(getArguments().getParcelableArrayList("users"));
            return;
        }

        switch (mode) {
            case GROUP_MEMBERS:
                // The same Pagination object is passed on every load-more call for this page, so
                // whatever it tracks carries over between requests.
                if (pagination == null)
                    pagination = new Pagination<>(30);
                Feed feed = ((Feed)getArguments().getParcelable("feed"));
                // Members are requested by the feed's source id, and the response goes to
                // groupCallback instead of userListCallback.
                GetGroupMembers.request(feed.source.id, pagination).enqueue(groupCallback);
                break;
            case FOLLOWINGS:
                if (pagination == null)
                    pagination = new Pagination<>(30);
                User user = (User)getArguments().getParcelable("user");
                GetFollowings.request(user.id, pagination).enqueue(userListCallback);
                break;
            case FOLLOWERS:
                if (pagination == null)
                    pagination = new Pagination<>(30);
                user = (User)getArguments().getParcelable("user");
                GetFollowers.request(user.id, pagination).enqueue(userListCallback);
                break;
            case FAVORITES:
                if (pagination == null)
                    pagination = new Pagination<>(30);
                feed = (Feed)getArguments().getParcelable("feed");
                GetFavorites.request(feed.source.id, pagination).enqueue(userListCallback);
                break;
            case USERS_COLLECT:
                if (pagination == null)
                    pagination = new Pagination<>(30);
                feed = (Feed)getArguments().getParcelable("feed");
                GetCollectors.request(feed.source.id, pagination).enqueue(userListCallback);
                break;
            case FOLLOWINGS_COLLECT:
                feed = (Feed)getArguments().getParcelable("feed");
                // A single unpaged request, so this mode never enables load-more.
                GetFollowingCollectors.request(feed.source.id).enqueue(userListCallback);
                break;
        }
    }

    /**
     * Binds each User to a user_cell row; the icon and action views carry the User as their tag so
     * the shared click listeners know which user was tapped.
     */
    static class MembersAdapter extends AdaptedRecyclerView.ListAdapter {

        private final View.OnClickListener followClickListener = this::onFollowClick;
        private final View.OnClickListener iconClickListener = this::onIconClick;

        public MembersAdapter(LayerFragment fragment, List<User> list) {
            super(fragment, list);
        }

        private void onFollowClick(View v) {
            // Without a network the alert is shown and no loading dialog or request is started.
            if (!NetworkUtils.isNetworkAvailable(getContext2())) {
                AlertBuilder.showNoNetwork(getContext2());
                return;
            }

            LoadingDialog.show(getContext2());
            User data = (User)v.getTag();
            // Toggles the relationship: a user currently followed is set to UNFOLLOWED, any other
            // to FOLLOWED; the page's callback later dismisses the dialog shown above.
            ServiceLocator.getInstance(getContext2()).relationships.changeRelationship(
                    data,
                    data.isFollowing ? Relationship.UNFOLLOWED : Relationship.FOLLOWED,
                    ((MembersPage)getFragment()).relationshipCallback);
        }
        private void onIconClick(final View v) {
            // Tapping the avatar opens the profile of the user stored in the icon's tag.
            ProfilePage.open((LayerFragment)getFragment(), (User)v.getTag());
        }

        public ViewHolder createHolder(final ViewGroup parent, final int viewType) {
            return new ViewHolder(inflate2(parent, R.layout.user_cell));
        }
        public void bindHolder(final ViewHolder holder, final int position) {
            User user = (User)get2(position);
            ImageLoader2.loadAvatar(getContext2(), user.id, holder.icon);
            holder.icon.setTag(user);
            holder.icon.setOnClickListener(iconClickListener);
            holder.name.setText(user.name);
            holder.uid.setText(UserUtils.getDisplayId(user));
            // The uid line is collapsed when the display id is empty, so the name takes its space.
            holder.uid.setVisibility(TextUtils.isEmpty(holder.uid.getText()) ? View.GONE : View.VISIBLE);

            holder.action.setTag(user);
            // Self and official users get no button, but INVISIBLE keeps its space so row layout
            // stays aligned; visibility is set in both branches because recycled holders keep the
            // previous row's state.
            if (UserUtils.isSelf(user) || UserUtils.isOfficial(user))
                holder.action.setVisibility(View.INVISIBLE);
            else {
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setOnClickListener(followClickListener);
                ScreenUtil.applyFollowState(holder.action, user);
            }
        }

        /**
         * RecyclerView callbacks delegate to the typed createHolder and bindHolder.
         */
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) { return createHolder(viewGroup, i); }
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { bindHolder((ViewHolder)holder, position); }
    }
    // }}}

    // helper {{{
    public static void open(LayerFragment fragment, Mode mode, Bundle b) {
        // Writes the mode into the caller's bundle, which must also carry what loadUsers reads:
        // "feed" for group, favorites and collect modes, "user" for followings and followers, or a
        // ready "users" list.
        b.putSerializable("mode", mode);

        fragment.startFragmentForResult(new MembersPage(), 1001, b);
    }
    // }}}
}
