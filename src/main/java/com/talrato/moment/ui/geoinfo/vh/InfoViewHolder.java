/*
 * Fills the geoinfo info row: a "view all" entry with a sticker thumbnail when the place has
 * posts, an upload button, and a detail block with phone, website and business-hours rows. bind is
 * the entry point and passes the work to showPosts and bindDetail, which set visibility and click
 * handlers on every call, so a recycled holder never keeps the previous place's rows. A phone or
 * website tap records an insight for claimed places and then starts a call or view intent. Calls
 * wait on a CALL_PHONE permission request. Business hours show today's periods in the place's time
 * zone, and tapping the row expands a list of all seven weekdays.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.Permissions;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.api.InsightApi;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.BusinessHours;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.ui.common.ViewAllFramysPage;
import com.talrato.moment.ui.geoinfo.GeoinfoAdapter;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.TimeZoneLookup;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.color.ColorIcon;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class InfoViewHolder extends BaseGeoinfoViewHolder {
  private static final String TAG = "InfoViewHolder";
  @BindView(R.id.view_all_framys) View viewAllFramys;
  @BindView(R.id.upload) View uploadView;

  @BindView(R.id.info_detail) View infoDetail;

  @BindView(R.id.imageview_icon) ImageView icon;
  @BindView(R.id.phone_color_icon) ColorIcon phoneColorIcon;
  @BindView(R.id.textview_phone) TextView phoneText;

  @BindView(R.id.website_color_icon) ColorIcon websiteColorIcon;
  @BindView(R.id.textview_website) TextView website;

  @BindView(R.id.business_hours_color_icon) ColorIcon businessHoursColorIcon;
  @BindView(R.id.textview_business_hours) TextView businessHours;
  @BindView(R.id.business_hours_detail) ViewGroup businessHoursDetail;
  @BindView(R.id.imageview_arrow) ImageView arrow;

  public InfoViewHolder(GeoinfoAdapter adapter, ViewGroup parent, View view) {
    super(adapter, parent, view);
  }

  /**
   * Handed to ViewAllFramysPage, which calls it with a place id and page to load each further page
   * of posts.
   */
  private final ViewAllFramysPage.FeedQueryListener<String, String> allFramysCallback = (placeId, page, consumer) -> loadPosts(placeId, page, consumer);
  /**
   * The consumer is called once per request, on success or error, so the page is never left
   * waiting. A GeoInfo response or an error hands it Lists.newArrayList() in place of a post list.
   */
  private void loadPosts(String placeId, Page page, ValueConsumer consumer) {
    Geo.fetchPostsPaged(placeId, page)
        .then(new ResponseHandler<Object>() {
          @Override public void onResult(Object response) {
            // The response arrives as Object. A GeoInfo carries no post page, so the consumer gets
            // an empty list.
            if (response instanceof GeoInfo) {
              consumer.accept(Lists.newArrayList());
            } else {
              // Any other response is treated as a List of Feed through an unchecked cast.
              List<Feed> posts = (List<Feed>) response;
              Logger.debug(TAG, "getPosts:" + placeId + ":" + posts.size());
              // The page receives the loaded posts, keyed by feed id, before the consumer sees
              // them.
              page.select(posts, (com.google.common.base.Function<Feed, String>) feed -> feed.id);
              consumer.accept(posts);
            }
          }

          @Override public void failWith(ResponseException ex) {
            // The base failure handling still runs. The consumer then gets an empty list so the
            // page does not wait.
            super.failWith(ex);
            consumer.accept(Lists.newArrayList());
          }
        })
        ;
  }

  @Override public void bind(GeoinfoAdapter adapter, int pos, GeoInfo info) {
    super.bind(adapter, pos, info);
    // The listener is set again on every bind because the same holder may be rebound to a
    // different place.
    uploadView.setOnClickListener(v -> onUploadClick(adapter, v));
    // show posts
    if (hasPosts(info)) {
      showPosts(info);
    } else {
      // The entry is hidden explicitly so a recycled holder does not show a previous place's
      // posts.
      viewAllFramys.setVisibility(View.GONE);
    }
    // show detail if we have
    if (hasDetails(info)) {
      bindDetail(info);
    } else {
      infoDetail.setVisibility(View.GONE);
    }
  }

  private static void onUploadClick(GeoinfoAdapter adapter, View v) {
    adapter.callback.onUploadVideoRequested();
  }

  private boolean hasPosts(GeoInfo info) {
    return info.hasPost();
  }

  private boolean hasDetails(GeoInfo info) {
    // True if any of the three detail rows could appear. For example, hours that are not disabled
    // with an empty phone and an empty website still return true, although bindDetail may later
    // hide the hours row when every day reads 0000.
    return !info.detail.businessHours.disabled ||
        !TextUtils.isEmpty(info.detail.phone) ||
        !TextUtils.isEmpty(info.detail.website);
  }

  private void showPosts(GeoInfo info) {
    viewAllFramys.setVisibility(View.VISIBLE);
    viewAllFramys.setOnClickListener(v -> openAllFramys(info, v));
    // The thumbnail comes from info.post.id and is loaded into the detail icon.
    FeedUtils.loadStickerThumbnail(getViewContext(), info.post.id, icon);
  }

  private void openAllFramys(GeoInfo info, View v) {
    // Opens the full post list for this place. The page then pulls its pages through
    // allFramysCallback.
    ViewAllFramysPage.launch(getFragment(), "GeoInfo_AllFramys", info.place.id, null, allFramysCallback);
  }

  private void bindDetail(GeoInfo info) {
    infoDetail.setVisibility(View.VISIBLE);

    // The row is the text view's grandparent, so hiding it removes the icon along with the number.
    if (TextUtils.isEmpty(info.detail.phone)) {
      ((ViewGroup)phoneText.getParent().getParent()).setVisibility(View.GONE);
    } else {
      ((ViewGroup)phoneText.getParent().getParent()).setVisibility(View.VISIBLE);
      // bind phone number
      phoneColorIcon.setImageResourceId(R.drawable.phone_icon_geoinfo_ext);
      // Business places use their own color. Other places get black.
      phoneColorIcon.setColor(info.biz.isBiz ? info.biz.getColor() : Color.BLACK);
      phoneColorIcon.setAutoReverse(false);
      phoneText.setText(info.detail.phone);
      phoneText.setOnClickListener(v -> onPhoneClick(info, v));
    }

    if (TextUtils.isEmpty(info.detail.website)) {
      ((ViewGroup)website.getParent().getParent()).setVisibility(View.GONE);
    } else {
      ((ViewGroup)website.getParent().getParent()).setVisibility(View.VISIBLE);
      // bind website
      websiteColorIcon.setImageResourceId(R.drawable.web_icon_geoinfo_ext);
      websiteColorIcon.setColor(info.biz.isBiz ? info.biz.getColor() : Color.BLACK);
      websiteColorIcon.setAutoReverse(false);
      // strip out http
      StringBuilder sb = new StringBuilder(info.detail.website.replaceFirst("http[s]?://", ""));
      int pos = sb.indexOf("?");
      if (pos >= 0) sb.setLength(pos);
      pos = sb.indexOf("/");
      if (pos >= 0) sb.setLength(pos);
      website.setText(sb.toString());

      // The tap opens the full stored website string, not the shortened label.
      website.setOnClickListener(v -> onWebsiteClick(info, v));
    }

    // check if hours are zeros
    boolean allZeros = true;
    // Only the first period of each day is checked. Hours count as unset, and the row is hidden,
    // when every non-empty day starts with 0000 to 0000 or every day is empty.
    for (List<BusinessHours.Period> periods : info.detail.businessHours.periods.values()) {
      if (periods.isEmpty()) continue;
      BusinessHours.Period period = periods.get(0);
      if (!period.from.equals("0000") || !period.to.equals("0000")) {
        allZeros = false;
        break;
      }
    }
    // The grandparent of the summary text is the whole tappable hours row.
    ViewGroup vg = ((ViewGroup)businessHours.getParent().getParent());
    if (allZeros) {
      vg.setVisibility(View.GONE);
    } else {
      // toggle business hours detail by arrow
      businessHoursColorIcon.setImageResourceId(R.drawable.business_hours_icon_geoinfo_ext_alpha);
      businessHoursColorIcon.setColor(info.biz.isBiz ? info.biz.getColor() : Color.BLACK);
      businessHoursColorIcon.setAutoReverse(false);

      vg.setVisibility(View.VISIBLE);
      // Tapping anywhere on the row expands or collapses the weekday list.
      vg.setOnClickListener(v -> toggleBusinessHours(v));

      // Called only when the row is shown, so the weekday rows are rebuilt on each such bind.
      bindBusinessHours(getViewContext(), info);
    }
  }

  private void onPhoneClick(GeoInfo info, View v) {
    // The context is cast to Activity, so this holder must live in an Activity-backed context.
    new Permissions.PermissionRequest((Activity) getViewContext())
        .withRationale(Manifest.permission.CALL_PHONE, R.string.permission_call_rationale)
        .execute(results -> onCallPermission(info, results))
    ;
  }

  private void onCallPermission(GeoInfo info, Permissions.PermissionResult[] results) {
    // Only CALL_PHONE is requested, so the first result is that permission. A denial does nothing.
    if (results[0].granted) {
      trackAction(adapter, info, "161");
      // ACTION_CALL dials at once rather than opening the dialer, which is why the permission is
      // required.
      getFragment().startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + info.detail.phone)));
    }
  }

  private void onWebsiteClick(GeoInfo info, View v) {
    trackAction(adapter, info, "162");
    getFragment().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.detail.website)));
  }

  private void toggleBusinessHours(View v) {
    // The arrow's selected state follows the detail list, so it shows expanded exactly when the
    // list is visible.
    boolean visible = businessHoursDetail.getVisibility() == View.VISIBLE;
    businessHoursDetail.setVisibility(visible ? View.GONE : View.VISIBLE);
    arrow.setSelected(!visible);
  }

  private void trackAction(GeoinfoAdapter adapter, GeoInfo info, String action) {
    // Insight records are only written for claimed places. Other places just start the intent.
    if (info.isClaimed()) {
      InsightApi.addInsightRecord(info.biz.id, action, adapter.view.getPostId(), null, info.place.id, null);
    }
  }

  private void bindBusinessHours(Context context, GeoInfo info) {
    // The place's own time zone is used, so "today" is the place's current weekday, not the
    // device's.
    TimeZone zone = TimeZoneLookup.getInstance(context).findTimeZone(info.getPosition());
    int dayOfWeek = Calendar.getInstance(zone).get(Calendar.DAY_OF_WEEK);
    // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, while the periods map is keyed from 0. For
    // example, Tuesday is 3 and reads key 2.
    List<BusinessHours.Period> periods = info.detail.businessHours.periods.get(dayOfWeek - 1);
    businessHours.setText(formatHours(context, periods, ", "));

    // build out details for each weekday row
    buildWeekdayRows(context, dayOfWeek, info.detail.businessHours.periods);
  }

  private void buildWeekdayRows(Context context, int dayOfWeek, Map<Integer, List<BusinessHours.Period>> periods) {
    // Rows left from an earlier bind are removed so each call rebuilds them from current data.
    if (businessHoursDetail.getChildCount() > 0) businessHoursDetail.removeAllViews();

    // getShortWeekdays returns eight entries. Index 0 is empty and indexes 1 to 7 match the
    // Calendar day constants, so days[day] can be indexed directly.
    String[] days = DateFormatSymbols.getInstance().getShortWeekdays();
    // they start with empty
    for (int i = 1, day = dayOfWeek; i < days.length; ++i) {
      // The loop runs i from 1 to 7, one row per weekday. day starts at today and wraps, so if
      // today is Friday (6) the rows show days 6, 7, 1, 2, 3, 4, 5.
      ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Every row except the last gets a 16dp bottom gap.
      if (i < days.length - 1) lp.bottomMargin = ViewUtils.dpToPixels(16.0F);
      View view = LayoutInflater.from(context).inflate(R.layout.business_hour_view, null);
      businessHoursDetail.addView(view, lp);
      TextView textDow = view.findViewById(R.id.textview_day_of_week);
      TextView textHour = view.findViewById(R.id.textview_hours);
      // Only the first row, today's, is drawn in bold.
      if (day == dayOfWeek) {
        textDow.setTypeface(textDow.getTypeface(), Typeface.BOLD);
        textHour.setTypeface(textHour.getTypeface(), Typeface.BOLD);
      }
      textDow.setText(days[day]);
      // Periods are joined with newlines here, so several periods stack inside one row.
      textHour.setText(formatHours(context, periods.get(day - 1), "\n"));
      ++day;
      // After Saturday (7), day reaches days.length (8) and wraps to 1, skipping the empty index
      // 0.
      if (day >= days.length) day = 1;
    }
  }

  private String formatHours(Context context, List<BusinessHours.Period> periods, String delimiter) {
    // A missing or empty day shows the "closed" string.
    if (periods == null || periods.isEmpty()) return context.getString(R.string.business_hour_closed);
    // Input times are four-digit HHmm strings. Output uses the locale's short time style.
    SimpleDateFormat sdf = new SimpleDateFormat("HHmm", Locale.getDefault());
    DateFormat out = SimpleDateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
    List<String> ltr = Stream.fromList(periods).map(period -> formatPeriod(context, sdf, out, period)).collect(Collectors.toList());

    return Joiner.on(delimiter).join(ltr);
  }

  private static String formatPeriod(Context context, SimpleDateFormat sdf, DateFormat out, BusinessHours.Period period) {
    // These two special pairs get fixed strings before any parsing is attempted.
    if (period.from.equals("0000") && period.to.equals("0000")) {
      return context.getString(R.string.business_hour_closed);
    } else if (period.from.equals("0000") && period.to.equals("2400")) {
      return context.getString(R.string.business_hour_open_24hrs);
    }
    try {
      // For example, "0930" and "1700" are parsed and reformatted in the short locale style, and
      // the formatted pair is then rendered through a new Period.
      Date from = sdf.parse(period.from);
      Date to = sdf.parse(period.to);
      String fromText = out.format(from);
      String toText = out.format(to);
      return new BusinessHours.Period(fromText, toText).toString();
    } catch (ParseException e) {
      e.printStackTrace();
      return "";
    }
  }
}
