/*
 * Binding for AccessoryFragment that assigns the required listview RecyclerView to listView, and
 * on a single allowed unbind nulls it again. AccessoryFragment.onDestroyView makes that call
 * through its stored Unbinder.
 */
package com.talrato.moment.ui.avatar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class AccessoryFragment_ViewBinding implements Unbinder {
  private AccessoryFragment target;

  public AccessoryFragment_ViewBinding(AccessoryFragment target, View source) {
    this.target = target;

    // Throws if the inflated listview_page layout lacks a RecyclerView with this id.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AccessoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
