/*
 * Feeds a RecyclerView list for picking a check-in place, where each item is a pair of row type
 * and place. The type in each pair decides the row: a progress spinner, a search field, a place
 * row, an attribution footer, or a "no results" message. Search field events are forwarded to a
 * listener the owner sets. Taps on place rows go to a separate click listener. The adapter keeps
 * the current query so a rebound search row shows it again, and it reads the selected place from
 * the owning view when drawing each place row.
 */
package com.talrato.moment.ui.home.checkin;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.widget.AppRecyclerView.BaseListAdapter;
import com.talrato.moment.widget.AppRecyclerView.BaseViewHolder;
import com.talrato.moment.widget.SearchEditText;
import com.google.maps.android.SphericalUtil;

import java.util.List;

public class CheckInPlaceAdapter extends BaseListAdapter<Pair<Integer, GeoInfo>, BaseViewHolder> {
  /**
   * These values are stored as the first element of each item pair and returned directly as
   * RecyclerView view types.
   */
  private static final int CHECKIN_PROGRESS_VIEW_TYPE = 4096;
  private static final int CHECKIN_SEARCH_VIEW_TYPE = 4097;
  private static final int CHECKIN_ITEM_VIEW_TYPE = 4098;
  private static final int CHECKIN_FOOTER_VIEW_TYPE = 4099;
  private static final int CHECKIN_EMPTY_VIEW_TYPE = 4100;

  static class SearchViewHolder extends BaseViewHolder {
    @BindView(R.id.search_edittext)
    SearchEditText searchEditText;
    @BindView(R.id.iv_clear)
    ImageView clearImageView;

    SearchViewHolder(View itemView) {
      super(itemView);
    }
  }

  static class CheckInPlaceHolder extends BaseViewHolder {
    @BindView(R.id.iv_thumbnail)
    ImageView thumbnailImage;
    @BindView(R.id.iv_selected)
    ImageView selectedImage;
    @BindView(R.id.tv_checkin_name)
    TextView checkInNameTextView;
    @BindView(R.id.tv_checkin_address)
    TextView checkInAddressText;
    @BindView(R.id.tv_distance)
    TextView distanceTextView;
    @BindView(R.id.iv_popin_icon)
    ImageView popInIconImageView;
    @BindView(R.id.tv_popin_status)
    TextView popInStatusTextView;
    @BindView(R.id.tv_nearby)
    TextView nearbyTextView;

    CheckInPlaceHolder(View itemView) {
      super(itemView);
    }

    /**
     * Resets every view on each call, because a recycled holder may still show the previous
     * place's icon, visibility and text.
     */
    public void bind(CheckInPlaceAdapter adapter, Pair<Integer, GeoInfo> item) {
      GeoInfo checkInPlace = item.second;

      int thumbResId = Place.getIcon(adapter.getContext(), checkInPlace.place.type);
      // A non-positive id from Place.getIcon means no icon was found for the place type, so a
      // generic place icon is shown instead.
      thumbnailImage.setImageResource(thumbResId > 0 ? thumbResId : R.drawable.poi_icon_3);

      checkInNameTextView.setText(checkInPlace.place.name);
      checkInAddressText.setText(checkInPlace.place.address);
      // INVISIBLE rather than GONE keeps the check mark's space, so rows line up whether or not
      // they are selected.
      selectedImage.setVisibility(checkInPlace.equals(adapter.checkInView.selectedPlace) ? View.VISIBLE : View.INVISIBLE);

      // The distance is the great-circle distance in meters from the device's current position to
      // the place, formatted for display.
      double distanceInMeters = SphericalUtil.computeDistanceBetween(LocationService.getInstance(adapter.getContext()).getCurrentLatLng(), checkInPlace.getPosition());
      distanceTextView.setText(TextDecorator.formatDecimal(distanceInMeters));

      // Hiding the icon's parent also hides everything else inside it, so the status text
      // disappears along with the icon when no campaign has started.
      ViewGroup parentPopInOrGift = (ViewGroup) popInIconImageView.getParent();
      if (checkInPlace.isCampaignStarted()) {
        parentPopInOrGift.setVisibility(View.VISIBLE);

        GeoInfo.PopIn popIn = checkInPlace.popIn;
        // Only the exact type "g" shows the gift styling; any other value, including null, shows
        // the pop-in styling.
        if ("g".equals(popIn.type)) {
          showGift(adapter.getContext(), popIn);
        } else {
          showPopIn(adapter.getContext(), popIn);
        }

      } else {
        parentPopInOrGift.setVisibility(View.GONE);
      }

      if (checkInPlace.stats.users > 0) {
        nearbyTextView.setVisibility(View.VISIBLE);
        nearbyTextView.setText(TextDecorator.formatCount(checkInPlace.stats.users));
      } else {
        nearbyTextView.setVisibility(View.GONE);
      }
    }

    void showPopIn(Context ctx, GeoInfo.PopIn popIn) {
      {
        ViewGroup.LayoutParams params = popInIconImageView.getLayoutParams();
        // The size is set in both branches because a recycled holder may still carry the 20dp gift
        // size from an earlier bind.
        params.width = params.height = ViewUtils.dpToPixels(16f);
        popInIconImageView.setLayoutParams(params);
      }

      popInIconImageView.setImageResource(R.drawable.popin_icon_16);
      popInStatusTextView.setTextColor(Color.parseColor("#f5a623"));

      // If the bonus can no longer be attained, the "received" text is shown and the method
      // returns before the default label is set.
      if (!popIn.isAttainable(ctx)) {
        popInStatusTextView.setText(R.string.bonus_received);
        return;
      }

      popInStatusTextView.setText(R.string.popin_bonus);
    }

    void showGift(Context ctx, GeoInfo.PopIn popIn) {
      {
        ViewGroup.LayoutParams params = popInIconImageView.getLayoutParams();
        // This is 20dp, against 16dp for the pop-in icon; showPopIn resets it when the row is
        // reused.
        params.width = params.height = ViewUtils.dpToPixels(20f);
        popInIconImageView.setLayoutParams(params);
      }

      popInIconImageView.setImageResource(R.drawable.gift_40);
      popInStatusTextView.setTextColor(Color.parseColor("#18d3ce"));

      if (!popIn.isAttainable(ctx)) {
        popInStatusTextView.setText(R.string.gift_received);
        return;
      }
      popInStatusTextView.setText(R.string.gift);
    }

  }

  public interface OnItemClickListener {
    void onItemClick(Pair<Integer, GeoInfo> item);
  }

  /**
   * The query starts empty, so the first bind shows an empty field with the clear icon hidden.
   */
  private String query = "";

  private SearchEditText.OnEditTextChangedListener searchListener;
  /**
   * bind reads this view's selectedPlace to decide which row shows the check mark.
   */
  private CheckInPlaceView checkInView;
  private OnItemClickListener listener;

  public CheckInPlaceAdapter(Fragment fragment, CheckInPlaceView _checkInView, List<Pair<Integer, GeoInfo>> items) {
    super(fragment, items);
    checkInView = _checkInView;
  }

  @Override
  public int getItemViewType(int position) {
    // Any type value that is not one of the four special types falls through in onCreateViewHolder
    // to a place row.
    return getItem(position).first;
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The special rows are built in code, not from layouts, and each is wrapped in a padded
    // full-width frame.
    if (viewType == CHECKIN_FOOTER_VIEW_TYPE) {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewUtils.dpToPixels(144f), ViewUtils.dpToPixels(50f));
      params.gravity = Gravity.CENTER;

      ImageView view = new ImageView(getContext());
      view.setLayoutParams(params);
      view.setImageResource(R.drawable.powered_by_google_on_white);

      return new BaseViewHolder(wrapInFrame(view));
    } else if (viewType == CHECKIN_EMPTY_VIEW_TYPE) {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER_VERTICAL | Gravity.START;

      TextView view = new TextView(getContext());
      view.setLayoutParams(params);
      view.setPadding(ViewUtils.dpToPixels(16f), ViewUtils.dpToPixels(16f), ViewUtils.dpToPixels(16f), ViewUtils.dpToPixels(16f));
      view.setTextSize(14f);
      view.setTextColor(Color.BLACK);
      view.setText(R.string.no_matching_results);

      return new BaseViewHolder(wrapInFrame(view));
    } else if (viewType == CHECKIN_PROGRESS_VIEW_TYPE) {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewUtils.dpToPixels(24f), ViewUtils.dpToPixels(24f));
      params.gravity = Gravity.CENTER;

      ProgressBar progress = new ProgressBar(getContext());
      progress.setLayoutParams(params);
      progress.setIndeterminate(true);

      return new BaseViewHolder(wrapInFrame(progress));
    } else if (viewType == CHECKIN_SEARCH_VIEW_TYPE) {
      SearchViewHolder holder = new SearchViewHolder(createItemView(parent, R.layout.checkin_place_search));
      // The holder is captured here, so the clear button always acts on its own search field.
      holder.clearImageView.setOnClickListener(view -> clearSearch(holder, view));
      holder.searchEditText.setOnEditTextChangedListener(new SearchEditText.OnEditTextChangedListener() {
        @Override
        public void onFocusChanged(boolean focused) {
          if (searchListener != null) {
            searchListener.onFocusChanged(focused);
          }

        }

        @Override
        public void onEditableChanged(Editable s) {
          // The clear icon follows the field's text as it is typed: hidden when empty, shown
          // otherwise.
          holder.clearImageView.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);

          if (searchListener != null) {
            searchListener.onEditableChanged(s);
          }
        }

        @Override
        public void onSearchSubmitted(String text) {
          if (searchListener != null) {
            searchListener.onSearchSubmitted(text);
          }
        }

        // The field's own back event is not forwarded; the owner receives onBackPressed only from
        // clearSearch.
        @Override
        public void onBackPressed() {
        }
      });
      return holder;
    }

    CheckInPlaceHolder holder = new CheckInPlaceHolder(createItemView(parent, R.layout.checkin_place_item_view));
    // The position is passed in when the row is tapped, and handleItemClick resolves the item at
    // that moment, not at creation time.
    holder.setOnItemClickListener((view, position) -> handleItemClick(view, position));
    return holder;
  }

  /**
   * Clearing hides the icon, empties the field, and then tells the owner through onBackPressed, so
   * the owner can treat clearing like leaving the search.
   */
  private void clearSearch(SearchViewHolder holder, View clearView) {
    clearView.setVisibility(View.INVISIBLE);
    holder.searchEditText.setText("");

    if (searchListener != null) {
      searchListener.onBackPressed();
    }
  }

  private void handleItemClick(View view, int position) {
    Pair<Integer, GeoInfo> item = getItem(position);
    // Taps are dropped when no listener is set or the pair carries no place.
    if (listener != null && item.second != null) {
      listener.onItemClick(item);
    }
  }

  @Override
  public void onBindViewHolder(BaseViewHolder baseHolder, int position) {
    if (baseHolder instanceof SearchViewHolder) {
      SearchViewHolder holder = (SearchViewHolder) baseHolder;
      // The stored query is written back on every bind, so a recycled or refreshed search row
      // shows the current query and the matching clear icon state.
      holder.searchEditText.setText(query);
      holder.clearImageView.setVisibility(TextUtils.isEmpty(query) ? View.INVISIBLE : View.VISIBLE);
    } else if (baseHolder instanceof CheckInPlaceHolder) {
      CheckInPlaceHolder holder = (CheckInPlaceHolder) baseHolder;
      holder.bind(this, getItem(position));
    }
  }

  /**
   * Every special row is given full width and wrapped content height with 16dp padding above and
   * below, so it matches the spacing of the list.
   */
  private FrameLayout wrapInFrame(View view) {
    FrameLayout frame = new FrameLayout(getContext());
    frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    frame.setPadding(0, ViewUtils.dpToPixels(16f), 0, ViewUtils.dpToPixels(16f));
    frame.addView(view);
    return frame;
  }

  @Override
  public View createItemView(ViewGroup parent, int viewType) {
    return inflateItemView(parent.getContext(), parent, viewType);
  }

  /**
   * Only the first search row is refreshed. If the list has no search row, the query is just
   * stored and appears when one is bound later.
   */
  public void setSearchText(String text) {
    query = text;

    int count = getItemCount();
    for (int i = 0; i < count; ++i) {
      if (getItem(i).first == CHECKIN_SEARCH_VIEW_TYPE) {
        notifyItemChanged(i);
        break;
      }
    }
  }

  @Override
  public boolean isItemsEmpty() {
    // Only place rows count. For example, a list holding just a search row and a footer has a
    // count of 0 and is reported empty.
    long count = Stream.fromList(getItems())
      .filter(CheckInPlaceAdapter::isPlaceItem)
      .count();

    return count == 0;
  }

  private static boolean isPlaceItem(Pair t) {
    // The raw Pair type makes the first element an Object, so it is cast to Integer and unboxed
    // before the comparison.
    return ((Integer) t.first) == CHECKIN_ITEM_VIEW_TYPE;
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  public void setSearchListener(SearchEditText.OnEditTextChangedListener listener) {
    this.searchListener = listener;
  }

}
