/*
 * ButterKnife binding for HapticActionBar. The constructor looks up each annotated child view by
 * id in the source view, checks its type and stores it in the matching field; unbind clears those
 * fields. A missing view, or one of the wrong type, makes the lookup throw with the quoted field
 * name in its message.
 */
package com.talrato.moment.widget.haptic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class HapticActionBar_ViewBinding implements Unbinder {
  private HapticActionBar target;

  public HapticActionBar_ViewBinding(HapticActionBar target, View source) {
    this.target = target;

    target.backButton = Utils.findRequiredViewAsType(source, R.id.button_back, "field 'backButton'", ImageButton.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.button_next, "field 'nextButton'", ImageButton.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'titleTextView'", TextView.class);
    target.subTitleTextView = Utils.findRequiredViewAsType(source, R.id.textview_subtitle, "field 'subTitleTextView'", TextView.class);
    target.titleContainer = Utils.findRequiredViewAsType(source, R.id.title_container, "field 'titleContainer'", ViewGroup.class);
    target.viewContainer = Utils.findRequiredViewAsType(source, R.id.view_container, "field 'viewContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    HapticActionBar target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.nextButton = null;
    target.titleTextView = null;
    target.subTitleTextView = null;
    target.titleContainer = null;
    target.viewContainer = null;
  }
}
