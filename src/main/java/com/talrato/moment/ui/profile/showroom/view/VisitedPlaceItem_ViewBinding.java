/*
 * Connects a VisitedPlaceItem's annotated fields to views inside its inflated layout, and clears
 * them again later. The constructor looks up each id under source and assigns the view to the
 * target. unbind nulls the same fields and can succeed only once.
 */
package com.talrato.moment.ui.profile.showroom.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.ProgressWheel;

public class VisitedPlaceItem_ViewBinding implements Unbinder {
  private VisitedPlaceItem target;

  public VisitedPlaceItem_ViewBinding(VisitedPlaceItem target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the field when the id is absent
    // or the view has the wrong type. A layout missing any of these ids therefore fails during
    // binding, not at first use.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.imageview_thumbnail, "field 'thumbnail'", ImageView.class);
    target.countLayout = Utils.findRequiredViewAsType(source, R.id.visited_place_count, "field 'countLayout'", LinearLayout.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'icon'", ImageView.class);
    // highlight is declared as a plain View, so it is looked up without a type check.
    target.highlight = Utils.findRequiredView(source, R.id.view_highlight, "field 'highlight'");
    target.count = Utils.findRequiredViewAsType(source, R.id.textview_count, "field 'count'", TextView.class);
    target.retry = Utils.findRequiredViewAsType(source, R.id.imageview_retry, "field 'retry'", ImageView.class);
    target.progressWheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progressWheel'", ProgressWheel.class);
  }

  @Override
  public void unbind() {
    VisitedPlaceItem target = this.target;
    // The target reference is cleared on the first unbind, so a second call throws instead of
    // nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.countLayout = null;
    target.icon = null;
    target.highlight = null;
    target.count = null;
    target.retry = null;
    target.progressWheel = null;
  }
}
