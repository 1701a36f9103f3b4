/*
 * Wires the six views of one event row into the fields of a holder, and later clears them. The
 * constructor looks each view up by id in the inflated row and casts it to the type of its field.
 * unbind nulls the same six fields. Each binding can be unbound once, because unbind drops its own
 * reference to the holder before clearing.
 */
package com.talrato.moment.ui.notification;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.CircleImageView;

public class EventAdapter$BaseViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind. It then serves as the marker that the
   * bindings were already cleared.
   */
  private EventAdapter.BaseViewHolder target;

  public EventAdapter$BaseViewHolder_ViewBinding(EventAdapter.BaseViewHolder target, View source) {
    this.target = target;

    target.itemLayout = Utils.findRequiredViewAsType(source, R.id.item_layout, "field 'itemLayout'", LinearLayout.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'icon'", CircleImageView.class);
    target.badge = Utils.findRequiredViewAsType(source, R.id.imageview_badge, "field 'badge'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.textview_text, "field 'text'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.textview_timestamp, "field 'timestamp'", TextView.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.imageview_preview, "field 'preview'", ImageView.class);
  }

  @Override
  public void unbind() {
    EventAdapter.BaseViewHolder target = this.target;
    // A second unbind finds target already null and throws here, before it touches any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemLayout = null;
    target.icon = null;
    target.badge = null;
    target.text = null;
    target.timestamp = null;
    target.preview = null;
  }
}
