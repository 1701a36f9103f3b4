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

public class AwesomeFramyersViewHolder_ViewBinding implements Unbinder {
  private AwesomeFramyersViewHolder target;

  public AwesomeFramyersViewHolder_ViewBinding(AwesomeFramyersViewHolder target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AwesomeFramyersViewHolder target = this.target;
    // The first unbind drops the target reference, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
