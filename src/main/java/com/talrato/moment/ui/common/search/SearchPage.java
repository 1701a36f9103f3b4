/*
 * Runs a text search against a paged remote source and shows suggestions, recent entries or
 * results as titled groups in an expandable list. Subclasses supply the sources, the adapter, the
 * empty-result message and the recent list. Typed text goes from setupSearchView's listener into
 * startSearch, which searches at once or after a 300 ms debounce. search fetches through a
 * SearchSource, and applyResults keeps a reply on the UI thread only if it still matches
 * queryText. Inside a SearchTabPage the parent's SearchView is rebound to whichever tab becomes
 * visible; a standalone page inflates its own search menu.
 */
package com.talrato.moment.ui.common.search;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.base.VisibilityAwareFragment;
import com.talrato.moment.base.prefs.HashedJsonPreferences;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.util.HashUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.AppSwipeRefreshLayout;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.parceler.Parcels;

public abstract class SearchPage<U> extends VisibilityAwareFragment implements PostCubePresenter.ActionListener {

    private static final String TAG = SearchPage.class.getSimpleName();

    @BindView(R.id.swipe_container) protected AppSwipeRefreshLayout mSwipeContainer;
    @BindView(R.id.listview) protected androidx.recyclerview.widget.RecyclerView mListView;
    /**
     * Spinner shown when a fresh search starts, and hidden when a reply is applied or the search
     * is cleared.
     */
    @BindView(R.id.loading) View mLoadingView;

    /**
     * Text whose results the list should show; applyResults drops replies for any other text.
     * finishSearch and onFragmentInvisible reset it to "", so late replies after clearing are
     * dropped as well.
     */
    protected String queryText;
    /**
     * Built in onCreate, before the views exist, so reload and search can reach it as soon as the
     * list is bound.
     */
    protected ResultAdapter<U, ?> adapter;

    private SearchView searchView;
    /**
     * Main result source; search clears its fetcher on a new or user-driven query so paging starts
     * again from the top.
     */
    private SearchSource<U, ?> source;
    /**
     * Holds the suggestions shown in the "suggested" group by reload; may be null, in which case
     * no suggestions appear.
     */
    private SearchSource<U, ?> suggestionSource;
    /**
     * Set through setLoadEnabled; while false, load-more stays off even if the fetcher
     * has more pages.
     */
    private boolean loadEnabled = true;
    /**
     * Debounced search posted by startSearch; kept so a newer keystroke, a submit, finishSearch or
     * hiding the page can remove it before it fires.
     */
    private Runnable pendingSearch;

    public abstract SearchSource<U, ?> createSearchSource();
    /**
     * May return null; every use of suggestionSource checks for that.
     */
    public abstract CachedSearchSource<U, ?> createSuggestionSource();
    public abstract ResultAdapter<U, ?> createAdapter();
    public abstract String getEmptyMessage();
    /**
     * Must not return null, because reload calls size() on the result.
     */
    public abstract List<U> getRecentResults();

    @Override public int getLayoutResId() { return R.layout.search_page; }
    @Override public void invalidateToolbar(ToolbarController toolbar) {}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        adapter = createAdapter();

        // Restores the query saved under "text" by onSaveInstanceState; both sources are then
        // created once for this fragment instance.
        if (savedInstanceState != null && savedInstanceState.containsKey("text")) {
            queryText = savedInstanceState.getString("text");
        }
        source = createSearchSource();
        suggestionSource = createSuggestionSource();
	}

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);

        prepareView();

        mListView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getContext()));
        mListView.setItemAnimator(new DefaultItemAnimator());
        // Hides the keyboard as soon as the user drags or flings the list.
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    ViewUtils.hideKeyboard(recyclerView);
                }
            }
        });
        mListView.setAdapter(adapter);

        // Pull-to-refresh stays off; load-more is turned on only by applyResults, and only when
        // the fetcher reports more pages.
        mSwipeContainer.setEnabled(false);
        mSwipeContainer.setLoadEnabled(false);
        mSwipeContainer.setOnLoadListener(this::loadMore);

        if (suggestionSource != null) {
            // With a saved "suggestion" list, the unwrapped entries replace
            // suggestionSource.results and the list is rebuilt without a fetch. Otherwise
            // suggestions are fetched for the empty text, and the reply triggers reload.
            if (savedInstanceState != null && savedInstanceState.containsKey("suggestion")) {
                Collection results = Stream.<Parcelable>fromList(savedInstanceState.getParcelableArrayList("suggestion"))
                        .map((Function<Parcelable, Object>) Parcels::unwrap)
                        .collect(Collectors.toList());
                Logger.debug(TAG, "savedInstanceState: " + results);
                if (results != null) {
                    // Cleared first so the restored entries are not appended to earlier ones.
                    suggestionSource.results.clear();
                    suggestionSource.results.addAll(results);
                    reload();
                }
            } else {
                // The suggestion source is a CachedSearchSource, so an earlier fetch for "" by the
                // same page class is served from the registry and onResultsLoaded runs right away.
                suggestionSource.fetch("", this::onResultsLoaded);
            }
        }
    }

    /**
     * Nothing is loading when the page is built; search shows the spinner when a query starts.
     */
    private void prepareView() {
        mLoadingView.setVisibility(View.GONE);
    }

    @SuppressWarnings("unused")
    private void loadMore() {
        // Called when the list reaches its end. With no query there is nothing to page, so only
        // the spinner is stopped. Otherwise newQueryText and fromUser are false, so the existing
        // rows are kept and the next page is appended.
        if (TextUtils.isEmpty(queryText)) {
            mSwipeContainer.setLoading(false);
        } else {
            search(queryText, false, false);
        }
    }

    /**
     * The list argument is not needed: the source has already added the entries to
     * suggestionSource.results, which reload reads on the UI thread.
     */
    private void onResultsLoaded(List<U> results) {
        runOnUiThread(this::reload);
    }

	@Override
	public void onFragmentVisible2() {
		super.onFragmentVisible2();
		Logger.debug(TAG, "onFragmentVisible(" + getClass().getSimpleName() + "): " + getUserVisibleHint() + ", " + (getParentFragment() instanceof SearchTabPage));
		// When this tab is visible inside a SearchTabPage, it takes over the shared SearchView, so
		// its hint and listener replace the previous tab's.
		if (getUserVisibleHint() && getParentFragment() instanceof SearchTabPage) {
			((SearchTabPage) getParentFragment()).bindSearchView(this);
		}
	}
	
	@Override
	public void onFragmentInvisible() {
		super.onFragmentInvisible();
		// Clearing the query makes applyResults drop any reply still in flight for the old text,
		// and the debounced search is removed so it cannot fire while hidden.
		queryText = "";
		cancelPendingSearch();
        // Inside a tab parent the shared search field stays in use, so the keyboard is left alone
        // there.
        if (!(getParentFragment() instanceof SearchTabPage)) {
            ViewUtils.hideKeyboard(getRootView());
        }
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The load listener is a method reference that captures this fragment, so it is detached
        // here.
        mSwipeContainer.setOnLoadListener(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("text", queryText);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 當 parent 為 Pager 並且該 fragment 已經被 create 時 (view only thing)，manually notify fragment visibility。
        if (getParentFragment() instanceof SearchTabPage && isAdded()) {
            if (isVisibleToUser) {
                onFragmentVisible2();
            } else {
                onFragmentInvisible();
            }
        }
    }

    @SuppressWarnings({ "UnnecessaryInterfaceModifier", "NullableProblems" })
    @Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // 這裡 return，不用管 list view
        if (getParentFragment() instanceof SearchTabPage) {
            return;
        }

        // Standalone page: inflates its own search menu item and opens its action view right away.
        inflater.inflate(R.menu.search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            // Called when the action view is expanded
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;  // Return true to expand action view
            }

            // Called when the action view is collapsed
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Returning false from the collapse callback keeps the search action view from
                // collapsing.
                return false; // Return true to collapse action view
            }
        });

        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(true);
        searchView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        searchView.onActionViewExpanded();
        // Hooks the freshly expanded view to this page, the same way a tab parent does through
        // bindSearchView.
        setupSearchView(searchView);
	}
	
	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
        // pages inside a SearchTabPage use the parent's search view
        if (getParentFragment() instanceof SearchTabPage) {
            return;
        }
        // searchView is set only when onCreateOptionsMenu ran for a standalone page, so it can
        // still be null here.
        if (searchView != null) {
            searchView.setOnQueryTextListener(null);
        }
	}

    @Override
    public void onAction(com.talrato.moment.ui.post.PostCubePresenter<?, ?> presenter, String type, Bundle params) {
        // The parent fragment must be a LayerFragment, or this cast throws.
        presenter.dismissToView((LayerFragment) getParentFragment(), getView());
    }

    public void setLoadEnabled(boolean loadEnabled) {
        this.loadEnabled = loadEnabled;
    }
    
    /**
     * Wires any SearchView, whether the page's own or a tab parent's, to this page, then syncs
     * with text already in the field.
     */
    public void setupSearchView(SearchView searchView) {
        Logger.debug(TAG, "onInvalidateSearchView << " + getClass().getSimpleName());
        searchView.setQueryHint(getQueryHint());
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                Logger.debug(TAG, "onQueryTextChange [" + newText + "]");
                // Clearing the field shows suggestions and recent entries again. Two or more
                // characters schedule a debounced search, and a single character is ignored.
                if (newText.length() == 0) {
                    finishSearch();
                    return true;
                } else if (newText.length() >= 2) {
                    startSearch(newText, false);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                Logger.debug(TAG, "onQueryTextSubmit [" + query + "]");

                searchView.clearFocus();
                ViewUtils.hideKeyboard(searchView);

                // Text of two or more characters was already searched by onQueryTextChange, so
                // submit only forces an immediate search for shorter text. For example, submitting
                // "a" searches "a" at once.
                if (query.length() < 2) {
                    startSearch(query, true);
                }
                return true;
            }
        });
        // The steps below restyle the field, focus it and open the keyboard.
        searchView.onActionViewExpanded();

        View plate = searchView.findViewById(R.id.search_plate);
        plate.setBackgroundColor(Color.TRANSPARENT);

        EditText txt = searchView.findViewById(R.id.search_src_text);
        txt.requestFocus();
        ViewUtils.showKeyboard(txt);

        styleEditText(txt);

        ImageView imageView = searchView.findViewById(R.id.search_close_btn);
        imageView.setImageResource(R.drawable.cancel_button);

        String text = txt.getText().toString();
        Logger.debug(TAG, "onInvalidateSearchView { text [" + text + "], mText [" + queryText + "]");

        // Syncs with text already in a shared field. For example, when the user switches tabs with
        // "cat" typed, queryText was reset to "" on hiding, so the newly visible tab searches
        // "cat" at once.
        if (text.length() == 0) {
            finishSearch();
        } else if (text.length() >= 2 && !TextUtils.equals(queryText, text)) {
            startSearch(text, true);
        }
    }

    /**
     * Public so subclasses can restyle the field.
     */
    public void styleEditText(EditText editText) {
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(getColor(R.color.text_primary));
    }

    public String getRecentResultsKey() {
        // Hashes the subclass's simple name, so each page type gets its own key.
        return HashUtils.hash(getClass().getSimpleName());
    }
    
    public HashedJsonPreferences getResultPreferences() {
        // Preferences come only from a SearchTabPage parent; a standalone page passes null to
        // onSaveResult.
        return getParentFragment() instanceof SearchTabPage ? ((SearchTabPage) getParentFragment()).createResultPreferences() : null;
    }

    public ResultAdapter<U, ?> getAdapter() {
        return adapter;
    }

    public String getQueryHint() {
        return getString(R.string.search);
    }

	public void startSearch(String text, boolean immediately) {
        Logger.debug(TAG, "startSearch [" + text + "] immediately: " + immediately);

        // Compared before queryText is overwritten. queryText is updated even when the network
        // check below stops the search.
        boolean newQueryText = !TextUtils.equals(queryText, text);
		queryText = text;

        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(), R.string.no_available_network);
            return;
        }

        if (TextUtils.isEmpty(text)) {
		    finishSearch();
        } else if (immediately) {
            cancelPendingSearch();
            search(text, newQueryText, true);
        } else {
            // Debounce: the previous pending search is removed before the new one is posted.
            // Typing "ca" and then "cat" within 300 ms runs only the "cat" search.
            removeFromHandler(pendingSearch);
            pendingSearch = () -> searchNow(text, newQueryText);
            postToHandlerDelayed(pendingSearch, 300);
        }
	}

	private void searchNow(String text, boolean newQueryText) {
	    // fromUser is true, so a debounced search resets the list like an immediate one.
	    search(text, newQueryText, true);
    }

    public void finishSearch() {
        Logger.warn(TAG, "finishSearch");

        queryText = "";
        cancelPendingSearch();
        // A null spinner means the views are not bound, so the view work is skipped; the query and
        // pending search are still cleared.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            mSwipeContainer.setLoading(false);
            reload();
        }
    }

    private void cancelPendingSearch() {
        removeFromHandler(pendingSearch);
        pendingSearch = null;
    }
	
	public void search(String text, boolean newQueryText, boolean fromUser) {
        Logger.warn(TAG, "query [" + text + "] newQueryText: " + newQueryText + ", fromUser:" + fromUser);

        ResultAdapter<U, ?> adapter = getAdapter();
        // A new or user-driven query resets fetcher paging, shows the spinner and empties the
        // list. A load-more call skips this so the fetcher continues to the next page.
        if (newQueryText || fromUser) {
            source.fetcher.clear();
            mLoadingView.setVisibility(View.VISIBLE);
            adapter.clear();
        }

        // The adapter and flags are captured now and passed along with the reply to applyResults.
        source.fetch(text, results -> deliverResults(text, adapter, newQueryText, fromUser, results));
	}

    private void deliverResults(String text, ResultAdapter adapter, boolean newQueryText, boolean fromUser, List<U> results) {
        // Replies may come from another thread, so they are applied on the UI thread.
        runOnUiThread(() -> applyResults(text, results, adapter, newQueryText, fromUser));
    }

	private void applyResults(String query, List<U> results, ResultAdapter adapter, boolean newQueryText, boolean fromUser) {
        Logger.warn(TAG, " << query [" + query + "] " + queryText.equals(query) + ", " + results);
        // Drops stale replies. A reply for "ca" that arrives after the query became "cat" is
        // ignored.
        if (!queryText.equals(query)) { return; }

        // The result just came, add data to the result list.
        if (results.isEmpty() && (newQueryText || fromUser)) {
            adapter.clear();
            adapter.addGroup(getEmptyMessage(), Lists.newArrayList());
        } else if (newQueryText || fromUser) {
            adapter.clear();
            // The untitled group maps to view type 2: its title view is hidden and sized to 8 dp.
            String key = "";
            adapter.addGroup(key, results);
        } else {
            // A load-more page is appended to the first group.
            adapter.addChildren(0, results);
        }

        mLoadingView.setVisibility(View.GONE);
        mSwipeContainer.setLoading(false);
        // Load-more is offered only when it is enabled for this page and the fetcher has more
        // pages.
        mSwipeContainer.setLoadEnabled(loadEnabled && source.fetcher.hasMore());
	}
	
	public void reload() {
		Logger.debug(TAG, "reload:" + this.getClass().getSimpleName());
	    // getString and the adapter both need the fragment attached, so nothing is rebuilt before
	    // that.
	    if (adapter == null || !isAdded()) {
	        return;
        }
        // Rebuilds the idle list: suggestions first, then recent entries. With neither, the list
        // is left empty.
        adapter.clear();
        if (suggestionSource != null && !suggestionSource.results.isEmpty()) {
            Logger.debug(TAG, "add suggestions: " + suggestionSource.results);
            adapter.addGroup(getString(R.string.suggested), suggestionSource.results);
        }
        List<U> results = getRecentResults();
        Logger.debug(TAG, "add recent: " + results.size());
        if (!results.isEmpty()) {
            adapter.addGroup(getString(R.string.recent_search), results);
        }
	}

    @SuppressWarnings("unused")
	protected void onResultClick(View view, int viewType, U u) {
		Logger.debug(TAG, "onResultClick: " + viewType + ", " + u);
        // Focusing the root pulls focus from the search field before the keyboard is hidden.
        getView().requestFocus();
        ViewUtils.hideKeyboard(mListView);
        // Saves the chosen item through the subclass hook, which receives null preferences on a
        // standalone page.
        onSaveResult(getResultPreferences(), u);
	}
    
    protected void onResultDeleted(U result) {
    	Logger.debug(TAG, "onResultDeleted: " + result);
        // Deletion only applies while the recent group is shown; without it, nothing is removed.
        int groupPos = getAdapter().indexOfGroup(getString(R.string.recent_search));
    	Logger.debug(TAG, "onResultDeleted: " + groupPos);
	    if (groupPos >= 0) {
	        getAdapter().removeChildFromGroup(groupPos, result);
            // if it is empty, remove the "recent" group
            if (getAdapter().getChildCount(groupPos) == 0) {
                reload();
            }
        }
        ViewUtils.hideKeyboard(mListView);
    }

    /**
     * Hook for subclasses; the base version only logs.
     */
    protected void onSaveResult(HashedJsonPreferences model, U result) {
        Logger.debug(TAG, "onSaveResult: " + result);
        // for inherits
    }

    /**
     * Can be called from any thread; the row refresh is posted to the UI thread.
     */
    public void selectResult(U result) {
        onSaveResult(getResultPreferences(), result);
        runOnUiThread(() -> updateResult(result));
    }

    @SuppressWarnings("unchecked")
    private void updateResult(Object result) {
        adapter.notifyChildChanged((U) result);
    }

    /**
     * Wraps a paged fetcher; subclasses implement fetchRemote. Each delivered batch is appended to
     * results before it is passed on, so results grow across calls until a caller clears them.
     */
    public static abstract class SearchSource<U, T> {

        /**
         * Page that owns this source; the cached subclass builds its key from the page's class
         * name.
         */
        final SearchPage<?> page;
        final Page<T> fetcher;
        final List<U> results = Lists.newArrayList();

        public SearchSource(SearchPage<?> page, Page<T> fetcher) {
            this.page = page;
            this.fetcher = fetcher;
        }

        public void fetch(String text, ValueConsumer<List<U>> consumer) {
            fetchRemote(text, fetcher, results -> deliver(consumer, results));
        }

        public abstract void fetchRemote(String text, Page<T> fetcher, ValueConsumer<List<U>> consumer);

        private void deliver(ValueConsumer<List<U>> consumer, List<U> results) {
            this.results.addAll(results);
            consumer.accept(results);
        }
    }

    /**
     * Caches fetched lists in ObjectRegistry under page class, ":suggestion:" and the text, for
     * example "FooPage:suggestion:" for empty text. On a hit the copy replaces results and is
     * delivered synchronously; on a miss the remote list is stored and then appended to results.
     */
    public static abstract class CachedSearchSource<U, T> extends SearchSource<U, T> {

        public CachedSearchSource(SearchPage<?> page, Page<T> fetcher) {
            super(page, fetcher);
        }

        @Override
        public void fetch(String text, ValueConsumer<List<U>> consumer) {
            String key = page.getClass().getSimpleName() + ":suggestion:" + text;
            if (!TextUtils.isEmpty(key) && ObjectRegistry.getInstance().contains(key)) {
                // Copying means changes to the delivered list do not reach the list held in the
                // registry.
                List<U> cached = new ArrayList<>((Collection<? extends U>) ObjectRegistry.getInstance().get(key));
                results.clear();
                results.addAll(cached);
                consumer.accept(cached);
            } else {
                fetchRemote(text, fetcher, results -> cacheAndDeliver(key, consumer, results));
            }
        }

        private void cacheAndDeliver(String key, ValueConsumer<List<U>> consumer, List<U> results) {
            if (!TextUtils.isEmpty(key)) {
                ObjectRegistry.getInstance().put(key, results);
            }
            this.results.addAll(results);
            consumer.accept(results);
        }
    }

    /**
     * The group row's root view is itself the TextView, so title layouts must have a TextView root
     * or the cast fails.
     */
    private static class TitleViewHolder extends AppRecyclerView.ExpandableChildViewHolder {

        TextView title;

        public TitleViewHolder(ResultAdapter adapter, View rootView) {
            super(adapter, rootView);
            title = (TextView) rootView;
        }
    }

    /**
     * The action button is hidden by default; the adapter shows it only on recent rows, where it
     * deletes the entry.
     */
    public static abstract class ResultViewHolder<T> extends AppRecyclerView.ExpandableChildViewHolder {

        @BindView(R.id.imageview) public ImageView icon;
        @BindView(R.id.imageview_badge) public ImageView badge;
        @BindView(R.id.textview) public TextView name;
        @BindView(R.id.button) public ImageButton button;

        public ResultViewHolder(ResultAdapter adapter,  View rootView) {
            super(adapter, rootView);
            button.setVisibility(View.GONE);
        }

        public abstract void bind(ResultAdapter adapter, T item);
    }

	/**
	 * Group items are String titles and child items are U values. A title maps to a view type: ""
	 * is 2, the recent title is 1, the suggested title is 0, and any other title is 3. Children
	 * take the view type of their group.
	 */
	@SuppressWarnings("unused")
	public static abstract class ResultAdapter<U, VH extends ResultViewHolder> extends AppRecyclerView.ExpandableAdapter {

        public final View.OnClickListener clickListener;
        public final AppRecyclerView.OnChildItemClickListener itemListener;

        /**
         * The button's tag holds the row item, set in bindResult.
         */
        private void onDeleteClick(View button) {
            ((SearchPage) getFragment()).onResultDeleted((U) button.getTag());
        }

        private void onItemClick6(View view, int groupPos, int childPos) {
            ((SearchPage) getFragment()).onResultClick(view, getChildViewType(groupPos, childPos), (U) getChild(groupPos, childPos));
        }

        public ResultAdapter(Fragment fragment, List results, List filters) {
            super(fragment, results, filters);
            clickListener = this::onDeleteClick;
            itemListener = this::onItemClick6;
        }

        @Override
        public int getGroupViewType(int type) {
            String name = (String) getGroup(type);
            if (TextUtils.isEmpty(name))            return 2;
            else if (getString(R.string.recent_search).equals(name))    return 1;
            else if (getString(R.string.suggested).equals(name))         return 0;
            else                                    return 3;
        }

        @Override
        public int getChildViewType(int groupViewType, int childViewType) {
            // The child position is not used: every row shares its group's type.
            return getGroupViewType(groupViewType);
        }

        @Override
        public AppRecyclerView.ExpandableChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
            return createResultViewHolder(parent, viewType);
        }

        @Override
        public AppRecyclerView.ExpandableChildViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
            return createTitleHolder(parent, viewType);
        }

        public TitleViewHolder createTitleHolder(ViewGroup parent, int viewType) {
            // The view type picks the layout: type 3 uses the no-result layout and the rest use
            // the title layout. Type 2 is forced to an 8 dp spacer height.
            TitleViewHolder holder = new TitleViewHolder(this, createItemView(parent, findGroupByPosition(viewType)));
            if (viewType == 2) {
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPixels(8.0F)));
            }
            return holder;
        }

        @Override
        public void onBindGroupViewHolder(AppRecyclerView.ExpandableChildViewHolder holder, int groupPosition) {
            bindTitle((TitleViewHolder)holder, groupPosition);
        }

        public void bindTitle(TitleViewHolder holder, int groupPosition) {
            String title = (String) getGroup(groupPosition);
            holder.title.setText(title);
            // Untitled groups hide their title view.
            holder.itemView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }

        public VH createResultViewHolder(ViewGroup parent, int viewType) {
            VH holder;
			// Recent rows (type 1) show the delete button and other non-suggested rows hide it;
			// suggested rows keep whatever their holder sets.
			if (1 == viewType) {
				holder = createRecentHolder(parent, viewType);
                holder.button.setVisibility(View.VISIBLE);
			} else if (viewType == 0) {
				holder = createSuggestedHolder(parent, viewType);
			} else {
				holder = createDefaultHolder(parent, viewType);
                holder.button.setVisibility(View.GONE);
			} 
            // The base createDefaultHolder returns null, so subclasses must override it; otherwise
            // this throws.
            if (holder != null) {
                holder.setOnItemClickListener(itemListener);
                holder.button.setOnClickListener(clickListener);
                return holder;
            }
            throw new IllegalArgumentException("Cannot instantiate a null view holder for " + viewType + ". " + parent);
        }
 
        @SuppressWarnings("unchecked")
        @Override
        public void onBindChildViewHolder(AppRecyclerView.ExpandableChildViewHolder holder, int groupPosition, int childPosition) {
            bindResult((VH) holder, groupPosition, childPosition);
        }

        @SuppressWarnings("unchecked")
        public void bindResult(VH holder, int groupPosition, int childPosition) {
            U item = (U) getChild(groupPosition, childPosition);
            // The tag lets onDeleteClick find which item to remove.
            holder.button.setTag(item);
            int viewType = getChildViewType(groupPosition, childPosition);
            bindItem(holder, viewType, item);
        }

        @SuppressWarnings("unchecked")
        public void bindItem(VH holder, int viewType, U item) {
            holder.bind(this, item);
        }

        public VH createRecentHolder(ViewGroup parent, int viewType){
            return createDefaultHolder(parent, viewType);
        }

        public VH createSuggestedHolder(ViewGroup parent, int viewType) {
            return createDefaultHolder(parent, viewType);
        }

        /**
         * Returns null; subclasses provide the row holder.
         */
        public VH createDefaultHolder(ViewGroup parent, int viewType) {
            return null;
        }

        public int findGroupByPosition(int viewType) {
            // Takes a view type, not a position, and returns the layout for that group row.
            return (viewType == 3) ? R.layout.search_no_result : R.layout.search_title_view;
        }
	}
}
