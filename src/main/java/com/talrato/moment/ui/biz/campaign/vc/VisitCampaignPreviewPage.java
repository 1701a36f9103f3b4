/*
 * Shows a read-only summary of a visit campaign before it is submitted. onFragmentCreated fills
 * the area preview from the campaign plus the "path" argument, shows the selected weekdays with
 * the picker made non-clickable, and formats the date and time ranges as "start - end". The
 * campaign itself comes from the superclass.
 */
package com.talrato.moment.ui.biz.campaign.vc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.ui.biz.campaign.CampaignPreviewPage;
import com.talrato.moment.ui.biz.campaignutils.DateUtils;
import com.talrato.moment.ui.biz.view.BizAreaPreview;
import com.talrato.moment.ui.biz.view.CampaignDayPicker;

public class VisitCampaignPreviewPage extends CampaignPreviewPage {

    private static final String TAG = "VisitCampaignPreviewPage";

    @BindView(R.id.biz_area_preview) BizAreaPreview bizAreaPreview;
    @BindView(R.id.textview_schedule_date) TextView dateTextView;
    @BindView(R.id.textview_schedule_time) TextView timeTextView;
    @BindView(R.id.campaign_day_picker) CampaignDayPicker dayPicker;

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);

        // The path argument is the preview image path that the create page passes when it opens
        // this page.
        bizAreaPreview.setLocation(campaign.place, campaign.area, getArguments().getString("path"));
        dayPicker.setSelectedDays(campaign.schedule.days, true);
        dayPicker.setClickable(false);
        dateTextView.setText(formatScheduleDate());
        timeTextView.setText(formatScheduleTime());
        Logger.warn(TAG, "campaign: " + campaign.toJSONObject());
    }

    private String formatScheduleDate() {
        return String.format("%s - %s", DateUtils.formatShort(campaign.schedule.startDate), DateUtils.formatShort(campaign.schedule.endDate));
    }

    private String formatScheduleTime() {
        // Uses the same short formatter as the date range, applied to the schedule's time start
        // and end.
        return String.format("%s - %s", DateUtils.formatShort(campaign.schedule.time.start), DateUtils.formatShort(campaign.schedule.time.end));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.visit_campaign_preview_page;
    }
}
