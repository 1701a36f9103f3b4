/*
 * Reuses the visit campaign creation page to edit an existing or passed-in campaign.
 * createCampaign reads the campaign from the "data" argument and checks its place against the
 * claimed places. onFragmentCreated then locks the name, schedule and budget controls depending on
 * whether the campaign is new or still scheduling, and shows the area preview. When the preview
 * image is rendered it is written to a JPEG file, and that file's path is stored in the preview's
 * tag for openPreview. Existing limited-budget campaigns with spend get an extra budget rule.
 */
package com.talrato.moment.ui.biz.campaign.vc;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.model.biz.campaign.Campaign;
import com.talrato.moment.sdk.model.biz.campaign.CampaignArea;
import com.talrato.moment.sdk.model.biz.payment.CurrencyAmount;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.ui.biz.campaignutils.DateUtils;
import com.talrato.moment.ui.biz.view.CurrencyInputWidget;
import com.talrato.moment.util.BitmapUtils;
import com.talrato.moment.util.ViewUtils;

import java.io.File;
import java.io.IOException;

import org.parceler.Parcels;

public class VisitCampaignEditPage extends VisitCampaignCreatePage {

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);

        // New means no id yet; scheduling means status 0. Either one keeps the schedule and budget
        // controls editable.
        final boolean isNewCampaign = TextUtils.isEmpty(campaign.id);
        final boolean isScheduling = campaign.status == 0;
        Logger.debug("VisitCampaignEditPage", "isNewCampaign: " + isNewCampaign + ", isScheduling: " + isScheduling);

        nameEditText.setText(campaign.name);
        nameEditText.setEnabled(isNewCampaign);
        if (!isNewCampaign) {
            // A transparent tint hides the underline of the now read-only name field.
            nameEditText.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        }
        startDateTextView.setText(DateUtils.formatDate(campaign.schedule.startDate));
        ViewUtils.setEnabledWithAlpha(startDateTextView, isNewCampaign || isScheduling);
        endDateTextView.setText(DateUtils.formatDate(campaign.schedule.endDate));
        endDateTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.schedule_icon_camp, 0, 0, 0);
        dayPicker.setEnabled(isNewCampaign || isScheduling);
        timerPicker.setScheduleTime(campaign.schedule.time);
        ViewUtils.setEnabledWithAlpha(timerPicker, isNewCampaign || isScheduling);

        boolean biddingEnabled = isNewCampaign || isScheduling;
        for(int i = 0; i < budgetRadioGroup.getChildCount(); i++) {
            View radioButton = budgetRadioGroup.getChildAt(i);
            radioButton.setClickable(biddingEnabled);
            radioButton.setAlpha(biddingEnabled ? 1 : 0.4f);
        }

        // Passing false keeps the campaign's stored dates instead of resetting them to today.
        onPlaceChanged(campaign.place, false);
        if (campaign.place.hasValidPosition()) {
            showAreaPreview(null);
            // This must follow showAreaPreview, because the click listener set inside it makes the
            // view clickable again.
            bizAreaPreview.setClickable(!isScheduling);
        }

        bidInputWidget.setAmount(campaign.budget.bid);
        budgetInputWidget.setAmount(campaign.budget.total);

        // The budget must cover the amount already spent plus at least one bid.
        if (!TextUtils.isEmpty(campaign.id) && "l".equals(campaign.budget.type) && campaign.spend.total > 0) {
            budgetInputWidget.addValidator(new CurrencyInputWidget.AmountValidator() {
                @Override
                public boolean validate(CurrencyInputWidget widget, double value) {
                    Logger.debug("VisitCampaignEditPage", "onValidated { min_bid: " + minBid() + ", spend: " + campaign.spend.total + ", budget: " + budgetInputWidget.getAmount() + " }");
                    updateBudgetTotal();
                    // Example: bid 2.0 with minimum 3.0 gives minBid 3.0; with 10.0 already spent
                    // the budget must be at least 13.0, so 12.0 fails.
                    return budgetInputWidget.getAmount() >= minBid() + campaign.spend.total;
                }

                double minBid() {
                    return Math.max(bidInputWidget.getAmount(), bidInputWidget.getMin());
                }

                @Override
                public String getErrorMessage() {
                    return getString(R.string.error_insufficient_budget_for_spend, CurrencyAmount.format(campaign.budget.currency, minBid()), CurrencyAmount.format(campaign.budget.currency, campaign.spend.total));
                }
            });
        }
    }

    @Override
    public Campaign createCampaign() {
        // Called from the superclass onCreate, so the "data" argument must hold a wrapped Campaign
        // at that point.
        Campaign campaign = Parcels.unwrap(getArguments().getParcelable("data"));

        boolean claimed = false;
        for(GeoInfo geoInfo : CampaignUtils.loadClaimedPlaces()) {
            if (campaign.place.equals(geoInfo.place)) {
                // A matching claimed place stands in only when the given place lacks a valid
                // position; otherwise the given place is kept.
                if (!campaign.place.hasValidPosition()) {
                    Logger.warn("VisitCampaignEditPage", "onCampaignProvided: the given place has invalid position. try to recover with claimed places.");
                    campaign.place = geoInfo.place;
                }
                claimed = true;
                break;
            }
        }
        if (!claimed) {
            Logger.warn("VisitCampaignEditPage", "onCampaignProvided: the given place has been unclaimed.");
            // With no match, including an empty claimed list, place and area are reset, so the
            // user must pick a new area.
            campaign.place = new Place();
            campaign.area = new CampaignArea();
        }

        return campaign;
    }

    private void onEditClicked(View view) {
        // The last argument is true only for campaigns without an id.
        BizAreaSelectionPage.show(this, campaign, TextUtils.isEmpty(campaign.id));
    }

    @Override
    public void updateAreaPreview(String path) {
        // This replaces the listener set in showAreaPreview, and the callback saves each rendered
        // preview image.
        bizAreaPreview.setOnClickListener(this::onEditClicked);
        bizAreaPreview.setPreviewCreateCallback(this::saveAreaPreview);
        super.updateAreaPreview(path);
    }

    private void saveAreaPreview(Bitmap b) {
        try {
            final File file = FileUtils.createFile(campaign.place.id, "jpg");
            // The tag is set before the image is written, and openPreview later reads the path
            // from it.
            bizAreaPreview.setTag(file.getPath());
            BitmapUtils.saveBitmap(b, file, Bitmap.CompressFormat.JPEG);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
