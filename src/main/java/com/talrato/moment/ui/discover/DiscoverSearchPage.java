/*
 * A search tab page that shows either hashtag or user results, depending on the TagCategory passed
 * in its arguments. While the query is empty, the list shows a "recent search" header followed by
 * saved history. While the user types, it shows a single "search for" hint row. Submitting the
 * query clears the list and marks the refresh layout as loading. Its load listener, reloadQuery,
 * calls the tag or user search API, and the results are appended to the list. The searchDone flag,
 * which is set by a successful response, changes both how rows are drawn and what a tap does:
 * before a search, a tap submits the row as a query; after it, the tap saves the item to history
 * and opens the tag page or the profile.
 */
package com.talrato.moment.ui.discover;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileLog;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.ResponseException;
import com.talrato.moment.rest.api.FriendMatchApi;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.rest.enums.TagCategory;
import com.talrato.moment.rest.model.TagCount;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.ui.home.TagsPage;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.util.ImageLoader2;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AdaptedSwipeRefreshLayout;
import com.talrato.moment.widget.AlertBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverSearchPage extends LayerFragment {
    final static String TAG7 = DiscoverSearchPage.class.getSimpleName();

    /**
     * Both fields are filled by the page's ViewBinder when the layout is inflated and nulled again
     * by its unbinder.
     */
    @BindView(R.id.swipe_container) AdaptedSwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.listview) AdaptedRecyclerView mListView;

    /**
     * Holds the query with its leading symbol removed; it is set to "" before the first rebuild
     * and is read by the binders to choose hint or result rows.
     */
    private String query;
    List<String> searchTags = new ArrayList<>();
    List<User> userResults = new ArrayList<>();
    /**
     * Set by a successful API response and cleared by updateQuery when the typed query changes to
     * a non-empty value; an empty query leaves it as it was.
     */
    boolean searchDone = false;

    AdaptedRecyclerView.ListAdapter adapter;
    /**
     * Used only by the user search, which passes it to the API; startSearch resets it when a new
     * search restarts.
     */
    final Pagination<String> pagination;

    private TagCategory category;

    public DiscoverSearchPage() {
        this.pagination = new Pagination<String>(10) {
            @Override
            public boolean hasMoreAfter(int index) {
                return index >= getSize();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "type" argument must hold a TagCategory; if it is null, the switch in
        // setContentView2 throws a NullPointerException.
        category = (TagCategory) getArguments().getSerializable("type");
    }

    @Override
    protected void setContentView2(ViewGroup container, Bundle savedInstanceState) {
        inflateView(R.layout.discover_list_page, container, false);
        setShowToolbar(false);

        // Each category gets its own adapter over its own backing list; any other category leaves
        // adapter null.
        switch (category) {
            case HASHTAG:
                adapter = new TagResultsAdapter(getParentFragment(), searchTags);
                break;
            case USERTAG:
                adapter = new UserResultsAdapter(getParentFragment(), userResults);
                break;
        }
        // Loading starts disabled and is only enabled by updateQuery when a non-empty query is
        // submitted.
        mSwipeRefreshLayout.setOnLoadListener(this::reloadQuery);
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setLoadEnabled(false);
        // Must be set before rebuildList below, which reads query to pick hint rows or history.
        query = "";

        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.setItemAnimator(new DefaultItemAnimator());
        // Tag rows get a full-width divider, while user rows get one inset 72dp from the left.
        if (category == TagCategory.HASHTAG)
            mListView.addItemDecoration(new AdaptedRecyclerView.DividerItemDecoration(getActivity()));
        else {
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(0, 0);
            params.leftMargin = ScreenUtil.dp(72.0f);
            mListView.addItemDecoration(new AdaptedRecyclerView.DividerItemDecoration(getActivity(), params));
        }
        // The adapter is wrapped in a loading wrapper, and its items are still changed through the
        // bare adapter field.
        mListView.setAdapter(AdaptedRecyclerView.LoadingAdapterWrapper.create(this, adapter));

        rebuildList();
    }

    /**
     * Runs as the refresh layout's load listener and picks the API from the category; both
     * searches return at once for an empty query.
     */
    final void reloadQuery() {
        switch (category) {
            case HASHTAG:
                searchHashtags(query);
                break;
            case USERTAG:
                searchUsers(query);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // do nothing
    }

    public boolean isSearchDone() {
        return searchDone ? true : false;
    }

    private String stripPrefix(String query) {
        return query.startsWith(TagCategory.HASHTAG.getSymbol()) || query.startsWith(TagCategory.USERTAG.getSymbol())
                ? query.substring(1)
                : query;
    }

    // searchMethod 3 submits the query; any other value only updates the hint list
    public void updateQuery(String query, int searchMethod) {
        // Assumes the parent fragment is a DiscoverSearchTabPage; the cast fails otherwise.
        final DiscoverSearchTabPage parent = (DiscoverSearchTabPage) getParentFragment();

        String strippedQuery = stripPrefix(query);
        // Submitting an empty or symbol-only query does nothing at all, and the list is left as it
        // is.
        if (searchMethod == 3) {
            if (!TextUtils.isEmpty(strippedQuery)) {
                mSwipeRefreshLayout.setLoadEnabled(true);
                ScreenUtil.hideKeyboard((getToolbar().getView()));
                parent.setSearchEnabled(true);
                startSearch(strippedQuery, true);
            }
        } else {
            mSwipeRefreshLayout.setLoadEnabled(false);
            // Typing the same stripped text twice skips the rebuild; for example, "#abc" after
            // "abc" is ignored.
            if (!this.query.equals(strippedQuery)) {
                if (!strippedQuery.isEmpty())
                    searchDone = false;
                parent.setSearchEnabled(false);
                this.query = strippedQuery;
                rebuildList();
            }
        }
    }

    /**
     * Opens the parent's tag page with the tag name under the "tag" key; only the tag field of the
     * TagCount is read here.
     */
    private void openTagPage(TagCount tag) {
        final Bundle args = new Bundle();
        args.putString("tag", tag.tag);
        TagsPage.open((LayerFragment) getParentFragment(), args);
    }

    public void clearSearchHistory() {
        // clear() takes no category, so this wipes the history of both tabs before this one
        // redraws.
        ServiceLocator.from(getActivity()).searchHistory.clear();
        rebuildList();
    }

    public void rebuildList() {
        if (category == TagCategory.HASHTAG)
            refreshTags();
        else if (category == TagCategory.USERTAG)
            refreshUsers();
    }

    /**
     * With a query, the list holds one row with the query itself, drawn as a search hint. Without
     * one, it starts with an empty-string row drawn as the "recent search" header, followed by the
     * saved history tags.
     */
    private void refreshTags() {
        final TagResultsAdapter adapter = (TagResultsAdapter) this.adapter;
        this.adapter.clear();
        if (!query.isEmpty()) {
            adapter.add(query);
        } else {
            adapter.add("");
            adapter.addAll2(ServiceLocator.from(getActivity()).searchHistory.load(category));
        }
    }

    /**
     * The same layout as refreshTags, using User rows: the query or "" is wrapped in a User, and
     * saved history entries are JSON strings parsed back into User objects.
     */
    private void refreshUsers() {
        adapter.clear();
        if (!query.isEmpty()) {
            adapter.add(new User(query));
        } else {
            adapter.add(new User(""));
            Collection<String> users = ServiceLocator.from(getActivity()).searchHistory.load(category);
            // A malformed entry ends the loop, so it and every entry after it are left out while
            // the earlier ones stay.
            try {
                for (String u : users) {
                    JSONObject out = new JSONObject(u);
                    adapter.add(new User().parseJSON(out));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With restart, the page count and the current rows are cleared first. The new query is then
     * stored before loading is flagged, so that the load listener searches for the new text.
     */
    public void startSearch(String query, boolean restart) {
        ScreenUtil.hideKeyboard(getToolbar().getView());
        if (restart) {
            pagination.reset();
            adapter.clear();
        }
        this.query = query;
        mSwipeRefreshLayout.setLoading(true);
    }

    private void searchHashtags(String tag) {
        // An empty tag never reaches the API.
        if (TextUtils.isEmpty(tag)) return;

        FriendMatchApi.searchTags(category, tag)
                .enqueue(new ApiCallback2<List<TagCount>>() {
                    @Override
                    public void onSuccess(List<TagCount> tags) {
                        DiscoverSearchPage.this.searchDone = true;
                        // The flag is set in the callback at once, but list updates go through
                        // runWhenAdded so that views are touched on the page's terms.
                        runWhenAdded(() -> populateHashtags(tags));
                    }

                    private void populateHashtags(List<TagCount> candidates) {
                        // The five-space string is the "no tags found" placeholder; it is added
                        // only when the response is empty and the list has no rows yet.
                        if (candidates.isEmpty() && adapter.isEmpty2())
                            adapter.add("     ");
                        // Sorts in descending order of count: counts 5 and 12 give b minus a as 7
                        // for the pair (5, 12), so the 12 comes first.
                        Collections.sort(candidates, this::compareByCount);
                        // Names are appended to searchTags, the list the tag adapter was built
                        // over, rather than added through the adapter.
                        searchTags.addAll((Collection<? extends String>) Pipeline
                                .of(candidates)
                                .map(this::tagName)
                                .collect(Collectors.toList()));
                        // Tag search has no further pages, so further loading is switched off
                        // after one response.
                        mSwipeRefreshLayout.setLoadEnabled(false);
                    }

                    int compareByCount(TagCount a, TagCount b) {
                        return (b.count - a.count);
                    }

                    private String tagName(TagCount t) {
                        return t.tag;
                    }

                    @Override
                    public void onFailure(ResponseException e) {
                        FileLog.logError(e);
                    }
                });
    }

    private void searchUsers(String query) {
        if (TextUtils.isEmpty(query)) return;
        FriendMatchApi.searchUsers(query, pagination).enqueue(new ApiCallback2<List<User>>() {

            @Override
            public void onSuccess(List<User> users) {
                DiscoverSearchPage.this.searchDone = true;
                runWhenAdded(() -> populateUsers(users));
            }

            private void populateUsers(List<User> users) {
                // As with tags, the five-space User is the "no users found" placeholder, added
                // only when the response and the list are both empty.
                if (users.isEmpty() && adapter.isEmpty2())
                    adapter.add(new User("     "));
                // Users already present in the adapter are filtered out, so a reload that returns
                // an overlapping page does not duplicate rows.
                userResults.addAll((Collection<? extends User>) Pipeline.of(users)
                        .filter(this::isNewUser)
                        .collect(Collectors.toList()));
                // Further loading stays enabled only while the pagination reports more pages.
                if (!pagination.isMoreAvailable()) {
                    mSwipeRefreshLayout.setLoadEnabled(false);
                }

                mSwipeRefreshLayout.setLoading(false);
            }

            // Compares against adapter.getItems(), the rows currently shown, including any hint
            // row.
            private boolean isNewUser(User user) {
                return !UserUtils.containsUser(adapter.getItems(), user);
            }

            @Override
            public void onFailure(ResponseException error) {
                // A failed user search shows an error dialog, whereas a failed tag search is only
                // logged.
                error.printStackTrace();
                AlertBuilder.showError(getActivity());
            }
        });

    }

    /**
     * Draws string rows with one layout; what each row shows depends on query, searchDone and the
     * row's text.
     */
    class TagResultsAdapter extends AdaptedRecyclerView.ListAdapter {

        public TagResultsAdapter(Fragment fragment, List<String> items) {
            super(fragment, items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((SearchActivityViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
            return createItemViewHolder(container, viewType);
        }

        public SearchActivityViewHolder createItemViewHolder(ViewGroup container, int viewType) {
            final SearchActivityViewHolder holder = new SearchActivityViewHolder(inflate2(container, R.layout.search_activity_item));
            // The listener is chosen by category.ordinal(), so the clickListeners array must
            // follow the order of the TagCategory constants.
            holder.setOnItemClickListener(clickListeners[category.ordinal()]);
            return holder;
        }

        public void bindItemViewHolder(SearchActivityViewHolder holder, int position) {
            String tag = (String) get2(position);
            // While a typed query has not been searched yet, every row is drawn as a "search
            // 「tag」" hint whose icon submits through the parent tab page.
            if (!query.isEmpty() && !searchDone) {
                String text = getResources2().getString(R.string.search) + " 「" + tag + "」";
                holder.text.setText(text);
                holder.action.setImageResource(R.drawable.selector_btn_search_icon2);
                holder.action.setClickable(true);
                holder.action.setOnClickListener(view -> onTagClick(tag, view));
            } else {
                // An empty string marks the history header, whose icon clears history; the
                // five-space string marks the "no tags" row; anything else is a tag shown with a
                // "#" prefix.
                if (tag.isEmpty()) {
                    holder.text.setText(R.string.recent_search);
                    holder.action.setImageResource(R.drawable.selector_btn_clear_history);
                    holder.action.setClickable(true);
                    holder.action.setOnClickListener(this::onClearClick);
                } else if (tag.equals("     ")) {
                    holder.text.setText(R.string.no_tags_found);
                    // The image, clickability and listener are all reset, because recycled holders
                    // may carry the header's clear button.
                    holder.action.setImageDrawable(null);
                    holder.action.setClickable(false);
                    holder.action.setOnClickListener(null);
                } else {
                    holder.text.setText("#" + tag);
                    holder.action.setImageDrawable(null);
                    holder.action.setClickable(false);
                    holder.action.setOnClickListener(null);
                }
            }
        }

        private void onTagClick(String tag, View v) {
            ((DiscoverSearchTabPage) getFragment()).search(tag);
        }

        private void onClearClick(View v) {
            clearSearchHistory();
        }
    }

    /**
     * Draws User rows with two layouts: the user cell for real results and the shared hint layout
     * for the hint, header and empty rows.
     */
    class UserResultsAdapter extends AdaptedRecyclerView.ListAdapter {

        public UserResultsAdapter(Fragment fragment, List<User> items) {
            super(fragment, items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((AdaptedRecyclerView.ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
            return createItemViewHolder(container, viewType);
        }

        public AdaptedRecyclerView.ItemViewHolder createItemViewHolder(ViewGroup container, int viewType) {
            AdaptedRecyclerView.ItemViewHolder holder;
            // Only TYPE_ITEM gets the user cell; types 0, 1 and 2 all use the hint layout.
            if (viewType == TYPE_ITEM) {
                final SearchUserViewHolder item = new SearchUserViewHolder(inflate2(container, R.layout.discover_search_user_cell));
                holder = item;
            } else {
                final SearchHintViewHolder hint= new SearchHintViewHolder(inflate2(container, R.layout.search_activity_item));
                holder = hint;
            }
            holder.setOnItemClickListener(clickListeners[category.ordinal()]);
            return holder;
        }

        public void bindItemViewHolder(AdaptedRecyclerView.ItemViewHolder vh, final int position) {
            // The view type is recomputed from the same row, so it always matches the holder
            // created for it.
            final User user = (User) get2(position);
            switch (getItemViewType(position)) {
                case TYPE_ITEM:
                    SearchUserViewHolder holder = (SearchUserViewHolder)vh;
                    ImageLoader2.load(getActivity(), user.id, holder.userIcon);
                    holder.userName.setText(user.name);
                    holder.userUid.setText("@" + user.uid);
                    // The uid line is hidden when the uid is empty, instead of showing a bare "@".
                    holder.userUid.setVisibility(TextUtils.isEmpty(user.uid) ? View.GONE : View.VISIBLE);
                    holder.nextImage.setImageDrawable(null);
                    holder.nextImage.setClickable(false);
                    holder.nextImage.setOnClickListener(null);
                    break;

                case TYPE_USER_SEARCH_HINT: {
                    SearchHintViewHolder holder2 = (SearchHintViewHolder)vh;
                    // The hint row was built as new User(query), so the typed text is read back
                    // through user.id.
                    String text = getResources2().getString(R.string.search) + " 「" + user.id + "」";
                    holder2.searchTag.setText(text);
                    holder2.nextImage.setImageResource(R.drawable.selector_btn_search_icon2);
                    holder2.nextImage.setClickable(true);
                    holder2.nextImage.setOnClickListener(view -> onUserClick(user, view));
                    break;
                }
                case 1: {
                    SearchHintViewHolder holder2 = (SearchHintViewHolder)vh;
                    holder2.searchTag.setText(R.string.recent_search);
                    holder2.nextImage.setImageResource(R.drawable.selector_btn_clear_history);
                    holder2.nextImage.setClickable(true);
                    holder2.nextImage.setOnClickListener(this::onClearClick);
                    break;
                }
                case 2: {
                    SearchHintViewHolder holder2 = (SearchHintViewHolder)vh;
                    holder2.searchTag.setText(R.string.no_users_found);
                    // The listener is not cleared here, unlike in the other rows, but the icon is
                    // unclickable and empty.
                    holder2.nextImage.setClickable(false);
                    holder2.nextImage.setImageDrawable(null);
                    break;
                }
            }
        }

        private void onUserClick(User user, View v) {
            ((DiscoverSearchTabPage) getFragment()).search(user.id);
        }

        private void onClearClick(View v) {
            clearSearchHistory();
        }

        @Override
        public int getItemViewType(int position) {
            final User user = (User) get2(position);
            return query.isEmpty() || searchDone
                    ? user.id.isEmpty() ? 1 : user.id.equals("     ") ? 2 : TYPE_ITEM
                    : TYPE_USER_SEARCH_HINT;
        }
    }

    /**
     * The values 0 and 3 name two view types, while getItemViewType also returns 1 for the header
     * and 2 for the empty row; all four must stay distinct.
     */
    private static final int TYPE_ITEM = 3;
    private static final int TYPE_USER_SEARCH_HINT = 0;


    /**
     * The view holder for tag rows; its two fields are filled by the matching ViewBinder.
     */
    static class SearchActivityViewHolder extends AdaptedRecyclerView.ItemViewHolder {
        @BindView(R.id.search_activity_textview)
        TextView text;
        @BindView(R.id.search_activity_imageview)
        ImageView action;
        public SearchActivityViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Uses the same view ids as SearchActivityViewHolder, because the user adapter inflates the
     * same row layout for its non-result rows.
     */
    static class SearchHintViewHolder extends AdaptedRecyclerView.ItemViewHolder {

        @BindView(R.id.search_activity_textview) TextView searchTag;
        @BindView(R.id.search_activity_imageview) ImageView nextImage;

        public SearchHintViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class SearchUserViewHolder extends AdaptedRecyclerView.ItemViewHolder {

        @BindView(R.id.discover_search_user_cell_textview_name) TextView userName;
        @BindView(R.id.discover_search_user_cell_textview_uid) TextView userUid;
        @BindView(R.id.imageview_icon) ImageView userIcon;
        @BindView(R.id.discover_search_user_next) ImageView nextImage;

        public SearchUserViewHolder(View root) {
            super(root);
        }
    }

    /**
     * Entry 0 handles tag rows and entry 1 handles user rows; each ignores taps on the header and
     * placeholder rows.
     */
    private final AdaptedRecyclerView.OnItemClickListener[] clickListeners = new AdaptedRecyclerView.OnItemClickListener[] {
            new AdaptedRecyclerView.OnItemClickListener() { // for TAG
                @Override
                public void onItemClick(View view, int position) {
                    String tag = (String) adapter.get2(position);
                    if (tag.isEmpty() || tag.equals("     "))
                        return;
                    tag = stripPrefix(tag);
                    // Before results arrive, tapping the hint row submits it as the query. After
                    // that, the stripped tag is saved to history and its page is opened.
                    if (!searchDone) {
                        ScreenUtil.hideKeyboard(getToolbar().getView());
                        updateQuery(tag, 3);
                    } else {
                        ServiceLocator.from(getActivity()).searchHistory.add(category, tag);
                        TagCount t = new TagCount();
                        t.category = category;
                        t.tag = tag;
                        ScreenUtil.hideKeyboard(getActivity().getCurrentFocus());
                        openTagPage(t);
                    }
                }
            },
            new AdaptedRecyclerView.OnItemClickListener() { // for USER
                @Override
                public void onItemClick(View view, int position) {
                    User user = (User) adapter.get2(position);
                    if (user.id.isEmpty() || user.id.equals("     "))
                        return;
                    // A user with no name is the typed hint row, so it is submitted as a query; a
                    // real result is stored in history as JSON, which refreshUsers parses back
                    // later.
                    if (!searchDone && TextUtils.isEmpty(user.name)) {
                        ScreenUtil.hideKeyboard(getToolbar().getView());
                        updateQuery(user.id, 3);
                    } else {
                        ServiceLocator.from(getActivity()).searchHistory.add(category, user.toJSON().toString());
                        ScreenUtil.hideKeyboard(getActivity().getCurrentFocus());
                        ProfilePage.show((LayerFragment) getParentFragment(), user);
                    }
                }
            }
    };
}
