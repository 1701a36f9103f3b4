/*
 * Shows a business account's insight charts for a chosen date range and time zone, either for the
 * user's own profile or for one place. Pages open through the two static factories, which fill the
 * option list and the selected option before the fragment is shown. After creation, initViews sets
 * defaults and makes the first request; the period picker, the time zone overlay and the option
 * list each update shared state (dates, zone, selectedOption, geoMode) and call loadInsights
 * again. Each response is bound on the UI thread into one of two sets of chart items, and the
 * other set is hidden.
 */
package com.talrato.moment.ui.biz;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.model.Subject;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.counts.Interactions;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.ui.biz.campaignutils.DateUtils;
import com.talrato.moment.ui.biz.campaignutils.TimeZoneItem;
import com.talrato.moment.ui.biz.poilist.PoiAdapter;
import com.talrato.moment.ui.biz.view.TimeZoneFilter;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.insights.InsightItem;
import com.google.common.collect.Lists;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fragment whose fields hold the current query: startDate, endDate, timeZone, selectedOption and
 * geoMode. Every change to one of them is followed by a call to loadInsights.
 */
public class InsightsPage extends LayerFragment {

  @BindView(R.id.timezone_text) TextView timezoneText;
  @BindView(R.id.period_text) TextView periodText;
  @BindView(R.id.timezone_layout) LinearLayout timezoneLayout;
  @BindView(R.id.period_layout) RelativeLayout periodLayout;
  @BindView(R.id.profile_insight_layout) View profileInsightLayout;
  @BindView(R.id.claimed_place_layout) RelativeLayout claimedPlaceLayout;
  @BindView(R.id.views_insight_item) InsightItem viewsInsightItem;
  @BindView(R.id.followers_insight_item) InsightItem followersInsightItem;
  @BindView(R.id.reachs_insight_item) InsightItem reachsInsightItem;
  @BindView(R.id.call_to_action_phone_insight_item) InsightItem callToActionPhoneInsightItem;
  @BindView(R.id.call_to_action_email_insight_item) InsightItem callToActionEmailInsightItem;
  @BindView(R.id.call_to_action_website_insight_item) InsightItem callToActionWebsiteInsightItem;
  @BindView(R.id.post_engagements_insight_item) InsightItem postEngagementsInsightItem;
  @BindView(R.id.claimed_place_listview) RecyclerView claimedPlaceListview;
  @BindView(R.id.store_visits_insight_item) InsightItem storeVisitsInsightItem;
  @BindView(R.id.geoInfo_views_insight_item) InsightItem geoInfoViewsInsightItem;
  @BindView(R.id.geoInfo_reachs_insight_item) InsightItem geoInfoReachsInsightItem;
  @BindView(R.id.geoInfo_followers_insight_item) InsightItem geoInfoFollowersInsightItem;
  @BindView(R.id.profile_click_insight_item) InsightItem profileClickInsightItem;
  @BindView(R.id.framys_insight_item) InsightItem framysInsightItem;
  @BindView(R.id.geo_call_to_action_phone_insight_item) InsightItem geoCallToActionPhoneInsightItem;
  @BindView(R.id.geo_call_to_action_website_insight_item) InsightItem geoCallToActionWebsiteInsightItem;
  @BindView(R.id.geo_post_engagements_insight_item) InsightItem geoPostEngagementsInsightItem;

  /**
   * Read from AccountStore in initViews; the other methods here fetch the account again rather
   * than use this field.
   */
  private User currentUser;

  /**
   * Option whose insights are shown. It must be set by a factory before the page is shown, because
   * invalidateToolbar and loadInsights dereference it.
   */
  private Subject selectedOption;

  private Date startDate, endDate;

  /**
   * Overlay created anew on each time zone click and removed from its parent on selection or
   * dismissal.
   */
  private TimeZoneFilter timeZoneFilter;

  private List<TimeZoneItem> timeZoneOptions;

  private TimeZone timeZone;

  /**
   * True when the page was opened with a choosable list (profile plus places); only then does
   * invalidateToolbar install the expand/collapse arrow that reveals the list.
   */
  private boolean profileMode = true;
  private PoiAdapter adapter;

  /**
   * Tags the menu item added here, so onOptionsItemSelected can tell it apart from items added by
   * other fragments sharing the menu.
   */
  private final int menuGroupId = hashCode();

  // 0: profile insights, 1: place insights
  private int geoMode = 0;
  /**
   * Backing list for the PoiAdapter; the same instance is passed to the adapter, so entries
   * toggled in onOptionSelected are what the list draws.
   */
  private List<Subject> options = Lists.newArrayList();

  /**
   * Opens the page with the current user's profile as option 0 (enabled and selected) followed by
   * one disabled option per place, in the given order. With an empty places list only the profile
   * option exists.
   */
  public static void openForPlaces(LayerFragment pparent, List<GeoInfo> places) {
    InsightsPage page = new InsightsPage();
    page.profileMode = true;
    page.options.add(new Subject(AccountStore.getCurrentUser()).setEnabled(true));
    for(int i=0; i<places.size(); ++i)
      page.options.add(new Subject(places.get(i)));
    page.selectedOption = page.options.get(0);//default on choose profile
    pparent.startFragment(page);
  }

  /**
   * Opens the page for a single place with no option list: profileMode false makes
   * invalidateToolbar skip the arrow, and geoMode 1 requests place data from the start.
   */
  public static void openForPlace(LayerFragment parent, GeoInfo geoInfo) {
    InsightsPage page = new InsightsPage();
    page.profileMode = false;
    page.options.add(new Subject(geoInfo).setEnabled(true));
    page.selectedOption = page.options.get(0);
    page.geoMode = 1;
    parent.startFragment(page);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.insights_page;
  }

  @Override
  public void onFragmentCreated(View v, Bundle args) {
    super.onFragmentCreated(v, args);

    setScreenName("Insights_Main");

    initViews();
    setupListeners();
  }

  /**
   * Sets the default query (stored zone, last 7 days) and sends the first request.
   */
  private void initViews() {
    currentUser = AccountStore.getCurrentUser();

    // The adapter is created here, and setupListeners attaches its listener, so this call
    // must run first.
    adapter = new PoiAdapter(this, options);
    claimedPlaceListview.setLayoutManager(new LinearLayoutManager(getContext()));
    claimedPlaceListview.setItemAnimator(new DefaultItemAnimator());
    claimedPlaceListview.setAdapter(adapter);


    // Copied into a new list so the items from DateUtils are held in this page's own list.
    timeZoneOptions = Lists.newArrayList(DateUtils.getTimeZoneItems(getContext()));

    // Shows the display name of the stored zone; IDs compare case-insensitively. If no item
    // matches, timezoneText keeps whatever text the layout gives it, while the request still uses
    // the stored zone.
    timeZone = MiscPrefs.getInstance(getContext()).getDefaultTimeZone();
    for (TimeZoneItem tzi : timeZoneOptions)
      if (tzi.id.equalsIgnoreCase(timeZone.getID())) {
        timezoneText.setText(tzi.getDisplayName());
        break;
      }

    periodText.setText(R.string.insights_last_7_days);

    endDate = new Date();
    // 7*24*60*60*1000 = 604,800,000 ms, which fits in an int (limit 2,147,483,647), so the product
    // does not overflow before widening to long.
    startDate = new Date(endDate.getTime() - 7*24*60*60*1000);//-7days

    loadInsights();
  }

  private void setupListeners() {
    periodLayout.setOnClickListener(this::onPeriodClick);
    timezoneLayout.setOnClickListener(this::onTimeZoneClick);
    adapter.setListener(this::onOptionSelected);
  }

  /**
   * Passes the current period label so the picker can show it; the picker's choice comes back
   * through onResultReceived.
   */
  private void onPeriodClick(View v) {
    InsightsDatePickerPage.show(this, periodText.getText().toString());
  }

  private void onTimeZoneClick(View v) {
    showTimeZoneFilter(v);
  }

  /**
   * Makes the tapped option the only enabled one: all are disabled first, then the chosen one is
   * enabled. It also collapses the list, sets geoMode and the title from whether the option
   * carries a GeoInfo, and reloads.
   */
  private void onOptionSelected(Subject option) {
    selectedOption = option;

    for (Subject s: options) {
      s.setEnabled(false);
    }

    option.setEnabled(true);

    getToolbar().collapseArrow();

    if (option.geoInfo != null) {
      geoMode = 1;
      getToolbar().setTitle(option.geoInfo.place.name);
    } else {
      geoMode = 0;
      getToolbar().setTitle(R.string.insights_your_profile);
    }

    loadInsights();
  }

  @Override
  public void onResultReceived(int requestCode, int resultCode, Bundle res) {
    super.onResultReceived(requestCode, resultCode, res);

    if (resultCode == Activity.RESULT_OK) {
      // If the label is absent the last-7-days string is shown, but the dates are still taken from
      // the two long extras.
      String period = res.getString("BUNDLE_KEY_PERIOD", getString(R.string.insights_last_7_days));//last 7days is default

      periodText.setText(period);

      endDate = new Date(res.getLong("BUNDLE_KEY_END_DATE"));
      startDate = new Date(res.getLong("BUNDLE_KEY_START_DATE"));

      loadInsights();
    }
  }

  @Override
  public void invalidateToolbar(ToolbarController toolbar) {
    super.invalidateToolbar(toolbar);

    if (selectedOption.geoInfo != null) {
      geoMode = 1;
      getToolbar().setTitle(selectedOption.geoInfo.place.name);
    } else {
      geoMode = 0;
      getToolbar().setTitle(R.string.insights_your_profile);
    }

    if (!profileMode)
      return;
    if (AccountStore.getCurrentUser().isBiz) {
      getToolbar().showTitle();
    }
    getToolbar().setArrowCallback(new ToolbarController.ArrowCallback() {
      @Override
      public void onExpand() {
        AnalyticsHelper.setCurrentScreen("Insights_Select");
        claimedPlaceLayout.setVisibility(View.VISIBLE);
        Animation slideinTop = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        claimedPlaceLayout.startAnimation(slideinTop);
        postToHandlerDelayed(() -> {
          getToolbar().setAnimationReady(true);
          profileInsightLayout.setVisibility(View.GONE);
        }, 300L);
      }

      @Override
      public void onCollapse() {
        AnalyticsHelper.setCurrentScreen("Insights_Main");
        profileInsightLayout.setVisibility(View.VISIBLE);
        claimedPlaceLayout.setVisibility(View.GONE);
        Animation slideoutTop = AnimationUtils.loadAnimation(ApplicationLoader.appContext, R.anim.slide_out_top);
        claimedPlaceLayout.startAnimation(slideoutTop);
        postToHandlerDelayed(() -> {
          getToolbar().setAnimationReady(true);
        }, 300L);
      }
    });
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // When hosted inside a parent fragment, existing items are cleared first so that only this
    // page's help item remains.
    if(getParentFragment() != null) {
      menu.clear();
    }

    // Item id 4112 in this page's own group, always shown as a help icon; onOptionsItemSelected
    // matches on both group and id.
    menu.
      add(menuGroupId, 4112, 0, R.string.settings).
      setIcon(R.drawable.question_btn).
      setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (menuGroupId != item.getGroupId())
      return super.onOptionsItemSelected(item);

    switch (item.getItemId()) {
      case 4112: {
        getToolbar().collapseArrow();
        InsightsQAPage.show(this, geoMode);
        break;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Requests interaction series for the current range, zone and option, and binds the reply into
   * the chart items. Dates are formatted as yyyy/MM/dd with SimpleDateFormat's default zone, not
   * timeZone; the zone ID is sent separately. For example, the default 7-day range gives two
   * different strings and valueBy 24, while choosing a single day gives equal strings and valueBy
   * 1.
   */
  private void loadInsights() {
    String start = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(startDate);
    String end = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(endDate);
    String timezone = timeZone.getID();
    // hourly values for a single day, otherwise daily
    int valueBy = TextUtils.equals(start, end) ? 1 : 24;
    // Profile mode sends a null place id; place mode sends the selected place's id.
    String geoId = selectedOption.geoInfo == null ? null : selectedOption.geoInfo.place.id;
    ProfileApi.getScheduleInfo(start, end, timezone, valueBy, geoMode, geoId).then(new ResponseHandler<Interactions>() {
      @Override
      public void onResult(Interactions interactions) {
        // Binding touches views, so it is posted to the UI thread. geoMode is read when binding
        // runs, not when the request was sent.
        runOnUiThread(()-> bindInsights(interactions));
      }

      // Shows exactly one of the two item sets and fills each visible item with one series plus a
      // label of the bold series total. The series behind each label is fixed by the assignments
      // below, and photos, watches and personalEvents feed both sets.
      private void bindInsights(Interactions interactions) {
        try{
          boolean isBusinessMode = (geoMode == 0);
          // geoMode 0 is profile data: the nine place items are hidden and the seven profile items
          // are shown.
          if (isBusinessMode) {
            storeVisitsInsightItem.setVisibility(View.GONE);
            geoInfoViewsInsightItem.setVisibility(View.GONE);
            geoInfoReachsInsightItem.setVisibility(View.GONE);
            geoInfoFollowersInsightItem.setVisibility(View.GONE);
            profileClickInsightItem.setVisibility(View.GONE);
            framysInsightItem.setVisibility(View.GONE);
            geoCallToActionPhoneInsightItem.setVisibility(View.GONE);
            geoCallToActionWebsiteInsightItem.setVisibility(View.GONE);
            geoPostEngagementsInsightItem.setVisibility(View.GONE);

            followersInsightItem.setVisibility(View.VISIBLE);
            viewsInsightItem.setVisibility(View.VISIBLE);
            reachsInsightItem.setVisibility(View.VISIBLE);
            callToActionPhoneInsightItem.setVisibility(View.VISIBLE);
            callToActionEmailInsightItem.setVisibility(View.VISIBLE);
            callToActionWebsiteInsightItem.setVisibility(View.VISIBLE);
            postEngagementsInsightItem.setVisibility(View.VISIBLE);
            //profile graph
            List<Integer> values = interactions.forwards.values;
            followersInsightItem.setYDataList(values);
            followersInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(values) + "</b> " + getString(R.string.insights_profile_followers)));

            values = interactions.views.values;
            viewsInsightItem.setYDataList(values);
            viewsInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(values) + "</b> " + getString(R.string.insights_profile_views)));
            values = interactions.replies.values;
            reachsInsightItem.setYDataList(values);
            reachsInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(values) + "</b> " + getString(R.string.insights_profile_reachs)));

            values = interactions.photos.values;
            callToActionPhoneInsightItem.setYDataList(values);
            callToActionPhoneInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(values) + "</b> " + getString(R.string.insights_profile_phone_number_clicks)));
            values = interactions.engagements.values;
            callToActionEmailInsightItem.setYDataList(values);
            callToActionEmailInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(values) + "</b> " + getString(R.string.insights_profile_email_clicks)));
            values = interactions.watches.values;
            callToActionWebsiteInsightItem.setYDataList(values);
            callToActionWebsiteInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(values) + "</b> " + getString(R.string.insights_profile_website_clicks)));

            values = interactions.personalEvents.values;
            postEngagementsInsightItem.setYDataList(values);
            postEngagementsInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(values) + "</b> " + getString(R.string.insights_post_engagements)));
          } else {
            followersInsightItem.setVisibility(View.GONE);
            viewsInsightItem.setVisibility(View.GONE);
            reachsInsightItem.setVisibility(View.GONE);
            callToActionPhoneInsightItem.setVisibility(View.GONE);
            callToActionEmailInsightItem.setVisibility(View.GONE);
            callToActionWebsiteInsightItem.setVisibility(View.GONE);
            postEngagementsInsightItem.setVisibility(View.GONE);
            storeVisitsInsightItem.setVisibility(View.VISIBLE);
            geoInfoViewsInsightItem.setVisibility(View.VISIBLE);
            geoInfoReachsInsightItem.setVisibility(View.VISIBLE);
            geoInfoFollowersInsightItem.setVisibility(View.VISIBLE);
            profileClickInsightItem.setVisibility(View.VISIBLE);
            framysInsightItem.setVisibility(View.VISIBLE);
            geoCallToActionPhoneInsightItem.setVisibility(View.VISIBLE);
            geoCallToActionWebsiteInsightItem.setVisibility(View.VISIBLE);
            geoPostEngagementsInsightItem.setVisibility(View.VISIBLE);

            //geo graph
            List<Integer> values = interactions.shares.values;
            storeVisitsInsightItem.setYDataList(values);
            storeVisitsInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(values) + "</b> " + getString(R.string.insights_store_visits)));

            values = interactions.groupViews.values;
            geoInfoViewsInsightItem.setYDataList(values);
            geoInfoViewsInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(values) + "</b> " + getString(R.string.insights_geoinfo_views)));
            values = interactions.groupReplies.values;
            geoInfoReachsInsightItem.setYDataList(values);
            geoInfoReachsInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(values) + "</b> " + getString(R.string.insights_geoinfo_reachs)));
            values = interactions.groupFavorites.values;
            geoInfoFollowersInsightItem.setYDataList(values);
            geoInfoFollowersInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(values) + "</b> " + getString(R.string.insights_geoinfo_followers)));

            values = interactions.plays.values;
            profileClickInsightItem.setYDataList(values);
            profileClickInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(values) + "</b> " + getString(R.string.insights_geoinfo_click_through)));
            values = interactions.favorites.values;
            framysInsightItem.setYDataList(values);
            framysInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(values) + "</b> " + getString(R.string.new_framys)));
            values = interactions.photos.values;
            geoCallToActionPhoneInsightItem.setYDataList(values);
            geoCallToActionPhoneInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(values) + "</b> " + getString(R.string.insights_profile_phone_number_clicks)));
            values = interactions.watches.values;
            geoCallToActionWebsiteInsightItem.setYDataList(values);
            geoCallToActionWebsiteInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(values) + "</b> " + getString(R.string.insights_profile_website_clicks)));
            values = interactions.personalEvents.values;
            geoPostEngagementsInsightItem.setYDataList(values);
            geoPostEngagementsInsightItem.setText(Html.fromHtml("<b>+" + formatTotal(values) + "</b> " + getString(R.string.insights_post_engagements)));
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Covers the page with a full-size TimeZoneFilter added to the root view, preselected on the
   * current zone. The toolbar arrow is disabled while the overlay is up, and both ways of closing
   * it re-enable the arrow.
   */
  private void showTimeZoneFilter(View v) {
    getToolbar().setArrowEnabled(false);

    timeZoneFilter = new TimeZoneFilter(getContext());
    timeZoneFilter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    timeZoneFilter.setOnItemSelectListener(this::onTimeZoneSelected);
    // re-setup the padding for the exact location of the popup menu
    timeZoneFilter.setPadding(0, v.getTop() - ViewUtils.dpToPixels(16.0f), 0, 0);

    timeZoneFilter.setOnClickListener(this::onTimeZoneFilterDismissed);
    timeZoneFilter.setSelectedTimeZoneId(timeZone.getID());

    getRootView().addView(timeZoneFilter);
  }

  /**
   * Removes the overlay before anything else so it closes even when nothing was picked. A negative
   * position means no zone was chosen, so the label, zone and stored default stay unchanged.
   */
  private void onTimeZoneSelected(TimeZoneFilter filter, int position, TimeZoneItem tzi) {
    getToolbar().setArrowEnabled(true);
    ViewGroup parent = (ViewGroup) filter.getParent();
    if (parent != null)
      parent.removeView(filter);

    if (position < 0)
      return;

    timezoneText.setText(tzi.getDisplayName());
    timeZone = TimeZone.getTimeZone(tzi.id);
    // Persisting the zone lets the next page open start with the same zone in initViews.
    MiscPrefs.getInstance(getContext()).setDefaultTimeZone(timeZone);

    loadInsights();
  }

  /**
   * Called for clicks on the overlay itself; it only removes the overlay and restores the arrow,
   * with no reload.
   */
  private void onTimeZoneFilterDismissed(View v) {
    getToolbar().setArrowEnabled(true);
    ViewGroup parent = (ViewGroup) v.getParent();
    if (parent != null)
      parent.removeView(v);
  }

  /**
   * Sums the series and groups the digits with the default locale's separator. For example, [1200,
   * 3400, 5] gives 4605, shown as "4,605" in an English locale; an empty list gives "0".
   */
  private String formatTotal(List<Integer> values) {
    int total = 0;
    for(int i=0; i<values.size(); ++i)
      total += values.get(i);
    return new DecimalFormat("###,###,###,###").format(total);
  }

}
