package com.talrato.moment.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.map.poi.MapViewUtils;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.story.UserStory;
import com.talrato.moment.ui.discover.DiscoverPage;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Seed;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

  /**
   * Discover's search finds a place by its name; the query's own row opens the places
   * matching it on a map.
   */
  @Test
  public void searchFindsAPlaceAndShowsTheMatchesOnAMap() {
    TalratoActivity activity = AppHarness.startAsGuest();
    LatLng at = AppHarness.homeMap(activity).getMap().getCameraPosition().target;
    String mira = Seed.user(AppHarness.server(), "mira");
    Seed.post(AppHarness.server(), mira, "plc-lights", "Harbour Lights", at.latitude, at.longitude, "lights");

    activity.findViewById(R.id.view_search).performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof DiscoverPage);
    shadowOf(activity).clickMenuItem(R.id.menu_search);
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof SearchMapTabsPage);
    ((SearchView) activity.findViewById(R.id.search_view)).setQuery("harbour li", false);
    // the search runs once typing has paused for 300 ms
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    SearchMapTabsPage tabs = (SearchMapTabsPage) activity.findTopLayerFragment();
    AppHarness.waitFor(() -> AppHarness.find(tabs.getCurrentPage().getView(), "Harbour Lights") != null && AppHarness.find(tabs.getCurrentPage().getView(), "harbour li") != null);

    // this device reports no position, so the map of the matches opens on the default centre
    Seed.post(AppHarness.server(), mira, "plc-house", "Harbour Light House", MapViewUtils.DEFAULT_CENTER.latitude, MapViewUtils.DEFAULT_CENTER.longitude);
    clickRow(tabs.getCurrentPage().getView(), "harbour li");
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof SearchMultipleMapPage);
    SearchMultipleMapPage map = (SearchMultipleMapPage) activity.findTopLayerFragment();
    // the map page asks for the matches in its view once its camera has settled (0.6 s at most);
    // a drag of the map then offers the search of the area, which asks again
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    map.getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(MapViewUtils.DEFAULT_CENTER.latitude + 0.001, MapViewUtils.DEFAULT_CENTER.longitude)));
    AppHarness.waitFor(() -> AppHarness.view(activity, R.id.search_view).isShown());
    AppHarness.view(activity, R.id.search_view).performClick();
    AppHarness.waitFor(() -> map.getMajorLayer() != null
        && map.getMajorLayer().getAlgorithm().getItems().stream().anyMatch(p -> "Harbour Light House".equals(p.place.name)));
  }

  /** With three people and three places around, Discover's search suggests all six. */
  @Test
  public void searchSuggestsThreePeopleAndThreePlacesAround() {
    TalratoActivity activity = AppHarness.startAsGuest();
    // a spot of its own, away from the other tests' people and places
    LatLng at = new LatLng(64.1466, -21.9426);
    for (int i = 0; i < 3; i++) {
      String uid = "walker" + i + Long.toString(System.nanoTime() % 1_000_000L, 36);
      Seed.post(AppHarness.server(), Seed.user(AppHarness.server(), uid), "plc-" + uid, "Fjord Steps " + uid, at.latitude + i * 0.001, at.longitude);
    }
    AppHarness.homeMap(activity).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(at, 15));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    // the suggestions that an earlier test's Discover and search kept, which a new process starts without
    ObjectRegistry.getInstance().removeByPrefix("search:suggested");
    ObjectRegistry.getInstance().removeByPrefix("SearchAllPage");

    activity.findViewById(R.id.view_search).performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof DiscoverPage);
    AppHarness.waitFor(() -> ObjectRegistry.getInstance().contains("search:suggested:users") && ObjectRegistry.getInstance().contains("search:suggested:places"));
    shadowOf(activity).clickMenuItem(R.id.menu_search);
    AppHarness.waitFor(() -> ObjectRegistry.getInstance().contains("SearchAllPage:suggestion:"));
    List<?> suggested = (List<?>) ObjectRegistry.getInstance().get("SearchAllPage:suggestion:");
    assertEquals(3, suggested.stream().filter(s -> s instanceof UserStory).count());
    assertEquals(3, suggested.stream().filter(s -> s instanceof GeoInfo).count());
  }

  /** Taps the result row of the page that shows the text. */
  static void clickRow(View page, String text) {
    View row = AppHarness.find(page, text);
    while (!row.hasOnClickListeners()) row = (View) row.getParent();
    row.performClick();
    // a row tap holds off further taps for a moment (ClickThrottle), which passes here
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
  }

}
