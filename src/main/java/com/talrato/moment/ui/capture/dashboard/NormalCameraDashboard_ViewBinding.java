/*
 * Extends the base binding with the bonus and squad labels. unbind nulls its own target and the
 * two labels, then calls super.unbind to clear the remaining fields. Each class keeps its own
 * target reference, so a repeated unbind is rejected here before the base class's check runs.
 */
package com.talrato.moment.ui.capture.dashboard;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.talrato.moment.R;

public class NormalCameraDashboard_ViewBinding extends BaseCameraDashboard_ViewBinding {
  private NormalCameraDashboard target;

  public NormalCameraDashboard_ViewBinding(NormalCameraDashboard target, View source) {
    super(target, source);
    this.target = target;

    target.bonusText = Utils.findRequiredViewAsType(source, R.id.textview_bonus, "field 'bonusText'", TextView.class);
    target.popInSquadText = Utils.findRequiredViewAsType(source, R.id.textview_popin_squad, "field 'popInSquadText'", TextView.class);
  }

  @Override
  public void unbind() {
    NormalCameraDashboard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bonusText = null;
    target.popInSquadText = null;

    super.unbind();
  }
}
