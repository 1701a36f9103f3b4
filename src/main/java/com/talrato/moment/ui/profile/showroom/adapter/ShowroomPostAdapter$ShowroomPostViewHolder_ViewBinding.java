/*
 * Binds the five view fields of ShowroomPostAdapter's post holder to views in the source view, and
 * nulls them on unbind. Each lookup throws if its id is missing or the view has another class,
 * naming the field by the quoted string. The first unbind clears target, so a later call throws
 * IllegalStateException.
 */
package com.talrato.moment.ui.profile.showroom.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.ProgressWheel;
import com.talrato.moment.widget.easyview.FreeLayout;

public class ShowroomPostAdapter$ShowroomPostViewHolder_ViewBinding implements Unbinder {
  private ShowroomPostAdapter.ShowroomPostViewHolder target;

  public ShowroomPostAdapter$ShowroomPostViewHolder_ViewBinding(
      ShowroomPostAdapter.ShowroomPostViewHolder target, View source) {
    this.target = target;

    target.baseLayout = Utils.findRequiredViewAsType(source, R.id.base_layout, "field 'baseLayout'", FreeLayout.class);
    // The thumbnail field binds to the view with id post_image, so its field name and its id
    // differ.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.post_image, "field 'thumbnail'", ImageView.class);
    target.collectIcon = Utils.findRequiredViewAsType(source, R.id.collect_icon, "field 'collectIcon'", ImageView.class);
    target.retryImage = Utils.findRequiredViewAsType(source, R.id.imageview_retry, "field 'retryImage'", ImageView.class);
    target.progressWheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progressWheel'", ProgressWheel.class);
  }

  @Override
  public void unbind() {
    ShowroomPostAdapter.ShowroomPostViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the references leaves the holder with no path to these views through its fields.
    target.baseLayout = null;
    target.thumbnail = null;
    target.collectIcon = null;
    target.retryImage = null;
    target.progressWheel = null;
  }
}
