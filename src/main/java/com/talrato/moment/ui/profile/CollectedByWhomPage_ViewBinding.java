/*
 * Fills CollectedByWhomPage's layout and list fields by finding each id in the source view and
 * casting it to the field's type. unbind() nulls both fields and the stored target. Each lookup is
 * required, so a missing or wrongly typed view fails while binding. A second unbind() throws
 * IllegalStateException because target is already null.
 */
package com.talrato.moment.ui.profile;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class CollectedByWhomPage_ViewBinding implements Unbinder {
  private CollectedByWhomPage target;

  public CollectedByWhomPage_ViewBinding(CollectedByWhomPage target, View source) {
    this.target = target;

    target.collectedByWhomLayout = Utils.findRequiredViewAsType(source, R.id.collected_by_whom_layout, "field 'collectedByWhomLayout'", RelativeLayout.class);
    target.collectedByWhomListview = Utils.findRequiredViewAsType(source, R.id.collected_by_whom_listview, "field 'collectedByWhomListview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CollectedByWhomPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collectedByWhomLayout = null;
    target.collectedByWhomListview = null;
  }
}
