/*
 * Fills the title and listView fields of a HorizontalListViewViewHolder from a source view,
 * failing if either view is missing or mistyped, and nulls them on unbind.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class HorizontalListViewViewHolder_ViewBinding implements Unbinder {
  private HorizontalListViewViewHolder target;

  public HorizontalListViewViewHolder_ViewBinding(HorizontalListViewViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.textview, "field 'title'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HorizontalListViewViewHolder target = this.target;
    // The target is nulled below, so a second unbind call throws here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.listView = null;
  }
}
