/*
 * Binds the search page's swipe container, result list and no-results text from the inflated
 * layout using ButterKnife's helpers, which fail if an id is missing or has the wrong view type.
 * unbind sets the fields back to null, and a binding can be cleared only once.
 */
package com.talrato.moment.ui.common.search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppSwipeRefreshLayout;

public class StandaloneSearchPage_ViewBinding implements Unbinder {
  private StandaloneSearchPage target;

  public StandaloneSearchPage_ViewBinding(StandaloneSearchPage target, View source) {
    this.target = target;

    target.mSwipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeContainer'", AppSwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
    target.mNoResultsTextView = Utils.findRequiredViewAsType(source, R.id.textview_no_results, "field 'mNoResultsTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    StandaloneSearchPage target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeContainer = null;
    target.mListView = null;
    target.mNoResultsTextView = null;
  }
}
