/*
 * Binds each view field of CampaignPreviewPage to its view in the page layout by resource id, and
 * unbind clears every field again.
 */
package com.talrato.moment.ui.biz.campaign;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.biz.view.CreditCardPreview;

public class CampaignPreviewPage_ViewBinding implements Unbinder {
  /**
   * Holds the page until unbind; null afterwards marks the bindings as cleared.
   */
  private CampaignPreviewPage target;

  /**
   * Each lookup requires the view to exist with the given type; the quoted field name is used in
   * the error if it does not.
   */
  public CampaignPreviewPage_ViewBinding(CampaignPreviewPage target, View source) {
    this.target = target;

    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'nameTextView'", TextView.class);
    target.timezoneTextView = Utils.findRequiredViewAsType(source, R.id.textview_timezone, "field 'timezoneTextView'", TextView.class);
    target.bidTextView = Utils.findRequiredViewAsType(source, R.id.textview_bid, "field 'bidTextView'", TextView.class);
    target.budgetTextView = Utils.findRequiredViewAsType(source, R.id.textview_budget, "field 'budgetTextView'", TextView.class);
    target.budgetTypeTextView = Utils.findRequiredViewAsType(source, R.id.textview_budget_type, "field 'budgetTypeTextView'", TextView.class);
    target.cardPreview = Utils.findRequiredViewAsType(source, R.id.card_preview, "field 'cardPreview'", CreditCardPreview.class);
    target.addPaymentMethodViewStub = Utils.findRequiredViewAsType(source, R.id.viewstub_add_payment_method, "field 'addPaymentMethodViewStub'", ViewStub.class);
    target.confirmButton = Utils.findRequiredViewAsType(source, R.id.button_confirm, "field 'confirmButton'", Button.class);
    target.policyAgreementTextView = Utils.findRequiredViewAsType(source, R.id.textview_policy_agreement, "field 'policyAgreementTextView'", TextView.class);
    target.paymentRuleTextView = Utils.findRequiredViewAsType(source, R.id.textview_payment_rule, "field 'paymentRuleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    CampaignPreviewPage target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the page's references to the old layout's views.
    target.nameTextView = null;
    target.timezoneTextView = null;
    target.bidTextView = null;
    target.budgetTextView = null;
    target.budgetTypeTextView = null;
    target.cardPreview = null;
    target.addPaymentMethodViewStub = null;
    target.confirmButton = null;
    target.policyAgreementTextView = null;
    target.paymentRuleTextView = null;
  }
}
