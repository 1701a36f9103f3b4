/*
 * Sets up the screen for creating a visit campaign, type "v", on top of the shared campaign
 * creation page. onCreate builds the Campaign model first, and onFragmentCreated then fills the
 * pickers and date labels from it. After that, picker listeners and the area-selection result
 * write straight back into the same campaign object, which openPreview passes on. Once an area is
 * chosen, the area container is replaced by a preview view, and validate checks the area, bid and
 * budget before a preview is opened.
 */
package com.talrato.moment.ui.biz.campaign.vc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.model.biz.campaign.Campaign;
import com.talrato.moment.sdk.model.biz.campaign.ScheduleTime;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.ui.biz.campaign.CampaignCreatePage;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.ui.biz.campaignutils.DateUtils;
import com.talrato.moment.ui.biz.view.BizAreaPreview;
import com.talrato.moment.ui.biz.view.CampaignDayPicker;
import com.talrato.moment.ui.biz.view.CampaignTimePicker;
import com.talrato.moment.util.ViewUtils;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.parceler.Parcels;

public class VisitCampaignCreatePage extends CampaignCreatePage {

    private static final String TAG = "VisitCampaignCreatePage";

    @BindView(R.id.campaign_day_picker) CampaignDayPicker dayPicker;
    @BindView(R.id.campaign_time_picker) CampaignTimePicker timerPicker;
    @BindView(R.id.textview_select_area) TextView selectAreaTextView;
    @BindView(R.id.textview_select_area_error) TextView selectAreaErrorTextView;
    @BindView(R.id.biz_area) ViewGroup bizAreaContainer;
    /**
     * Stays null until showAreaPreview first runs; its tag is read by openPreview as the saved
     * preview image path.
     */
    BizAreaPreview bizAreaPreview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createCampaign is a virtual call, so subclasses can supply the model here; it must run
        // before onFragmentCreated, which reads campaign.schedule.
        setCampaign(createCampaign());
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);

        selectAreaTextView.setOnClickListener(this::onSelectAreaClicked);
        selectAreaErrorTextView.setVisibility(View.INVISIBLE);
        startDateTextView.setText(DateUtils.formatDate(campaign.schedule.startDate));
        endDateTextView.setText(DateUtils.formatDate(campaign.schedule.endDate));
        // Every weekday index is enabled, while the selection comes from the campaign.
        dayPicker.setEnabledDays(CampaignDayPicker.DAY_INDICES);
        dayPicker.setSelectedDays(campaign.schedule.days);
        dayPicker.setOnDaysSelectListener(this::onDaysSelected);
        timerPicker.setOnTimeChangeListener(this::onTimeChanged);
        timerPicker.setScheduleTime(campaign.schedule.time);
    }

    private void onSelectAreaClicked(View view) {
        BizAreaSelectionPage.show(this, campaign, true);
    }

    private void onDaysSelected(List<String> days) {
        // The existing list is refilled in place rather than replaced, then the budget is checked
        // again against the new selection.
        campaign.schedule.days.clear();
        campaign.schedule.days.addAll(days);
        budgetInputWidget.validate();
    }

    private void onTimeChanged(ScheduleTime time) {
        campaign.schedule.time = time;
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Bundle data) {
        super.onResultReceived(requestCode, resultCode, data);
        // Only an OK result from the area-selection page is handled here; any other request is
        // left to the superclass.
        if (requestCode == BizAreaSelectionPage.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            campaign.place = Parcels.unwrap(data.getParcelable("place"));
            campaign.area = Parcels.unwrap(data.getParcelable("area"));
            // Passing true resets both start and end date to today in the page's time zone, since
            // a new place may sit in a different zone.
            onPlaceChanged(campaign.place, true);

            showAreaPreview(data.getString("path"));
        }
    }

    @Override
    public void setupToolbar(ToolbarController toolbar) {
        super.setupToolbar(toolbar);
        toolbar.setTitle(R.string.visit_campaign);
    }

    @Override
    public void openPreview() {
        // The tag is expected to hold a file path string; a non-String tag would throw
        // ClassCastException here.
        VisitCampaignPreviewPage.openPreview(this, campaign, (String)bizAreaPreview.getTag());
    }

    @Override
    public boolean validate() {
        // Every check runs even after a failure so each error is shown, but only the first failing
        // field, in the order area, bid, budget, gets scrolled to, because valid is still true
        // only for that one.
        boolean valid = super.validate();

        if (!campaign.area.isValid()) {
            selectAreaErrorTextView.setVisibility(View.VISIBLE);
            if (valid) {
                scrollView.scrollTo(0, ViewUtils.getYRelativeTo(scrollView, selectAreaTextView));
            }
            valid = false;
        }
        if (!bidInputWidget.validate()) {
            if (valid) {
                scrollView.scrollTo(0, ViewUtils.getYRelativeTo(scrollView, bidInputWidget));
            }
            valid = false;
        }
        if (!budgetInputWidget.validate()) {
            if (valid) {
                scrollView.scrollTo(0, ViewUtils.getYRelativeTo(scrollView, budgetInputWidget));
            }
            valid = false;
        }
        return valid;
    }

    @Override
    protected void onScheduleChanged(long startDate, long endDate) {
        // scheduleDays is used only in the debug log.
        int scheduleDays = CampaignUtils.daysBetween(startDate, endDate);
        Logger.debug(TAG, "onScheduleChanged { enabled: " + dayPicker.isEnabled() + ", scheduleDays: " + scheduleDays + ", budgetAmount: " + budgetInputWidget.getAmount() + " }");
        // A zero budget leaves the total as it is.
        if (budgetInputWidget.getAmount() > 0.0d) {
            updateBudgetTotal();
        }
    }

    // Counts how many days of the campaign's date range fall on a selected weekday.
    @Override
    public int countScheduleDays() {
        int durationDays = CampaignUtils.durationDays(campaign);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(campaign.schedule.startDate);
        // DAY_OF_WEEK counts Sunday as 1, so subtracting 1 gives Sunday 0 through Saturday 6,
        // matching the string indices in schedule.days. Example: start on a Wednesday (index 3),
        // 10 days, selected {"0","6"}; the loop visits 3,4,5,6,0,1,2,3,4,5 and counts 2.
        int day = c.get(Calendar.DAY_OF_WEEK) - 1;
        int scheduleDays = 0;
        for (int i = 0; i < durationDays; i++) {
            if (campaign.schedule.days.contains(String.valueOf(day))) {
                scheduleDays++;
            }
            // Wraps from Saturday (6) back to Sunday (0).
            day = (day + 1) % 7;
        }
        return scheduleDays;
    }

    @Override
    protected void onPlaceChanged(Place place, boolean resetStartDate) {
        super.onPlaceChanged(place, resetStartDate);
        if (resetStartDate) {
            // Start and end collapse to the same day, so the user has to pick the end date again.
            campaign.schedule.startDate = DateUtils.getToday(timeZone).getTimeInMillis();
            startDateTextView.setText(DateUtils.formatDate(campaign.schedule.startDate));
            Logger.debug(TAG, "start_date (initial): " + campaign.schedule.startDate + ", " + DateUtils.formatFull(campaign.schedule.startDate));
            campaign.schedule.endDate = campaign.schedule.startDate;
        }
        endDateTextView.setText(DateUtils.formatDate(campaign.schedule.endDate));
        // The end date is enabled whether or not the start date was reset.
        ViewUtils.setEnabledWithAlpha(endDateTextView, true);
    }

    // On first use, the area container is replaced by a preview view at the same position.
    public void showAreaPreview(String path) {
        if (bizAreaPreview == null) {
            // The preview takes the container's slot: it is added at the container's index so
            // sibling order in the parent is kept.
            final ViewGroup parent = (ViewGroup)bizAreaContainer.getParent();
            int childIndex = parent.indexOfChild(bizAreaContainer);
            bizAreaPreview = new BizAreaPreview(getContext());
            bizAreaPreview.setOnClickListener(this::onAreaPreviewClicked);
            parent.removeView(bizAreaContainer);
            parent.addView(bizAreaPreview, childIndex);
            // This cast needs the parent to give margin-capable layout params; otherwise it throws
            // ClassCastException.
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)bizAreaPreview.getLayoutParams();
            lp.leftMargin = lp.rightMargin = ViewUtils.dpToPixels(16.0F);
            lp.topMargin = ViewUtils.dpToPixels(12.0F);
            lp.bottomMargin = ViewUtils.dpToPixels(24.0F);

            bizAreaPreview.setLayoutParams(lp);
        }

        // Runs on every call, so later results only refresh the existing preview's location.
        updateAreaPreview(path);
    }

    private void onAreaPreviewClicked(View view) {
        BizAreaSelectionPage.show(this, campaign, true);
    }

    public void updateAreaPreview(String path) {
        bizAreaPreview.setLocation(campaign.place, campaign.area, path);
    }

    public Campaign createCampaign() {
        Campaign campaign = new Campaign();
        campaign.type = "v";
        // Day strings come from the same index scheme that countScheduleDays compares against.
        campaign.schedule.days = Stream.rangeInt(0, 6).map(String::valueOf).collect(Collectors.toList());
        // Start and end both begin at today in the device's default zone; onPlaceChanged may later
        // reset them in the place's zone.
        campaign.schedule.startDate = campaign.schedule.endDate = DateUtils.getToday(TimeZone.getDefault()).getTimeInMillis();
        return campaign;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.visit_campaign_page;
    }
}
