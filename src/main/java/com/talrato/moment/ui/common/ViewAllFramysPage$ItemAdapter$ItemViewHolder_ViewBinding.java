/*
 * Binds the four views of a grid cell holder by id when constructed: thumbnail, collected marker,
 * retry icon and progress wheel. unbind clears all four. The stored target is nulled on the first
 * unbind, so calling unbind twice throws IllegalStateException.
 */
package com.talrato.moment.ui.common;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.ProgressWheel;

public class ViewAllFramysPage$ItemAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ViewAllFramysPage.ItemAdapter.ItemViewHolder target;

  public ViewAllFramysPage$ItemAdapter$ItemViewHolder_ViewBinding(ViewAllFramysPage.ItemAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required and typed, so the cell layout must provide all four ids with exactly
    // these view classes.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.post_image, "field 'thumbnail'", ImageView.class);
    target.collected = Utils.findRequiredViewAsType(source, R.id.imageview_collected, "field 'collected'", ImageView.class);
    target.retry = Utils.findRequiredViewAsType(source, R.id.imageview_retry, "field 'retry'", ImageView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progress'", ProgressWheel.class);
  }

  @Override
  public void unbind() {
    ViewAllFramysPage.ItemAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.collected = null;
    target.retry = null;
    target.progress = null;
  }
}
