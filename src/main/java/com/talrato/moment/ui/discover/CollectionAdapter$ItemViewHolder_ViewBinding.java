/*
 * Binds the six views of a collection card (photo strip, name, count, save count, save icon and
 * map icon) onto an ItemViewHolder. Each lookup uses ButterKnife's required-view helper, so a
 * missing id or a view of the wrong type fails when the holder is created. unbind clears every
 * field and the target, and calling it a second time throws.
 */
package com.talrato.moment.ui.discover;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class CollectionAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private CollectionAdapter.ItemViewHolder target;

  public CollectionAdapter$ItemViewHolder_ViewBinding(CollectionAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // CollectionAdapter.onCreateViewHolder sets click listeners on photoLayout, mapIcon and
    // saveIcon right after this constructor has filled them.
    target.photoLayout = Utils.findRequiredViewAsType(source, R.id.photo_layout, "field 'photoLayout'", LinearLayout.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    target.countText = Utils.findRequiredViewAsType(source, R.id.count_text, "field 'countText'", TextView.class);
    target.saveCountText = Utils.findRequiredViewAsType(source, R.id.save_count_text, "field 'saveCountText'", TextView.class);
    target.saveIcon = Utils.findRequiredViewAsType(source, R.id.save_icon, "field 'saveIcon'", ImageView.class);
    target.mapIcon = Utils.findRequiredViewAsType(source, R.id.map_icon, "field 'mapIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    CollectionAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photoLayout = null;
    target.nameText = null;
    target.countText = null;
    target.saveCountText = null;
    target.saveIcon = null;
    target.mapIcon = null;
  }
}
