/*
 * Finds the page's list view, which must exist, and assigns it to the fragment's listView field;
 * unbind sets that field and the stored target to null, so a second unbind throws
 * IllegalStateException.
 */
package com.talrato.moment.ui.biz;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppRecyclerView;

public class ClaimedGeoinfoPickPage_ViewBinding implements Unbinder {
  private ClaimedGeoinfoPickPage target;

  public ClaimedGeoinfoPickPage_ViewBinding(ClaimedGeoinfoPickPage target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", AppRecyclerView.class);
  }

  @Override
  public void unbind() {
    ClaimedGeoinfoPickPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
