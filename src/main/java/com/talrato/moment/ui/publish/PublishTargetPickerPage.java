/*
 * Lets the user choose where a post goes: public, only the user, one group, or a hand-picked set
 * of followers, and returns the choice as a result. The lower list shows four sections, with fixed
 * public and only-me entries, groups from GroupApi, and followers fetched page by page or replaced
 * by search results. Loading is chained: the group callback turns on load-more, whose listener
 * fetches followers. Picked followers sit in a horizontal strip that always ends in a placeholder
 * entry. selectTarget, removeLastTarget and search edit these shared lists and then refresh the
 * adapters; confirming reads privacyType and the strip back out.
 */
package com.talrato.moment.ui.publish;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.BundleBuilder;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.api.FriendMatchApi;
import com.talrato.moment.rest.api.GroupApi;
import com.talrato.moment.rest.api.UserApi;
import com.talrato.moment.rest.callback.ApiCallback;
import com.talrato.moment.rest.model.FeedPrivacy;
import com.talrato.moment.rest.model.Group;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AdaptedSwipeRefreshLayout;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.google.common.collect.ArrayListMultimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PublishTargetPickerPage extends LayerFragment {
    private static final String TAG = PublishTargetPickerPage.class.getSimpleName();

    /**
     * Shared placeholder with a null type, kept as the last strip entry; confirm skips entries
     * with a null type, so it is never returned.
     */
    private static final CandidateTarget emptyTarget = new CandidateTarget<String>(null, "");

    @BindView(R.id.target_listview)
    RecyclerView mTargetListView;
    @BindView(R.id.swipe_container)
    AdaptedSwipeRefreshLayout mSwipeContainer;
    @BindView(R.id.listview)
    AdaptedRecyclerView mListView;

    /**
     * True while a non-blank query is active; search responses that arrive after it turns false
     * are dropped.
     */
    private boolean searching;
    /**
     * Groups are requested 10 at a time and followers 30 at a time; each object is reused for
     * every request of its kind.
     */
    private final Pagination<String> groupPagination = new Pagination<>(10);
    private final Pagination<String> userPagination = new Pagination<>(30);
    private final List<String> titles = new ArrayList<>();
    /**
     * Index 3 is the followers slot that setFollowerSection swaps between followerTargets and
     * searchResults; titles uses the same order.
     */
    private final List<List<CandidateTarget>> sections = new ArrayList<>(); // <PublicTarget> <SpecificTarget> <Group> <Follower>
    private final List<CandidateTarget> publicTargets = new ArrayList<>();
    private final List<CandidateTarget> specificTargets = new ArrayList<>();
    /**
     * Grows with each group response and is never cleared.
     */
    final List<CandidateTarget> groupTargets = new ArrayList<>();
    /**
     * Each follower page is appended, so earlier pages stay listed.
     */
    final List<CandidateTarget> followerTargets = new ArrayList<>();
    final List<CandidateTarget> searchResults = new ArrayList<>();
    /**
     * Backs the horizontal strip: the picked followers in order, then emptyTarget last.
     */
    protected final List<CandidateTarget> targets = new ArrayList<>();

    private com.google.common.collect.Multimap<String, Pair<String, Bitmap>> pairsByKey = ArrayListMultimap.create();

    /**
     * The kind of target currently chosen; selectTarget overwrites it and confirm reports it.
     */
    protected FeedPrivacy.Type privacyType;
    /**
     * The picked group, read on confirm when privacyType is GROUP; cleared whenever the strip is
     * reset.
     */
    protected CandidateTarget selectedGroupTarget;

    private final ApiCallback<List<User>> userCallback = new ApiCallback<List<User>>() {
        @Override
        public void onSuccess(List<User> users) {
            // Appends this page of followers, shows the follower list again and stops the load
            // indicator on the main thread.
            followerTargets.addAll((Collection) Pipeline.of(users).map(this::createFollowerTarget).collect(Collectors.toList()));
            setFollowerSection(followerTargets);
            postToMainThread(this::onFinished);
        }

        private CandidateTarget createFollowerTarget(User u) {
            return new CandidateTarget<>(FeedPrivacy.Type.FOLLOWERS, u);
        }

        // Ends the load-more spinner started by showRefreshing or by a swipe load.
        final void onFinished() {
            mSwipeContainer.setLoading(false);
        }
    };

    private final ApiCallback<List<Group>> groupCallback = new ApiCallback<List<Group>>() {

        // Only groups with more than two users are offered as targets.
        boolean isLargeGroup(Group g) {
            return g.users.size() > 2;
        }

        CandidateTarget createGroupTarget(Group g) {
            return new CandidateTarget<>(FeedPrivacy.Type.GROUP, g);
        }

        @Override
        public void onSuccess(List<Group> data) {
            // Keeps groups with three or more users, e.g. a group of 3 is kept and one of 2 is
            // dropped, then appends them as GROUP targets.
            groupTargets.addAll((Collection) Pipeline.of(data).filter(this::isLargeGroup).map(this::createGroupTarget).collect(Collectors.toList()));
            postToMainThread(this::showRefreshing);
        }

        // Runs on the main thread after groups arrive: shows them, then attaches the follower
        // loader and turns on load-more, which was off since setContentView2.
        final void showRefreshing() {
            mListView.getAdapter().notifyDataSetChanged();

            mSwipeContainer.setOnLoadListener(loadMoreListener);
            mSwipeContainer.setLoadEnabled(true);
            mSwipeContainer.setLoading(true);
        }
    };

    private final ApiCallback<List<User>> searchCallback = new ApiCallback<List<User>>() {

        @Override
        public void onSuccess(List<User> users) {
            // A response that arrives after the query was cleared would otherwise replace the
            // restored follower list.
            if (!searching) return;
            // Search results replace the previous ones instead of accumulating like follower
            // pages.
            searchResults.clear();
            searchResults.addAll((Collection) Pipeline.of(users).map(this::createFollowerTarget).collect(Collectors.toList()));
            setFollowerSection(searchResults);
        }

        private CandidateTarget createFollowerTarget(User u) {
            return new CandidateTarget<>(FeedPrivacy.Type.FOLLOWERS, u);
        }
    };

    /**
     * Fetches the next follower page; it is attached by showRefreshing and removed in
     * onDestroyView.
     */
    final AdaptedSwipeRefreshLayout.OnLoadListener loadMoreListener = this::loadFollowers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must hold "type" and "data"; for FOLLOWERS data must be non-null, and for
        // GROUP it needs at least one element, whose first entry becomes the picked group.
        privacyType = (FeedPrivacy.Type)getArguments().getSerializable("type");
        ArrayList data = getArguments().getParcelableArrayList("data");
        if (FeedPrivacy.Type.FOLLOWERS == privacyType) {
            // Each preselected follower is wrapped with the current type so the strip starts with
            // the earlier choice.
            targets.addAll((Collection) Pipeline.of(data).map(item -> createTarget((Parcelable) item)).collect(Collectors.toList()));

        } else if(FeedPrivacy.Type.GROUP == privacyType) {
            selectedGroupTarget = new CandidateTarget<>(privacyType, data.get(0));
        }

        // Added after any preselected followers so the placeholder is always last.
        targets.add(emptyTarget);

        // Titles line up with sections by index; the public and only-me sections have blank
        // titles.
        titles.add("");
        titles.add("");
        titles.add(getString(R.string.group));
        titles.add(getString(R.string.followers));

        // Each fixed entry carries a pair of its type and display label as data.
        publicTargets.add(new CandidateTarget(FeedPrivacy.Type.PUBLIC, new Pair<>(FeedPrivacy.Type.PUBLIC, getString(R.string.share_page_public))));
        specificTargets.add(new CandidateTarget(FeedPrivacy.Type.SPECIFIC, new Pair<>(FeedPrivacy.Type.SPECIFIC, getString(R.string.only_me))));

        sections.add(publicTargets);
        sections.add(specificTargets);
        sections.add(groupTargets);
        sections.add(followerTargets);
    }

    private CandidateTarget createTarget(Parcelable p) {
        return new CandidateTarget(privacyType, p);
    }

    @Override
    protected void setContentView2(ViewGroup container, Bundle state) {
        inflateView(R.layout.publish_target_picker_page, container, false);

        mTargetListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mTargetListView.setItemAnimator(new DefaultItemAnimator());
        mTargetListView.setAdapter(new TargetAdapter(this, targets));

        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.addItemDecoration(new AdaptedRecyclerView.DividerItemDecoration(getContext()));
        mListView.setAdapter(new CandidateTargetAdapter(this, titles, sections));

        // Pull-to-refresh stays off, and load-more stays off until showRefreshing turns it on
        // after groups load.
        mSwipeContainer.setEnabled(false);
        mSwipeContainer.setLoadEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the group request, which leads on to follower loading.
        loadGroups();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listener stops a pending load-more from fetching followers after the view
        // is gone.
        mSwipeContainer.setOnLoadListener(null);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        getToolbar().setTitle(R.string.publish_to)
                .setNavigationIcon(MaterialMenuDrawable.IconState.ARROW)
                .setNavigationClickListener(this::onNavigationIconClick);
    }

    private void onNavigationIconClick(View vs) {
        onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
        inflater.inflate(R.menu.confirm, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch(item.getItemId()) {
            case R.id.menu_confirm:
                {
                    // Result data is one parcelable for GROUP, every strip entry with a type for
                    // FOLLOWERS (e.g. [A, B, placeholder] gives [A, B]), and an empty list for
                    // PUBLIC or SPECIFIC.
                    ArrayList p = new ArrayList();
                    if (privacyType == FeedPrivacy.Type.GROUP) {
                        p.add((Parcelable) selectedGroupTarget.data);
                    } else if (privacyType == FeedPrivacy.Type.FOLLOWERS) {
                        for (CandidateTarget c : targets) {
                            if (c.type != null) p.add((Parcelable) c.data);
                        }
                    }
                    finishWithResult(Activity.RESULT_OK, BundleBuilder.create().put("type", privacyType).put("data", p).build());
                    ret = true;
                }
                break;
            
            default: ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public boolean onBackPressed() {
        // Returns a cancelled result and consumes the back press.
        finishFragment(Activity.RESULT_CANCELED);
        return true;
    }

    final void loadFollowers() {
        // Requests the current user's followers, paged by userPagination; results go through
        // userCallback.
        UserApi.getFollowers(UserSession.getUserId(), userPagination).enqueue(userCallback);
    }

    private void loadGroups() {
        GroupApi.getGroups(groupPagination).enqueue(groupCallback);
    }

    final void refreshList() {
        mListView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Strip items are picked followers plus the final placeholder, so index count-2 is the last
     * pick; e.g. [A, B, placeholder] has 3 items and B at index 1 is removed. With only the
     * placeholder left, it ends any search and restores the hint.
     */
    public void removeLastTarget() {
        TargetAdapter a = (TargetAdapter)mTargetListView.getAdapter();
        if (a.getItemCount() > 1) {
            a.removeItem(a.getItemCount()-2);
            mListView.getAdapter().notifyDataSetChanged();
        } else {
            search("");
            EditText et = a.getSearchField();
            if (et != null) {
                et.setHint(R.string.search);
            }
        }
    }

    /**
     * Changing type, or any group pick, first resets the strip to just the placeholder and drops
     * the picked group. A follower pick of the same type only toggles that follower in the strip.
     */
    public void selectTarget(CandidateTarget target) {
        TargetAdapter adapter = (TargetAdapter)mTargetListView.getAdapter();
        if(target.type != privacyType || target.type == FeedPrivacy.Type.GROUP) {
            selectedGroupTarget = null;
            adapter.clear();
            adapter.add(emptyTarget);
            mListView.getAdapter().notifyDataSetChanged();
        }
        
        EditText et = adapter.getSearchField();
        switch (target.type) {
            case PUBLIC:
            case SPECIFIC:
                mListView.getAdapter().notifyDataSetChanged();
                if (et != null) {
                    et.setHint(R.string.search);
                }
                break;
            
            case GROUP:
                selectedGroupTarget = target;
                if (et != null) {
                    et.setHint(R.string.search);
                }
                break;
            case FOLLOWERS:
                if(adapter.getItems().contains(target)) {
                    adapter.remove(target);
                } else {
                    // Inserts before the placeholder: for [A, placeholder] the count is 2, so the
                    // new follower goes to index 1, giving [A, new, placeholder].
                    adapter.add(adapter.getItemCount()-1, target);
                }
                adapter.notifyDataSetChanged();
                if (et != null) {
                    // The hint is blank once any follower is picked, because the strip then holds
                    // more than the placeholder.
                    et.setHint((adapter.getItemCount() > 1)?"":getString(R.string.search));
                }
                break;
                
        }
        // Every pick clears the search text, and the redraw is posted 100 ms later.
        if (et != null) {
            et.setText("");
            et.postInvalidateDelayed(100);
        }
        // Stored last, so the check at the top compares the new pick with the previous type.
        privacyType = target.type;
    }
    
    /**
     * query must be non-null. Only the first non-blank query clears old results, shows the result
     * list and pauses load-more; each non-blank query then sends its own search of up to 30 users.
     * A blank query, e.g. "  ", restores followers and load-more.
     */
    public void search(String query) {
        if (!TextUtils.isEmpty(query.trim())) {
            if(!searching) {
                searchResults.clear();
                setFollowerSection(searchResults);
                mSwipeContainer.setLoadEnabled(false);
                searching = true;
            }
            FriendMatchApi.search(query, new Pagination<String>(30)).enqueue(searchCallback);
        } else {
            mSwipeContainer.setLoadEnabled(true);
            searching = false;
            setFollowerSection(followerTargets);
        }
    }

    // Replaces the followers section with the given list.
    private void setFollowerSection(List<CandidateTarget> list) {
        // Index 3 is the followers slot from onCreate. The refresh is posted so callers on any
        // thread can use this.
        sections.set(3, list);
        postToMainThread(this::refreshList);
    }
}
