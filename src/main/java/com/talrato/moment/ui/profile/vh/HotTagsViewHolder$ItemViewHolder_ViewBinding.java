/*
 * Binds the two views of one hot-tag item, the coloured rounded background and the hashtag text,
 * into a HotTagsViewHolder.ItemViewHolder by id, and nulls both on unbind. A missing id or a wrong
 * widget class throws in the constructor, and a second unbind throws IllegalStateException.
 */
package com.talrato.moment.ui.profile.vh;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.color.ColorRoundedCornerView;

public class HotTagsViewHolder$ItemViewHolder_ViewBinding implements Unbinder {
  private HotTagsViewHolder.ItemViewHolder target;

  public HotTagsViewHolder$ItemViewHolder_ViewBinding(HotTagsViewHolder.ItemViewHolder target,
      View source) {
    this.target = target;

    target.colorRoundedCornerView = Utils.findRequiredViewAsType(source, R.id.color_rounded_corner_view, "field 'colorRoundedCornerView'", ColorRoundedCornerView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.hashtag_text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    HotTagsViewHolder.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.colorRoundedCornerView = null;
    target.text = null;
  }
}
