/*
 * Connects DeletePostPage to its layout. The swipe container and the list are found by id, and a
 * missing or wrongly typed view fails at once. unbind clears both fields.
 */
package com.talrato.moment.ui.engineering;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppSwipeRefreshLayout;

public class DeletePostPage_ViewBinding implements Unbinder {
  private DeletePostPage target;

  public DeletePostPage_ViewBinding(DeletePostPage target, View source) {
    this.target = target;

    target.mSwipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeContainer'", AppSwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DeletePostPage target = this.target;
    // A second unbind call is rejected, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeContainer = null;
    target.mListView = null;
  }
}
