/*
 * Two-tab search screen, users and tags, where each tab is a DiscoverSearchPage that the pager
 * adapter creates with a TagCategory argument. The toolbar's SearchView sends queries to every
 * page created so far: each text change calls updateQuery with the trimmed text and 1, while a
 * submit goes through search with the raw text and 3. Selecting a tab rebuilds that page's list,
 * or, when searchEnabled is set, starts a search with the current query. Pages are tracked by
 * position, and positions not yet created are skipped.
 */
package com.talrato.moment.ui.discover;

import android.app.Activity;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.BundleBuilder;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.rest.enums.TagCategory;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.MaterialMenuDrawable;

public class DiscoverSearchTabPage extends LayerFragment {

    final static String TAG = DiscoverSearchTabPage.class.getSimpleName();

    @BindView(R.id.tablayout) TabLayout mTabLayout;
    @BindView(R.id.viewpager) ViewPager mViewPager;

    private SearchView searchView;
    private TabPagerAdapter pagerAdapter;
    private boolean searchEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built in onCreate so it already exists when setContentView2 attaches it.
        // The title order must match the adapter's category order: users with USERTAG, tags with
        // HASHTAG.
        pagerAdapter = new TabPagerAdapter(this, new String[]{getString(R.string.users), getString(R.string.tags)});
    }

    @Override
    protected void setContentView2(ViewGroup container, Bundle savedInstanceState) {
        inflateView(R.layout.discover_search_tab_page, container, false);

        setShowToolbar(false);
        setClearOnPause(true);

        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Both directions are wired: swiping the pager updates the selected tab, and selecting a
        // tab moves the pager and also runs this page's onTabSelected.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                super.onTabSelected(tab);
                DiscoverSearchTabPage.this.onTabSelected(tab.getPosition());
            }
        });
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        getToolbar().setTitle("").setIconState(MaterialMenuDrawable.IconState.ARROW).setNavigationListener(this::onNavigationClick);
    }

    private void onNavigationClick(View view) {
        closePage();
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    private void onTabSelected(int position) {
        // This is null for a tab whose page has not yet been created through getItem.
        DiscoverSearchPage page = pagerAdapter.getPage(position);
        if (!searchEnabled) {
            if (page != null) {
                page.rebuildList();
            }
        } else {
            // A search starts only when the query is non-empty, the page has been created, and its
            // isSearchDone returns false.
            if (!TextUtils.isEmpty(searchView.getQuery()) && page != null && !page.isSearchDone()) {
                page.startSearch(searchView.getQuery().toString(), true);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Closes the page with RESULT_OK, and returns true so the back press counts as handled.
        finishFragment(Activity.RESULT_OK);
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);
        final MenuItem item = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        // Lifting the width limit lets the search field span the toolbar. Together with
        // setIconified(false) and onActionViewExpanded, this opens the field already expanded.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            public boolean onQueryTextSubmit(String newQuery) {
                search(newQuery);
                searchView.clearFocus();
                ScreenUtil.hideKeyboard(searchView);
                // Returning true marks the submit as handled, so the SearchView does not perform
                // its default submit action.
                return true;
            }

            public boolean onQueryTextChange(String newFilter) {
                // Every created page gets the trimmed text at once, so the tabs stay in step while
                // the user types.
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    if (pagerAdapter.getPage(i) != null) {
                        pagerAdapter.getPage(i).updateQuery(newFilter.trim(), 1);
                    }
                }
                // Returning false lets the SearchView perform its default action, such as showing
                // suggestions.
                return false;
            }
        });
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Returning false blocks collapsing, so the search field stays open while the page
                // is shown.
                return false;
            }
        });
        searchView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        searchView.onActionViewExpanded();
    }

    /**
     * Unlike onQueryTextChange, the query is passed untrimmed and with 3 instead of 1. Pages not
     * yet created are skipped, as they are there.
     */
    public void search(String query) {
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
            if (pagerAdapter.getPage(i) != null) {
                pagerAdapter.getPage(i).updateQuery(query, 3);
            }
        }
    }

    /**
     * The adapter keeps each page it creates in a SparseArray keyed by position, so the search
     * screen can reach those pages later. The titles and categories arrays are read by the same
     * position.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {

        private String[] titles;
        private TagCategory[] categories;
        private SparseArray<DiscoverSearchPage> pages;

        public TabPagerAdapter(Fragment fragment, String[] titles) {
            this(fragment.getChildFragmentManager(), titles);
        }

        public TabPagerAdapter(FragmentManager fragmentManager, String[] titles) {
            super(fragmentManager);
            this.titles = titles;
            this.categories = new TagCategory[] {TagCategory.USERTAG, TagCategory.HASHTAG};
            this.pages = new SparseArray<>();
        }

        /**
         * The pager calls this when it needs a fragment for a position. The new page is recorded
         * in pages so that getPage can return it afterwards.
         */
        @Override
        public Fragment getItem(int position) {
            // The position indexes the categories array: 0 gives USERTAG and 1 gives HASHTAG.
            Bundle args = BundleBuilder.create().put("type", categories[position]).build();
            DiscoverSearchPage page = new DiscoverSearchPage();
            page.withArguments(args);
            pages.put(position, page);
            return page;
        }

        @Override
        public int getCount() {
            // The tab count comes from categories, which is 2, so titles needs at least that many
            // entries for getPageTitle.
            return categories.length;
        }

        public DiscoverSearchPage getPage(int position) {
            return pages.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
