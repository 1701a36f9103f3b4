/*
 * Tab page that shows feeds in a grid, with a search bar above it. Feeds are held in an
 * insertion-ordered map keyed by string, and refreshContent rebuilds the grid adapter from that
 * map's values each time it is called. The search listener receives this page.
 */
package com.talrato.moment.ui.explore;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;

import com.talrato.moment.R;
import com.talrato.moment.base.tab.TabContentView;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.widget.TalratoSearchBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExplorePage extends TabContentView {

    public static final String TAG = ExplorePage.class.getSimpleName();
    private GridView gridView;
    private TalratoSearchBar searchBar;
    /**
     * LinkedHashMap keeps insertion order. Putting an existing key replaces its feed but keeps its
     * original position in the grid.
     */
    private Map<String, Feed> items = new LinkedHashMap<String, Feed>();

    @Override
    protected final void onCreateContent(ViewGroup parent, Bundle bundle) {
        inflateContent(R.layout.explore_page, parent);

        /* Feeds */
        gridView = (GridView) findView(R.id.explore_page_gridview);

        /* Search bar */
        searchBar = (TalratoSearchBar) findView(R.id.explore_searchbar);
        searchBar.setOnSearchListener(new ExploreSearchListener(this));

        new ArrayList<Feed>();
    }

    @Override
    public final void refreshContent() {
        // Each call builds a new adapter over a fresh list copied from the map values, in
        // insertion order.
        gridView.setAdapter(new ExploreAdapter(getActivity(), new ArrayList<Feed>(items.values())));
    }

}
