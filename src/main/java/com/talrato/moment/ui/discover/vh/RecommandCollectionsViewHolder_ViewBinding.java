/*
 * Finds the listview child in the holder's view, requiring a RecyclerView, and stores it in
 * listView; unbind sets that field back to null.
 */
package com.talrato.moment.ui.discover.vh;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class RecommandCollectionsViewHolder_ViewBinding implements Unbinder {
  private RecommandCollectionsViewHolder target;

  public RecommandCollectionsViewHolder_ViewBinding(RecommandCollectionsViewHolder target,
      View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RecommandCollectionsViewHolder target = this.target;
    // Unbinding twice throws, since the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
