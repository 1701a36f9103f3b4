package com.talrato.moment.ui.post;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListAdapter;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.ui.home.HomeMapPage;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.post.pager.PlayerPager;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.ui.profile.showroom.view.VisitedPlaceItem;
import com.talrato.moment.ui.profile.showroom.ShowroomPage;
import com.talrato.moment.ui.post.pager.VideoPlayer;
import com.talrato.moment.ui.post.view.CommentsView;
import com.talrato.moment.ui.post.view.LikedByView;
import com.talrato.moment.ui.post.view.PostInfoView;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.widget.UserInputView;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import androidx.recyclerview.widget.RecyclerView;

import standin.Seed;
import standin.StoreView;

@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {
  static final LatLng PIER = new LatLng(25.0330, 121.5654);

  @Before
  public void playableVideos() {
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
  }

  /** A shared post link opens the post, with its author and place. */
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

  /** The post's video plays on the shared player from the video cache, and the view is counted. */
  @Test
  public void postVideoPlaysAndCountsTheView() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String post = dana(activity);

    openWithSurface(activity, post);
    VideoPlayer player = PlayerPager.getInstance().getCurrentPlayer();
    AppHarness.waitFor(() -> StoreView.post(AppHarness.server(), post).optJSONArray("count").optInt(2) == 1);
    assertEquals(FeedUtils.prepareVideoPath(activity, post), player.getDataSource());
    assertTrue(player.getDataSource().startsWith("http://127.0.0.1"));
  }

  /** The like button likes and unlikes the post; the likes count lists who liked it. */
  @Test
  public void likeButtonLikesThePostAndTheCountListsWhoLiked() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String post = dana(activity);
    User me = AccountStore.getCurrentUser();

    PostPage<?> page = openLink(activity, post);
    AppHarness.waitFor(() -> page.mLikeButton.isShown());
    page.mLikeButton.performClick();
    AppHarness.waitFor(() -> StoreView.likes(AppHarness.server(), me.id, post));
    assertTrue(page.mLikeButton.isSelected());

    page.refreshCurrentFeed();
    AppHarness.waitFor(() -> "1".contentEquals(page.mLikesCountTextView.getText()) && page.mLikesCountTextView.isShown());
    page.mLikesCountTextView.performClick();
    AppHarness.waitFor(() -> PostInfoView.getInfoView(page) instanceof LikedByView && AppHarness.visibleTexts().contains(me.uid));

    PostInfoView.dismissCurrent(page);
    AppHarness.waitFor(() -> !PostInfoView.isShowing(page));
    page.mLikeButton.performClick();
    AppHarness.waitFor(() -> !StoreView.likes(AppHarness.server(), me.id, post));
  }

  /** A comment typed under the post is posted and listed. */
  @Test
  public void commentIsPostedAndListed() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String post = dana(activity);

    PostPage<?> page = openLink(activity, post);
    AppHarness.waitFor(() -> page.mCommentButton.isShown());
    page.mCommentButton.performClick();
    AppHarness.waitFor(() -> PostInfoView.getInfoView(page) instanceof CommentsView);
    UserInputView input = page.getView().findViewById(R.id.user_input);
    input.getEditText().setText("Lovely light");
    input.findViewById(R.id.button_send).performClick();

    AppHarness.waitFor(() -> StoreView.post(AppHarness.server(), post).optJSONArray("count").optInt(1) == 1);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains("Lovely light"));
  }

  /** A tap on a caption's hashtag whose tag map can't load (a blank path here, see README) leaves the video playing. */
  @Test
  public void hashtagThatCannotOpenLeavesTheVideoPlaying() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String post = dana(activity);

    PostPage<?> page = openWithSurface(activity, post);
    VideoPlayer player = PlayerPager.getInstance().getCurrentPlayer();
    AppHarness.waitFor(player::isPlaying);

    page.handleLink("#pier");
    AppHarness.waitFor(player::isPlaying);
  }

  /** The header shows the author and its follow button follows her. */
  @Test
  public void followButtonFollowsTheAuthor() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String post = dana(activity);
    String dana = StoreView.post(AppHarness.server(), post).optJSONArray("source").optJSONArray(2).optString(0);

    PostPage<?> page = openLink(activity, post);
    AppHarness.waitFor(() -> page.mFollowButton.isShown());
    page.mFollowButton.performClick();
    AppHarness.waitFor(() -> StoreView.follows(AppHarness.server(), AccountStore.getCurrentUser().id, dana));
  }

  /** The collect button puts the post into one of the user's collections. */
  @Test
  public void collectButtonAddsThePostToACollection() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String post = dana(activity);
    String mine = Seed.collection(AppHarness.server(), AccountStore.getCurrentUser().id, "Harbour days");

    PostPage<?> page = openLink(activity, post);
    AppHarness.waitFor(() -> page.mCollectButton.isShown());
    page.mCollectButton.performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof ShowroomPage && AppHarness.visibleTexts().contains("Harbour days"));
    AppHarness.clickText("Harbour days");
    AppHarness.waitFor(() -> StoreView.collected(AppHarness.server(), mine, post));
  }

  /** "collected by" under the post lists who collected it. */
  @Test
  public void collectedByListsTheCollectors() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String post = dana(activity);
    Seed.collection(AppHarness.server(), Seed.user(AppHarness.server(), "lee"), "Piers", post);

    PostPage<?> page = openLink(activity, post);
    AppHarness.waitFor(() -> page.mCollectedByText.isShown() && page.mCollectedByText.getText().toString().contains("lee"));
    page.mCollectedByText.performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof CollectedByPage && AppHarness.visibleTexts().contains("lee"));
  }

  /** The more menu reports the post with the chosen reason. */
  @Test
  public void moreMenuReportsThePost() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String post = dana(activity);

    PostPage<?> page = openLink(activity, post);
    AppHarness.waitFor(() -> page.mMoreButton.isShown());
    page.mMoreButton.performClick();
    clickMenuItem("Report");
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains("Report post"));
    AppHarness.clickText("Spam");

    // the server's reports are the whole run's: this post's is among them
    AppHarness.waitFor(() -> StoreView.reports(AppHarness.server()).stream().anyMatch(r -> post.equals(r.optString("id"))));
  }

  /** The more menu of one's own post deletes it after the confirmation. */
  @Test
  public void moreMenuDeletesOwnPost() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String post = mine(activity, "My walk");

    PostPage<?> page = openLink(activity, post);
    AppHarness.waitFor(() -> page.mMoreButton.isShown());
    page.mMoreButton.performClick();
    clickMenuItem("Delete");
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains("Delete this post?"));
    AppHarness.clickText("OK");
    AppHarness.waitFor(() -> StoreView.post(AppHarness.server(), post) == null);
  }

  /** The more menu of one's own post edits its caption. */
  @Test
  public void moreMenuEditsOwnPostCaption() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String post = mine(activity, "My walk");

    PostPage<?> page = openLink(activity, post);
    AppHarness.waitFor(() -> page.mMoreButton.isShown());
    page.mMoreButton.performClick();
    clickMenuItem("Edit");
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof PostEditPage && activity.findTopLayerFragment().isResumed());
    PostEditPage edit = (PostEditPage) activity.findTopLayerFragment();
    AppHarness.waitFor(() -> "My walk".contentEquals(edit.descriptionEditText.getText()));
    edit.descriptionEditText.setText("My evening walk #pier");
    AppHarness.view(activity, R.id.button_post).performClick();

    AppHarness.waitFor(() -> "My evening walk #pier".equals(StoreView.post(AppHarness.server(), post).optString("desc")));
    assertEquals("pier", StoreView.post(AppHarness.server(), post).optJSONArray("tags").optString(0));
  }

  /** The more menu of one's own post downloads its video into the gallery's movies. */
  @Test
  public void moreMenuSavesOwnVideoToTheGallery() throws Exception {
    TalratoActivity activity = AppHarness.startAsGuest();
    String post = mine(activity, "My walk");
    byte[] video = "a recorded clip".getBytes(StandardCharsets.UTF_8);
    AppHarness.server().putFile("vdo", "vdo/" + post + ".mp4", video, "video/mp4");
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    PostPage<?> page = openLink(activity, post);
    AppHarness.waitFor(() -> page.mMoreButton.isShown());
    page.mMoreButton.performClick();
    clickMenuItem("Download");

    File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Talrato/" + post + ".mp4");
    AppHarness.waitFor(saved::exists);
    assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
  }

  /**
   * My visited places (both posts are at places of one type, one group) open the post cube at
   * the group's latest post; a tap on the right side goes to the group's next post.
   */
  @Test
  public void visitedPlaceOpensTheCubeAndGoesToTheNextPost() {
    TalratoActivity activity = AppHarness.startAsGuest();
    String me = AccountStore.getCurrentUser().id;
    String lighthouse = Seed.post(AppHarness.server(), me, "pl4", "Lighthouse", 25.10, 121.60);
    String market = Seed.post(AppHarness.server(), me, "pl5", "Night market", 25.06, 121.53);
    AppHarness.view(activity, R.id.iv_profile).performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof ProfilePage && activity.findTopLayerFragment().isResumed());
    RecyclerView rows = AppHarness.view(activity, R.id.listview);
    String visited = activity.getString(R.string.visited_places);
    AppHarness.waitFor(() -> { rows.scrollToPosition(rows.getAdapter().getItemCount() - 1); return AppHarness.visibleTexts().contains(visited); });
    AppHarness.clickText(visited);
    AppHarness.waitFor(() -> AppHarness.find(activity.findTopLayerFragment().getView(), VisitedPlaceItem.class) != null);
    AppHarness.find(activity.findTopLayerFragment().getView(), VisitedPlaceItem.class).performClick();

    AppHarness.waitFor(() -> shownPost(activity) != null);
    PostPage<?> page = ((PostCubePresenter<?, ?>) activity.findTopLayerFragment()).getCurrentPage();
    assertTrue(page instanceof SingleTimelinePage);
    String first = shownPost(activity);
    page.getGestureHandler().onDoubleTapSide(false);
    AppHarness.waitFor(() -> shownPost(activity) != null && !first.equals(shownPost(activity)));
    assertEquals(new HashSet<>(Arrays.asList(lighthouse, market)), new HashSet<>(Arrays.asList(first, shownPost(activity))));
  }

  /**
   * A user's posts open in the post cube through FeedUtils.openPresenter, at the tapped one,
   * as the home map's avatar marker opens them (the marker's own look-up is a Geo call).
   */
  @Test
  public void userPostsOpenInThePostCubeAtTheTappedPost() {
    TalratoActivity activity = AppHarness.startAsGuest();
    User me = AccountStore.getCurrentUser();
    Seed.post(AppHarness.server(), me.id, "pl4", "Lighthouse", 25.10, 121.60);
    Seed.post(AppHarness.server(), me.id, "pl5", "Night market", 25.06, 121.53);
    AtomicReference<List<Feed>> posts = new AtomicReference<>();
    ProfileApi.getPostsByFilter(me.id, "", Page.ofKey(30, "offset")).then(new ResponseHandler<List<Feed>>() {
      @Override public void onResult(List<Feed> feeds) {
        posts.set(feeds);
      }
    });
    AppHarness.waitFor(() -> posts.get() != null);

    HomeMapPage map = AppHarness.homeMap(activity);
    FeedUtils.openPresenter(map, PostCubeLauncher.openWithUserPosts(map, me, posts.get(), posts.get().get(1)), null, null, null);
    AppHarness.waitFor(() -> shownPost(activity) != null);
    assertEquals(posts.get().get(1).source.id, shownPost(activity));
  }

  /** The post shown on the post cube's current page, once its page holds one. */
  private static String shownPost(TalratoActivity activity) {
    if (!(activity.findTopLayerFragment() instanceof PostCubePresenter)) return null;
    PostPage<?> page = ((PostCubePresenter<?, ?>) activity.findTopLayerFragment()).getCurrentPage();
    return page == null || !page.isResumed() || page.getCurrentFeed() == null ? null : page.getCurrentFeed().source.id;
  }

  /** Picks the item of the shown context menu, as a tap on its row does. */
  static void clickMenuItem(String title) {
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(title));
    AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
    ListAdapter items = menu.getListView().getAdapter();
    for (int i = 0; i < items.getCount(); i++) {
      if (title.equals(String.valueOf(items.getItem(i)))) {
        menu.getListView().performItemClick(null, i, items.getItemId(i));
        AppHarness.idle();
        return;
      }
    }
    throw new AssertionError("no menu item " + title);
  }

  /** A post of another user, dana, at Pier 7. */
  static String dana(TalratoActivity activity) {
    String dana = Seed.user(AppHarness.server(), "dana");
    return Seed.post(AppHarness.server(), dana, "plc-pier", "Pier 7", PIER.latitude, PIER.longitude);
  }

  /** A post of the current user at Pier 7 with this caption. */
  static String mine(TalratoActivity activity, String caption) {
    String post = Seed.post(AppHarness.server(), AccountStore.getCurrentUser().id, "plc-pier", "Pier 7", PIER.latitude, PIER.longitude);
    StoreView.describe(AppHarness.server(), post, caption);
    return post;
  }

  /** Opens the post's link while the app runs in the background, as a tap on a shared link does. */
  /** Opens the post by its link, and the device's display hands the page its video surface. */
  static PostPage<?> openWithSurface(TalratoActivity activity, String postId) {
    PostPage<?> page = openLink(activity, postId);
    AppHarness.waitFor(() -> page.getCurrentFeed() != null);
    page.mTextureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
    return page;
  }

  public static PostPage<?> openLink(TalratoActivity activity, String postId) {
    AppHarness.controller().pause().stop();
    AppHarness.controller().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("moment://pst/" + postId)));
    AppHarness.controller().restart().resume();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof FeedPostPage && activity.findTopLayerFragment().isResumed());
    return (PostPage<?>) activity.findTopLayerFragment();
  }
}
