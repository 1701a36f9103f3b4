/*
 * Fills the page's nine protected view fields from the inflated layout and clears all of them on
 * unbind. The target is held from construction until unbind, which is the only place that sets it
 * to null.
 */
package com.talrato.moment.ui.biz.campaign;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;


import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.biz.view.BidInputWidget;
import com.talrato.moment.ui.biz.view.CurrencyInputWidget;

/**
 * Binds the views shared by the campaign create pages. Each view must exist in the page's layout
 * with the given type, or the lookup fails.
 */
public class CampaignCreatePage_ViewBinding implements Unbinder {
  /**
   * Null once unbound; unbind checks it to refuse a second call.
   */
  private CampaignCreatePage target;

  public CampaignCreatePage_ViewBinding(CampaignCreatePage target, View source) {
    this.target = target;

    // The quoted text names the field in the lookup's failure message, so a layout without
    // scrollview reports field 'scrollView'.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", ScrollView.class);
    target.nameEditText = Utils.findRequiredViewAsType(source, R.id.edittext_name, "field 'nameEditText'", EditText.class);
    target.startDateTextView = Utils.findRequiredViewAsType(source, R.id.textview_start_date, "field 'startDateTextView'", TextView.class);
    target.endDateTextView = Utils.findRequiredViewAsType(source, R.id.textview_end_date, "field 'endDateTextView'", TextView.class);
    target.budgetRadioGroup = Utils.findRequiredViewAsType(source, R.id.radiogroup_budget, "field 'budgetRadioGroup'", RadioGroup.class);
    // The lookup casts to the given class, so the layout must declare BidInputWidget and
    // CurrencyInputWidget, or subclasses, at these ids.
    target.bidInputWidget = Utils.findRequiredViewAsType(source, R.id.bid_input_widget, "field 'bidInputWidget'", BidInputWidget.class);
    target.budgetInputWidget = Utils.findRequiredViewAsType(source, R.id.budget_input_widget, "field 'budgetInputWidget'", CurrencyInputWidget.class);
    target.budgetTotalTextView = Utils.findRequiredViewAsType(source, R.id.textview_budget_total, "field 'budgetTotalTextView'", TextView.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.button_next, "field 'nextButton'", Button.class);
  }

  @Override
  public void unbind() {
    CampaignCreatePage target = this.target;
    // A second unbind throws instead of clearing fields that a later binding may have filled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so this binding no longer keeps the
    // page reachable.
    this.target = null;

    target.scrollView = null;
    target.nameEditText = null;
    target.startDateTextView = null;
    target.endDateTextView = null;
    target.budgetRadioGroup = null;
    target.bidInputWidget = null;
    target.budgetInputWidget = null;
    target.budgetTotalTextView = null;
    target.nextButton = null;
  }
}
