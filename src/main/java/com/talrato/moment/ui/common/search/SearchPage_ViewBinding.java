/*
 * Binds SearchPage's swipe container, list and loading view from the page's root view, and clears
 * them again on unbind. All three lookups are required, so a layout missing any id makes binding
 * fail. Once unbound, mLoadingView is null, which is the case finishSearch checks before touching
 * views.
 */
package com.talrato.moment.ui.common.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppSwipeRefreshLayout;

public class SearchPage_ViewBinding implements Unbinder {
  private SearchPage target;

  public SearchPage_ViewBinding(SearchPage target, View source) {
    this.target = target;

    target.mSwipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeContainer'", AppSwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
    target.mLoadingView = Utils.findRequiredView(source, R.id.loading, "field 'mLoadingView'");
  }

  @Override
  public void unbind() {
    SearchPage target = this.target;
    // Unbinding is one-shot; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeContainer = null;
    target.mListView = null;
    target.mLoadingView = null;
  }
}
