package com.talrato.moment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.ui.post.FeedPostPage;
import com.talrato.moment.ui.profile.ProfilePage;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Seed;

/** Links that NotificationRouter routes (a post link, pst/<id>, is tested in PostJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

  /** Opens the link while the app runs in the background, as a tap on it does, and waits for the page. */
  private static LayerFragment open(TalratoActivity activity, String link, Class<?> page) {
    LayerFragment before = activity.findTopLayerFragment();
    AppHarness.controller().pause().stop();
    AppHarness.controller().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    AppHarness.controller().restart().resume();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() != before && page.isInstance(activity.findTopLayerFragment())
        && activity.findTopLayerFragment().isResumed());
    return activity.findTopLayerFragment();
  }

  /** A profile link, a shared link with the post as its p query, and a notification's ntf/<kind>/<post> link. */
  @Test
  public void profileReferrerAndNotificationLinksOpenTheirPages() {
    TalratoActivity activity = AppHarness.startAsGuest();
    LatLng at = AppHarness.homeMap(activity).getMap().getCameraPosition().target;
    String erin = Seed.user(AppHarness.server(), "erin");
    String shared = Seed.post(AppHarness.server(), erin, "plc-dock", "Dock 3", at.latitude, at.longitude);
    String liked = Seed.post(AppHarness.server(), erin, "plc-dock", "Dock 3", at.latitude, at.longitude);

    open(activity, "moment://pfl/" + erin, ProfilePage.class);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains("erin"));

    openPost(activity, "moment://share?p=" + shared, shared);
    openPost(activity, "moment://ntf/1/" + liked, liked);
  }

  private static void openPost(TalratoActivity activity, String link, String postId) {
    FeedPostPage<?> page = (FeedPostPage<?>) open(activity, link, FeedPostPage.class);
    AppHarness.waitFor(() -> page.getCurrentFeed() != null);
    assertEquals(postId, page.getCurrentFeed().source.id);
  }
}
