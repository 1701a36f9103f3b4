/*
 * Butter Knife binding for a conversation row. The constructor finds the unread marker, avatar,
 * name, preview text, timestamp and business badge by id and assigns them to the holder's
 * package-private fields. Each lookup throws if its view is missing. unbind nulls the target
 * reference and then every field. A second call throws because the reference is already gone.
 */
package com.talrato.moment.ui.notification;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.color.ColorIcon;

public class ConversationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ConversationAdapter.ViewHolder target;

  public ConversationAdapter$ViewHolder_ViewBinding(ConversationAdapter.ViewHolder target, View source) {
    this.target = target;

    // The unread marker is looked up as a plain View, so only its presence is checked, not its
    // class.
    target.newMsg = Utils.findRequiredView(source, R.id.view_new_msg, "field 'newMsg'");
    target.icon = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'name'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.textview_text, "field 'text'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.textview_timestamp, "field 'timestamp'", TextView.class);
    target.bizColorIcon = Utils.findRequiredViewAsType(source, R.id.biz_color_icon, "field 'bizColorIcon'", ColorIcon.class);
  }

  @Override
  public void unbind() {
    ConversationAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newMsg = null;
    target.icon = null;
    target.name = null;
    target.text = null;
    target.timestamp = null;
    target.bizColorIcon = null;
  }
}
