/*
 * Renders the head item of the geo info list: type icon, name, address, follow toggle, map,
 * loading view, owner-only insights button and an info strip. bind sets the fixed fields, has the
 * adapter's GeoinfoView build the map and size its transition head, then invalidateAll rebuilds
 * the strip. clearViews drops the dynamic items, then business status, pop-in mark, counts and
 * Google rating are added to the horizontal row in that order, each showing the divider of the
 * item before it. A layout listener moves trailing items into the vertical group when the strip is
 * too wide.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Optional2;
import com.talrato.moment.sdk.model.poi.BusinessHours;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.ui.geoinfo.GeoinfoAdapter;
import com.talrato.moment.ui.geoinfo.GeoinfoView;
import com.talrato.moment.util.GeoFollowUtils;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.TimeZoneLookup;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HeaderViewHolder extends BaseGeoinfoViewHolder {

    private static final String TAG = HeaderViewHolder.class.getSimpleName();

    @BindView(R.id.imageview_type)
    ImageView type;

    @BindView(R.id.imageview_collect)
    ImageView collect;

    @BindView(R.id.imageview_screenshot)
    public ImageView screenshot;

    @BindView(R.id.textview_name)
    TextView name;

    @BindView(R.id.textview_address)
    TextView address;

    @BindView(R.id.loading)
    public View loading;

    @BindView(R.id.button_insights)
    public AppButton insightsButton;

    @BindView(R.id.info_vertical)
    ViewGroup infoVerticalView;

    @BindView(R.id.info_horizon)
    ViewGroup infoHorizonView;

    /**
     * Dynamic strip items; each is null when absent, which the visibility check in invalidateAll
     * and the divider logic rely on, and clearViews resets all four.
     */
    private ImageView popInView;

    private View talratoCountView;

    private View googleRatingView;

    private View businessStatusView;

    public HeaderViewHolder(GeoinfoAdapter adapter, ViewGroup parent, View itemView) {
        super(adapter, parent, itemView);
        screenshot.setVisibility(View.INVISIBLE);
        collect.setOnClickListener(v -> onCollectClick(adapter, v));
        address.setOnClickListener(v -> onAddressClick(v));
        // Registered once here rather than in bind, so rebinding does not stack layout listeners.
        observeLayoutChanges();
    }

    private void onCollectClick(GeoinfoAdapter adapter, View v) {
        // The GeoInfo comes from the tag set in bind, because this listener is created in the
        // constructor before any item is bound; the icon's selected state changes only through the
        // v::setSelected handed to the helper.
        GeoFollowUtils.toggleGeoFollow(getFragment(), (GeoInfo) v.getTag(), adapter.view.getPostId(), v::setSelected);
    }

    private void onAddressClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) getViewContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, address.getText());
        clipboard.setPrimaryClip(clip);
        ToastUtils.showToast(getViewContext(), R.string.address_copied);
    }

    @Override
    public void bind(GeoinfoAdapter adapter, int position, GeoInfo geo) {
        type.setImageResource(Place.getIcon(getViewContext(), geo.place.type));
        collect.setSelected(geo.attr.isCollected);
        collect.setTag(geo);
        // Hidden when the viewer owns the place; INVISIBLE keeps the header layout in place.
        collect.setVisibility(geo.biz.isMe() ? View.INVISIBLE : View.VISIBLE);
        address.setTag(geo);
        name.setText(geo.place.name);

        GeoinfoView view = adapter.getView();
        // The map uses the GeoInfo held by the view, not the geo argument.
        view.makeMap(this, view.getGeoInfo().getId(), view.getGeoInfo().getPosition());

        address.setText(geo.place.address);

        // Only a loadState of 1 shows the loading view; any other value removes it from layout.
        loading.setVisibility(view.loadState.get() == 1 ? View.VISIBLE : View.GONE);
        insightsButton.setVisibility(UserUtils.isSelf(geo.biz) ? View.VISIBLE : View.GONE);

        // One-shot pre-draw listener: by the first draw after bind the view has been measured, so
        // half its height can go to the transition; it unregisters itself and returns true so the
        // frame still draws.
        itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                view.transition.setHeadHeight(view.getHeight() / 2);
                return true;
            }
        });

        invalidateAll(geo);
    }

    public void invalidateAll(GeoInfo geo) {
        // Clearing first leaves every item field null, so each invalidate call inflates a fresh
        // item; business status must come first because it hides its own divider and later items
        // turn it back on.
        clearViews();

        invalidateBusinessStatus(geo);
        invalidatePopInIndicator(geo);
        invalidateCount(geo);
        invalidateGoogleRating(geo);

        // The vertical group shows only if at least one strip item was added.
        infoVerticalView.setVisibility(
                businessStatusView != null || popInView != null || talratoCountView != null || googleRatingView != null ?
                        View.VISIBLE : View.GONE);
    }

    // 清空畫面
    private void clearViews() {
        // Removing from index 1 keeps the vertical group's first child but drops any items that
        // onLayoutChanged moved in, since it inserts them at index 1.
        infoHorizonView.removeAllViews();
        // 保留第一項
        infoVerticalView.removeViews(1, infoVerticalView.getChildCount() - 1);
        // Nulling the fields makes the invalidate methods inflate new items instead of reusing
        // detached views.
        popInView = null;
        businessStatusView = talratoCountView = googleRatingView = null;
    }

    private void observeLayoutChanges() {
        infoVerticalView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    // 若排版寬度超過上限時則把水平排版的最後一項移到垂直排版
    private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The limit is 80% of group's width less 20 dp, in integer math; a width of 1080 px with
        // 20 dp as 60 px gives (1080 - 60) * 8 / 10 = 816 px.
        int maxWidth = ((group.getWidth() - ViewUtils.dpToPixels(20.0f)) * 8 / 10);
        // At most one item moves per layout change, and the last remaining horizontal item never
        // moves; adding the view relayouts the group, which can call this again until the width
        // fits.
        if (infoHorizonView.getChildCount() > 1 && infoVerticalView.getWidth() > maxWidth) {
            View v = infoHorizonView.getChildAt(infoHorizonView.getChildCount() - 1);
            ViewUtils.detachView(v);
            // Inserting at index 1 keeps the original order: from row [status, counts, rating],
            // rating moves first, then counts is inserted above it, giving [first child, counts,
            // rating].
            infoVerticalView.addView(v, 1);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.topMargin = ViewUtils.dpToPixels(8.0f);
            v.setLayoutParams(params);
            // The new last horizontal item has nothing after it, so its divider is hidden;
            // Optional2 covers items without a divider, such as the plain ImageView pop-in mark.
            if (infoHorizonView.getChildCount() > 0) {
                Optional2.<View>ofNullable(infoHorizonView.getChildAt(infoHorizonView.getChildCount() - 1).findViewById(R.id.divider))
                        .ifPresent(HeaderViewHolder::hide);
            }
        }
    }

    private static void hide(View v) { v.setVisibility(View.GONE); }

    // 顯示"Framy數量"跟"粉絲數量"，若無資料則不顯示
    private void invalidateCount(GeoInfo geo) {
        Logger.debug(TAG, "invalidateCount { posts: " + geo.stats.posts + ", followers: " + geo.stats.followers + " }");
        // Skipped for permanently closed places and when both counts are zero.
        if (!geo.detail.closed && (geo.stats.posts != 0 || geo.stats.followers != 0)) {
            // 若有營業狀態則顯示其分隔線
            if (businessStatusView != null) businessStatusView.findViewById(R.id.divider).setVisibility(View.VISIBLE);

            // Null after clearViews, so the item is inflated and appended after any status and
            // pop-in items.
            if (talratoCountView == null) {
                talratoCountView = View.inflate(getViewContext(), R.layout.geoinfo_talrato_count, null);
                infoHorizonView.addView(talratoCountView);
            }

            TextView talratoCount = (TextView) talratoCountView.findViewById(R.id.tv_talrato_count);
            TextView followerCount = (TextView) talratoCountView.findViewById(R.id.tv_follower_count);
            // The singular string is used for exactly 1 and the plural above 1: 1 post gives the
            // talrato string, 12 posts the framys string.
            if (geo.stats.posts > 0) {
                talratoCount.setText(Html.fromHtml(String.format("%s %s", "<font color=\"#000000\">" + TextDecorator.formatCount(geo.stats.posts) + "</font>", getViewContext().getString(geo.stats.posts > 1 ? R.string.framys : R.string.talrato))));
                talratoCount.setVisibility(View.VISIBLE);
            } else {
                talratoCount.setVisibility(View.GONE);
            }
            if (geo.stats.followers > 0) {
                followerCount.setText(Html.fromHtml(String.format("%s %s", "<font color=\"#000000\">" + TextDecorator.formatCount(geo.stats.followers) + "</font>", getViewContext().getString(geo.stats.followers > 1 ? R.string.followers : R.string.follower))));
                followerCount.setVisibility(View.VISIBLE);
            } else {
                followerCount.setVisibility(View.GONE);
            }

            talratoCountView.findViewById(R.id.middle_divider).setVisibility(geo.stats.posts > 0 && geo.stats.followers > 0 ? View.VISIBLE : View.GONE);
            talratoCountView.findViewById(R.id.divider).setVisibility(View.GONE); // 不需要無條件顯示分隔線
        }
    }

    // 顯示Google Rating, 若無資料則不顯示
    private void invalidateGoogleRating(GeoInfo geo) {
        Logger.debug(TAG, "invalidateGoogleRating { rating: " + geo.detail.rating + ", count: " + geo.detail.reviewCount + " }");
        // No strip item at all when there are no reviews.
        if (geo.detail.reviewCount == 0) return;

        // Shows the divider of the item just before the rating: counts if present, else business
        // status; the pop-in mark has no divider to show.
        if (talratoCountView != null) talratoCountView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        else if (businessStatusView != null) businessStatusView.findViewById(R.id.divider).setVisibility(View.VISIBLE);

        if (googleRatingView == null) {
            googleRatingView = View.inflate(getViewContext(), R.layout.geoinfo_google_rating, null);
            infoHorizonView.addView(googleRatingView);
        }

        // decimal is the integer part and reminder the tenths digit; for a rating of 4.5, decimal
        // is 4 and reminder is 45 - 40 = 5.
        int decimal = (int) Math.floor(geo.detail.rating);
        int reminder = (int) (geo.detail.rating * 10.0f - decimal * 10);

        Logger.debug(TAG, "invalidateGoogleRating { decimal: " + decimal + ", reminder: " + reminder + " }");

        TextView ratingTextView = (TextView) googleRatingView.findViewById(R.id.tv_rating);
        ratingTextView.setText(String.valueOf(geo.detail.rating));

        TextView reviewCountTextView = (TextView) googleRatingView.findViewById(R.id.tv_review_count);
        reviewCountTextView.setText(String.format(Locale.getDefault(), "(%s)", TextDecorator.formatCount(geo.detail.reviewCount)));
        reviewCountTextView.setVisibility(geo.detail.reviewCount > 0 ? View.VISIBLE : View.GONE);

        List<ImageView> stars = Arrays.asList(
            (ImageView) googleRatingView.findViewById(R.id.iv_rating0),
            (ImageView) googleRatingView.findViewById(R.id.iv_rating1),
            (ImageView) googleRatingView.findViewById(R.id.iv_rating2),
            (ImageView) googleRatingView.findViewById(R.id.iv_rating3),
            (ImageView) googleRatingView.findViewById(R.id.iv_rating4)
        );
        // Stars below index decimal are full and those above it empty; the star at decimal is full
        // for a tenths digit of 9, half for 4 to 8, empty for 0 to 3. With 4.5, stars 0 to 3 are
        // full and star 4 is half; with 5.0 all five are full.
        for (int i = 0, size = stars.size(); i < size; i++) {
            ImageView star = stars.get(i);
            if (i < decimal) {
                star.setImageResource(R.drawable.rate_star_full_s);
            } else if (i > decimal) {
                star.setImageResource(R.drawable.rate_star_empty_s);
            } else if (reminder > 8) {
                star.setImageResource(R.drawable.rate_star_full_s);
            } else if (reminder >= 4) {
                star.setImageResource(R.drawable.rate_star_half_s); // 介於4~8間才會用半星
            } else {
                star.setImageResource(R.drawable.rate_star_empty_s);
            }
        }
    }

    // 顯示營業狀態，若無資料則不顯示
    private void invalidateBusinessStatus(GeoInfo geo) {
        Logger.debug(TAG, String.format("invalidateBusinessStatus { closed: %s, disabled: %s }", geo.detail.closed, geo.detail.businessHours.disabled));
        // strId stays 0 when there is no status to show, and then no item is added.
        int strId = 0;
        boolean isSelected = false;
        boolean isEnabled = true;
        // Permanent closure overrides the hours; disabled hours skip the calculation and leave no
        // item.
        if (geo.detail.closed) {
            strId = R.string.business_hour_closed_permanently;
            isEnabled = false;
        } else if (!geo.detail.businessHours.disabled) {
            // A result of -1 matches no case, so strId stays 0; opening and open mark the text
            // selected, closed disables it, and closing keeps the defaults.
            switch (getBusinessStatus(getViewContext(), geo)) {
                case 0:
                    Logger.debug(TAG, "invalidateBusinessStatus: BIZ_STATUS_OPENING");
                    strId = R.string.business_hour_opening; isSelected = true;
                    break;
                case 1:
                    Logger.debug(TAG, "invalidateBusinessStatus: BIZ_STATUS_OPEN");
                    strId = R.string.business_hour_open; isSelected = true;
                    break;
                case 2:
                    Logger.debug(TAG, "invalidateBusinessStatus: BIZ_STATUS_CLOSING");
                    strId = R.string.business_hour_closing;
                    break;
                case 3:
                    Logger.debug(TAG, "invalidateBusinessStatus: BIZ_STATUS_CLOSED");
                    strId = R.string.business_hour_closed; isEnabled = false;
                    break;
            }
        }

        if (strId != 0) {
            if (businessStatusView == null) {
                businessStatusView = View.inflate(getViewContext(), R.layout.geoinfo_business_status, null);
                infoHorizonView.addView(businessStatusView);
            }

            TextView businessStatusText = (TextView) businessStatusView.findViewById(R.id.tv_business_status);
            businessStatusText.setText(strId);
            businessStatusText.setSelected(isSelected);
            businessStatusText.setEnabled(isEnabled);
            // Items added after this one turn the divider back on.
            businessStatusView.findViewById(R.id.divider).setVisibility(View.GONE); // 永遠是第一項
        }
    }

    // 若有Pop-In則顯示Pop-In圖示，若無資料則不顯示
    private void invalidatePopInIndicator(GeoInfo geo) {
        Logger.debug(TAG, String.format("invalidatePopInIndicator { has_popin: %s }", geo.hasPopIn()));
        if (!geo.hasPopIn()) return;

        if (businessStatusView != null) businessStatusView.findViewById(R.id.divider).setVisibility(View.VISIBLE);

        if (popInView == null) {
            // A plain 40 by 20 dp ImageView with an 8 dp right margin; unlike the inflated items
            // it has no divider child.
            popInView = new ImageView(getViewContext());
            int width = ViewUtils.dpToPixels(40.0f);
            int height = ViewUtils.dpToPixels(20.0f);
            popInView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            infoHorizonView.addView(popInView);
            ViewUtils.setMargins(popInView, 0, 0, ViewUtils.dpToPixels(8.0f), 0);
        }

        // Type "g" selects the gift mark; any other type, including null, gets the pop-in mark.
        popInView.setImageResource("g".equals(geo.popIn.type) ? R.drawable.gift_mark_list_20 : R.drawable.popin_mark_list_20);
        popInView.setVisibility(View.VISIBLE);
    }

    // 根據當前時間與營業時間算出營業狀態
    // -1: 無資料, 0: 即將營業, 1: 營業中, 2: 即將打烊, 3: 已打烊
    private Integer getBusinessStatus(Context context, GeoInfo geo) {
        // No periods means no status (-1), checked before the time zone lookup.
        if (geo.detail.businessHours.periods.isEmpty()) {
            return -1;
        }

        // 取得該poi的timezone來計算營業狀態
        TimeZone timeZone = TimeZoneLookup.getInstance(context).findTimeZone(geo.getPosition());
        // The current time is read in the place's own time zone, found from its position.
        Calendar currentCal = Calendar.getInstance(timeZone);
        // Period strings are parsed and read back in the default zone, so their hour and minute
        // come out as written.
        Calendar periodCal = Calendar.getInstance(); // 使用time zone為默認的即可

        // 取得現在的時間，並換算成毫秒
        long currentTimestamp = currentCal.get(Calendar.HOUR_OF_DAY) * 60 + currentCal.get(Calendar.MINUTE);
        // Time of day as milliseconds since midnight; 14:30 gives (14 * 60 + 30) * 60000 =
        // 52,200,000.
        currentTimestamp = currentTimestamp * 60 * 1000;

        Logger.debug(TAG, "* getBusinessStatus:timeZone: " + timeZone + " }");
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateTimeInstance();
        sdf.setTimeZone(timeZone);
        Logger.debug(TAG, "* getBusinessStatus:time: " + sdf.format(currentCal.getTimeInMillis()) + ", timestamp: " + currentTimestamp);

        List<BusinessHours.Period> todayPeriods = geo.detail.businessHours.getTodayBusinessHours(timeZone);
        if (todayPeriods == null || todayPeriods.isEmpty()) {
            return -1;
        }

        long openTimestamp;
        long closeTimestamp;

        SimpleDateFormat timeSdf = new SimpleDateFormat("HHmm", Locale.getDefault());
        // Periods are tried from last to first; the first direct match wins, and the wrap-around
        // check only counts for period 0.
        for (int i = todayPeriods.size() - 1; i >= 0; i--) {
            BusinessHours.Period period = todayPeriods.get(i);

            Logger.debug(TAG, "  --- getBusinessStatus[" + i + "] " + period);

            // 時間為0000~0000直接當成關閉
            if (period.from.equals("0000") && period.to.equals("0000")) {
                return 3;
            }

            // 時間為0000~2400當成全天營業
            if (period.from.equals("0000") && period.to.equals("2400")) {
                return 1;
            }

            try {
                periodCal.setTime(timeSdf.parse(period.from));
                openTimestamp = periodCal.get(Calendar.HOUR_OF_DAY) * 60 + periodCal.get(Calendar.MINUTE);
                openTimestamp = openTimestamp * 60 * 1000;
                Logger.debug(TAG, "getBusinessStatus[" + i + "] from: " + period.from + " --> " + openTimestamp);

                periodCal.setTime(timeSdf.parse(period.to));
                closeTimestamp = periodCal.get(Calendar.HOUR_OF_DAY) * 60 + periodCal.get(Calendar.MINUTE);
                closeTimestamp = closeTimestamp * 60 * 1000;
                Logger.debug(TAG, "getBusinessStatus[" + i + "] to: " + period.to + " --> " + closeTimestamp);

                // 跨日營業，結束時間延到隔天
                if (closeTimestamp < openTimestamp) {
                    // Adding 86,400,000 ms moves an overnight close past midnight: 22:00 to 03:00
                    // becomes open 79,200,000 and close 97,200,000.
                    closeTimestamp = closeTimestamp + 24 * 60 * 60 * 1000;
                    Logger.debug(TAG, ">>>>> getBusinessStatus[" + i + "] adjust closeTimestamp: " + closeTimestamp);
                }

                // 先判斷是不是為今天的延續(ex: Period[0] 10:00~03:00，現在是今天02:00)
                int status = getStatusForTime(currentTimestamp, openTimestamp, closeTimestamp);
                // -1 means the current time lies before this period's opening window, so the
                // wrap-around check follows.
                if (status != -1) {
                    return status;
                }

                // 再判斷是不是隔天的開頭(ex: Period[1] 09:00~21:00，現在是半夜00:00)
                long refCloseTimestamp = (periodCal.get(Calendar.HOUR_OF_DAY) * 60 +
                        periodCal.get(Calendar.MINUTE)) * 60 * 1000;
                // refCloseTimestamp is the unadjusted close, since periodCal still holds the
                // parsed to time. For 22:00 to 03:00 at 02:00 the direct check gave -1; open
                // becomes -7,200,000, and 7,200,000 lies past it and before the closing window at
                // 9,000,000, so the result is open (1).
                if (openTimestamp > refCloseTimestamp) {
                    openTimestamp = openTimestamp - 24 * 60 * 60 * 1000;
                    Logger.debug(TAG, ">>>>> getBusinessStatus[" + i + "] adjust openTimestamp: " + openTimestamp);
                }
                Logger.debug(TAG, "getBusinessStatus[" + i + "] from: " + period.from + " --> " + openTimestamp);

                status = getStatusForTime(currentTimestamp, openTimestamp, refCloseTimestamp);
                // Only period 0 may return this result; for later periods it is dropped and the
                // loop moves on.
                if (status != -1 && i == 0) {
                    return status;
                }

            } catch (ParseException e) {
                // An unparsable period is logged and skipped; the loop continues with the next
                // one.
                e.printStackTrace();
            }
        }

        // 若是都沒有適合的結果
        return 3;
    }

    /**
     * Checks run from latest to earliest with strict comparisons: past close is closed (3), within
     * 30 minutes before close is closing (2), past open is open (1), within an hour before open is
     * opening (0), otherwise -1. For 09:00 to 21:00, 20:45 gives 2, exactly 09:00 gives 0, and
     * 07:00 gives -1.
     */
    private int getStatusForTime(long currentTimestamp, long openTimestamp, long closeTimestamp) {
        Logger.debug(TAG, "getBusinessStatus <CLOSE> " + closeTimestamp);
        if (currentTimestamp > closeTimestamp) {
            return 3;
        }

        long closingTimestamp = closeTimestamp - 30 * 60 * 1000; // 前30分鐘到之間
        Logger.debug(TAG, "getBusinessStatus <CLOSING> " + closingTimestamp);
        if (currentTimestamp > closingTimestamp) {
            return 2;
        }

        Logger.debug(TAG, "getBusinessStatus <OPEN> " + openTimestamp);
        if (currentTimestamp > openTimestamp) {
            return 1;
        }

        long openingTimestamp = openTimestamp - 60 * 60 * 1000; // 前1小時~之間
        Logger.debug(TAG, "getBusinessStatus <OPENING> " + openingTimestamp);
        if (currentTimestamp > openingTimestamp) {
            return 0;
        }

        return -1;
    }

}
