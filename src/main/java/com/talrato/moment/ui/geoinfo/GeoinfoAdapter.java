/*
 * RecyclerView adapter for a place-info list whose rows are ItemId values. Each enum ordinal
 * doubles as the view type: getItemViewType emits it, and buildViewHolder maps it back to a layout
 * and holder class. Click handlers wired in buildViewHolder forward to the Callback. bindItem
 * hands each holder this adapter, its position and the owning GeoinfoView's geoInfo.
 * showBusinessOwner sets loading and refreshes the BUSINESS_OWNER row.
 */
package com.talrato.moment.ui.geoinfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.ui.geoinfo.vh.ArrowViewHolder;
import com.talrato.moment.ui.geoinfo.vh.BaseGeoinfoViewHolder;
import com.talrato.moment.ui.geoinfo.vh.BusinessOwnerViewHolder;
import com.talrato.moment.ui.geoinfo.vh.GenericGeoinfoViewHolder;
import com.talrato.moment.ui.geoinfo.vh.GiftViewHolder;
import com.talrato.moment.ui.geoinfo.vh.HeaderViewHolder;
import com.talrato.moment.ui.geoinfo.vh.HotTagsViewHolder2;
import com.talrato.moment.ui.geoinfo.vh.InfoViewHolder;
import com.talrato.moment.ui.geoinfo.vh.NearbyViewHolder;
import com.talrato.moment.ui.geoinfo.vh.PopInViewHolder;
import com.talrato.moment.ui.geoinfo.vh.RecentVisitsViewHolder;
import com.talrato.moment.ui.geoinfo.vh.SecondaryGeoinfoViewHolder;
import com.talrato.moment.ui.geoinfo.vh.TertiaryGeoinfoViewHolder;
import com.talrato.moment.widget.AppRecyclerView;

import java.util.List;

public class GeoinfoAdapter extends AppRecyclerView.BaseListAdapter<GeoinfoAdapter.ItemId, AppRecyclerView.BaseViewHolder> {
  private static final String TAG = GeoinfoAdapter.class.getSimpleName();
  public final GeoinfoView view;
  /**
   * Only written in this file by showBusinessOwner; it stays true afterwards.
   */
  public boolean loading = false;
  /**
   * May be null; the claim, business-owner and reclaim handlers test for null before forwarding.
   */
  public Callback callback;

  public enum ItemId {
    SPACER, ARROW, HEADER,
    CLAIM_PLACE, POPIN,
    GIFT, RECENT_VISITS,
    HOT_TAGS, BUSINESS_OWNER,
    INFO, NEARBY, LOADING;

    /**
     * Relies on declaration order: SPACER is 0, BUSINESS_OWNER is 8 and LOADING is 11. Any value
     * outside 0 to 11 throws ArrayIndexOutOfBoundsException, and reordering the constants changes
     * every view type.
     */
    public static ItemId fromOrdinal(int o) { return values()[o]; }
  }

  @Override public AppRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return buildViewHolder(parent, viewType);
  }

  @Override public void onBindViewHolder(AppRecyclerView.BaseViewHolder holder, int position) {
    bindItem(holder, position);
  }

  public GeoinfoAdapter(GeoinfoView view, List<ItemId> items) {
    // Passes the view's context and the row list to the base adapter and keeps the view for
    // reading geoInfo during binding.
    super(view.getContext(), items); this.view = view;
  }

  public GeoinfoView getView() { return view; }

  /**
   * For example, a NEARBY row yields 10, which fromOrdinal turns back into NEARBY in
   * buildViewHolder.
   */
  @Override public int getItemViewType(int position) {
    return getItem(position).ordinal();
  }

  public AppRecyclerView.BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
    Logger.debug(TAG, "onCreateViewHolder:: " + viewType);
    switch (GeoinfoAdapter.ItemId.fromOrdinal(viewType)) {
      case ARROW:
        return new ArrowViewHolder(this, parent, createItemView(parent, R.layout.geoinfo_arrow));

      case HEADER:
        HeaderViewHolder holder = new HeaderViewHolder(this, parent, createItemView(parent, R.layout.geoinfo_header));
        // The HEADER case wires insightsButton to onInsightsClicked when the holder is created.
        holder.insightsButton.setOnClickListener(v -> onInsightsClicked(v));
        return holder;

      case POPIN:
        return new PopInViewHolder(this, parent, createItemView(parent, R.layout.geoinfo_popin));

      case GIFT:
        // GIFT reuses the popin layout but binds it with GiftViewHolder.
        return new GiftViewHolder(this, parent, createItemView(parent, R.layout.geoinfo_popin));

      case CLAIM_PLACE:
        GenericGeoinfoViewHolder claimPlaceHolder =
          new GenericGeoinfoViewHolder(this, parent, createItemView(parent, R.layout.geoinfo_claim_place));
        claimPlaceHolder.setOnItemClickListener((v, position) -> { onClaimPlaceClicked(v, position); });
        return claimPlaceHolder;

      case RECENT_VISITS:
        // RECENT_VISITS, HOT_TAGS and NEARBY all inflate the same nested list layout and differ
        // only in holder class.
        return new RecentVisitsViewHolder(this, parent, createItemView(parent, R.layout.geoinfo_nested_listview));

      case HOT_TAGS:
        return new HotTagsViewHolder2(this, parent, createItemView(parent, R.layout.geoinfo_nested_listview));

      case BUSINESS_OWNER:
        BusinessOwnerViewHolder businessHolder =
            new BusinessOwnerViewHolder(this, parent, createItemView(parent, R.layout.geoinfo_business_owner));
        businessHolder.setOnItemClickListener((v, position) -> { onBusinessOwnerClicked(v, position); });
        // The business-owner row has two targets: the whole item opens the business owner, and the
        // reclaim text goes to the claim-place callback.
        businessHolder.bizReclaimText.setOnClickListener(v -> onReclaimClicked(v));
        return businessHolder;

      case INFO:
        return new InfoViewHolder(this, parent, createItemView(parent, R.layout.geoinfo_info));

      case NEARBY:
        return new NearbyViewHolder(this, parent, createItemView(parent, R.layout.geoinfo_nested_listview));

      case LOADING:
        return new SecondaryGeoinfoViewHolder(this, parent, createItemView(parent, R.layout.geoinfo_loading));

      // SPACER and any other type without a case get an empty full-width FrameLayout that wraps
      // its content.
      default:
        FrameLayout v = new FrameLayout(getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TertiaryGeoinfoViewHolder(this, parent, v);
    }
  }

  /**
   * Calls the callback without a null test, so the callback must be set before the insights button
   * is tapped.
   */
  private void onInsightsClicked(View v) {
    callback.onInsightsRequested();
  }

  private void onClaimPlaceClicked(View v, int position) {
    if (null != callback)
      callback.onClaimPlaceRequested();
  }

  private void onBusinessOwnerClicked(View v, int position) {
    if (null != callback)
      callback.onBusinessOwnerRequested();
  }

  private void onReclaimClicked(View v) {
    if (null != callback)
      callback.onClaimPlaceRequested();
  }

  public void bindItem(AppRecyclerView.BaseViewHolder holder, int position) {
    ((BaseGeoinfoViewHolder) holder).bind(this, position, view.geoInfo);
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  public void showBusinessOwner() {
    // loading is set before the update, so any rebind it triggers sees the new value.
    loading = true;
    updateItem(ItemId.BUSINESS_OWNER);
  }

  /**
   * This adapter calls onInsightsRequested, onClaimPlaceRequested and onBusinessOwnerRequested.
   * Both the claim-place row and the reclaim text lead to onClaimPlaceRequested.
   */
  public interface Callback {
    void onExpandRequested();
    void onRecordRequested(boolean inRange, boolean started);
    void onInsightsRequested();
    void onMessageRequested();
    void onCampaignRequested(String campaignId);
    void onClaimPlaceRequested();
    void onBusinessOwnerRequested();
    void onUploadVideoRequested();
  }
}
