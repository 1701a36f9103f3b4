/*
 * Binds the count header holder's TextView from R.id.textview when constructed and clears it on
 * unbind. The stored target is nulled on the first unbind, so a second call throws
 * IllegalStateException.
 */
package com.talrato.moment.ui.common;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class ViewAllFramysPage$ItemAdapter$CountViewHolder_ViewBinding implements Unbinder {
  private ViewAllFramysPage.ItemAdapter.CountViewHolder target;

  public ViewAllFramysPage$ItemAdapter$CountViewHolder_ViewBinding(ViewAllFramysPage.ItemAdapter.CountViewHolder target,
      View source) {
    this.target = target;

    // Required, typed lookup: the count layout must contain R.id.textview as a TextView.
    target.count = Utils.findRequiredViewAsType(source, R.id.textview, "field 'count'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewAllFramysPage.ItemAdapter.CountViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.count = null;
  }
}
