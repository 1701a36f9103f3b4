/*
 * A user search page built on RelationshipPage, driven by a SearchView placed in the options menu.
 * Text changes go through startSearch and finishSearch. Two or more characters start a search, and
 * clearing the text resets currentQuery and hides the no-results label. startSearch checks the
 * network and empty input before calling performSearch. performSearch clears the paging query, the
 * items and the label, then switches the swipe container into loading. The same decisions are
 * applied again when the menu is rebuilt and the field already holds text.
 */
package com.talrato.moment.ui.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.common.RelationshipPage;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.ViewUtils;

import java.util.List;

public class FramyerSearchPage extends RelationshipPage<Integer> {
    private final static String TAG = FramyerSearchPage.class.getSimpleName();

    @BindView(R.id.textview_no_results)
    TextView mNoResultsTextView;
    protected String initialQuery;
    /**
     * The last text passed to startSearch, reset to "" by finishSearch. It starts as null, which
     * TextUtils.equals handles. setupSearchView compares it with the field text so that rebuilding
     * the menu does not repeat the same search.
     */
    protected String currentQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires fragment arguments; the "data" string may be absent and then stays null.
        initialQuery = getArguments().getString("data");
        setHasMore(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items from other pages being merged with the search menu.
        menu.clear();
        inflater.inflate(R.menu.search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(true);

        // Returning true allows expansion. Returning false from the collapse callback blocks
        // collapsing, so the search field stays open.
        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return false;
            }
        });

        // Set SearchView to fill the whole Toolbar.
        searchView.setLayoutParams(new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        searchView.onActionViewExpanded();
        setupSearchView(searchView);
    }

    public void setupSearchView(final SearchView searchView) {
        // Set the query hint.
        searchView.setQueryHint(getString(R.string.search));
        // Specify that the search view should use any available width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                Logger.debug(TAG, "onQueryTextSubmit:" + query);
                searchView.clearFocus();
                ViewUtils.hideKeyboard(searchView);
                if (query.length() < 2) startSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                Logger.debug(TAG, "onQueryTextChange:" + query);
                // An empty field resets the search state and consumes the event.
                if (query.length() == 0) {
                    finishSearch();
                    return true;
                }
                // Two characters is the threshold. "a" returns false and leaves handling to the
                // SearchView default, while "ab" starts a search.
                if (query.length() >= 2) {
                    startSearch(query);
                    return true;
                }
                return false;
            }
        });
        searchView.onActionViewExpanded();
        // With a transparent plate the field takes on the toolbar's background.
        searchView.findViewById(R.id.search_plate).setBackgroundColor(Color.TRANSPARENT);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.requestFocus();
        ViewUtils.showKeyboard(searchEditText);
        styleSearchText(searchEditText);
        ImageView closeIcon = ((ImageView) searchView.findViewById(R.id.search_close_btn));
        closeIcon.setImageResource(R.drawable.cancel_button);
        String text = searchEditText.getText().toString();
        Logger.debug(TAG, "onInvalidateSearchView { text [" + text + "], mText [" + currentQuery + "]");
        // This covers a menu rebuilt with text already in the field. For example, text "ab" with
        // currentQuery "ab" reruns nothing, while text "abc" with currentQuery "ab" starts a new
        // search.
        if (text.length() == 0) {
            finishSearch();
        } else if (text.length() >= 2 && ! TextUtils.equals(currentQuery, text)) {
            startSearch(text);
        }
    }

    public void startSearch(String query) {
        Logger.debug(TAG, "startSearch:" + query + ".. " + NetworkUtils.isNetworkAvailable(getContext()));
        // Computed before currentQuery is overwritten, so it compares against the previous query.
        boolean newQuery = ! TextUtils.equals(this.currentQuery, query);
        this.currentQuery = query;
        // With no network only a toast is shown, but currentQuery already holds the new text.
        if (! NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(), R.string.no_available_network);
        } else if (TextUtils.isEmpty(query)) {
            finishSearch();
        } else {
            performSearch(query, newQuery, true);
        }
    }

    public void finishSearch() {
        Logger.warn(TAG, "finishSearch");

        // Set to "" rather than null, so a later comparison with empty field text counts as equal.
        currentQuery = "";
        adapter.clearItems();
        mNoResultsTextView.setVisibility(View.GONE);
    }

    public void styleSearchText(EditText searchTextView) {
        searchTextView.setTextColor(getColor(R.color.text_primary_dark));
        searchTextView.setHintTextColor(getColor(R.color.text_primary));
    }

    @Override
    public Page<Integer> createQuery() {
        return Page.ofKey(30, "offset");
    }

    @Override
    public void showNoResults() {
        mNoResultsTextView.setVisibility(View.VISIBLE);
    }

    private void performSearch(String query, boolean newQuery, boolean fromUser) {
        Logger.warn(TAG, "query [" + query + "] newQuery: " + newQuery + ", fromUser:" + fromUser);
        // startSearch always passes fromUser as true, so every search started there clears the
        // paging query, items and label first.
        if (newQuery || fromUser) {
            super.query.clear();
            adapter.clearItems();
            mNoResultsTextView.setVisibility(View.GONE);
        }
        mSwipeContainer.setLoadEnabled(true);
        mSwipeContainer.setLoading(true);
    }

    @Override
    public ResponseHandler<List<User>> createLoader(Page<Integer> query) {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.relationship_search_page;
    }
}
