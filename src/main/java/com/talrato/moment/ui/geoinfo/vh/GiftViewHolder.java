/*
 * Gift variant of the pop-in card: it reuses PopInViewHolder's bind logic and swaps the button
 * gradient, title, attended text and analytics label, while keeping the same description text.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.talrato.moment.R;
import com.talrato.moment.ui.geoinfo.GeoinfoAdapter;
import com.talrato.moment.util.AnalyticsHelper;

public class GiftViewHolder extends PopInViewHolder {

  public GiftViewHolder(GeoinfoAdapter adapter, ViewGroup group, View convertView) {
    super(adapter, group, convertView);
  }

  /**
   * Called from PopInViewHolder's constructor, as getTitleRes is, so it must not rely on fields of
   * this class.
   */
  @Override public Drawable getGradientBackground() {
    return ContextCompat.getDrawable(getViewContext(), R.drawable.gift_gradient_bg);
  }

  @Override public void trackBonusInfoView() {
    AnalyticsHelper.logEvent("GeoInfo", "GiftInfo");
  }

  @Override public int getTitleRes() {
    return R.string.gift;
  }

  @Override public int getDescriptionRes() {
    return R.string.geoinfo_popin_desc;
  }

  @Override public int getAttendedRes() {
    return R.string.geoinfo_gift_attended;
  }
}
