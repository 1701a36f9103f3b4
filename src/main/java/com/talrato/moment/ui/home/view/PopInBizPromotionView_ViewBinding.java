/*
 * Looks up the five views of PopInBizPromotionView by id, stores them in its fields, and clears
 * them all on unbind. Each lookup fails if the id is missing or the view has another type. Calling
 * unbind twice throws IllegalStateException, because the target is set to null before the fields
 * are cleared.
 */
package com.talrato.moment.ui.home.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.IconButton;

public class PopInBizPromotionView_ViewBinding implements Unbinder {
  private PopInBizPromotionView target;

  public PopInBizPromotionView_ViewBinding(PopInBizPromotionView target, View source) {
    this.target = target;

    // Every lookup uses the same source view; in PopInBizPromotionView that is the view itself,
    // since inflate with a root returns that root.
    target.followBizTextView = Utils.findRequiredViewAsType(source, R.id.textview_follow_biz, "field 'followBizTextView'", TextView.class);
    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'iconImageView'", ImageView.class);
    target.uidTextView = Utils.findRequiredViewAsType(source, R.id.textview_uid, "field 'uidTextView'", TextView.class);
    target.followButton = Utils.findRequiredViewAsType(source, R.id.button_follow, "field 'followButton'", IconButton.class);
    target.skipTextView = Utils.findRequiredViewAsType(source, R.id.textview_skip, "field 'skipTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    PopInBizPromotionView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.followBizTextView = null;
    target.iconImageView = null;
    target.uidTextView = null;
    target.followButton = null;
    target.skipTextView = null;
  }
}
