/*
 * Fills a HeaderViewHolder's view fields from a source view when constructed and clears them on
 * unbind. Each field is looked up by layout id with Butter Knife's required-view helpers, which
 * throw if the view is absent or has the wrong type, so construction either fills every field or
 * fails. unbind may run only once: it nulls the stored target, so a second call throws
 * IllegalStateException.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppButton;

public class HeaderViewHolder_ViewBinding implements Unbinder {
  private HeaderViewHolder target;

  public HeaderViewHolder_ViewBinding(HeaderViewHolder target, View source) {
    this.target = target;

    target.type = Utils.findRequiredViewAsType(source, R.id.imageview_type, "field 'type'", ImageView.class);
    target.collect = Utils.findRequiredViewAsType(source, R.id.imageview_collect, "field 'collect'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'name'", TextView.class);
    target.infoVerticalView = Utils.findRequiredViewAsType(source, R.id.info_vertical, "field 'infoVerticalView'", ViewGroup.class);
    target.infoHorizonView = Utils.findRequiredViewAsType(source, R.id.info_horizon, "field 'infoHorizonView'", ViewGroup.class);
    target.screenshot = Utils.findRequiredViewAsType(source, R.id.imageview_screenshot, "field 'screenshot'", ImageView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.textview_address, "field 'address'", TextView.class);
    target.insightsButton = Utils.findRequiredViewAsType(source, R.id.button_insights, "field 'insightsButton'", AppButton.class);
    // loading is looked up without a type check, so it stays a plain View.
    target.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");
  }

  @Override
  public void unbind() {
    HeaderViewHolder target = this.target;
    // The target is copied to a local before the field is nulled, so the fields can still be
    // cleared while any later unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.type = null;
    target.collect = null;
    target.name = null;
    target.infoVerticalView = null;
    target.infoHorizonView = null;
    target.screenshot = null;
    target.address = null;
    target.insightsButton = null;
    target.loading = null;
  }
}
