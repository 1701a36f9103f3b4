package com.talrato.moment.ui.home;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.map.UserMapFragment;
import com.talrato.moment.map.marker.MarkerLayer;
import com.talrato.moment.map.marker.PoiMarkerRenderer;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.api.FollowingApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.ui.capture.MediaMetadata;
import com.talrato.moment.ui.home.view.MapStoryPicker;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.ui.profile.Steps;
import com.google.android.gms.maps.model.LatLng;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.biz.payment.PaymentFragment;
import com.talrato.moment.widget.haptic.HapticButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.Seed;

/** The home map jobs, each from the guest start. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapJobsTest {

  /** The guest start with the terms agreed, so the map is free to use. */
  private static TalratoActivity home() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String agree = activity.getString(R.string.agree);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(agree));
    AppHarness.clickText(agree);
    return activity;
  }

  /** The first message after an empty inbox shows a banner with its text over the map. */
  @Test
  public void newMessageShowsABanner() {
    TalratoActivity activity = home();
    Seed.message(AppHarness.server(), Seed.user(AppHarness.server(), "emma" + System.nanoTime() % 1_000_000), AccountStore.getCurrentUserId(), "see you at the pier");
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains("see you at the pier"), 25_000);
  }

  /** An unpaid charge shows a toast on the map once the status syncs; its tap opens payments. */
  @Test
  public void failedPaymentToastOpensThePaymentPage() {
    TalratoActivity activity = home();
    Seed.unpaidCharge(AppHarness.server(), AccountStore.getCurrentUser().id, 500);
    ServiceManager.getInstance(activity).settings.syncSettings();
    String toast = activity.getString(R.string.unable_to_process_payment);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(toast));
    AppHarness.clickText(toast);
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof PaymentFragment);
  }

  /** A post being published shows as an uploading marker at its place on the map. */
  @Test
  public void publishedPostShowsAsAnUploadingMarker() {
    TalratoActivity activity = home();
    PublishTask task = Publisher.createTask(new MediaMetadata("camera", ""));
    Feed feed = new Feed();
    feed.source.id = "p-uploading";
    feed.geo.place.id = "g-uploading";
    feed.geo.place.name = "Ferry Pier";
    feed.geo.place.position = new LatLng(22.2870, 114.1610);
    Publisher.getInstance(activity).bindTask(task, feed);
    LocalBroadcasts.sendLocal(activity, new Intent("com.talrato.moment.PublishPost").putExtra("data", Parcels.wrap(task)));
    MarkerLayer markers = AppHarness.homeMap(activity).getCustomMarkers();
    AppHarness.waitFor(() -> {
      for (PointOfInterest poi : markers.uploadingMarkers.getPois()) if ("g-uploading".equals(poi.place.id)) return true;
      return false;
    });
  }

  /** The home map shows the places with posts in its view. */
  @Test
  public void mapShowsThePlacesInView() {
    String walker = Seed.user(AppHarness.server(), "walker" + Long.toString(System.nanoTime() % 1_000_000L, 36));
    String post = Seed.post(AppHarness.server(), walker, "g-pier" + System.nanoTime(), "Lantern Pier", 59.3300, 18.0690);
    Seed.thumbnail(AppHarness.server(), post, 0x2e7d32);
    // the map opens around the phone's position, away from the other tests' places (one pin, no cluster)
    AppHarness.setLocation(59.3293, 18.0686);
    HomeMapPage map = AppHarness.homeMap(home());
    AppHarness.waitFor(() -> Steps.mapShows(map, "Lantern Pier"));
    // and its pin is drawn: the marker fades in once the post's thumbnail has come
    PoiMarkerRenderer pins = (PoiMarkerRenderer) map.getMajorLayer().getRenderer();
    AppHarness.waitFor(() -> pins.getPois().stream().anyMatch(p -> "Lantern Pier".equals(p.place.name) && pins.getMarker(p).getAlpha() > 0));
  }

  /** Picking a category filters the map and offers its sub-filters. */
  @Test
  public void categoryFilterNarrowsTheMap() {
    TalratoActivity activity = home();
    HomeMapPage map = AppHarness.homeMap(activity);
    AppHarness.view(activity, R.id.iv_categories).performClick();
    String food = activity.getString(R.string.map_filter_food);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(food));
    AppHarness.clickText(food);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.location)));
    assertEquals("food", map.getFeedSource());
  }

  /** The profile button opens the user's own profile. */
  @Test
  public void profileButtonOpensOwnProfile() {
    TalratoActivity activity = home();
    AppHarness.view(activity, R.id.iv_profile).performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof ProfilePage);
  }

  /** Stories of the people the user follows fill the strip, and one plays in the story cube. */
  @Test
  public void storyStripShowsFollowedStoriesAndPlaysOne() {
    String friend = Seed.user(AppHarness.server(), "story" + Long.toString(System.nanoTime() % 1_000_000L, 36));
    Seed.post(AppHarness.server(), friend, "g-harbour" + System.nanoTime(), "Harbour Steps", 22.2855, 114.1577);
    TalratoActivity activity = home();
    AtomicBoolean followed = new AtomicBoolean();
    FollowingApi.addFollowing(friend).then(new BooleanHandler() {
      @Override public void onResult(boolean b) { followed.set(b); }
    });
    AppHarness.waitFor(followed::get);
    MapStoryPicker picker = AppHarness.view(activity, R.id.story_picker);
    picker.refresh();
    AppHarness.waitFor(() -> picker.getItemCount() > 0 && !picker.getStory(0).getId().isEmpty());
    picker.getViewHolder(0).itemView.performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof StoryPagesPresenter);
  }

  /**
   * The check-in button: the lookup of the places around (a blank path here, see README) fails,
   * and its loading dialog goes at once, not after its 10 s timeout.
   */
  @Test
  public void failedCheckInLookupTakesDownItsLoadingDialog() {
    AppHarness.setLocation(22.2855, 114.1577);
    TalratoActivity activity = home();
    Dialog terms = ShadowDialog.getLatestDialog();
    ((View) AppHarness.view(activity, R.id.animation_checkin).getParent()).performClick();
    AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != terms);
    Dialog loading = ShadowDialog.getLatestDialog();
    AppHarness.waitFor(() -> !loading.isShowing(), 4_000);
  }

  /** The my-location button, tapped where it sits at the map's corner, takes the map back to the phone. */
  @Test
  public void myLocationButtonTakesTheMapToThePhone() {
    AppHarness.setLocation(22.2855, 114.1577);
    HomeMapPage map = AppHarness.homeMap(home());
    HapticButton button = map.getMyLocationButton();
    AppHarness.waitFor(button::isShown);
    long now = SystemClock.uptimeMillis();
    button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    AppHarness.waitFor(map::isNavigationMode);
  }

  /** A map page opened over the home map and closed again is let go: its own avatar holds it no longer. */
  @Test
  public void closedMapPageIsLetGo() {
    AppHarness.setLocation(25.0330, 121.5654);
    TalratoActivity activity = home();
    User user = Steps.newUser();
    user.profile.place.position = new LatLng(25.0330, 121.5654);
    UserMapFragment.show(AppHarness.homeMap(activity), user);
    WeakReference<UserMapFragment> page = new WeakReference<>(AppHarness.top(activity, UserMapFragment.class));
    page.get().handleBackPress();
    AppHarness.top(activity, HomeMapPage.class);
    AppHarness.waitFor(() -> {
      System.gc();
      return page.get() == null;
    }, 10_000);
  }
}
