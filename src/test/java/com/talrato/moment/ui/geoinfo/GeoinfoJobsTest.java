package com.talrato.moment.ui.geoinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.StoreView;

@RunWith(RobolectricTestRunner.class)
public class GeoinfoJobsTest {

  /** G1, G6: a place picked on the home map opens its card; the card's Report sends the reason for that place. */
  @Test
  public void placeCardShowsThePlaceAndReportsIt() {
    TalratoActivity activity = AppHarness.startAsGuest();
    GeoInfo geo = new GeoInfo();
    geo.place.id = "plc-corner";
    geo.place.name = "Corner Shop";
    geo.place.address = "12 Market Street";
    AppHarness.homeMap(activity).showGeoInfo(geo);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains("Corner Shop") && AppHarness.visibleTexts().contains("12 Market Street"));

    GeoinfoView card = GeoinfoView.find(AppHarness.homeMap(activity));
    RoboMenuItem report = new RoboMenuItem(11);
    report.setGroupId(card.hashCode());
    card.onContextItemSelected(report);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.edittext)).setText("closed for good");
    dialog.findViewById(R.id.button_send).performClick();
    AppHarness.waitFor(() -> StoreView.reports(AppHarness.server()).stream().anyMatch(r -> "report/geo".equals(r.optString("path"))));
    JSONObject sent = StoreView.reports(AppHarness.server()).stream().filter(r -> "report/geo".equals(r.optString("path"))).reduce((a, b) -> b).get();
    assertEquals("plc-corner", sent.optString("id"));
    assertEquals("closed for good", sent.optString("m"));
  }

  /** G3: a place card with its mini map, as a post shows it; the map snapshot opens the place's map page. */
  @Test
  public void mapSnapshotOpensThePlaceMap() {
    TalratoActivity activity = AppHarness.startAsGuest();
    GeoInfo geo = new GeoInfo();
    geo.place.id = "plc-lake";
    geo.place.name = "Lake View";
    geo.place.position = new LatLng(24.1, 120.6);
    GeoinfoView.show(AppHarness.homeMap(activity), geo, null, true, true, null);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains("Lake View"));

    ImageView snapshot = activity.findViewById(R.id.imageview_screenshot);
    AppHarness.waitFor(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return snapshot.hasOnClickListeners();
    });
    snapshot.performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof GeoInfoMapFragment && activity.findTopLayerFragment().isResumed());
    assertEquals(geo.place.position, ((GeoInfoMapFragment) activity.findTopLayerFragment()).getMap().getCameraPosition().target);
  }
}
