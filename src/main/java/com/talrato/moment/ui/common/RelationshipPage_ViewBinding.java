/*
 * Binds RelationshipPage's swipe container and list from the given source view, and unbind clears
 * them again. The target is held only until the first unbind. A second unbind throws
 * IllegalStateException because the target is then null.
 */
package com.talrato.moment.ui.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppSwipeRefreshLayout;

public class RelationshipPage_ViewBinding implements Unbinder {
  private RelationshipPage target;

  public RelationshipPage_ViewBinding(RelationshipPage target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing or the view is not of the given class, and the
    // message names the field.
    target.mSwipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeContainer'", AppSwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RelationshipPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind call hits the check above.
    this.target = null;

    target.mSwipeContainer = null;
    target.mListView = null;
  }
}
