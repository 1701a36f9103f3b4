/*
 * Finds the RecyclerView with id listview inside MapStoryPicker's inflated layout, stores it in
 * mListView, and clears it on unbind; a second unbind throws IllegalStateException.
 */
package com.talrato.moment.ui.home.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class MapStoryPicker_ViewBinding implements Unbinder {
  private MapStoryPicker target;

  public MapStoryPicker_ViewBinding(MapStoryPicker target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MapStoryPicker target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the null check above catches a repeated unbind.
    this.target = null;

    target.mListView = null;
  }
}
