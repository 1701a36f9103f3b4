/*
 * Binds BizAreaSelectionPage's @BindView fields to views found by id under a given root, and
 * clears them again. Each lookup goes through butterknife's Utils, which fails if a required view
 * is missing or has the wrong type.
 */
package com.talrato.moment.ui.biz.campaign.vc;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.biz.view.BusinessAreaRadiusSeekBar;

public class BizAreaSelectionPage_ViewBinding implements Unbinder {
  private BizAreaSelectionPage page;

  /**
   * Every field is required, so the layout passed in as `source` must contain all nine ids.
   */
  public BizAreaSelectionPage_ViewBinding(BizAreaSelectionPage page, View source) {
    this.page = page;

    page.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", ScrollView.class);
    page.locationTextView = Utils.findRequiredViewAsType(source, R.id.textview_location, "field 'locationTextView'", TextView.class);
    page.hintTextView = Utils.findRequiredViewAsType(source, R.id.textview_hint, "field 'hintTextView'", TextView.class);
    page.targetAreaImageView = Utils.findRequiredViewAsType(source, R.id.imageview_target_area, "field 'targetAreaImageView'", ImageView.class);
    page.markerImageView = Utils.findRequiredViewAsType(source, R.id.imageview_marker, "field 'markerImageView'", ImageView.class);
    page.transparentView = Utils.findRequiredView(source, R.id.view_transparent, "field 'transparentView'");
    page.radiusSeekBar = Utils.findRequiredViewAsType(source, R.id.biz_area_radius_seekbar, "field 'radiusSeekBar'", BusinessAreaRadiusSeekBar.class);
    page.hintMask = Utils.findRequiredView(source, R.id.hint_mask, "field 'hintMask'");
    page.focusPoiButton = Utils.findRequiredViewAsType(source, R.id.button_focus_poi, "field 'focusPoiButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    // Unbinding works only once. The page reference is cleared first, so a second call throws
    // IllegalStateException, and the fields are then nulled so the page no longer refers to its
    // views.
    BizAreaSelectionPage page = this.page;
    if (page == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.page = null;

    page.scrollView = null;
    page.locationTextView = null;
    page.hintTextView = null;
    page.targetAreaImageView = null;
    page.markerImageView = null;
    page.transparentView = null;
    page.radiusSeekBar = null;
    page.hintMask = null;
    page.focusPoiButton = null;
  }
}
