package com.talrato.moment.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;

import com.talrato.moment.AppHarness;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.ui.post.pager.PlayerPager;
import com.talrato.moment.ui.post.pager.VideoPlayer;
import com.talrato.moment.util.FeedUtils;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.Seed;
import standin.StoreView;

@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

  @Before
  public void playableVideos() {
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
  }

  /** P1: a shared post link opens the post, with its author and place. */
  @Test
  public void postLinkOpensThePost() {
    TalratoActivity activity = AppHarness.startAsGuest();
    LatLng at = AppHarness.homeMap(activity).getMap().getCameraPosition().target;
    String dana = Seed.user(AppHarness.server(), "dana");
    String post = Seed.post(AppHarness.server(), dana, "plc-pier", "Pier 7", at.latitude, at.longitude);

    PostPage<?> page = openLink(activity, post);
    AppHarness.waitFor(() -> "dana".contentEquals(page.mUidTextView.getText()));
    assertEquals(post, page.getCurrentFeed().source.id);
  }

  /** P2: the post's video plays on the shared player from the video cache, and the view is counted. */
  @Test
  public void postVideoPlaysAndCountsTheView() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String post = dana(activity);

    PostPage<?> page = openLink(activity, post);
    AppHarness.waitFor(() -> page.getCurrentFeed() != null);
    // the device's display hands the page its video surface
    page.mTextureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);

    VideoPlayer player = PlayerPager.getInstance().getCurrentPlayer();
    AppHarness.waitFor(() -> StoreView.post(AppHarness.server(), post).optJSONArray("count").optInt(2) == 1);
    assertEquals(FeedUtils.prepareVideoPath(activity, post), player.getDataSource());
    assertTrue(player.getDataSource().startsWith("http://127.0.0.1"));
  }

  /** A post of another user, dana, where the map looks. */
  static String dana(TalratoActivity activity) {
    LatLng at = AppHarness.homeMap(activity).getMap().getCameraPosition().target;
    String dana = Seed.user(AppHarness.server(), "dana");
    return Seed.post(AppHarness.server(), dana, "plc-pier", "Pier 7", at.latitude, at.longitude);
  }

  /** Opens the post's link while the app runs in the background, as a tap on a shared link does. */
  static PostPage<?> openLink(TalratoActivity activity, String postId) {
    AppHarness.controller().pause().stop();
    AppHarness.controller().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("moment://pst/" + postId)));
    AppHarness.controller().restart().resume();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof FeedPostPage && activity.findTopLayerFragment().isResumed());
    return (PostPage<?>) activity.findTopLayerFragment();
  }
}
