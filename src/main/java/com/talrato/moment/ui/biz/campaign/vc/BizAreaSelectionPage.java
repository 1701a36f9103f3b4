/*
 * Lets the user pick a place and a circular area on a map for a campaign, then returns the place,
 * the area and the path of a saved JPEG snapshot to the caller. When the map is ready it either
 * restores the campaign's saved place and area or centres on the current location. After that,
 * camera moves and radius changes update `area`, and a place chosen in ClaimedGeoinfoPickPage
 * replaces `place`. Any real change sets `dirty`. The confirm item appears only when the place has
 * a valid position and the page is dirty. Confirming captures the map, writes the file and
 * finishes with RESULT_OK. Backing out of a dirty, valid area asks whether to discard the changes.
 */
package com.talrato.moment.ui.biz.campaign.vc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.model.biz.campaign.Campaign;
import com.talrato.moment.sdk.model.biz.campaign.CampaignArea;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.ui.biz.BizDialogs;
import com.talrato.moment.ui.biz.ClaimedGeoinfoPickPage;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.ui.biz.view.BusinessAreaMapFragment;
import com.talrato.moment.ui.biz.view.BusinessAreaRadiusSeekBar;
import com.talrato.moment.util.BitmapUtils;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.LocationUtils;
import com.talrato.moment.util.ViewUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import org.parceler.Parcels;

public class BizAreaSelectionPage extends LayerFragment {
  /**
   * Taken from IdGenerator, so callers can match this page's result in their own onResultReceived.
   */
  public static final int REQUEST_CODE = IdGenerator.nextId();
  private static final String TAG = "BizAreaSelectionPage";

  private Campaign campaign;

  @BindView(R.id.scrollview) ScrollView scrollView;
  @BindView(R.id.textview_location) TextView locationTextView;
  @BindView(R.id.textview_hint) TextView hintTextView;
  @BindView(R.id.imageview_target_area) ImageView targetAreaImageView;
  @BindView(R.id.imageview_marker) ImageView markerImageView;
  @BindView(R.id.view_transparent) View transparentView;
  @BindView(R.id.biz_area_radius_seekbar) BusinessAreaRadiusSeekBar radiusSeekBar;
  @BindView(R.id.hint_mask) View hintMask;
  @BindView(R.id.button_focus_poi) ImageButton focusPoiButton;

  private BusinessAreaMapFragment mapFragment;

  private Place place = new Place();
  private CampaignArea area = new CampaignArea();
  /**
   * Set through markDirty, and also set directly when a different place is picked. It controls
   * both the confirm menu and the discard prompt.
   */
  boolean dirty;

  @SuppressLint("ClickableViewAccessibility")
  private final View.OnTouchListener touchListener = this::onMapTouch;

  /**
   * On DOWN and MOVE the scroll view is told not to intercept touches, so a drag pans the map
   * instead of scrolling the page. Returning false lets the event reach the map underneath. UP
   * releases the scroll view; it and any other action are consumed.
   */
  private boolean onMapTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        scrollView.requestDisallowInterceptTouchEvent(true);
        return false;
      case MotionEvent.ACTION_UP:
        scrollView.requestDisallowInterceptTouchEvent(false);
        return true;
      case MotionEvent.ACTION_MOVE:
        scrollView.requestDisallowInterceptTouchEvent(true);
        return false;
      default:
        return true;
    }
  }

  /**
   * Within this page, `editable` only changes how the location label looks. The result comes back
   * under REQUEST_CODE.
   */
  public static void show(LayerFragment page, Campaign campaign, boolean editable) {
    Bundle args = new Bundle();
    args.putBoolean("editable", editable);

    BizAreaSelectionPage fragment = new BizAreaSelectionPage();
    fragment.campaign = campaign;
    page.startFragmentForResult(fragment, REQUEST_CODE, args);
  }

  @Override public int getLayoutResId() {
    return R.layout.biz_area_selection_page;
  }

  @Override public void onFragmentCreated(View rootView, Bundle savedInstanceState) {
    super.onFragmentCreated(rootView, savedInstanceState);

    locationTextView.setOnClickListener(this::onLocationClick);
    // show the saved place
    if (campaign.place.hasValidName()) {
      locationTextView.setText(campaign.place.name);
    }
    // A read-only page drops the label's background and shows a location icon at its start.
    if (!getArguments().getBoolean("editable")) {
      locationTextView.setBackground(null);
      locationTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.location_icon_publishpage, 0, 0, 0);
    }

    // show hint and question mark
    SpannableStringBuilder builder;
    // Two spaces are appended, and the ImageSpan covers only the last one. The final character
    // becomes the question-mark icon and the first space stays as a gap. For example, a hint of
    // length 20 becomes length 22, with the span covering 21 to 22.
    builder = new SpannableStringBuilder(getString(R.string.zoom_and_move_map)).append("  ");
    builder.setSpan(new ImageSpan(getContext(), R.drawable.question_btn_m),
        builder.length() - 1, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    hintTextView.setText(builder, TextView.BufferType.SPANNABLE);
    hintTextView.setOnClickListener(this::onHintClick);

    // the radius seek bar
    radiusSeekBar.setEnabled(false);
    radiusSeekBar.setOnRadiusChangeListener(this::onRadiusChanged);

    mapFragment = (BusinessAreaMapFragment) getChildFragmentManager().findFragmentById(R.id.biz_area_fragment);
    mapFragment.setCallback(new BusinessAreaMapFragment.MapCallback() {
      @Override public void onReady() {
        // With a saved position, the page works on clones of the campaign's place and area.
        // Without one, `place` stays empty, so onCameraSettled ignores camera moves until a place
        // is picked.
        if (campaign.place.hasValidPosition()) {
          // restore the saved data
          place = campaign.place.clone();
          area = campaign.area.clone();
          setLocation(campaign.place.name, campaign.area.position(), campaign.area.radius);
        } else {
          radiusSeekBar.resetRadius();
          mapFragment.centerOn(LocationService.getInstance(getContext()).getCurrentLatLng(),
              getResources().getInteger(R.integer.visit_campaign_area_radius_default));
        }
      }

      @Override public void onCameraSettled(LatLng position) {
        Logger.debug(TAG, "onPositionChanged: " + position);
        // Coordinates are rounded half-up to 6 decimals before comparing, so 25.03396789 becomes
        // 25.033968.
        double latitude = new BigDecimal(position.latitude).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        double longitude = new BigDecimal(position.longitude).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        if (place.hasValidPosition()) {
          // mark the page as "dirty" when user had manually moved the map
          if (!LocationUtils.isSameCoordinate(latitude, longitude, area.latitude, area.longitude)) {
            markDirty();
            if (area.isValid() && null == focusPoiButton.getTag()) {
              focusPoiButton.setEnabled(true);
              focusPoiButton.setVisibility(View.VISIBLE);
            } else {
              focusPoiButton.setTag(null);
              focusPoiButton.setVisibility(View.GONE);
            }
          }
          area.latitude = latitude;
          area.longitude = longitude;
        }
        Logger.debug(TAG, "onPositionChanged: " + position + " (" + latitude + ", " + longitude + "), dirty: " + dirty);
      }
    });

    focusPoiButton.setVisibility(View.GONE);
    focusPoiButton.setOnClickListener(this::onFocusPoiClick);
    transparentView.setOnTouchListener(touchListener);
  }

  private void onLocationClick(View view) {
    ClaimedGeoinfoPickPage.launch(this, campaign.place.id);
  }

  private void onHintClick(View view) {
    showDialog(BizDialogs.createGeoInfoHintDialog(getContext()));
  }

  private void onRadiusChanged(int radius) {
    // The label reads, for example, "500m". The page is marked dirty only when the value differs
    // from area.radius.
    radiusSeekBar.setText(String.format("%sm", String.valueOf(radius)));
    mapFragment.zoomTo(radius);
    if (area.radius != radius) {
      markDirty();
    }
    area.radius = radius;
    Logger.debug(TAG, "onRadiusChanged: " + radius + ", dirty: " + dirty);
  }

  private void onFocusPoiClick(View button) {
    if (place.hasValidPosition()) {
      // navigate to the location
      focusPoiButton.setTag("focusing_poi");
      focusPoiButton.setEnabled(false);
      mapFragment.moveCamera(place.position);
    }
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // make the map fragment a square
    ViewGroup mapView = (ViewGroup) mapFragment.getView();
    // A one-shot layout listener, removed on its first call, sizes the map as a square of its own
    // width and the target image at half that. For example, width 1080 gives a 1080x1080 map and a
    // 540x540 target.
    mapView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override public void onGlobalLayout() {
            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int width = mapView.getWidth();
            ViewGroup.LayoutParams layoutParams = mapView.getLayoutParams();
            layoutParams.height = width;
            layoutParams.width = width;
            mapView.setLayoutParams(layoutParams);

            layoutParams = targetAreaImageView.getLayoutParams();
            layoutParams.width = layoutParams.height = width / 2;
            targetAreaImageView.setLayoutParams(layoutParams);
          }
        });
  }

  @Override public void onResultReceived(int requestCode, int resultCode, Bundle data) {
    super.onResultReceived(requestCode, resultCode, data);
    if ((requestCode == ClaimedGeoinfoPickPage.REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
      GeoInfo geoInfo = Parcels.unwrap(data.getParcelable("data"));
      // `dirty` is set directly here instead of through markDirty. The invalidateOptionsMenu call
      // below still rebuilds the menu. The radius resets to the default rather than keeping the
      // previous one.
      if (!geoInfo.place.equals(place)) {
        dirty = true;
      }
      place = geoInfo.place;

      setLocation(place.name, place.position, getResources().getInteger(R.integer.visit_campaign_area_radius_default));

      // update the options menu
      getActivity().invalidateOptionsMenu();
      if (MiscPrefs.getInstance(getContext()).getFlag("geoinfo_selection_notice", true)) {
        Dialog dialog = BizDialogs.createGeoInfoSelectionDialog(getContext(), this::setNoticeDismissed);
        showDialog(dialog);
        View dialogView = dialog.findViewById(R.id.container);
        dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override public void onGlobalLayout() {
            dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) dialogView.getLayoutParams();
            // The dialog is placed just above the marker: the marker's y in the scroll view, minus
            // the dialog's height, plus 32dp. For example, 600 − 400 + 84 (32dp at density 2.625)
            // gives 284.
            layoutParams.topMargin = ViewUtils.getYRelativeTo(scrollView, markerImageView) - dialogView.getHeight() + ViewUtils.dpToPixels(32.0F);
            dialogView.setLayoutParams(layoutParams);
          }
        });
      }
    }
  }

  private void setNoticeDismissed(Boolean remember) {
    // Choosing to remember stores false, so the notice is not shown again.
    MiscPrefs.getInstance(getContext()).setFlag("geoinfo_selection_notice", !remember);
  }

  @Override public boolean handleBackPress() {
    Logger.debug(TAG, "onBackPressed { selected: " + area + ", campaign: " + campaign.area + " }");
    // The discard prompt appears only for a valid, dirty area. discardChanges calls
    // super.handleBackPress directly, so this check is not repeated.
    if (area.isValid() && dirty) {
      showDialog(BizDialogs.showDiscardChanges(getContext(), this::discardChanges));
      return true;
    }
    return super.handleBackPress();
  }

  private void discardChanges() {
    super.handleBackPress();
  }

  // ////////////////////////////////////////////////////////////////////////
  //
  // Option Menu
  //
  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    Logger.debug(TAG, "onCreateOptionsMenu: " + place.hasValidPosition() + ", " + dirty);
    if (place.hasValidPosition() && dirty) { inflater.inflate(R.menu.confirm, menu); }
  }

  @Override public boolean onOptionsItemSelected(final MenuItem item) {
    if (item.getItemId() == R.id.menu_confirm) {
      // The capture rectangle is a square as wide as the root view, taken from its top-left, which
      // matches the square map. saveResult is passed as the callback.
      CampaignUtils.captureAreaBitmap(getRootView(), new Rect(0, 0, getRootView().getWidth(), getRootView().getWidth()), area, this::saveResult);
    }
    return super.onOptionsItemSelected(item);
  }

  private void saveResult(Bitmap bitmap) {
    try {
      // The file name comes from campaign.place.id, not from the newly picked place. On
      // IOException the trace is printed and the page stays open.
      File file = FileUtils.createFile(campaign.place.id, "jpg");
      BitmapUtils.saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG);
      Bundle bundle = new Bundle();
      bundle.putParcelable("place", Parcels.wrap(place));
      bundle.putParcelable("area", Parcels.wrap(area));
      bundle.putString("path", file.getPath());
      finishWithResult(Activity.RESULT_OK, bundle);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void markDirty() {
    // The menu is invalidated only on the first change from clean to dirty.
    if (!dirty) {
      dirty = true;
      getActivity().invalidateOptionsMenu();
    }
  }

  private void setLocation(String name, LatLng position, int radius) {
    Logger.debug(TAG, "setLocation { name: " + name + ", position: " + position + ", radius: " + radius + " }");
    locationTextView.setText(name);
    mapFragment.setBoundary(position);
    mapFragment.centerOn(position, radius);
    radiusSeekBar.setRadius(radius);

    // reset the initial status
    removeHintMask();
  }

  /**
   * Only detaches the mask if it is still attached, so repeated calls from setLocation are
   * harmless. The seek bar is enabled each time.
   */
  private void removeHintMask() {
    ViewGroup viewGroup = (ViewGroup) hintMask.getParent();
    if (viewGroup != null) { viewGroup.removeView(hintMask); }
    radiusSeekBar.setEnabled(true);
  }

}
