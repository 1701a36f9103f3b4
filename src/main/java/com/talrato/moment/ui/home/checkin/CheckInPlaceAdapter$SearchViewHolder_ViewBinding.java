/*
 * Binds the search field and its clear icon to the search row holder, and nulls them on unbind.
 * The target is cleared first, so the row holder can be unbound only once and a repeat call
 * throws.
 */
package com.talrato.moment.ui.home.checkin;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.SearchEditText;

public class CheckInPlaceAdapter$SearchViewHolder_ViewBinding implements Unbinder {
  private CheckInPlaceAdapter.SearchViewHolder target;

  public CheckInPlaceAdapter$SearchViewHolder_ViewBinding(CheckInPlaceAdapter.SearchViewHolder target, View source) {
    this.target = target;

    // SearchEditText is the app's own widget, so the lookup casts to that class rather than a
    // plain EditText.
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_edittext, "field 'searchEditText'", SearchEditText.class);
    target.clearImageView = Utils.findRequiredViewAsType(source, R.id.iv_clear, "field 'clearImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    CheckInPlaceAdapter.SearchViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchEditText = null;
    target.clearImageView = null;
  }
}
