/*
 * Landing screen for building ads: it offers buttons that start campaign creation, opens the
 * payment and campaign list screens, and shows whether a card is stored, whether payment failed
 * and whether any campaign exists. On first load it either shows an intro page for a result or
 * fetches credit cards and campaigns in parallel. A Countdown of two closes the loading dialog
 * once both requests have counted down. Each time the page becomes visible it refreshes the
 * payment state, and after the first load it also refetches campaigns. Starting a campaign goes
 * through a currency selection page when the user's profile has no currency.
 */
package com.talrato.moment.ui.biz;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.Countdown;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.CampaignApi;
import com.talrato.moment.sdk.api.PaymentApi;
import com.talrato.moment.sdk.model.biz.campaign.Campaign;
import com.talrato.moment.sdk.model.biz.payment.CreditCard;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.biz.campaign.dashboard.CampaignListPage;
import com.talrato.moment.ui.biz.campaign.vc.VisitCampaignCreatePage;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.ui.biz.payment.PaymentFragment;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class AdsBuilderPage extends LayerFragment {
    public static final String logTag = AdsBuilderPage.class.getSimpleName();
    /**
     * The page is opened only through the given fragment's startFragment; no arguments are passed.
     */
    public static void show(LayerFragment from) {
        from.startFragment(new AdsBuilderPage());
    }

    @BindView(R.id.container_visit_campaign) ViewGroup vcContainer;
    @BindView(R.id.container_awareness_campaign) ViewGroup acContainer;

    @BindView(R.id.button_create_visit_campaign) Button createVisitCampaignButton;
    @BindView(R.id.button_create_awareness_campaign) Button createAwarenessCampaignButton;

    @BindView(R.id.imageview_credit_card) ImageView creditCardImageVIew;
    @BindView(R.id.imageview_payment_alert) ImageView paymentAlertImageView;
    @BindView(R.id.textview_dashboard) TextView dashboardTextView;

    /**
     * The count of two matches the two requests started in loadCardsAndCampaigns, the card fetch
     * and the campaign fetch; each request counts down once whether it succeeds or fails.
     */
    private final Countdown pendingRequests = new Countdown(2);

    @Override
    public int getLayoutResId() {
        return R.layout.ads_builder_page;
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedState) {
        super.onFragmentCreated(view, savedState);

        // The awareness container is always hidden here, so only the visit campaign section shows.
        acContainer.setVisibility(View.GONE);

        creditCardImageVIew.setOnClickListener(this::onCreditCardClicked);
        dashboardTextView.setOnClickListener(this::onDashboardClicked);

        // Selected state means payment has not failed; it does not block the click, which always
        // calls startVisitCampaign.
        createVisitCampaignButton.setSelected(!ServiceManager.getInstance(getContext()).settings.isPaymentFailed());
        createVisitCampaignButton.setOnClickListener(this::onVisitCampaignClicked);

        createAwarenessCampaignButton.setSelected(!ServiceManager.getInstance(getContext()).settings.isPaymentFailed());
        createAwarenessCampaignButton.setOnClickListener(this::onAwarenessCampaignClicked);
    }

    private void onCreditCardClicked(View ignore) {
        startFragment(new PaymentFragment());
    }

    private void onDashboardClicked(View view) {
        // The dashboard's selected state is set by setDashboardActive from the campaign fetch, so
        // before any fetch returns a click shows the no-campaigns dialog.
        if (view.isSelected()) {
            startFragment(new CampaignListPage());
        } else {
            showDialog(AppDialog.create2(getContext()).setMessage(R.string.no_campaigns_yet).enableDefaultButtons());
        }
    }

    private void onVisitCampaignClicked(View ignore) {
        // The visit button passes type "v"; it reaches SelectCurrencyPage only when no currency is
        // set.
        startVisitCampaign("v");
    }

    /**
     * The awareness button passes "a" to the same method, and so also ends at
     * VisitCampaignCreatePage.
     */
    private void onAwarenessCampaignClicked(View ignore) {
        startVisitCampaign("a");
    }

    @Override
    public void onFragmentVisible2() {
        super.onFragmentVisible2();

        // Only the visit button is refreshed here; the awareness button keeps the state set in
        // onFragmentCreated.
        createVisitCampaignButton.setSelected(!ServiceManager.getInstance(getContext()).settings.isPaymentFailed());
        paymentAlertImageView.setVisibility(ServiceManager.getInstance(getContext()).settings.isPaymentFailed() ? View.VISIBLE : View.GONE);
        List<CreditCard> creditCards = CampaignUtils.loadCreditCards();
        // A null or empty stored card list leaves the credit card icon unselected.
        creditCardImageVIew.setSelected(creditCards != null && !creditCards.isEmpty());

        // Campaigns are refetched only after the first load, so the initial fetch from
        // loadCardsAndCampaigns is not doubled.
        if (isLoadCompleted()) loadCampaigns();
    }

    @Override
    protected void loadContent() {
        // When the stored flag for "ads_builder" is true, the intro page opens for a result and
        // the data load waits for onResultReceived.
        if (MiscPrefs.getInstance(getContext()).isTutorialShown("ads_builder")) {
            resetNavigationLock();
            startFragmentForResult(new IntroPage(), IntroPage.DEFAULT_ID, null);
        } else {
            loadCardsAndCampaigns();
        }
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbar) {
        super.invalidateToolbar(toolbar);
        toolbar.setTitle(R.string.ads_builder);
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Bundle data) {
        super.onResultReceived(requestCode, resultCode, data);
        // An OK result from the intro page resets the tutorial flag and starts the data load; any
        // other result finishes this page without loading.
        if (requestCode == IntroPage.DEFAULT_ID) {
            if (resultCode == Activity.RESULT_OK) {
                MiscPrefs.getInstance(getContext()).resetTutorial("ads_builder");
                loadCardsAndCampaigns();
            } else {
                finish2();
            }
        } else if (requestCode == SelectCurrencyPage.DEFAULT_ID && resultCode == Activity.RESULT_OK) {
            // The currency code and type come back under the same keys startVisitCampaign put into
            // the request bundle; here they are only logged before the create page opens.
            final String code = data.getString("data");
            final String type = data.getString("type");
            Logger.debug(logTag, "code: " + code + ", type: " + type);
            startFragment(new VisitCampaignCreatePage());
        }
    }

    public void setDashboardActive(boolean isActive) {
        // An active dashboard shows black text and becomes selected, which is what
        // onDashboardClicked checks.
        dashboardTextView.setTextColor(isActive ? Color.BLACK : ContextCompat.getColor(getContext(), R.color.text_primary));
        dashboardTextView.setSelected(isActive);
    }

    public void startVisitCampaign(final String type) {
        // An empty or null profile currency sends the user to pick one first, and the device
        // locale's currency is passed as the suggested value.
        if (TextUtils.isEmpty(AccountStore.getCurrentUser().profile.currency)) {
            Bundle data = new Bundle();
            data.putString("type", type);
            data.putString("data", Currency.getInstance(Locale.getDefault()).getCurrencyCode());
            startFragmentForResult(new SelectCurrencyPage(), SelectCurrencyPage.DEFAULT_ID, data);
        } else {
            startFragment(new VisitCampaignCreatePage());
        }
    }

    private void loadCardsAndCampaigns() {
        // The callback is set before either request starts, so a fast reply cannot count down
        // before completeLoading is attached.
        pendingRequests.setCallback(this::completeLoading);

        // Dismissed in completeLoading once both requests have counted down.
        LoadingDialog.show(getContext());

        PaymentApi.getCreditCards(10).then(new ResponseHandler<List<CreditCard>>() {
            @Override
            public void onResult(List<CreditCard> loaded) {
                // The cards are saved as received, and onFragmentVisible2 later reads them back
                // through loadCreditCards to set the icon.
                CampaignUtils.saveCreditCards(loaded);
                if (!loaded.isEmpty()) {
                    // The first card in the reply is flagged primary, and the icon change is
                    // posted with runOnUiThread rather than made inside the response callback.
                    loaded.get(0).isPrimary = true;
                    runOnUiThread(this::markCreditCardSelected);
                }
                pendingRequests.countDown();
            }

            private void markCreditCardSelected() {
                creditCardImageVIew.setSelected(true);
            }

            @Override
            public void failWith(ResponseException e) {
                super.failWith(e);
                // Failure also counts down, so a failed card request still lets the loading dialog
                // close once the campaign request ends.
                pendingRequests.countDown();
            }
        });

        loadCampaigns();
    }

    private void completeLoading() {
        // Marking the load complete lets onFragmentVisible2 refetch campaigns on later visits.
        setLoadCompleted(true);
        LoadingDialog.dismiss();
    }

    private void loadCampaigns() {
        // Only the first page of campaigns is requested; a non-empty page is enough to mark the
        // dashboard active.
        CampaignApi.getCampaigns("", Page.of(1)).then(new ResponseHandler<List<Campaign>>() {
            private void applyCampaignState(List<Campaign> loaded) {
                setDashboardActive(!loaded.isEmpty());
            }

            @Override
            public void onResult(List<Campaign> loaded) {
                // The dashboard update is posted to the UI thread, while the countdown runs right
                // away in the callback.
                runOnUiThread(()-> applyCampaignState(loaded));
                pendingRequests.countDown();
            }

            @Override
            public void failWith(ResponseException e) {
                super.failWith(e);
                // The dashboard state is left as it was when the campaign request fails.
                pendingRequests.countDown();
            }
        });
    }
}
