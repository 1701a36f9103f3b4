/*
 * Robolectric tests that drive the app from a guest start against the harness server: giving up a
 * claimed place from the settings with a reason, reporting a place from a post's place card,
 * opening the place map from the card's map snapshot, and the claim tutorial's finish button.
 * Claims are seeded through BizSeed and given up again after every test by giveUpClaims. Sent
 * reports are read back from StoreView, and only the last one on the expected path is checked.
 * imageOf and containsText search view trees depth-first, and the public placeCardOfPost and pick
 * set up a place card and work its menu.
 */
package com.talrato.moment.ui.geoinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.post.PostJobsTest;
import com.talrato.moment.ui.post.PostPage;
import com.talrato.moment.ui.profile.ProfileMoreFunctionsPage;
import com.talrato.moment.ui.profile.ProfileSettingPage;
import com.talrato.moment.ui.profile.showroom.ClaimedPlaceManagementPage;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.BizSeed;
import standin.Seed;
import standin.StoreView;

@RunWith(RobolectricTestRunner.class)
public class GeoinfoJobsTest {

  /** Claims left by a test that stopped half-way are given up, so later tests' users are no business. */
  @After
  public void giveUpClaims() {
    // The id is null when no user was signed in, and then there is nothing to unclaim.
    String me = AccountStore.getCurrentUserId();
    if (me != null) BizSeed.unclaimAll(AppHarness.server(), me);
  }

  /** The shown image in the view whose picture came from the drawable. */
  private static View imageOf(View view, int drawable) {
    // An image counts only if it is shown, has a drawable, and Robolectric's shadow records that
    // drawable as built from the given resource id; otherwise the children are searched in order
    // and the first match wins.
    if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() != null
        && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable) return view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = imageOf(((ViewGroup) view).getChildAt(i), drawable);
        if (found != null) return found;
      }
    }
    // The caller clicks the result at once, so no match ends the test with a NullPointerException.
    return null;
  }

  /**
   * A business's settings list its claimed places; one is given up with a reason, which the
   * server hears as a report, and the list keeps the other.
   */
  @Test
  public void claimedPlaceIsGivenUpWithAReason() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String me = AccountStore.getCurrentUserId();
    // Two claims on one user give the settings count "2" and let one place stay listed after the
    // other is given up.
    BizSeed.claim(AppHarness.server(), me, "plc-pier-shop", "Pier Shop", 25.0339, 121.5645);
    BizSeed.claim(AppHarness.server(), me, "plc-dock-cafe", "Dock Cafe", 25.0341, 121.5650);
    // Reloading the user picks up the new claims, and the wait below polls until the user reads as
    // a business.
    ServiceManager.getInstance(activity).settings.loadUser(null);
    AppHarness.waitFor(() -> AccountStore.getCurrentUser().isBiz);

    ProfileMoreFunctionsPage.open(AppHarness.homeMap(activity), new ArrayList<>());
    AppHarness.top(activity, ProfileMoreFunctionsPage.class);
    AppHarness.view(activity, R.id.view_settings).performClick();
    AppHarness.top(activity, ProfileSettingPage.class);
    // The claimed-places row formats the claim count into its string, so "2" stands for both
    // seeded places.
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.setting_claimed_geoinfos, "2")));
    AppHarness.view(activity, R.id.setting_claimed_place_view).performClick();
    AppHarness.top(activity, ClaimedPlaceManagementPage.class);
    RecyclerView list = AppHarness.view(activity, R.id.claimed_place_listview);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains("Pier Shop") && AppHarness.visibleTexts().contains("Dock Cafe"));

    // Only the rows the RecyclerView has laid out are searched; the last row whose text is exactly
    // "Pier Shop" is kept, and row stays null if none is.
    View row = null;
    for (int i = 0; i < list.getChildCount(); i++) {
      if (containsText(list.getChildAt(i), "Pier Shop")) row = list.getChildAt(i);
    }
    imageOf(row, R.drawable.unclaim_poi_btn).performClick();
    // This reason choice is the one the server later receives as "r" equal to "1".
    AppHarness.view(activity, R.id.check_view_2).performClick();
    ((EditText) AppHarness.view(activity, R.id.msg_edit)).setText("moved away");
    AppHarness.view(activity, R.id.unclaim_button).performClick();
    AppHarness.clickText(activity.getString(R.string.yes));

    // no campaigns there: the place is given up at once, with thanks
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.unclaimed_geoinfos_thank_you, AccountStore.getCurrentUser().uid)));
    // Reports on other paths are dropped, and reduce((a, b) -> b) keeps the newest one; get()
    // throws if no such report has arrived.
    JSONObject sent = StoreView.reports(AppHarness.server()).stream().filter(r -> "report/uc_plc".equals(r.optString("path"))).reduce((a, b) -> b).get();
    assertEquals("plc-pier-shop", sent.optString("id"));
    assertEquals("moved away", sent.optString("m"));
    assertEquals("1", sent.optString("r"));
    // The list must lose Pier Shop yet still show Dock Cafe, so only the chosen claim was given
    // up.
    AppHarness.waitFor(() -> !AppHarness.visibleTexts().contains("Pier Shop") && AppHarness.visibleTexts().contains("Dock Cafe"));
  }

  private static boolean containsText(View view, String text) {
    // A TextView (buttons and edit fields included) must hold exactly the text, not merely contain
    // it; groups are searched child by child.
    if (view instanceof android.widget.TextView) return text.contentEquals(((android.widget.TextView) view).getText());
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (containsText(((ViewGroup) view).getChildAt(i), text)) return true;
    }
    return false;
  }

  /** The place card that a post at this place shows, the post opened by its shared link. */
  public static GeoinfoView placeCardOfPost(TalratoActivity activity, String placeId, String name, double lat, double lng) {
    // A user "vera" posts at the place, and the post is opened through its shared link; the wait
    // lasts until the page has a place card and the place's name is visible.
    String post = Seed.post(AppHarness.server(), Seed.user(AppHarness.server(), "vera"), placeId, name, lat, lng);
    PostPage<?> page = PostJobsTest.openLink(activity, post);
    AppHarness.waitFor(() -> GeoinfoView.find(page) != null && AppHarness.visibleTexts().contains(name));
    // find is called again because the card only exists once the wait has passed.
    return GeoinfoView.find(page);
  }

  /** The card's context menu item with this id, as its more button offers it. */
  public static void pick(GeoinfoView card, int id) {
    // The real menu is never opened: a fake item with the wanted id and the card's hashCode as its
    // group id is handed straight to the card's selection handler.
    RoboMenuItem item = new RoboMenuItem(id);
    item.setGroupId(card.hashCode());
    card.onContextItemSelected(item);
  }

  /** A post's place card shows the place; the card's Report sends the reason for that place. */
  @Test
  public void placeCardShowsThePlaceAndReportsIt() {
    TalratoActivity activity = AppHarness.startAsGuest();
    // Item 11 is picked on a fresh card, and its reply opens the dialog read just below.
    pick(placeCardOfPost(activity, "plc-corner", "Corner Shop", 25.0335, 121.5650), 11);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.edittext)).setText("closed for good");
    dialog.findViewById(R.id.button_send).performClick();
    // The app sends the report asynchronously, so the test first waits for any report on this
    // path.
    AppHarness.waitFor(() -> StoreView.reports(AppHarness.server()).stream().anyMatch(r -> "report/geo".equals(r.optString("path"))));
    JSONObject sent = StoreView.reports(AppHarness.server()).stream().filter(r -> "report/geo".equals(r.optString("path"))).reduce((a, b) -> b).get();
    assertEquals("plc-corner", sent.optString("id"));
    assertEquals("closed for good", sent.optString("m"));
  }

  /** A post's place card with its mini map; the map snapshot opens the place's map page. */
  @Test
  public void mapSnapshotOpensThePlaceMap() {
    TalratoActivity activity = AppHarness.startAsGuest();
    placeCardOfPost(activity, "plc-lake", "Lake View", 24.1, 120.6);
    ImageView snapshot = activity.findViewById(R.id.imageview_screenshot);
    AppHarness.waitFor(() -> {
      // Each poll moves the main looper on by 100 ms so delayed work can attach the snapshot's
      // click listener.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return snapshot.hasOnClickListeners();
    });
    snapshot.performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof GeoInfoMapFragment && activity.findTopLayerFragment().isResumed());
    // LatLng equality is exact, so the camera must sit precisely on the post's coordinates.
    assertEquals(new LatLng(24.1, 120.6), ((GeoInfoMapFragment) activity.findTopLayerFragment()).getMap().getCameraPosition().target);
  }

  /**
   * The claim tutorial offers its finish button on its last page only, also when that page is left
   * at once.
   */
  @Test
  public void claimTutorialOffersFinishOnItsLastPageOnly() {
    TalratoActivity activity = AppHarness.startAsGuest();
    // The place exists only in the intent and was never seeded on the server; only its id and name
    // are set.
    GeoInfo place = new GeoInfo();
    place.place.id = "plc-tutorial";
    place.place.name = "Tutorial Corner";
    ClaimPlaceTutorialActivity tutorial = Robolectric.buildActivity(ClaimPlaceTutorialActivity.class,
        ClaimPlaceTutorialActivity.createIntent(activity, place)).setup().get();
    ViewPager pages = tutorial.findViewById(R.id.tutorial_gallery);
    View finish = tutorial.findViewById(R.id.tutorial_finish_button);
    // Page index 2 is jumped to without animation, and 600 ms of idling lets any delayed
    // visibility change run.
    pages.setCurrentItem(2, false);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    assertEquals(View.VISIBLE, finish.getVisibility());

    // Page 2 is revisited for only 200 ms and then left; after a further 600 ms the button must be
    // gone, so work begun on that brief visit must not show it.
    pages.setCurrentItem(1, false);
    pages.setCurrentItem(2, false);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    pages.setCurrentItem(1, false);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    assertEquals(View.GONE, finish.getVisibility());
  }
}
