package com.talrato.moment.ui.biz.campaign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.CampaignApi;
import com.talrato.moment.sdk.model.biz.campaign.Bidding;
import com.talrato.moment.sdk.model.biz.campaign.Campaign;
import com.talrato.moment.sdk.model.biz.payment.CurrencyAmount;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.ui.biz.campaignutils.DateUtils;
import com.talrato.moment.ui.biz.view.BidInputWidget;
import com.talrato.moment.ui.biz.view.CurrencyInputWidget;
import com.talrato.moment.util.TimeZoneLookup;
import com.talrato.moment.util.ViewUtils;

import java.util.TimeZone;

/**
 * Base of the campaign create and edit pages: the name, the date range, the budget type, the bid
 * and the budget, in the currency of the user's profile. A subclass supplies the campaign, the
 * layout (which holds the views bound here), the rest of the schedule and the preview it opens once
 * everything is valid. The bid criteria and the least budget come from the server for the place.
 */
public abstract class CampaignCreatePage extends LayerFragment {
    private static final String TAG = "CampaignCreatePage";

    @BindView(R.id.scrollview) protected ScrollView scrollView;
    @BindView(R.id.edittext_name) protected EditText nameEditText;
    @BindView(R.id.textview_start_date) protected TextView startDateTextView;
    @BindView(R.id.textview_end_date) protected TextView endDateTextView;
    @BindView(R.id.radiogroup_budget) protected RadioGroup budgetRadioGroup;
    @BindView(R.id.bid_input_widget) protected BidInputWidget bidInputWidget;
    @BindView(R.id.budget_input_widget) protected CurrencyInputWidget budgetInputWidget;
    @BindView(R.id.textview_budget_total) protected TextView budgetTotalTextView;
    @BindView(R.id.button_next) protected Button nextButton;

    protected Campaign campaign;
    /** The zone of the campaign's place; the device's until a place is chosen. */
    protected TimeZone timeZone = TimeZone.getDefault();
    /** Least budget a day, from the server's bidding for the place. */
    private double minBudget;

    public abstract void openPreview();

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
        if (TextUtils.isEmpty(campaign.budget.currency)) campaign.budget.currency = AccountStore.getCurrentUser().profile.currency;
        if (TextUtils.isEmpty(campaign.schedule.timeZone)) {
            campaign.schedule.timeZone = timeZone.getID();
        } else {
            timeZone = campaign.getTimeZone();
        }
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);

        bidInputWidget.setCurrency(campaign.budget.currency);
        budgetInputWidget.setCurrency(campaign.budget.currency);
        budgetInputWidget.addValidator(new CurrencyInputWidget.AmountValidator() {
            @Override
            public boolean validate(CurrencyInputWidget widget, double amount) {
                return amount > 0 && amount >= minimumBudget();
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.error_insufficient_budget, CurrencyAmount.format(campaign.budget.currency, minimumBudget()));
            }
        });
        budgetInputWidget.setOnAmountChangeListener(amount -> updateBudgetTotal());

        budgetRadioGroup.check("l".equals(campaign.budget.type) ? R.id.radiobutton_lifetime_budget : R.id.radiobutton_daily_budget);
        budgetRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onBudgetTypeChanged(checkedId));

        startDateTextView.setOnClickListener(v -> pickDate(true));
        endDateTextView.setOnClickListener(v -> pickDate(false));
        nextButton.setOnClickListener(v -> onNextClicked());

        if (campaign.place.hasValidPosition()) {
            loadBidding(campaign.place);
        }
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbar) {
        super.invalidateToolbar(toolbar);
        setupToolbar(toolbar);
    }

    public void setupToolbar(ToolbarController toolbar) {
        toolbar.showBackIcon();
    }

    private void onBudgetTypeChanged(int checkedId) {
        campaign.budget.type = checkedId == R.id.radiobutton_lifetime_budget ? "l" : "d";
        budgetInputWidget.validate();
        updateBudgetTotal();
    }

    private void pickDate(boolean start) {
        long date = start ? campaign.schedule.startDate : campaign.schedule.endDate;
        showDialog(DateUtils.createDatePickerDialog(getContext(), date, millis -> onDatePicked(start, millis)));
    }

    private void onDatePicked(boolean start, long millis) {
        if (start) {
            campaign.schedule.startDate = millis;
            // The range never ends before it starts.
            if (campaign.schedule.endDate < millis) campaign.schedule.endDate = millis;
        } else {
            campaign.schedule.endDate = Math.max(millis, campaign.schedule.startDate);
        }
        startDateTextView.setText(DateUtils.formatDate(campaign.schedule.startDate));
        endDateTextView.setText(DateUtils.formatDate(campaign.schedule.endDate));
        onScheduleChanged(campaign.schedule.startDate, campaign.schedule.endDate);
    }

    private void onNextClicked() {
        if (!validate()) return;
        campaign.name = nameEditText.getText().toString().trim();
        campaign.budget.bid = bidInputWidget.getAmount();
        campaign.budget.total = budgetInputWidget.getAmount();
        openPreview();
    }

    /** Checks the name; a subclass adds its own checks after these. */
    public boolean validate() {
        if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
            nameEditText.setError(getString(R.string.error_field_required));
            scrollView.scrollTo(0, ViewUtils.getYRelativeTo(scrollView, nameEditText));
            return false;
        }
        return true;
    }

    protected void onScheduleChanged(long startDate, long endDate) {
        updateBudgetTotal();
    }

    /** Days of the range the campaign runs on; a subclass that picks weekdays counts fewer. */
    public int countScheduleDays() {
        return CampaignUtils.durationDays(campaign);
    }

    /** A lifetime budget must cover the least budget of every scheduled day. */
    private double minimumBudget() {
        return "l".equals(campaign.budget.type) ? minBudget * countScheduleDays() : minBudget;
    }

    /**
     * Shows what a daily budget comes to over the scheduled days; a lifetime budget is the total
     * itself, so nothing is shown for it.
     */
    protected void updateBudgetTotal() {
        double amount = Math.max(0, budgetInputWidget.getAmount());
        boolean daily = !"l".equals(campaign.budget.type);
        budgetTotalTextView.setVisibility(daily && amount > 0 ? View.VISIBLE : View.GONE);
        int days = countScheduleDays();
        budgetTotalTextView.setText(getString(R.string.campaign_budget_total, CurrencyAmount.format(campaign.budget.currency, amount * days), days));
    }

    /** The campaign runs in the place's time zone; the bidding is the place's. */
    protected void onPlaceChanged(Place place, boolean resetStartDate) {
        TimeZone zone = TimeZoneLookup.getInstance(getContext()).findTimeZone(place.position);
        timeZone = zone != null ? zone : TimeZone.getDefault();
        campaign.schedule.timeZone = timeZone.getID();
        loadBidding(place);
    }

    private void loadBidding(Place place) {
        CampaignApi.getMinBidding(place, campaign.budget.currency).then(new ResponseHandler<Bidding>() {
            @Override
            public void onResult(Bidding bidding) {
                Logger.debug(TAG, "bidding: " + bidding);
                runOnUiThread(() -> applyBidding(bidding));
            }
        });
    }

    private void applyBidding(Bidding bidding) {
        if (!isAdded()) return;
        minBudget = bidding.minBudget;
        bidInputWidget.setCriteria(bidding.min, bidding.average, bidding.strong);
        if (budgetInputWidget.getAmount() > 0) budgetInputWidget.validate();
    }
}
