/*
 * Runs a search screen as an abstract fragment: a SearchView in the options menu drives a
 * RecyclerView of results that subclasses supply. Typed text goes through startSearch, which
 * stores queryText, checks the network and calls runQuery to reset the pager and adapter and show
 * the loading state. The swipe container's load callback calls subscribeToPager, which asks the
 * subclass for a request bound to the shared pager and chains queryHandler onto it. queryHandler
 * appends each page on the UI thread and shows the no-results text when the adapter is still
 * empty. onCreate must build the pager and adapter before onFragmentCreated attaches them to the
 * views.
 */
package com.talrato.moment.ui.common.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.AppSwipeRefreshLayout;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * ItemType is the element shown in the list and adapter, and PageType is the type the pager is
 * built for and passed to createQueryHandler.
 */
public abstract class StandaloneSearchPage<ItemType, PageType> extends LayerFragment {

  private static final String TAG = StandaloneSearchPage.class.getSimpleName();

  /**
   * Shared between the subclass request and applyResults, which reads hasMore(); runQuery clears
   * it for each new search.
   */
  protected Page<PageType> pager;
  /**
   * Only read in onFragmentCreated, so a subclass must call setLoadMoreEnabled(true) after
   * super.onCreate and before the view is created for it to take effect.
   */
  protected boolean loadMoreEnabled;
  /**
   * Last query started, or "" after finishSearch; new text equal to it does not start another
   * search.
   */
  protected String queryText;
  protected AppRecyclerView.BaseListAdapter<ItemType, ?> adapter;
  /**
   * Only checked here through isEmpty() in onFragmentCreated, to decide the initial loading state.
   */
  protected final List<ItemType> items = Lists.newArrayList();

  @BindView(R.id.swipe_container) protected AppSwipeRefreshLayout mSwipeContainer;
  @BindView(R.id.listview) protected RecyclerView mListView;
  @BindView(R.id.textview_no_results) TextView mNoResultsTextView;


  //************************************************************************************************
  // Override Lifecycle
  //************************************************************************************************

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The default from createPager is Page.of(30). Subclasses may override it to supply
    // their own pager.
    pager = createPager();
    // Created here so it exists before onFragmentCreated sets it on the list.
    adapter = createAdapter();
    setLoadMoreEnabled(false);
  }


  @Override
  public void onFragmentCreated(View view, Bundle savedInstanceState) {
    super.onFragmentCreated(view, savedInstanceState);

    mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mListView.setItemAnimator(new DefaultItemAnimator());
    mListView.setAdapter(adapter);

    // The load callback is the point where a request is actually issued, through subscribeToPager.
    mSwipeContainer.setOnLoadListener(this::subscribeToPager);
    mSwipeContainer.setEnabled(false);
    // Whether the container offers its load trigger follows loadMoreEnabled as it stood when the
    // view was created.
    mSwipeContainer.setLoadEnabled(loadMoreEnabled);

    // initialize the no-results text
    mNoResultsTextView.setText(getNoResultsText());

    // With load-more on, an empty list opens in the loading state, while a view recreated with
    // items already present does not.
    if (loadMoreEnabled) {
      mSwipeContainer.setLoading(items.isEmpty());
    }
  }

  private void subscribeToPager() {
    // A null handler means the subclass has nothing to request, so no callback is chained and
    // queryHandler never runs.
    ResponseHandler<List<ItemType>> handler = createQueryHandler(pager);
    if (handler != null)
      handler.then(queryHandler);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Drops the callback so the container cannot call subscribeToPager on a destroyed fragment.
    mSwipeContainer.setOnLoadListener(null);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.standalone_search_page;
  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing first leaves the search item as the only entry in the menu.
    menu.clear();
    inflater.inflate(R.menu.search, menu);

    final MenuItem searchItem = menu.findItem(R.id.menu_search);
    final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
    searchView.setIconified(false);
    searchView.setIconifiedByDefault(true);

    // Returning false from collapse blocks the action view from collapsing, so the search field
    // stays open for the life of the page.
    searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override public boolean onMenuItemActionCollapse(MenuItem item) { return false; }
      @Override public boolean onMenuItemActionExpand(MenuItem item) { return true; }
    });

    searchView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    searchView.onActionViewExpanded();

    setupSearchView(searchView);
  }

  //************************************************************************************************
  // onSearch
  //************************************************************************************************

  public void setupSearchView(SearchView searchView) {
    searchView.setQueryHint(getString(R.string.search));

    // Without this, SearchView caps its own width, and it would not fill the MATCH_PARENT layout
    // set above.
    searchView.setMaxWidth(Integer.MAX_VALUE);

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      // Submitting only starts a search for text shorter than two characters; text of two or more
      // that differs from queryText has already started one in onQueryTextChange. Returning true
      // marks the submit as handled.
      @Override public boolean onQueryTextSubmit(String query) {
        Logger.debug(TAG, "onQueryTextSubmit [" + query + "]");
        searchView.clearFocus();
        ViewUtils.hideKeyboard(searchView);

        if (query.length() < 2)
          startSearch(query);
        return true;
      }

      // Clearing the field calls finishSearch, and a change to text of two or more characters that
      // differs from queryText starts a search. Typing "c" then "ca" ignores "c" and searches
      // "ca"; false leaves the change to SearchView.
      @Override public boolean onQueryTextChange(String s) {
        Logger.debug(TAG, "onQueryTextChange [" + s + "]");
        if (s.length() == 0) {
          finishSearch();
          return true;
        }
        else if (s.length() >= 2 && !TextUtils.equals(s, queryText)) {
          startSearch(s);
          return true;
        }
        return false;
      }
    });

    searchView.onActionViewExpanded();

    View _searchPlate = searchView.findViewById(R.id.search_plate);
    // Sets the plate background to fully transparent.
    _searchPlate.setBackgroundColor(0x00000000);

    EditText _searchText = (EditText) searchView.findViewById(R.id.search_src_text);
    // Focusing the field and showing the keyboard lets the user type as soon as the menu appears.
    _searchText.requestFocus();
    ViewUtils.showKeyboard(_searchText);
    applyTextColors(_searchText);

    ImageView _closeBtn = (ImageView) searchView.findViewById(R.id.search_close_btn);
    _closeBtn.setImageResource(R.drawable.cancel_button);

    // Syncs the field with queryText when the menu is rebuilt. An empty field gets the last query
    // back, and that setText reaches onQueryTextChange with text equal to queryText, so no new
    // search starts.
    String text = _searchText.getText().toString();
    Logger.debug(TAG, "onInvalidateSearchView { text [" + text + "], last_text [" + queryText + "]");
    if (text.length() == 0) {
      if (TextUtils.isEmpty(queryText))
        finishSearch();
      else
        _searchText.setText(queryText);
    }
    else if (text.length() >= 2 && !TextUtils.equals(queryText, text)) {
      startSearch(text);
    }
  }

  public void startSearch(String query) {
    Logger.debug(TAG, "startSearch:" + query + ".. " + NetworkUtils.isNetworkAvailable(getContext()));

    // Compared before queryText is overwritten; queryText is stored even when the network check
    // fails, so it can hold a query for which no request was made.
    boolean newQuery = !TextUtils.equals(queryText, query);
    queryText = query;

    if (!NetworkUtils.isNetworkAvailable(getContext())) {
      ToastUtils.showToast(getContext(), R.string.no_available_network);
    }
    else if (TextUtils.isEmpty(queryText)) {
      finishSearch();
    }
    else {
      // The only call to runQuery, and it always passes fromUser as true.
      runQuery(query, newQuery, true);
    }
  }

  /**
   * Resets queryText to "" so any later non-empty text counts as a new query; the pager is left as
   * it is until the next runQuery.
   */
  public void finishSearch() {
    Logger.warn(TAG, "finishSearch");
    queryText = "";
    adapter.clearItems();
    mNoResultsTextView.setVisibility(View.GONE);
  }

  public void applyTextColors(EditText textView) {
    textView.setTextColor(getColor(R.color.text_primary_dark));
    textView.setHintTextColor(getColor(R.color.text_primary));
  }


  public void setLoadMoreEnabled(boolean b) {
    loadMoreEnabled = b;
  }

  //************************************************************************************************
  // Subclass Override
  //************************************************************************************************

  public abstract AppRecyclerView.BaseListAdapter<ItemType, ?> createAdapter();

  public abstract ResponseHandler<List<ItemType>> createQueryHandler(Page<PageType> pager);

  public abstract String getNoResultsText();

  public Page<PageType> createPager() {
    return Page.of(30);
  }

  /**
   * Hook called on both success and failure whenever the adapter holds no items after a response.
   */
  public void onHandleNoResults() {
    Logger.warn(TAG, "onHandleNoResults");
    mNoResultsTextView.setVisibility(View.VISIBLE);
  }


  //************************************************************************************************
  // ResponseHandler
  //************************************************************************************************

  private final ResponseHandler<List<ItemType>> queryHandler = new ResponseHandler<List<ItemType>>() {
    @Override
    public void onResult(List<ItemType> items) {
      Logger.debug(TAG, "onQueryDataHandler: " + items.size());

      // Views are touched only on the UI thread, so results are applied through runOnUiThread.
      runOnUiThread(() -> applyResults(items));
    }

    // Pages are appended, not replaced, since runQuery already cleared the adapter for a new
    // search. The load trigger follows pager.hasMore(), so the last page turns further loading
    // off.
    private void applyResults(List items) {
      mSwipeContainer.setLoadEnabled(pager.hasMore());
      mSwipeContainer.setLoading(false);

      adapter.addItems(items);
      if (adapter.isItemsEmpty()) {
        onHandleNoResults();
      }
    }

    @Override
    public void failWith(ResponseException e) {
      Logger.logException(e);
      runOnUiThread(() -> {
        mSwipeContainer.setLoading(false);
        if (adapter.isItemsEmpty()) {
          onHandleNoResults();
        }
      });
    }
  };


  //************************************************************************************************
  // Run Query
  //************************************************************************************************

  private void runQuery(String query, boolean newQuery, boolean fromUser) {
    Logger.warn(TAG, "query [" + query + "] newQuery: " + newQuery + ", fromUser:" + fromUser);

    // Restarts from the first page with an empty list; since the only caller passes fromUser true,
    // this branch runs on every call.
    if (newQuery || fromUser) {
      pager.clear();
      adapter.clearItems();
      mNoResultsTextView.setVisibility(View.GONE);
    }

    // Turns the load trigger back on even if applyResults had turned it off at the end of a
    // previous search.
    mSwipeContainer.setLoadEnabled(true);
    mSwipeContainer.setLoading(true);
  }

}
