/*
 * Binds the discover page's RecyclerView from the inflated layout with ButterKnife's required-view
 * helper, failing on a missing id or wrong type. unbind clears the field and the target, and a
 * second call throws.
 */
package com.talrato.moment.ui.discover;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class DiscoverPage_ViewBinding implements Unbinder {
  private DiscoverPage target;

  public DiscoverPage_ViewBinding(DiscoverPage target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DiscoverPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
