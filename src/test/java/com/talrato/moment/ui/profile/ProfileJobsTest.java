/*
 * Drives the app's profile, showroom and following screens through Robolectric, each test starting
 * a guest session with AppHarness.startAsGuest and seeding the test server through Seed, BizSeed
 * and the shared Steps helpers. Most tests open a page from the home map, then poll with
 * AppHarness.waitFor until the expected text, view or server state appears, since loads and server
 * replies finish asynchronously. Server-side checks go through the app's own API classes,
 * unwrapped by call, so a test sees what another client would see. The private helpers search view
 * trees recursively for rows, swatches, hint masks and list items, or scroll the profile's
 * RecyclerView, and are built to sit inside waitFor conditions.
 */
package com.talrato.moment.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.map.MapDataLoader;
import com.talrato.moment.map.UserMapFragment;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.FollowingApi;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.model.QuantityUsers;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.ui.capture.CaptureActivity;
import com.talrato.moment.ui.common.ViewAllFramysPage;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter;
import com.talrato.moment.ui.profile.followers.FollowersPage;
import com.talrato.moment.ui.profile.following.FollowingLocationsMapPage;
import com.talrato.moment.ui.profile.following.FollowingLocationsSearchPage;
import com.talrato.moment.ui.profile.following.FollowingTabsFragment;
import com.talrato.moment.ui.profile.showroom.SavedCollectionsPage;
import com.talrato.moment.ui.profile.showroom.ShowroomPage;
import com.talrato.moment.ui.profile.showroom.UserPostListPage;
import com.talrato.moment.ui.profile.showroom.view.CollectionItem;
import com.talrato.moment.ui.profile.vh.sub.VisitedPlacesItemView;
import com.talrato.moment.util.HashUtils;
import com.talrato.moment.widget.color.ColorCircleView;
import com.talrato.moment.widget.color.ColorSelectView;
import com.talrato.moment.widget.color.MaskTutorialView;
import com.talrato.moment.widget.dialog.TutorialDialog;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BizSeed;
import standin.Seed;

/**
 * The profile, showroom and following jobs, from the app's start: from the home map's
 * profile button, or opening a page as the profile page's buttons open it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

  /**
   * Matches a whole entry of AppHarness.visibleTexts with contains, so a view holding the text
   * inside a longer string does not end the wait.
   */
  private static void awaitText(String text) {
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(text));
  }

  /**
   * Turns an asynchronous API request into a plain value by registering a handler and polling
   * until it has stored a result; the type T is chosen by the caller, often through an explicit
   * type witness.
   */
  private static <T> T call(Supplier<ResponseHandler<?>> request) {
    AtomicReference<Object> result = new AtomicReference<>();
    request.get().then(new ResponseHandler<Object>() {
      @Override public void onResult(Object value) {
        result.set(value);
      }
    });
    // The wait ends only once a non-null value has been stored, so this fits requests that answer
    // with an object.
    AppHarness.waitFor(() -> result.get() != null);
    // Because of erasure the cast is not checked here; a wrong T shows up as a ClassCastException
    // where the caller uses the value.
    @SuppressWarnings("unchecked") T value = (T) result.get();
    return value;
  }

  /** The list row (a RecyclerView's child) that shows the text. */
  private static View rowWithText(View view, String text) {
    // A RecyclerView's direct children are checked first, so the returned view is the whole row
    // rather than the TextView inside it.
    if (view instanceof RecyclerView) {
      RecyclerView list = (RecyclerView) view;
      for (int i = 0; i < list.getChildCount(); i++) if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
    }
    // When no row of this list matches, or the view is not a list, the search goes down into every
    // child group in order and returns the first row found, so nested lists are reached too.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View row = rowWithText(((ViewGroup) view).getChildAt(i), text);
        if (row != null) return row;
      }
    }
    return null;
  }

  /**
   * Depth-first check for a TextView whose text equals the string exactly.
   */
  private static boolean hasText(View view, String text) {
    // contentEquals compares against the CharSequence as shown, so styled or spanned text still
    // matches by its characters.
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
    }
    return false;
  }

  /** A showroom and a user's followed-by list keep their fields through a parcel. */
  @Test
  public void showroomAndFollowedByComeBackWholeFromAParcel() {
    User ann = new User();
    ann.id = "ann";
    ShowroomInfo showroom = new ShowroomInfo();
    showroom.srmId = "srm-harbour";
    showroom.srmN = "Harbour walks";
    showroom.owner = ann;
    // Writes the showroom into a Parcel and reads a new instance back, so the asserts see only
    // fields the parcel kept, including the nested owner.
    ShowroomInfo readShowroom = AppHarness.throughParcel(showroom);
    assertEquals("srm-harbour", readShowroom.srmId);
    assertEquals("Harbour walks", readShowroom.srmN);
    assertEquals("ann", readShowroom.owner.id);

    QuantityUsers followedBy = new QuantityUsers();
    // size is set apart from the users list (3 against one user), so the assert checks the stored
    // count survives as given rather than being rebuilt from the list.
    followedBy.size = 3;
    followedBy.users.add(ann);
    QuantityUsers readFollowedBy = AppHarness.throughParcel(followedBy);
    assertEquals(3, readFollowedBy.size);
    assertEquals("ann", readFollowedBy.users.get(0).id);
  }

  /** The home map's profile button opens my profile, titled with my id, its header counting my followers. */
  @Test
  public void profileButtonOpensMyProfile() {
    TalratoActivity activity = AppHarness.startAsGuest();
    User me = AccountStore.getCurrentUser();
    // The profile button on the home map is what opens my profile; no page is opened directly
    // here.
    AppHarness.view(activity, R.id.iv_profile).performClick();
    ProfilePage page = AppHarness.top(activity, ProfilePage.class);
    assertEquals(me.id, page.getUser().id);
    // The header shows my uid, while the page's user is matched by id just above.
    awaitText(me.uid);
    awaitText(activity.getString(R.string.follower));
  }

  /** My headshot's menu starts the capture page to upload a new headshot from the gallery. */
  @Test
  public void headshotMenuStartsTheUploadOfANewHeadshot() {
    TalratoActivity activity = AppHarness.startAsGuest();
    AppHarness.view(activity, R.id.iv_profile).performClick();
    AppHarness.top(activity, ProfilePage.class);
    // The photo layout is looked up inside the top fragment's view, so the wait also covers the
    // page still inflating its header.
    AppHarness.waitFor(() -> activity.findTopLayerFragment().getView().findViewById(R.id.profile_photo_layout) != null);
    AppHarness.view(activity, R.id.profile_photo_layout).performClick();
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.profile_menu_upload_a_video_or_photo)));
    // The menu is a list dialog, so its entry is chosen through the ListView adapter rather than a
    // clickable view.
    choose(activity.getString(R.string.profile_menu_upload_a_video_or_photo));
    Intent started;
    // Skips every other started intent, including those with no explicit component, until the
    // capture page's intent turns up or the queue runs out.
    do {
      started = shadowOf(activity).getNextStartedActivity();
    } while (started != null && (started.getComponent() == null || !CaptureActivity.class.getName().equals(started.getComponent().getClassName())));
    assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
    // The gallery request code travels as the "request_code" extra, with 0 as the default when it
    // is missing.
    assertEquals(CaptureActivity.REQUEST_GALLERY, started.getIntExtra("request_code", 0));
    assertEquals(4097, started.getIntExtra("capture_type", 0));
  }

  /**
   * A business's colour button opens the colour picker, which lays itself out and settles; a
   * colour picked there colours my profile.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void colourPickedInThePickerColoursMyProfile() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String me = AccountStore.getCurrentUserId();
    // Claiming a place on the server makes my account a business one once the user is reloaded.
    BizSeed.claim(AppHarness.server(), me, "plc-colour", "Dye Works", 25.0341, 121.5641);
    try {
      // Reloads my user from the server; the next wait holds until the cached current user reports
      // isBiz.
      ServiceManager.getInstance(activity).settings.loadUser(null);
      AppHarness.waitFor(() -> AccountStore.getCurrentUser().isBiz);
      MiscPrefs prefs = MiscPrefs.getInstance(activity); // the first-use hints were seen before
      prefs.setHasBizCoverIntroductionShown(true);
      prefs.setHasBizIntroductionShown(true);
      prefs.setHasBizClaimIntroductionShown(true);
      AppHarness.view(activity, R.id.iv_profile).performClick();
      AppHarness.top(activity, ProfilePage.class);
      AppHarness.waitFor(() -> activity.findTopLayerFragment().getView().findViewById(R.id.button_change_color) != null
          && activity.findTopLayerFragment().getView().findViewById(R.id.button_change_color).isShown());
      AppHarness.view(activity, R.id.button_change_color).performClick();
      // The colour button opens the picker as a dialog, so the latest dialog's decor view is the
      // picker's root.
      View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
      // Waits, with 5000 given as the limit, until no layout pass is pending, so the swatches
      // exist and have their colours before one is searched.
      AppHarness.waitFor(() -> !picker.isLayoutRequested(), 5000);
      // The same int is used to find the swatch and then to check the profile's colour circle, so
      // the pick is proven to have reached the profile.
      swatch(picker, 0xFF5DA6F7).performClick();
      ColorCircleView colour = AppHarness.view(activity, R.id.color_view);
      AppHarness.waitFor(() -> colour.getColor() == 0xFF5DA6F7);
    } finally {
      // Unclaiming in finally keeps my account from staying a business for later tests, even when
      // an assert fails.
      BizSeed.unclaimAll(AppHarness.server(), me);
    }
  }

  /** The colour picker's swatch of this colour. */
  private static View swatch(View view, int colour) {
    // Depth-first search for the ColorSelectView whose circle holds exactly this colour; returns
    // null when none does.
    if (view instanceof ColorSelectView && ((ColorSelectView) view).colorCircle.getColor() == colour) return view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = swatch(((ViewGroup) view).getChildAt(i), colour);
      if (found != null) return found;
    }
    return null;
  }

  /** Another user's profile menu reports them with a reason. */
  @Test
  public void reportAUserFromTheirProfile() {
    TalratoActivity activity = AppHarness.startAsGuest();
    User other = Steps.newUser();
    // Opens another user's profile from the home map with the user object already loaded.
    ProfilePage.open(AppHarness.homeMap(activity), other);
    ProfilePage page = AppHarness.top(activity, ProfilePage.class);
    awaitText(other.uid);
    page.onOptionsItemSelected(new RoboMenuItem(0)); // the menu's settings icon opens the user menu
    // The report entry is built by hand with item id 4 and the page's hashCode as its group id,
    // then handed straight to onContextItemSelected.
    RoboMenuItem report = new RoboMenuItem(4);
    report.setGroupId(page.hashCode());
    page.onContextItemSelected(report);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.report_reason_fake_account)));
    AppHarness.clickText(activity.getString(R.string.report_reason_fake_account));
    // The report succeeded once the latest toast shows the success text.
    AppHarness.waitFor(() -> activity.getString(R.string.report_successfully).equals(ShadowToast.getTextOfLatestToast()));
  }

  /** Another user's about-me is translated on request; the link then flips between the translation and the original. */
  @Test
  public void aboutMeIsTranslatedOnRequest() {
    TalratoActivity activity = AppHarness.startAsGuest();
    User other = Steps.newUser();
    // Seeds an about-me for the other user before the profile loads it.
    Seed.about(AppHarness.server(), other.id, "Hola desde el puerto");
    ProfilePage.open(AppHarness.homeMap(activity), other);
    AppHarness.top(activity, ProfilePage.class);
    RecyclerView rows = AppHarness.view(activity, R.id.listview);
    // scrollTo runs again on every poll, so the about-me row is scrolled into view once the
    // adapter has it.
    AppHarness.waitFor(() -> scrollTo(rows, ProfileAdapter.ItemId.ABOUT_ME) && AppHarness.visibleTexts().contains("Hola desde el puerto"));
    AppHarness.clickText(activity.getString(R.string.see_translation));
    // After a translation the link text switches to see_original, and back again on the next tap.
    awaitText(activity.getString(R.string.see_original));
    AppHarness.clickText(activity.getString(R.string.see_original));
    awaitText(activity.getString(R.string.see_translation));
  }

  /**
   * A business's own profile shows its first-use hints in turn (cover, theme, claimed place),
   * each tap on the mask going on to the next, and not again once seen.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void businessProfileShowsItsHintsOnce() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String me = AccountStore.getCurrentUserId();
    BizSeed.claim(AppHarness.server(), me, "plc-hints", "Tea House", 25.0339, 121.5645);
    try {
      ServiceManager.getInstance(activity).settings.loadUser(null);
      // Without the business flag none of the three hints would be offered.
      AppHarness.waitFor(() -> AccountStore.getCurrentUser().isBiz);
      MiscPrefs prefs = MiscPrefs.getInstance(activity);
      AppHarness.view(activity, R.id.iv_profile).performClick();
      AppHarness.top(activity, ProfilePage.class);
      // The cover hint flag is already set while its hint is showing, so this wait proves the
      // first hint is up.
      AppHarness.waitFor(() -> hint() != null && hint().isShown() && prefs.hasBizCoverIntroductionShown());
      hint().performClick();
      // Each tap on the mask moves on, and the next flag turning true marks the next hint being
      // shown.
      AppHarness.waitFor(() -> prefs.hasBizIntroductionShown());
      hint().performClick();
      AppHarness.waitFor(() -> prefs.hasBizClaimIntroductionShown());
      hint().performClick();
      // After the third tap no tutorial dialog is showing.
      AppHarness.waitFor(() -> hint() == null);

      // Keeps the first profile page so the wait below can tell a newly opened page from it.
      ProfilePage first = AppHarness.top(activity, ProfilePage.class);
      ProfilePage.openMine(AppHarness.homeMap(activity));
      AppHarness.waitFor(() -> activity.findTopLayerFragment() != first && activity.findTopLayerFragment() instanceof ProfilePage);
      // the page looks for hints to show half a second after it shows
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
      // With all flags set by the first visit, the second page shows no hint even after its delay
      // has passed.
      assertEquals(null, hint());
    } finally {
      BizSeed.unclaimAll(AppHarness.server(), me);
    }
  }

  /** The mask of the showing hint dialog. */
  private static MaskTutorialView hint() {
    // Returns null unless the latest dialog is a TutorialDialog that is still showing; otherwise
    // the mask is the first child of its content view.
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (!(dialog instanceof TutorialDialog) || !dialog.isShowing()) return null;
    return (MaskTutorialView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
  }

  /** My visited places' "more" opens all my framys. */
  @Test
  public void visitedPlacesOpenAllMyFramys() {
    TalratoActivity activity = AppHarness.startAsGuest();
    User me = AccountStore.getCurrentUser();
    // Two posts at different places give me visited places to list.
    Seed.post(AppHarness.server(), me.id, "pl4", "Lighthouse", 25.10, 121.60);
    Seed.post(AppHarness.server(), me.id, "pl5", "Night market", 25.06, 121.53);
    AppHarness.view(activity, R.id.iv_profile).performClick();
    AppHarness.top(activity, ProfilePage.class);
    RecyclerView rows = AppHarness.view(activity, R.id.listview);
    // the section opens on my showrooms (my framys' own showroom holds the posts); its other tab shows the places
    AppHarness.waitFor(() -> scrollToEnd(rows) && AppHarness.visibleTexts().contains(activity.getString(R.string.visited_places)));
    AppHarness.clickText(activity.getString(R.string.visited_places));
    // Waits for the visited-places item to exist in the top page and for its all-framys button to
    // be on screen before clicking it.
    AppHarness.waitFor(() -> AppHarness.find(activity.findTopLayerFragment().getView(), VisitedPlacesItemView.class) != null
        && AppHarness.find(activity.findTopLayerFragment().getView(), VisitedPlacesItemView.class).allFramysButton.isShown());
    AppHarness.find(activity.findTopLayerFragment().getView(), VisitedPlacesItemView.class).allFramysButton.performClick();
    AppHarness.top(activity, ViewAllFramysPage.class);
  }

  /** Chooses the item of the showing list dialog (a ListView's item, not a clickable view). */
  private static void choose(String item) {
    // Only the latest dialog's first ListView is searched.
    ListView list = AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Items are compared with equals against the string, so this works for adapters whose items
      // are the shown strings.
      if (item.equals(list.getAdapter().getItem(i))) {
        list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
        return;
      }
    }
    // Fails the test when the dialog has no such item rather than silently doing nothing.
    throw new AssertionError("no " + item + " in the list");
  }

  /**
   * Scrolls to each position whose view type equals the row's ordinal, so with several matches the
   * list ends on the last one.
   */
  private static boolean scrollTo(RecyclerView list, ProfileAdapter.ItemId row) {
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      if (list.getAdapter().getItemViewType(i) == row.ordinal()) list.scrollToPosition(i);
    }
    // Always true, so it can be chained before the real check inside a waitFor condition and run
    // on every poll.
    return true;
  }

  /**
   * Scrolls to the last adapter position, again returning true so it can sit inside a waitFor
   * condition.
   */
  private static boolean scrollToEnd(RecyclerView list) {
    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    return true;
  }

  /** My showrooms page makes a new showroom and deletes it, on the server too. */
  @Test
  public void showroomsAreMadeAndDeleted() {
    TalratoActivity activity = AppHarness.startAsGuest();
    User me = AccountStore.getCurrentUser();
    // Opens the showrooms page directly with my user and an empty list, as the profile page's
    // view-all button would.
    ShowroomPage.open(AppHarness.homeMap(activity), "BizProfile_ShowroomViewAll", 4097, me, new ArrayList<>());
    AppHarness.top(activity, ShowroomPage.class);
    String add = activity.getString(R.string.publish_new_showroom);
    awaitText(add);
    AppHarness.clickText(add);
    // The add button opens a dialog whose EditText takes the new showroom's name.
    AppHarness.waitFor(() -> AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class) != null);
    AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Weekend trips");
    AppHarness.clickText(activity.getString(R.string.ok));
    awaitText("Weekend trips");
    // Checks the server's list as well as the screen, through ProfileApi.
    assertTrue(showroomNames(me).contains("Weekend trips"));

    // The long press goes to the row's base layout, found from the row that shows the new name.
    rowWithText(activity.findTopLayerFragment().getView(), "Weekend trips").findViewById(R.id.showroominfo_base_layout).performLongClick();
    // Waits for the long-press menu, a list dialog, before choosing delete from it.
    AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class) != null);
    choose(activity.getString(R.string.delete));
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.yes)));
    AppHarness.clickText(activity.getString(R.string.yes));
    // Each poll asks the server again, until the deleted showroom is gone from its list.
    AppHarness.waitFor(() -> !showroomNames(me).contains("Weekend trips"));
  }

  private static List<String> showroomNames(User user) {
    List<String> names = new ArrayList<>();
    // The type witness fixes call's result as a list of ShowroomInfo so the loop can read each
    // name.
    for (ShowroomInfo info : ProfileJobsTest.<List<ShowroomInfo>>call(() -> ProfileApi.getShowrooms(user.id))) names.add(info.getSrmN());
    return names;
  }

  /**
   * My following's locations tab lists a place I follow; its first row opens the map of my
   * places, and the tab's search finds the place by name.
   */
  @Test
  public void followingLocationsListMapAndSearch() {
    TalratoActivity activity = AppHarness.startAsGuest();
    User me = AccountStore.getCurrentUser();
    // A nanoTime suffix gives the place a fresh id on each run, so earlier follows do not collide.
    BizSeed.followPlace(AppHarness.server(), me.id, "pl-f10-" + System.nanoTime(), "Tea garden", 24.99, 121.58);
    FollowingTabsFragment.openFollowingPage(AppHarness.homeMap(activity), me, new ArrayList<>());
    FollowingTabsFragment tabs = AppHarness.top(activity, FollowingTabsFragment.class);
    // Index 1 is the locations tab; it loads its rows after the page is selected.
    tabs.viewPager.setCurrentItem(1);
    AppHarness.waitFor(() -> rowWithText(tabs.getView(), "Tea garden") != null);

    // The matching row's parent is the places RecyclerView, whose first child is used below.
    RecyclerView places = (RecyclerView) rowWithText(tabs.getView(), "Tea garden").getParent();
    places.getChildAt(0).performClick(); // the show-on-map row
    FollowingLocationsMapPage map = AppHarness.top(activity, FollowingLocationsMapPage.class);
    AppHarness.waitFor(() -> Steps.mapShows(map, "Tea garden"));
    // Going back from the map page returns to the same tabs page.
    map.handleBackPress();
    AppHarness.top(activity, FollowingTabsFragment.class);

    // The action bar's next button opens the location search page.
    tabs.actionBar.findViewById(R.id.button_next).performClick();
    // typing two letters or more in the page's search field starts the search
    AppHarness.top(activity, FollowingLocationsSearchPage.class).startSearch("tea");
    awaitText("Tea garden");
  }

  /**
   * A user's journey map ends its load also when the user's places can't be fetched (a blank
   * path here, see README).
   */
  @Test
  public void journeyMapEndsItsLoadWhenItsPlacesFail() {
    TalratoActivity activity = AppHarness.startAsGuest();
    User user = Steps.newUser();
    // Gives the user a position before the map page opens.
    user.profile.place.position = new LatLng(25.0330, 121.5654);
    UserMapFragment.show(AppHarness.homeMap(activity), user);
    UserMapFragment map = AppHarness.top(activity, UserMapFragment.class);
    // The map provider exists only once the map page has set it up, so the listener is added after
    // this wait.
    AppHarness.waitFor(() -> map.getMapProvider() != null);
    AtomicBoolean ended = new AtomicBoolean();
    // Only onEnd matters here; start and merge callbacks are ignored.
    map.getMapProvider().addListener(new MapDataLoader.Listener() {
      @Override public void onStart() {}
      @Override public void onMerge(List<PointOfInterest> major, List<PointOfInterest> minor, List<PointOfInterest> avatars) {}
      @Override public void onEnd() { ended.set(true); }
    });
    // Starts the tile query whose load must end even though the places fetch fails.
    map.queryDefaultTiles();
    AppHarness.waitFor(ended::get);
  }

  /** A user's post that a business collected shows on the user's profile; its line opens who collected it. */
  @Test
  public void collectedByABusinessListsTheBusiness() {
    TalratoActivity activity = AppHarness.startAsGuest();
    // The suffix keeps both seeded uids unique across runs.
    String n = String.valueOf(System.nanoTime() % 1_000_000);
    String author = Seed.user(AppHarness.server(), "author" + n), shop = Seed.user(AppHarness.server(), "shop" + n);
    BizSeed.claim(AppHarness.server(), shop, "pl-f13-" + n, "Corner shop", 25.07, 121.52);
    // The author's post at the shop's place goes into the shop's collection, so the author's
    // profile gains a collected-by line.
    Seed.collection(AppHarness.server(), shop, "Our picks", Seed.post(AppHarness.server(), author, "pl-f13-" + n, "Corner shop", 25.07, 121.52));
    // Opens the profile by uid string rather than by a user object.
    ProfilePage.open(AppHarness.homeMap(activity), "author" + n);
    AppHarness.top(activity, ProfilePage.class);
    RecyclerView rows = AppHarness.view(activity, R.id.listview);
    // The collected-count layout is in the lower part of the profile list, so the list is scrolled
    // to its end on each poll until that row is bound.
    AppHarness.waitFor(() -> scrollToEnd(rows) && rows.findViewById(R.id.collect_count_layout) != null);
    rows.findViewById(R.id.collect_count_layout).performClick();
    AppHarness.top(activity, CollectedByWhomPage.class);
    // The collector is listed by the uid it was seeded with.
    awaitText("shop" + n);
  }

  /** My post list shows my posts; choosing one hands it back to the page that asked. */
  @Test
  public void myPostListShowsMyPostsToChooseFrom() {
    TalratoActivity activity = AppHarness.startAsGuest();
    User me = AccountStore.getCurrentUser();
    Seed.post(AppHarness.server(), me.id, "pl1", "Harbour", 25.03, 121.56);
    Seed.post(AppHarness.server(), me.id, "pl2", "Old town", 25.04, 121.51);
    // Confirms through the API that the server holds exactly my two posts before the page loads
    // them.
    assertEquals(2, ((List<?>) call(() -> PostApi.getPostList(me.id, Page.of(30)))).size());
    UserPostListPage.launch(AppHarness.homeMap(activity), 8193, me);
    UserPostListPage page = AppHarness.top(activity, UserPostListPage.class);
    RecyclerView grid = AppHarness.view(activity, R.id.user_post_listview);
    // Both the adapter and the laid-out children must reach 2, so the first child is a real,
    // clickable post cell.
    AppHarness.waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
    grid.getChildAt(0).performClick();
    // Choosing a post closes the list page, which is then no longer added.
    AppHarness.waitFor(() -> !page.isAdded());
  }

  /** A user's followers list shows who follows them. */
  @Test
  public void followersListShowsMe() {
    TalratoActivity activity = AppHarness.startAsGuest();
    User other = Steps.newUser();
    // Follows the other user as the current guest session, so the guest's uid must appear in the
    // followers list.
    Steps.follow(other);
    FollowersPage.open(AppHarness.homeMap(activity), other);
    AppHarness.top(activity, FollowersPage.class);
    awaitText(AccountStore.getCurrentUser().uid);
  }

  /** My following list shows whom I follow; its button unfollows them on the server. */
  @Test
  public void followingListShowsAndUnfollows() {
    TalratoActivity activity = AppHarness.startAsGuest();
    User me = AccountStore.getCurrentUser(), other = Steps.newUser();
    Steps.follow(other);
    FollowingTabsFragment.openFollowingPage(AppHarness.homeMap(activity), me, new ArrayList<>());
    AppHarness.top(activity, FollowingTabsFragment.class);
    // The plain uid shows on the row, while the row lookup below uses the at-sign form, so both
    // texts are on screen.
    awaitText(other.uid);

    View row = rowWithText(activity.findTopLayerFragment().getView(), "@" + other.uid);
    row.findViewById(R.id.button_action).performClick();
    // Unfollowing asks for confirmation first.
    AppHarness.clickText(activity.getString(R.string.ok));
    // Each poll makes a fresh request, so the wait ends only when the server's following list is
    // empty.
    AppHarness.waitFor(() -> ((List<?>) call(() -> FollowingApi.getFollowings(me.id, Page.of(30)))).isEmpty());
  }

  /** A user's profile names the people I follow who follow them; the row opens their list. */
  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void followedByListsMyFollowingsWhoFollowTheUser() {
    TalratoActivity activity = AppHarness.startAsGuest();
    User me = Steps.newUser(), user = Steps.newUser(), friend = Steps.newUser();
    Steps.logIn(friend);
    Steps.follow(user);
    Steps.logIn(me);
    Steps.follow(friend);
    ProfilePage.open(AppHarness.homeMap(activity), user);
    AppHarness.top(activity, ProfilePage.class);
    RecyclerView rows = AppHarness.view(activity, R.id.listview);
    // The row's text is the followed_by_users string formatted with the friend's uid.
    String followedBy = activity.getString(R.string.followed_by_users, friend.uid);
    AppHarness.waitFor(() -> scrollTo(rows, ProfileAdapter.ItemId.FOLLOWED_BY) && AppHarness.visibleTexts().contains(followedBy));
    AppHarness.clickText(followedBy);
    AppHarness.top(activity, ProfileFollowedByPage.class);
    awaitText(friend.uid);
  }

  /** The more-functions menu opens my saved collections, where a saved one shows and its button unsaves it. */
  @Test
  public void savedCollectionsShowAndUnsave() {
    TalratoActivity activity = AppHarness.startAsGuest();
    User me = AccountStore.getCurrentUser();
    // Seeds another owner with a unique uid, whose collection the current user then saves.
    String ownerId = Seed.user(AppHarness.server(), "collector" + System.nanoTime() % 100000);
    String postId = Seed.post(AppHarness.server(), ownerId, "pl3", "Riverside", 25.05, 121.52);
    String collectionId = Seed.collection(AppHarness.server(), ownerId, "Best views", postId);
    ShowroomInfo info = new ShowroomInfo();
    info.owner = new User(ownerId);
    info.srmId = collectionId;
    // A save through the API answers 0, taken here as the server having stored it.
    assertEquals(Integer.valueOf(0), call(() -> ProfileApi.saveCollection(info)));

    ProfileMoreFunctionsPage.open(AppHarness.homeMap(activity), new ArrayList<>());
    AppHarness.top(activity, ProfileMoreFunctionsPage.class);
    AppHarness.view(activity, R.id.view_saved_collections).performClick();
    AppHarness.top(activity, SavedCollectionsPage.class);
    awaitText("Best views");

    // The grid's first child is the saved collection, whose save button unsaves it after a
    // confirmation.
    ViewGroup grid = AppHarness.view(activity, R.id.item_layout);
    ((CollectionItem) grid.getChildAt(0)).saveButton.performClick();
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.ok)));
    AppHarness.clickText(activity.getString(R.string.ok));
    // Polls the server's record until the collection is no longer saved for me.
    AppHarness.waitFor(() -> !Seed.saved(AppHarness.server(), me.id, collectionId));
  }

  /**
   * A save of a collection reaches its owner's profile, whose showroom row has not been shown
   * yet, and updates the profile's showroom.
   */
  @Test
  public void collectionSavedElsewhereUpdatesTheOwnersProfile() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String uid = "keeper" + System.nanoTime() % 100000;
    String ownerId = Seed.user(AppHarness.server(), uid);
    String collectionId = Seed.collection(AppHarness.server(), ownerId, "Quiet corners", Seed.post(AppHarness.server(), ownerId, "pl6", "Pier", 25.02, 121.55));
    ProfilePage.open(AppHarness.homeMap(activity), uid);
    ProfilePage page = AppHarness.top(activity, ProfilePage.class);
    // Waits until the profile has loaded the owner's showrooms, so the broadcast below has an
    // entry to update.
    AppHarness.waitFor(() -> !page.showrooms.isEmpty());

    ShowroomInfo info = new ShowroomInfo();
    info.owner = new User(ownerId);
    info.srmId = collectionId;
    // The save flag and count set here are what the page must copy onto its own showroom entry.
    info.isSave = true;
    info.saveCnt = 1;
    // as the saved collections page tells of a save
    LocalBroadcasts.sendLocal(activity, new Intent("com.talrato.moment.CollectionsChanged")
        .putExtra("BUNDLE_KEY_COLLECTION_ACTION", "save").putExtra("BUNDLE_KEY_COLLECTION", Parcels.wrap(info)));
    // The page's first showroom takes the flag and count from the broadcast even though its row
    // has not been shown.
    AppHarness.waitFor(() -> page.showrooms.get(0).isSave && page.showrooms.get(0).saveCnt == 1);
  }

  /** Settings change my password; the new one logs me in. */
  @Test
  public void settingsChangeThePassword() {
    TalratoActivity activity = AppHarness.startAsGuest();
    User me = Steps.newUser();
    Steps.logIn(me);
    ProfileMoreFunctionsPage.open(AppHarness.homeMap(activity), new ArrayList<>());
    AppHarness.top(activity, ProfileMoreFunctionsPage.class);
    AppHarness.view(activity, R.id.view_settings).performClick();
    AppHarness.top(activity, ProfileSettingPage.class);
    AppHarness.view(activity, R.id.change_password).performClick();
    ChangePasswordPage page = AppHarness.top(activity, ChangePasswordPage.class);

    ((android.widget.EditText) AppHarness.view(activity, R.id.input_password)).setText("better7");
    ((android.widget.EditText) AppHarness.view(activity, R.id.input_password_confirm)).setText("better7");
    // Sends the confirm menu item straight to the page, as tapping it in the action bar would.
    page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_confirm));
    AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && AppHarness.visibleTexts().contains(activity.getString(R.string.password_changed)));
    // Steps.logIn throws an AssertionError unless the server accepts the log-in, so this line is
    // the check that the new password works.
    Steps.logIn(me, HashUtils.hashTwice("better7"));
  }

  /** My email shows on the email settings read-only; it is changed through "Change email", not typed over. */
  @Test
  public void emailSettingsShowMyEmailReadOnly() {
    TalratoActivity activity = AppHarness.startAsGuest();
    // Opens the email settings page on its own, with no arguments.
    EmailSettingPage page = AppHarness.open(activity, new EmailSettingPage(), null);
    TextView email = page.getView().findViewById(R.id.label_cell_textview_value);
    // requestFocus returns false when the view cannot take focus, which shows the email cannot be
    // typed over.
    assertFalse(email.requestFocus());
  }
}
