/*
 * Binds the view fields of AdsBuilderPage to the views with matching ids in an inflated layout and
 * clears them again on unbind.
 */
package com.talrato.moment.ui.biz;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class AdsBuilderPage_ViewBinding implements Unbinder {
  private AdsBuilderPage target;

  /**
   * Each lookup uses the Butterknife helper that throws when the id is missing or the view has
   * another type; the field name string is used in that error message.
   */
  public AdsBuilderPage_ViewBinding(AdsBuilderPage target, View source) {
    this.target = target;

    target.vcContainer = Utils.findRequiredViewAsType(source, R.id.container_visit_campaign, "field 'vcContainer'", ViewGroup.class);
    target.acContainer = Utils.findRequiredViewAsType(source, R.id.container_awareness_campaign, "field 'acContainer'", ViewGroup.class);
    target.createVisitCampaignButton = Utils.findRequiredViewAsType(source, R.id.button_create_visit_campaign, "field 'createVisitCampaignButton'", Button.class);
    target.createAwarenessCampaignButton = Utils.findRequiredViewAsType(source, R.id.button_create_awareness_campaign, "field 'createAwarenessCampaignButton'", Button.class);
    target.creditCardImageVIew = Utils.findRequiredViewAsType(source, R.id.imageview_credit_card, "field 'creditCardImageVIew'", ImageView.class);
    target.paymentAlertImageView = Utils.findRequiredViewAsType(source, R.id.imageview_payment_alert, "field 'paymentAlertImageView'", ImageView.class);
    target.dashboardTextView = Utils.findRequiredViewAsType(source, R.id.textview_dashboard, "field 'dashboardTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    AdsBuilderPage target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping target before clearing the fields makes any later unbind call throw even though the
    // fields are cleared through a local copy.
    this.target = null;

    target.vcContainer = null;
    target.acContainer = null;
    target.createVisitCampaignButton = null;
    target.createAwarenessCampaignButton = null;
    target.creditCardImageVIew = null;
    target.paymentAlertImageView = null;
    target.dashboardTextView = null;
  }
}
