/*
 * Shows the insight dashboard for one campaign passed in through the fragment arguments. onCreate
 * unwraps the campaign into mCampaign, and every later callback reads it. onFragmentCreated
 * chooses between the insight scroll view and the empty view, then fills the schedule progress and
 * the spend amounts. loadContent asks ProfileApi for interaction counts over the elapsed part of
 * the schedule and feeds them to five chart items. Both the progress and the query window take the
 * current time in the campaign's time zone from DateUtils.
 */
package com.talrato.moment.ui.biz.campaign.dashboard;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.model.biz.campaign.Campaign;
import com.talrato.moment.sdk.model.biz.payment.CurrencyAmount;
import com.talrato.moment.sdk.model.counts.Interactions;
import com.talrato.moment.ui.biz.campaignutils.DateUtils;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.widget.color.ColorProgressbar;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.talrato.moment.widget.haptic.HapticTabChildFragment;
import com.talrato.moment.widget.insights.InsightItem;
import com.google.common.collect.Lists;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.parceler.Parcels;

public class CampaignInsightPage extends HapticTabChildFragment {

    private Campaign mCampaign;
    /**
     * Formats the query start and end as year/month/day strings, so the time of day is dropped
     * from the request window.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    @BindView(R.id.period_text)
    TextView periodText;

    @BindView(R.id.color_progress)
    ColorProgressbar colorProgress;

    @BindView(R.id.campaign_completed_text)
    TextView campaignCompletedText;

    @BindView(R.id.cpv_content)
    AutofitTextView cpvContentText;

    @BindView(R.id.spend_content)
    AutofitTextView spendContentText;

    @BindView(R.id.store_visits_insight_item)
    InsightItem storeVisitsInsightItem;

    @BindView(R.id.geoinfo_views_insight_item)
    InsightItem geoinfoViewsInsightItem;

    @BindView(R.id.geoInfo_followers_insight_item)
    InsightItem geoInfoFollowersInsightItem;

    @BindView(R.id.call_to_actions_phone_insight_item)
    InsightItem callToActionsPhoneInsightItem;

    @BindView(R.id.call_to_actions_website_insight_item)
    InsightItem callToActionsWebsiteInsightItem;

    @BindView(R.id.campaign_insight_view)
    ScrollView campaignInsightView;

    @BindView(R.id.campaign_empty_view)
    TextView campaignEmptyView;

    @Override
    public int getLayoutResId() {
        return R.layout.campaign_insight_page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs arguments holding a Parceler-wrapped Campaign under "data"; later callbacks
        // dereference mCampaign, its schedule, budget and spend without null checks.
        mCampaign = Parcels.unwrap(getArguments().getParcelable("data"));
    }

    @Override
    public void onActionBarReady(HapticActionBar actionBar) {
        super.onActionBarReady(actionBar);
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);

        Logger.logDebug("[CampaignInsightPage] mCampaign-> " + mCampaign);

        // Only campaigns of type "v" get the schedule progress and spend figures; every other type
        // sees only the empty view.
        if ("v".equals(mCampaign.type)) {
            campaignInsightView.setVisibility(View.VISIBLE);
            campaignEmptyView.setVisibility(View.GONE);

            bindScheduleProgress();
            // Average and total spend are both formatted in the budget's currency.
            cpvContentText.setText(CurrencyAmount.format(mCampaign.budget.currency, mCampaign.spend.average));
            spendContentText.setText(CurrencyAmount.format(mCampaign.budget.currency, mCampaign.spend.total));
        } else {
            campaignInsightView.setVisibility(View.GONE);
            campaignEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void loadContent() {
        super.loadContent();

        Logger.logDebug("mCampaign.schedule: " + mCampaign.schedule);

        // The current time in the campaign's time zone. It also caps the query end, so the request
        // never reaches past now.
        Date now = new Date(DateUtils.getCurrentTime(mCampaign.getTimeZone()));
        Date start = new Date(mCampaign.schedule.getActStartTimeStamp());
        Date end = new Date(Math.min(mCampaign.schedule.getActEndTimeStamp(), now.getTime()));
        // When the capped end is not after the start (the schedule has no elapsed time yet), no
        // request is made and every chart gets four zero points.
        if (end.getTime() > start.getTime()) {
            // 8.64E07 is the number of milliseconds in a day. A 36-hour window gives 1.5 days, so
            // daily is true and 24 is passed; a 20-hour window gives about 0.83, so 1 is passed.
            float days = (end.getTime() - start.getTime()) / 8.64E07F;
            boolean daily = (days <= 1) ? false : true;
            ProfileApi.getScheduleInfo(dateFormat.format(start), dateFormat.format(end), daily ? 24 : 1, 2, mCampaign.id)
                    .then(new ResponseHandler<Interactions>() {
                        @Override public void onResult(Interactions interactions) {
                            CampaignInsightPage.this.setLoadCompleted(true);
                            // The binding is posted to the UI thread because it touches views;
                            // setLoadCompleted runs first, in the callback's own thread.
                            CampaignInsightPage.this.runOnUiThread(() -> this.bindInteractions(interactions));
                        }

                        private void bindInteractions(Interactions interactions) {
                            // Each interaction series feeds one item: shares to store visits,
                            // groupViews to views, groupFavorites to followers, photos to phone
                            // clicks and watches to website clicks. Each label shows the summed
                            // total in bold with a leading "+".
                            List<Integer> popIns = interactions.shares.values;
                            storeVisitsInsightItem.setYDataList(popIns);
                            storeVisitsInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(popIns) + "</b> " + getString(R.string.insights_store_visits)));
                            List<Integer> views = interactions.groupViews.values;
                            geoinfoViewsInsightItem.setYDataList(views);
                            geoinfoViewsInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(views) + "</b> " + getString(R.string.insights_geoinfo_views)));
                            List<Integer> followers = interactions.groupFavorites.values;
                            geoInfoFollowersInsightItem.setYDataList(followers);
                            geoInfoFollowersInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(followers) + "</b> " + getString(R.string.insights_geoinfo_followers)));
                            List<Integer> phones = interactions.photos.values;
                            callToActionsPhoneInsightItem.setYDataList(phones);
                            callToActionsPhoneInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(phones) + "</b> " + getString(R.string.insights_profile_phone_number_clicks)));
                            List<Integer> websites = interactions.watches.values;
                            callToActionsWebsiteInsightItem.setYDataList(websites);
                            callToActionsWebsiteInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(websites) + "</b> " + getString(R.string.insights_profile_website_clicks)));
                        }
                    });

        } else {

            // Four zero points give each chart a flat line, and the label reads "+0".
            List<Integer> visits = Lists.newArrayList(0, 0, 0, 0);
            storeVisitsInsightItem.setYDataList(visits);
            storeVisitsInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(visits) + "</b> " + getString(R.string.insights_store_visits)));
            List<Integer> views = Lists.newArrayList(0, 0, 0, 0);
            geoinfoViewsInsightItem.setYDataList(views);
            geoinfoViewsInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(views) + "</b> " + getString(R.string.insights_geoinfo_views)));
            List<Integer> followers = Lists.newArrayList(0, 0, 0, 0);
            geoInfoFollowersInsightItem.setYDataList(followers);
            geoInfoFollowersInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(followers) + "</b> " + getString(R.string.insights_geoinfo_followers)));
            List<Integer> phones = Lists.newArrayList(0, 0, 0, 0);
            callToActionsPhoneInsightItem.setYDataList(phones);
            callToActionsPhoneInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(phones) + "</b> " + getString(R.string.insights_profile_phone_number_clicks)));
            List<Integer> websites = Lists.newArrayList(0, 0, 0, 0);
            callToActionsWebsiteInsightItem.setYDataList(websites);
            callToActionsWebsiteInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(websites) + "</b> " + getString(R.string.insights_profile_website_clicks)));
        }
    }

    /**
     * Fills the period text, the progress bar and the completion text from the schedule's start
     * and end stamps and the campaign-zone current time.
     */
    private void bindScheduleProgress() {
        Date start = new Date(mCampaign.schedule.getActStartTimeStamp());
        Date end = new Date(mCampaign.schedule.getActEndTimeStamp());
        Date now = new Date(DateUtils.getCurrentTime(mCampaign.getTimeZone()));
        periodText.setText(DateUtils.periodDateFormat.format(start) + " - " + DateUtils.periodDateFormat.format(end));
        int completedRate = 0;

        // Status 0 forces 0% and status 3 forces 100%. A zero-length schedule is also treated as
        // 100%, which avoids dividing by zero. Otherwise the elapsed share is clamped to 0–100;
        // for a 10-day schedule that is 2.5 days in, the result is 25.
        if (mCampaign.status == 0)
            completedRate = 0;
        else if ((mCampaign.status == 3) || (end.getTime() - start.getTime() == 0))
            completedRate = 100;
        else
            completedRate = Math.max(0, Math.min(100,
                    (int)(100 * (now.getTime() - start.getTime()) / (end.getTime() - start.getTime()))));

        colorProgress.setProgress(completedRate);

        // At 100% the completed string gets the bold, coloured percentage; below that, the text
        // names the time still left.
        if (completedRate == 100) {
            campaignCompletedText.setText(Html.fromHtml(getString(R.string.campaign_completed,
                    "<b><font color=\"#9b5baa\">" + completedRate + "%</font></b>")));
        } else {
            // whole scheduled minutes minus the minutes already elapsed
            int minutesToEnd = (int) ((mCampaign.schedule.getActEndTimeStamp() - mCampaign.schedule.getActStartTimeStamp()) / 1000f / 60f)
                    - (int) ((Math.max(Math.min(now.getTime(), mCampaign.schedule.getActEndTimeStamp()), mCampaign.schedule.getActStartTimeStamp())
                    - mCampaign.schedule.getActStartTimeStamp()) / 1000f / 60f);

            // Example: a 3-day schedule is 4320 minutes, and with 1500 minutes elapsed 2820 are
            // left. Elapsed time is clamped between start and end, so the result is never more
            // than the schedule length. Zero or less uses the one-minute-left text.
            if (minutesToEnd <= 0) {
                campaignCompletedText.setText(Html.fromHtml(TextDecorator.wrapTemplate(getString(R.string.campaign_completed_1_minute_left, completedRate + "%"),
                        "<b><font color=\"#9b5baa\">", "</font></b>")));
            } else {
                // Under 60 minutes truncates to 0 hours, and the minute count is shown instead; 45
                // minutes reads "45".
                int hours = (int) (minutesToEnd / 60f);
                if (hours <= 0) {
                    campaignCompletedText.setText(Html.fromHtml(TextDecorator.wrapTemplate(getString(R.string.campaign_completed_n_minute_left, completedRate + "%", String.valueOf(minutesToEnd)),
                            "<b><font color=\"#9b5baa\">", "</font></b>")));
                } else {
                    // Adding one rounds the day count up. In the example, 47 hours gives 47/24
                    // truncated to 1, plus 1, which is 2 days. Under 24 hours gives 1 day, so the
                    // hour template is used instead.
                    int days = (int)(hours / 24f) + 1;
                    if (days <= 1) {
                        campaignCompletedText.setText(Html.fromHtml(TextDecorator.wrapTemplate(getString(R.string.campaign_completed_n_hour_left, completedRate + "%", String.valueOf(hours)),
                                "<b><font color=\"#9b5baa\">", "</font></b>")));
                    } else {
                        campaignCompletedText.setText(Html.fromHtml(TextDecorator.wrapTemplate(getString(R.string.campaign_completed_n_day_left, completedRate + "%", String.valueOf(days)),
                                "<b><font color=\"#9b5baa\">", "</font></b>")));
                    }
                }
            }
        }
    }

    /**
     * Sums the series and formats it with thousands grouping in the default locale, for example
     * 1234567 as "1,234,567" in an English locale.
     */
    private String formatTotal(List<Integer> values) {
        int sum = 0;
        for (int i = 0; i < values.size(); ++i)
            sum += values.get(i);
        return new DecimalFormat("###,###,###,###").format(sum);
    }

}
