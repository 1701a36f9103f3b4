/*
 * Connects one grid cell's holder to its layout. The constructor finds the image, selected-check,
 * retry icon and progress wheel views in the inflated cell by id and assigns them to the holder's
 * fields. Each lookup throws if the view is missing or has the wrong type. unbind reverses this.
 */
package com.talrato.moment.ui.engineering;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.ProgressWheel;

public class DeletePostPage$ItemAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private DeletePostPage.ItemAdapter.ItemViewHolder target;

  public DeletePostPage$ItemAdapter$ItemViewHolder_ViewBinding(DeletePostPage.ItemAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.post_image, "field 'thumbnail'", ImageView.class);
    target.collected = Utils.findRequiredViewAsType(source, R.id.imageview_collected, "field 'collected'", ImageView.class);
    target.retry = Utils.findRequiredViewAsType(source, R.id.imageview_retry, "field 'retry'", ImageView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progress'", ProgressWheel.class);
  }

  @Override
  public void unbind() {
    DeletePostPage.ItemAdapter.ItemViewHolder target = this.target;
    // The first unbind sets target to null, so a second call fails here instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.collected = null;
    target.retry = null;
    target.progress = null;
  }
}
