/*
 * Connects the fifteen views of a saved-collection row to the fields of its view holder and
 * releases them again. The constructor looks up each view by id in the source view. unbind clears
 * the same fields and the stored target, so it can run only once per binding.
 */
package com.talrato.moment.ui.profile.showroom.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.CircleImageView;
import com.talrato.moment.widget.color.ColorRoundedCornerView;
import com.talrato.moment.widget.rounded.RoundedImageView;

public class SavedCollectionAdapter$ShowroomInfoViewHolder_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as released.
   */
  private SavedCollectionAdapter.ShowroomInfoViewHolder target;

  public SavedCollectionAdapter$ShowroomInfoViewHolder_ViewBinding(SavedCollectionAdapter.ShowroomInfoViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another class, naming the
    // field. A layout lacking any of these ids therefore fails when the binding is constructed.
    target.showroominfoBaseLayout = Utils.findRequiredViewAsType(source, R.id.showroominfo_base_layout, "field 'showroominfoBaseLayout'", RelativeLayout.class);
    target.addShowroominfoLayout = Utils.findRequiredViewAsType(source, R.id.add_showroominfo_layout, "field 'addShowroominfoLayout'", RelativeLayout.class);
    target.addText = Utils.findRequiredViewAsType(source, R.id.add_text, "field 'addText'", TextView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", RelativeLayout.class);
    target.showroominfoLayout = Utils.findRequiredViewAsType(source, R.id.showroominfo_layout, "field 'showroominfoLayout'", RelativeLayout.class);
    target.postBgImage = Utils.findRequiredViewAsType(source, R.id.post_bg_image, "field 'postBgImage'", ColorRoundedCornerView.class);
    target.postImage = Utils.findRequiredViewAsType(source, R.id.post_image, "field 'postImage'", RoundedImageView.class);
    target.poiImage = Utils.findRequiredViewAsType(source, R.id.poi_image, "field 'poiImage'", CircleImageView.class);
    target.poiIcon = Utils.findRequiredViewAsType(source, R.id.poi_icon, "field 'poiIcon'", ImageView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    target.countText = Utils.findRequiredViewAsType(source, R.id.count_text, "field 'countText'", TextView.class);
    target.hintText = Utils.findRequiredViewAsType(source, R.id.hint_text, "field 'hintText'", TextView.class);
    target.dragImage = Utils.findRequiredViewAsType(source, R.id.drag_image, "field 'dragImage'", ImageView.class);
    target.selectImage = Utils.findRequiredViewAsType(source, R.id.select_image, "field 'selectImage'", ImageView.class);
    target.visibilityIcon = Utils.findRequiredViewAsType(source, R.id.visibility_icon, "field 'visibilityIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    SavedCollectionAdapter.ShowroomInfoViewHolder target = this.target;
    // A second unbind finds the target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field set in the constructor so the holder keeps no reference to the row's
    // views.
    target.showroominfoBaseLayout = null;
    target.addShowroominfoLayout = null;
    target.addText = null;
    target.emptyLayout = null;
    target.showroominfoLayout = null;
    target.postBgImage = null;
    target.postImage = null;
    target.poiImage = null;
    target.poiIcon = null;
    target.nameText = null;
    target.countText = null;
    target.hintText = null;
    target.dragImage = null;
    target.selectImage = null;
    target.visibilityIcon = null;
  }
}
