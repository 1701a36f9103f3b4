/*
 * Binds PopInViewHolder's five annotated view fields to the views with matching ids inside a row,
 * and clears them again on unbind.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.IconButton;

public class PopInViewHolder_ViewBinding implements Unbinder {
  private PopInViewHolder target;

  /**
   * Each lookup is required: Butterknife's Utils.findRequiredViewAsType throws if the id is absent
   * or the view is of another type, and names the field in the message.
   */
  public PopInViewHolder_ViewBinding(PopInViewHolder target, View view) {
    this.target = target;

    target.cardTitleTextView = Utils.findRequiredViewAsType(view, R.id.tv_card_title, "field 'cardTitleTextView'", TextView.class);
    target.cardIconImageView = Utils.findRequiredViewAsType(view, R.id.iv_card_icon, "field 'cardIconImageView'", ImageView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(view, R.id.tv_description, "field 'descriptionTextView'", TextView.class);
    target.actionButton = Utils.findRequiredViewAsType(view, R.id.button_action, "field 'actionButton'", IconButton.class);
    target.qaIconImageView = Utils.findRequiredViewAsType(view, R.id.iv_qa_icon, "field 'qaIconImageView'", ImageView.class);
  }

  @Override public void unbind() {
    PopInViewHolder target = this.target;
    // The target is cleared before the fields, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardTitleTextView = null;
    target.cardIconImageView = null;
    target.descriptionTextView = null;
    target.actionButton = null;
    target.qaIconImageView = null;
  }
}
