/*
 * Finds the search view by id in the page's root view and stores it on the page after the base map
 * binding has run. unbind clears it, throws if called again, and then unbinds the base.
 */
package com.talrato.moment.ui.search;

import android.view.View;

import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.map.BaseMapPage_ViewBinding;

public class SearchMultipleMapPage_ViewBinding extends BaseMapPage_ViewBinding {
  private SearchMultipleMapPage target;

  public SearchMultipleMapPage_ViewBinding(SearchMultipleMapPage target, View source) {
    super(target, source);

    this.target = target;

    target.mSearchView = Utils.findRequiredView(source, R.id.search_view, "field 'mSearchView'");
  }

  @Override
  public void unbind() {
    SearchMultipleMapPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchView = null;

    super.unbind();
  }
}
