/*
 * Renders the pop-in campaign card of a place. The constructor fills in the title and button
 * gradient. bind then picks one of four states (campaign owner, already attended or posting, not
 * started, or running) and sets the description, button text, background and click handler to
 * match. Clicks go to the adapter's callback, either to open campaign details or to request
 * recording with proximity and start flags. Overridable hooks supply resources and the analytics
 * label, so subclasses such as GiftViewHolder change only the look.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.ui.biz.campaignutils.DateUtils;
import com.talrato.moment.ui.geoinfo.GeoinfoAdapter;
import com.talrato.moment.ui.home.checkin.WhatAreRewardsPage;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.TimeZoneLookup;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.IconButton;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PopInViewHolder extends BaseGeoinfoViewHolder {
  @BindView(R.id.tv_card_title) TextView cardTitleTextView;
  @BindView(R.id.iv_card_icon) ImageView cardIconImageView;
  @BindView(R.id.tv_description) TextView descriptionTextView;
  @BindView(R.id.button_action) IconButton actionButton;
  @BindView(R.id.iv_qa_icon) ImageView qaIconImageView;

  /**
   * When true, button labels show a date and time shifted by the place's zone offset; when false,
   * they show the time remaining.
   */
  private boolean useAbsoluteTime = true;

  public PopInViewHolder(GeoinfoAdapter adapter, ViewGroup group, View convertView) {
    super(adapter, group, convertView);
    // The overridable hooks run from here, before any subclass constructor body, and the bound
    // views must already be set.
    cardTitleTextView.setText(getTitleRes());

    actionButton.setBackground(getGradientBackground());
    qaIconImageView.setOnClickListener(this::onQaIconClick);
  }

  private void onQaIconClick(View view) {
    trackBonusInfoView();
    WhatAreRewardsPage.open(getFragment());
  }

  @Override public void bind(GeoinfoAdapter adapter, int position, GeoInfo info) {
    super.bind(adapter, position, info);

    Logger.debug("PopInViewHolder", "info>> " + info.place.name + " ≤ " + info.popIn.willEndAt + ", " + DateUtils.formatDateTime(info.popIn.willEndAt) + ", now: " + System.currentTimeMillis());

    // Offset in milliseconds of the time zone found for the place's position. It is added to the
    // current time before the comparison with willStartAt, and to the start and end times shown in
    // absolute labels.
    long timezoneOffset = DateUtils.getOffsetMillis(TimeZoneLookup.getInstance(getViewContext()).findTimeZone(info.getPosition()));

    cardIconImageView.setImageResource(getLevelIcon(info));

    // Pop-in ids of both pending and finished publish tasks, with empty ids dropped, so a campaign
    // counts as attended while its post is still being published.
    List<String> attendedOrAttending = Stream.concat(Stream.fromList(Publisher.getInstance(getViewContext()).getAllTasks()), Stream.fromList(Publisher.getInstance(getViewContext()).getFinishedTasks()))
        .map(PopInViewHolder::extractPopInId)
        .filter(PopInViewHolder::isNotEmpty)
        .collect(Collectors.toList());

    // Reset first because the attended branch hides the button and this holder may be reused for
    // another place.
    actionButton.setVisibility(View.VISIBLE);
    // The campaign owner gets a neutral details button instead of the attend flow.
    if (UserUtils.isSelf(info.biz)) {
      descriptionTextView.setText(adapter.getString(R.string.geoinfo_popin_owner));
      actionButton.setBackgroundResource(R.drawable.white_bg_gray_border);
      actionButton.setText(R.string.goto_campaign_details);
      actionButton.setTextColor(Color.BLACK);

      actionButton.setOnClickListener(v -> onGotoCampaignClick(adapter, info, v));
    } else {
      if (info.popIn.attended || attendedOrAttending.contains(info.popIn.id)) {
        actionButton.setVisibility(View.GONE);
        descriptionTextView.setText(adapter.getString(getAttendedRes()));
      } else {
        // Not started yet. The button stays clickable and reports proximity with started = false.
        if (new Date().getTime() + timezoneOffset < info.popIn.willStartAt) {
          descriptionTextView.setText(formatDescription(info.getName()));

          actionButton.setOnClickListener(v -> onNotStartedClick(info, adapter, v));
          actionButton.setBackground(getGrayBackground());
          if (useAbsoluteTime) {
            actionButton.setText(adapter.getFormattedString(R.string.campaign_start_at, DateUtils.formatDateTime(info.popIn.willStartAt + timezoneOffset)));
          } else {
            actionButton.setText(adapter.getFormattedString(R.string.campaign_start_in, DateUtils.formatTimeUntil(info.popIn.willStartAt)));
          }
        } else {
          descriptionTextView.setText(formatDescription(info.getName()));

          actionButton.setOnClickListener(v -> onStartedClick(info, adapter, v));
          // Near the place the button keeps the background and text it already has; away from it,
          // the button turns gray and shows the end time.
          if (CampaignUtils.isNearGeoInfo(getViewContext(), info)) {
            // use default back ground
          } else {
            actionButton.setBackground(getGrayBackground());
            if (useAbsoluteTime) {
              actionButton.setText(adapter.getFormattedString(R.string.campaign_end_at, DateUtils.formatDateTime(info.popIn.willEndAt + timezoneOffset)));
            } else {
              actionButton.setText(adapter.getFormattedString(R.string.campaign_end_in, DateUtils.formatTimeUntil(info.popIn.willEndAt)));
            }
          }
        }
      }
    }
  }

  private static String extractPopInId(PublishTask pt) {
    // Follows the task's feed to its geo pop-in id; tasks with an empty id are filtered out
    // afterwards.
    return pt.feed.geo.popIn.id;
  }

  private static boolean isNotEmpty(String s) {
    return !TextUtils.isEmpty(s);
  }

  private static void onGotoCampaignClick(GeoinfoAdapter adapter, GeoInfo info, View v) {
    adapter.callback.onCampaignRequested(info.popIn.id);
  }

  /**
   * Proximity is read at click time, not at bind time, so it reflects where the user is when
   * tapping.
   */
  private void onNotStartedClick(GeoInfo info, GeoinfoAdapter adapter, View v) {
    boolean inRange = CampaignUtils.isNearGeoInfo(this.getViewContext(), info);
    adapter.callback.onRecordRequested(inRange, false);
  }

  private void onStartedClick(GeoInfo info, GeoinfoAdapter adapter, View v) {
    boolean inRange = CampaignUtils.isNearGeoInfo(this.getViewContext(), info);
    adapter.callback.onRecordRequested(inRange, true);
  }

  //-------------  overrides  -----------------------------

  private CharSequence formatDescription(String name) {
    // Fills the place name into the description, strips every '{' and '}' from the result, then
    // passes style index 1 and the name to TextDecorator so the name can be styled.
    return TextDecorator.applyStyleIndex(adapter.getFormattedString(getDescriptionRes(), name).replaceAll("\\{", "").replaceAll("\\}", ""), 1, Collections.singletonList(name));
  }

  public int getLevelIcon(GeoInfo info) {
    return info.popIn.getLevelIcon(getViewContext());
  }

  public Drawable getGradientBackground() {
    return ContextCompat.getDrawable(getViewContext(), R.drawable.popin_gradient_bg);
  }

  public Drawable getGrayBackground() {
    return new ColorDrawable(Color.parseColor("#c3c3c3"));
  }

  public void trackBonusInfoView() {
    AnalyticsHelper.logEvent("GeoInfo", "BonusInfo");
  }

  public int getTitleRes() {
    return R.string.popin;
  }

  public int getDescriptionRes() {
    return R.string.geoinfo_popin_desc;
  }

  public int getAttendedRes() {
    return R.string.geoinfo_popin_attended;
  }
}
