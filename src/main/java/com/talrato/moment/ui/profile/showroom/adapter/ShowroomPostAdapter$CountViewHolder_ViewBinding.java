/*
 * Binds the count TextView of ShowroomPostAdapter's count row to the view with id textview and
 * releases it on unbind. The lookup throws if that view is missing or is not a TextView, and a
 * second unbind throws IllegalStateException.
 */
package com.talrato.moment.ui.profile.showroom.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class ShowroomPostAdapter$CountViewHolder_ViewBinding implements Unbinder {
  private ShowroomPostAdapter.CountViewHolder target;

  public ShowroomPostAdapter$CountViewHolder_ViewBinding(ShowroomPostAdapter.CountViewHolder target,
      View source) {
    this.target = target;

    target.count = Utils.findRequiredViewAsType(source, R.id.textview, "field 'count'", TextView.class);
  }

  @Override
  public void unbind() {
    ShowroomPostAdapter.CountViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.count = null;
  }
}
