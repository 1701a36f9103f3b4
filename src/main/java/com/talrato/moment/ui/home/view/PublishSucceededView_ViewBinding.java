/*
 * Binds the six views of a PublishSucceededView by their ids from a source view and clears them on
 * unbind. Each lookup goes through Utils.findRequiredViewAsType, which fails when the id is
 * missing or the view is not of the requested class, so the layout must contain all six ids with
 * matching types. unbind nulls the stored target before clearing the fields. A second call
 * therefore finds no target and throws IllegalStateException instead of clearing fields again.
 */
package com.talrato.moment.ui.home.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class PublishSucceededView_ViewBinding implements Unbinder {
  private PublishSucceededView target;

  public PublishSucceededView_ViewBinding(PublishSucceededView target, View source) {
    this.target = target;

    target.popInImageView = Utils.findRequiredViewAsType(source, R.id.iv_popin, "field 'popInImageView'", ImageView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'descriptionTextView'", TextView.class);
    target.bonusRushTextView = Utils.findRequiredViewAsType(source, R.id.tv_bonus_rush, "field 'bonusRushTextView'", TextView.class);
    target.nearbyFramyersView = Utils.findRequiredViewAsType(source, R.id.nearby_framyers_view, "field 'nearbyFramyersView'", ViewGroup.class);
    target.doneButton = Utils.findRequiredViewAsType(source, R.id.btn_done, "field 'doneButton'", Button.class);
    target.cancelTextView = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'cancelTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    PublishSucceededView target = this.target;
    // This guard enforces the single-use rule: after the first unbind, target is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.popInImageView = null;
    target.descriptionTextView = null;
    target.bonusRushTextView = null;
    target.nearbyFramyersView = null;
    target.doneButton = null;
    target.cancelTextView = null;
  }
}
