package com.talrato.moment.ui.explore;

import com.talrato.moment.widget.OnSearchListener;

/**
 * The explore tab's search bar: a submitted search shows the tab's posts again.
 */
public class ExploreSearchListener implements OnSearchListener {
    private final ExplorePage page;

    public ExploreSearchListener(ExplorePage page) {
        this.page = page;
    }

    @Override
    public void onSearch(String text) {
        if (page.isAdded()) page.refreshContent();
    }
}
