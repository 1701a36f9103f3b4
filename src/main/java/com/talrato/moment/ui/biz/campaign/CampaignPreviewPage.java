/*
 * Shows a campaign for review before it is submitted, or read-only when the arguments hold a
 * "view_details" key, and submits it. The campaign comes from the "data" argument in onCreate, and
 * onFragmentCreated fills the labels and wires the bottom button. loadContent checks the stored
 * credit cards: with no cards it shows an add-payment prompt, and with a primary card it shows
 * that card and enables confirming. A newly added card comes back through onResultReceived, is
 * made the default and replaces the prompt. submitCampaign adds or updates the campaign, then
 * opens the campaign list.
 */
package com.talrato.moment.ui.biz.campaign;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.CampaignApi;
import com.talrato.moment.sdk.api.PaymentApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.biz.campaign.Campaign;
import com.talrato.moment.sdk.model.biz.payment.CreditCard;
import com.talrato.moment.sdk.model.biz.payment.CurrencyAmount;
import com.talrato.moment.ui.biz.AdsBuilderPage;
import com.talrato.moment.ui.biz.campaign.dashboard.CampaignListPage;
import com.talrato.moment.ui.biz.campaign.vc.VisitCampaignPreviewPage;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.ui.biz.payment.AddCreditCardPage;
import com.talrato.moment.ui.biz.view.CreditCardPreview;
import com.talrato.moment.util.KeywordSpanBuilder;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

/**
 * Abstract, yet openPreview always starts the VisitCampaignPreviewPage subclass.
 */
public abstract class CampaignPreviewPage extends LayerFragment {
  private static final String TAG = "CampaignPreviewPage";

  @BindView(R.id.textview_name) TextView nameTextView;
  @BindView(R.id.textview_timezone) TextView timezoneTextView;
  @BindView(R.id.textview_bid) TextView bidTextView;
  @BindView(R.id.textview_budget) TextView budgetTextView;
  @BindView(R.id.textview_budget_type) TextView budgetTypeTextView;

  @BindView(R.id.card_preview) CreditCardPreview cardPreview;
  @BindView(R.id.viewstub_add_payment_method) ViewStub addPaymentMethodViewStub;

  @BindView(R.id.button_confirm) Button confirmButton;

  @BindView(R.id.textview_policy_agreement) TextView policyAgreementTextView;

  @BindView(R.id.textview_payment_rule) TextView paymentRuleTextView;

  /**
   * Set once in onCreate and read by every later step; submitCampaign sends this same object.
   */
  protected Campaign campaign;

  /**
   * A null or empty path is left out of the arguments rather than stored as an empty string; the
   * "view_details" key is never set here.
   */
  public static void openPreview(LayerFragment host, Campaign campaign, String path) {
    Bundle data = new Bundle();
    data.putParcelable("data", Parcels.wrap(campaign));
    if (!TextUtils.isEmpty(path)) data.putString("path", path);
    host.startFragment(new VisitCampaignPreviewPage(), data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Assumes the "data" argument exists; every later access to campaign depends on this unwrap
    // succeeding.
    campaign = Parcels.unwrap(getArguments().getParcelable("data"));
    Logger.debug(TAG, "campaign: " + campaign);
  }

  @Override
  public void onFragmentCreated(View view, Bundle savedInstanceState) {
    super.onFragmentCreated(view, savedInstanceState);

    nameTextView.setText(campaign.name);
    timezoneTextView.setText(campaign.schedule.timeZone);
    bidTextView.setText(CurrencyAmount.format(campaign.budget.currency, campaign.budget.bid));
    budgetTextView.setText(CurrencyAmount.format(campaign.budget.currency, campaign.budget.total));
    // Only a type of exactly "d" gets the daily label; any other value, null included, gets the
    // lifetime label.
    budgetTypeTextView.setText("d".equals(campaign.budget.type) ? R.string.daily_budget : R.string.lifetime_budget);

    // Starts disabled so the campaign cannot be confirmed until loadContent or a newly added card
    // supplies a payment method.
    confirmButton.setEnabled(false);

    // In details mode the confirm button becomes an "edit campaign" button
    if (getArguments().containsKey("view_details")) {
      ViewGroup.LayoutParams lp = confirmButton.getLayoutParams();
      lp.height = ViewUtils.dpToPixels(32.0F);
      confirmButton.setLayoutParams(lp);
      confirmButton.setClipToOutline(false);
      confirmButton.setTextColor(Color.BLACK);
      confirmButton.setText(R.string.edit_campaign);
      confirmButton.setBackgroundResource(R.drawable.popin_button_white_bg);
      confirmButton.setOnClickListener(this::onEditClicked);

      // With status 3 the button and the card preview's parent container are both hidden.
      if (3 == campaign.status) {
        confirmButton.setVisibility(View.GONE);
        ((View)cardPreview.getParent()).setVisibility(View.GONE);
      }

      policyAgreementTextView.setVisibility(View.GONE);
      paymentRuleTextView.setVisibility(View.GONE);
    } else {
      confirmButton.setOnClickListener(this::onConfirmClicked);

      policyAgreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
      // The template's keywords become clickable links (LinkMovementMethod on the previous line
      // makes them respond to taps), with a black foreground span as the default style.
      policyAgreementTextView.setText(KeywordSpanBuilder.create(getContext())
        .withTemplateRes(R.string.campaign_policy_agreement)
        .withStringIds(CampaignPreviewPage::policyLinks)
        .withDefaultStyles(CampaignPreviewPage::policyColorSpans)
        .build());

      paymentRuleTextView.setMovementMethod(LinkMovementMethod.getInstance());
      paymentRuleTextView.setText(KeywordSpanBuilder.create(getContext())
        .withTemplateRes(R.string.campaign_payment_rule)
        .withStringIds(CampaignPreviewPage::paymentRuleLinks)
        .build());
    }
  }

  private void onEditClicked(View view) {
    // Editing runs only if CampaignUtils.runIfNotRestricted allows it; otherwise editCampaign is
    // not called.
    CampaignUtils.runIfNotRestricted(this, this::editCampaign);
  }

  private void editCampaign() {
    CampaignUtils.openCampaignEditor(getNavigationParent(), campaign);
  }

  private void onConfirmClicked(View view) {
    submitCampaign();
  }

  /**
   * Raw list of values for the agreement template's keywords; the leading 0 stands as written.
   */
  private static List policyLinks() {
    return Arrays.asList(0, R.string.url_terms_of_service, R.string.url_biz_terms_of_service, R.string.url_privacy_policy);
  }

  private static List policyColorSpans() {
    return Collections.singletonList(new ForegroundColorSpan(Color.BLACK));
  }

  private static List paymentRuleLinks() {
    return Collections.singletonList(R.string.url_points_rules);
  }

  @Override
  public void invalidateToolbar(ToolbarController tc) {
    // In details mode neither the superclass toolbar setup nor the preview title is applied.
    if (!getArguments().containsKey("view_details")) {
      super.invalidateToolbar(tc);

      tc.setTitle(R.string.campaign_preview);
    }
  }

  @Override
  public boolean handleBackPress() {
    // Details mode returns false without consulting the superclass; otherwise the superclass
    // decides.
    return getArguments().containsKey("view_details") ? false : super.handleBackPress();
  }

  @Override
  protected void loadContent() {
    super.loadContent();

    // Marked complete before the card check, so an empty card list still counts as a finished
    // load.
    setLoadCompleted(true);

    List<CreditCard> cards = CampaignUtils.loadCreditCards();
    // With no cards the add-payment prompt appears and the confirm button stays as it was.
    if (cards.isEmpty()) {
      showAddPaymentMethodView();
      return;
    }

    // Only the first primary card is used; if no card is primary, nothing is shown and confirming
    // stays disabled. For example, with status 3 the card still shows but confirm remains off.
    for (CreditCard card : cards) {
      if (card.isPrimary) {
        cardPreview.setCreditCard(card);
        confirmButton.setEnabled(3 != campaign.status);
        break;
      }
    }
  }

  @Override
  public void onResultReceived(int requestCode, int responseCode, Bundle data) {
    super.onResultReceived(requestCode, responseCode, data);

    // Only a successful return from AddCreditCardPage is handled; its card arrives under "data".
    if (requestCode == AddCreditCardPage.REQUEST_CODE_PAGE && responseCode == Activity.RESULT_OK) {
      CreditCard card = Parcels.unwrap(data.getParcelable("data"));
      Logger.debug(TAG, "New credit card added: " + card);

      LoadingDialog.show(getContext());
      // The new card becomes the default on the server first; local state changes only if that
      // succeeds.
      PaymentApi.setDefaultCreditCard(card.id).then(new BooleanHandler() {
        @Override
        public void onResult(boolean success) {
          LoadingDialog.dismiss(success);
          if (success) {
            card.isPrimary = true;
            // The stored list is replaced by a list holding only the new card, now flagged
            // primary.
            CampaignUtils.saveCreditCards(Lists.newArrayList(new CreditCard[]{card}));
            // View changes are posted to the UI thread from the API callback.
            CampaignPreviewPage.this.runOnUiThread(this::updateCardPreview);
          }
        }

        // Shows the new card, enables confirming and removes the inflated prompt, clearing the
        // reference.
        private void updateCardPreview() {
          cardPreview.setCreditCard(card);
          confirmButton.setEnabled(true);
          if (addPaymentMethodView != null) {
            ViewGroup parent = (ViewGroup)addPaymentMethodView.getParent();
            if (parent != null) {
              parent.removeView(addPaymentMethodView);
            }
            addPaymentMethodView = null;
          }
        }
      });
    }
  }

  /**
   * Null until the stub is inflated, and null again after updateCardPreview removes the prompt.
   */
  View addPaymentMethodView;
  public void showAddPaymentMethodView() {
    // A ViewStub can be inflated only once, so the stored view guards against a second inflate.
    if (addPaymentMethodView == null) {
      addPaymentMethodView = addPaymentMethodViewStub.inflate();
      addPaymentMethodView.setOnClickListener(this::onAddPaymentMethodClicked);
    }
  }

  private void onAddPaymentMethodClicked(View view) {
    AddCreditCardPage.startAddCard(this);
  }

  /**
   * Shows a loading dialog that each callback below dismisses, whether the call succeeds or fails.
   */
  public void submitCampaign() {
    LoadingDialog.show(getContext());

    Runnable finish = this::openCampaignList;
    // An id that is null or empty means the campaign is new: for example, id "" calls addCampaign,
    // and id "42" calls updateCampaign.
    if (TextUtils.isEmpty(campaign.id)) {
      CampaignApi.addCampaign(campaign).then(new ResponseHandler<Campaign>() {
        @Override
        public void onResult(Campaign campaign) {
          LoadingDialog.dismiss();
          CampaignPreviewPage.this.runOnUiThread(finish);
        }

        @Override
        public void failWith(ResponseException e) {
          super.failWith(e);
          LoadingDialog.dismiss(false);
        }
      });
    } else {
      CampaignApi.updateCampaign(campaign).then(new ResponseHandler<Campaign>() {
          @Override
          public void onResult(Campaign campaign) {
            LoadingDialog.dismiss();
            // A null result leaves the page open and shows the ev_campaign_end message instead of
            // opening the list.
            if (campaign != null) {
              CampaignPreviewPage.this.runOnUiThread(finish);
            } else {
              // The callback parameter shadows the field, so the name is read from the page's own
              // campaign.
              CampaignPreviewPage.this.showWidget(
                AppDialog.create2(CampaignPreviewPage.this.getContext())
                  .setMessageFormat(R.string.ev_campaign_end, CampaignPreviewPage.this.campaign.name)
                  .enableDefaultButtons());
            }
          }

          @Override
          public void failWith(ResponseException e) {
            super.failWith(e);
            LoadingDialog.dismiss(false);
          }
        });
    }
  }

  private void openCampaignList() {
    // Looks up the fragment tagged AdsBuilderPage.logTag and starts CampaignListPage from it.
    runOnFragmentByTag(AdsBuilderPage.logTag, CampaignPreviewPage::openCampaignListPage);
  }

  private static void openCampaignListPage(LayerFragment host) {
    host.startFragment(new CampaignListPage());
  }
}
