/*
 * Shows a user's profile as a single RecyclerView of ordered rows and keeps those rows in step
 * with server data and app-wide local broadcasts. loadProfile is the hub: it drops the rows after
 * ABOUT_ME and starts several API loads. Their callbacks refill the public lists on this page,
 * then insert or refresh rows on the UI thread through scheduleItem and adapter.refresh. Two
 * broadcast receivers update the same lists and the user model when posts, follows, uploads or
 * claims change elsewhere; the second receiver is registered only for the signed-in user's own
 * profile. The static open helpers fetch the user before pushing a new page, and onAction returns
 * a closed post viewer to the row it was opened from.
 */
package com.talrato.moment.ui.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.Permissions;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.base.VariantSwitch;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.map.UserMapFragment;
import com.talrato.moment.map.poi.MapViewUtils;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.base.VideoListFragment;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.api.FeedApi;
import com.talrato.moment.rest.api.Models;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.rest.enums.FeedType;
import com.talrato.moment.sdk.api.InsightApi;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.model.PlaceLists;
import com.talrato.moment.sdk.model.PopularTag;
import com.talrato.moment.sdk.model.QuantityUsers;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.VisitedPlace;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.sdk.model.story.PlaceStory;
import com.talrato.moment.sdk.model.story.RecentPlaceStory;
import com.talrato.moment.service.avatar.AccessoryManager;
import com.talrato.moment.service.cache.VideoCache;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.ui.avatar.AvatarWardrobePage;
import com.talrato.moment.ui.biz.AdsBuilderPage;
import com.talrato.moment.ui.biz.BizDialogs;
import com.talrato.moment.ui.biz.InsightsPage;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.ui.capture.CaptureActivity;
import com.talrato.moment.ui.common.CommonDialogs;
import com.talrato.moment.ui.common.ViewAllFramysPage;
import com.talrato.moment.ui.invite.InviteFriendsFragment;
import com.talrato.moment.ui.messsage.MessagePage;
import com.talrato.moment.ui.notification.ConversationPage;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.ui.post.PreloadPresenter;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter.ItemId;
import com.talrato.moment.ui.profile.followers.FollowersPage;
import com.talrato.moment.ui.profile.following.FollowingTabsFragment;
import com.talrato.moment.ui.profile.showroom.ClaimedPlaceManagementPage;
import com.talrato.moment.ui.profile.showroom.ShowroomPage;
import com.talrato.moment.ui.profile.showroom.UserPostListPage;
import com.talrato.moment.ui.profile.showroom.view.VisitedPlaceItem;
import com.talrato.moment.ui.profile.vh.HeaderViewHolder;
import com.talrato.moment.ui.profile.vh.HotTagsViewHolder;
import com.talrato.moment.ui.profile.vh.RecentFramysViewHolder;
import com.talrato.moment.ui.profile.vh.SuggestedUsersViewHolder;
import com.talrato.moment.ui.share.ProfileSharePage;
import com.talrato.moment.ui.store.StorePage;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.CommonUtils;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.color.ColorCircleView;
import com.talrato.moment.widget.dialog.ColorPickerDialog;
import com.talrato.moment.widget.dialog.ListDialog;
import com.talrato.moment.widget.dialog.RoundedAppDialog;
import com.talrato.moment.widget.dialog.TutorialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

/**
 * Also acts as the PostCubePresenter close listener: each viewer opened from here reports back
 * through onAction, and its view_source tag decides where the viewer shrinks back to.
 */
public class ProfilePage extends LayerFragment implements PostCubePresenter.ActionListener {
	public static final String TAG = "ProfilePage";
	/**
	 * Static, so it is shared by every ProfilePage instance. The unclaim handler builds a new
	 * dialog only when this one is absent or not showing, so repeated broadcasts do not stack
	 * dialogs.
	 */
	private static Dialog alertDialog;
	/**
	 * Each value is drawn from IdGenerator once per class load. openCapture uses
	 * REQUEST_CODE_PHOTO for capture type 4097 and REQUEST_CODE_VIDEO for any other type.
	 */
	public static final int REQUEST_CODE_SELECT = IdGenerator.nextId();
	public static final int REQUEST_CODE_PHOTO = IdGenerator.nextId();
	public static final int REQUEST_CODE_VIDEO = IdGenerator.nextId();

	//@formatter:off
	@BindView(R.id.listview) RecyclerView listView;
	@BindView(R.id.swipe_container) SwipeRefreshLayout swipeContainer;
	//@formatter:on

	private User user;
	private ProfileAdapter adapter;
	/**
	 * Tags this page's options and context items. onContextItemSelected hands items from any other
	 * group to the superclass, so menus of other fragments in the same activity are left alone.
	 */
	private final int menuGroupId = this.hashCode();

	/**
	 * Latest map snapshot from drawMap. The header's cover image shows it, sharing is enabled only
	 * while it is non-null, and onDestroy recycles it.
	 */
	Bitmap screenshot;
	private View moreFunctionsView;

	/**
	 * applyHeaderBadge enables sharing only when this pair is set and its first element is
	 * non-null.
	 */
	public Pair<LatLng, String> location;
	public final QuantityUsers quantityUsers = new QuantityUsers();
	/**
	 * These collections are final and filled in place: each loader clears and refills them, so a
	 * reader holding a reference sees the new contents without any reassignment.
	 */
	public final List<GeoInfo> geoInfos = Lists.newArrayList();
	public final List<PlaceStory> placeStories = Lists.newArrayList();
	public final List<ShowroomInfo> showrooms = Lists.newArrayList();
	public final List<User> suggestedUsers = Lists.newArrayList();
	public final List<VisitedPlace> visitedPlaces = Lists.newArrayList();
	public final List<PopularTag> popularTags = Lists.newArrayList();
	/**
	 * Cleared at the start of loadShowrooms and loadProfile, and set again when the showroom
	 * request ends, whether it succeeds or fails.
	 */
	public boolean showroomsLoaded;
	private boolean geoInfosLoaded;

	/**
	 * suggestedUsersVisible tracks whether the SUGGEST row was added. suggestedUsersShown limits
	 * the automatic reveal after a follow to once per page.
	 */
	public boolean suggestedUsersVisible;
	private boolean suggestedUsersShown;
	private TutorialDialog tutorialDialog;
	/**
	 * Queue of tutorial step numbers 1 to 4. showTutorials fills it, runNextTutorial removes the
	 * head, and a tap on the mask moves on to the next step.
	 */
	private LinkedList<Integer> pendingTutorialSteps = new LinkedList<>();
	/**
	 * Snapshot helper from the latest drawMap call; each call replaces it with a new instance, and
	 * onDestroy releases the one currently held.
	 */
	private PoiTileProvider mapCapture;

	/**
	 * Registered in onAttach for every profile, own or not, and unregistered in onDetach. It
	 * reacts to changes made elsewhere to posts, follows and places shown on this page.
	 */
	private final BroadcastReceiver userReceiver = new BroadcastReceiver() {
		private void handleBack() {
			ProfilePage.this.handleBackPress();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			// Only posts whose author equals this profile's user are handled; posts by anyone else
			// leave through the break.
			case "com.talrato.moment.FeedUpdated": {
				String action2 = intent.getStringExtra("action");
				Feed feed = Parcels.unwrap(intent.getParcelableExtra("data"));

				if (!feed.source.user.equals(user)) {
					break;
				}

				switch (action2) {
				// Counter-style updates copy the favorite flag and stats onto the first visited
				// place that shows the same post. No row refresh is issued here.
				case "like":
				case "unlike":
				case "add_reply":
				case "remove_reply":
					for (VisitedPlace visitedPlace : visitedPlaces) {

						if (visitedPlace.feed.equals(feed)) {
							visitedPlace.feed.isFavorite = feed.isFavorite;
							visitedPlace.feed.stats = feed.stats;
							break;
						}
					}
					break;
				// An edit may move a post to a new place. When the profile's current place equals
				// the edited post's old place, it switches to the new place before a non-forced
				// reload.
				case "modify":
					Feed fromFeed = Parcels.unwrap(intent.getParcelableExtra("origin"));
					if (user.profile.place.equals(fromFeed.geo.place)) {
						user.profile.place = feed.geo.place;
					}
					loadProfile(false);
					break;
				// After a delete, the user is reread from AccountStore and a forced reload runs,
				// which also deletes the cached cover and headshot files.
				case "delete":
					user = AccountStore.getCurrentUser();

					loadProfile(true);
					break;
				// Only a post newer than the profile's latest post replaces it. For example, an
				// incoming createdAt of 200 against a stored 150 updates post and place and
				// redraws the map; 100 changes nothing.
				case "post":
					if (feed.source.createdAt > user.profile.post.createdAt) {
						user.profile.post = feed.geo.post;
						user.profile.place = feed.geo.place;
						drawMap(true);
					}
					break;
				}
				break;
			}
			case "com.talrato.moment.RelationshipUpdated": {
				User target = Parcels.unwrap(intent.getParcelableExtra("data"));
				boolean follow = intent.getBooleanExtra("follow", false);
				Logger.debug(TAG, "RELATIONSHIP_UPDATED: " + target + ", follow: " + follow);
				// There are three cases. On one's own profile, any follow change moves the
				// followings count by one. On the target's profile, its follow flag is copied.
				// Otherwise, a matching suggested user is updated in place.
				if (user.isMe()) {
					user.stats.followings += follow ? 1 : -1;
					adapter.refresh(ItemId.HEAD);
				} else if (user.equals(target)) {
					user.isFollowing = target.isFollowing;

					// The first follow of this user reveals suggested users once. Any later change
					// refetches the user, so the counts come from the server.
					if (user.isFollowing && !suggestedUsersShown) {
						setSuggestedUsersDisplay(true);
						suggestedUsersShown = true;
					} else {
						queryUser();
					}

					// Each visited place's feed carries its own copy of the author, so the follow
					// flag is copied into every one of them.
					for (VisitedPlace place : visitedPlaces) {
						place.feed.source.user.isFollowing = target.isFollowing;
					}
				} else {

					int index = suggestedUsers.indexOf(target);
					if (index >= 0) {
						suggestedUsers.get(index).isFollowing = target.isFollowing;

						// Walks from the SUGGEST row to its nested list. Either view holder may be
						// off screen, and then only the data changes while the view update is
						// skipped.
						int position = adapter.indexOfItem(ItemId.SUGGEST);
						if (position >= 0) {
							SuggestedUsersViewHolder suggest = (SuggestedUsersViewHolder) listView.findViewHolderForAdapterPosition(position);
							SuggestedUsersViewHolder.ItemViewHolder holder = suggest == null ? null
									: (SuggestedUsersViewHolder.ItemViewHolder) suggest.listView.findViewHolderForAdapterPosition(index);
							if (holder != null) {

								holder.setFollowing(target.isFollowing);
							}
						}
					}
				}
				break;
			}
			case "com.talrato.moment.PostNotFound": {
				// Any list that holds the missing post triggers one forced reload; once a match is
				// found, the remaining lists are not scanned.
				boolean modified = false;

				String postId = intent.getStringExtra("data");

				for (PlaceStory story : placeStories) {
					for (Feed feed : story.feeds) {
						if (feed.source.id.equals(postId)) {
							modified = true;
							break;
						}
					}
				}

				if (!modified) {
					for (VisitedPlace place : visitedPlaces) {
						if (place.feed.source.id.equals(postId)) {
							modified = true;
							break;
						}
					}
				}

				if (!modified) {
					for (PopularTag tag : popularTags) {
						if (tag.feed.source.id.equals(postId)) {
							modified = true;
							break;
						}
					}
				}

				if (modified) {
					loadProfile(true);
				}
				break;
			}

			case "com.talrato.moment.UserNotFound": {
				User target = Parcels.unwrap(intent.getParcelableExtra("data"));
				// The dialog's confirm action runs this page's back handling.
				if (user.equals(target)) {
					showDialog(CommonDialogs.createUserNotFoundDialog(context, () -> handleBack()));
				}
				break;
			}
			case "com.talrato.moment.GeoinfoClaimed": {
				String placeId = intent.getStringExtra("data");
				// On another user's profile, a place claimed elsewhere is removed from their list;
				// the loop walks a copy so the removal does not disturb iteration. On one's own
				// profile, profileUpdateReceiver handles this action and reloads instead.
				if (!TextUtils.isEmpty(placeId) && !user.isMe()) {
					for (GeoInfo geoInfo : Lists.newArrayList(geoInfos)) {
						if (geoInfo.place.id.equals(placeId)) {
							geoInfos.remove(geoInfo);
							adapter.refresh(ItemId.ABOUT_ME);
							break;
						}
					}
				}
				break;
			}
			case "com.talrato.moment.CollectionsChanged": {
				ShowroomInfo info = Parcels.unwrap(intent.getParcelableExtra("BUNDLE_KEY_COLLECTION"));
				// Copies the save flag and count onto every equal showroom and redraws its item
				// when one is attached.
				for (ShowroomInfo showroomInfo : showrooms) {
					if (showroomInfo.equals(info)) {
						showroomInfo.isSave = info.isSave;
						showroomInfo.saveCnt = info.saveCnt;
						if (showroomInfo.getShowroomItem() != null) {
							showroomInfo.getShowroomItem().refresh();
						}
					}
				}
				break;
			}
			}
		}
	};

	/**
	 * Registered in onCreate only when the page shows the signed-in user. It handles edits,
	 * uploads, claims and messages that come from that account.
	 */
	private final BroadcastReceiver profileUpdateReceiver = new BroadcastReceiver() {
		private void onConvertProgress(Intent intent, float value) {
			// The progress float is multiplied by 100 and truncated, so 0.427 gives an offset of
			// 42. Type 4097 moves the headshot offset and 4098 the cover offset; when the type is
			// missing it defaults to 4097.
			int captureType = intent.getIntExtra("BUNDLE_KEY_CAPTURETYPE", 4097);

			if (captureType == 4097) {
				adapter.setHeadshotOffset((int) (100 * value));
			} else if (captureType == 4098) {
				adapter.setCoverOffset((int) (100 * value));
			}
		}

		// Runs after a successful upload: it refetches the user and reloads tags, recent stories
		// and showrooms without clearing the other rows.
		private void refreshAll() {
			queryUser();
			loadPopularTags();
			loadRecentStories();
			loadShowrooms();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			switch (action) {
			case "com.talrato.moment.InvalidateProfileHeadshot": {

				// queryUser already stores the fresh user and refreshes HEAD. This chained handler
				// then saves the user as the current account and resets the headshot on a later
				// handler pass.
				queryUser().then(new ResponseHandler<User>() {
					@Override
					public void onResult(User user) {
						runOnUiThread(() -> applyUser(user));
					}

					private void applyUser(User user) {
						AccountStore.setCurrentUser(user);
						AccountStore.saveAccount();

						ProfilePage.this.user = AccountStore.getCurrentUser();

						postToHandler(() -> refreshHeadshot());
					}

					private void refreshHeadshot() {
						adapter.resetHeadshot();
					}
				});
				break;
			}
			// Same flow as the headshot case, except that it ends with a cover reset.
			case "com.talrato.moment.InvalidateProfileBackground": {
				queryUser().then(new ResponseHandler<User>() {
					@Override
					public void onResult(User user) {
						runOnUiThread(() -> applyUser(user));
					}

					private void applyUser(User user) {
						AccountStore.setCurrentUser(user);
						AccountStore.saveAccount();

						ProfilePage.this.user = AccountStore.getCurrentUser();

						postToHandler(() -> refreshCover());
					}

					private void refreshCover() {
						adapter.resetCover();
					}
				});
				break;
			}
			case "com.talrato.moment.FFMpegConvertProgress": {
				float value = intent.getFloatExtra("BUNDLE_KEY_PROGRESS", 0);
				runOnUiThread(() -> onConvertProgress(intent, value));
				break;
			}
			case "com.talrato.moment.FFMpegConvertComplete":
				break;
			case "com.talrato.moment.FeedUploading": {
				PublishTask task = Parcels.unwrap(intent.getParcelableExtra("data"));
				Publisher.UploadStatus uploadStatus = (Publisher.UploadStatus) intent.getSerializableExtra("status");

				Logger.debug(TAG, "FEED_UPLOADING: " + uploadStatus + " > " + task);
				switch (uploadStatus) {
				// Progress is scaled by 3.6 for both the place wheel and the showrooms, so 50
				// becomes 180 and 100 becomes 360. Showroom upload state is tracked only for
				// business or album-subscribed users.
				case UPLOADING: {
					boolean hasNotifyShowroom = false;
					VisitedPlace place = VisitedPlace.wrap(task.feed);

					int progress = intent.getIntExtra("progress", 0);

					VisitedPlaceItem item = adapter.findVisitedPlaceItem(place);
					if (item != null) {
						item.retry.setVisibility(View.GONE);
						item.progressWheel.setProgress((int) (progress * 3.6f));
						item.progressWheel.setVisibility(View.VISIBLE);
					}
					if (user.isBiz || user.isAlbumSubscribed()) {
						// A showroom takes the post when its srmId equals the post's showroomId,
						// when its type is "2", or when its type is "1" and its name equals the
						// post's place name. The three checks are independent of each other.
						for (ShowroomInfo info : showrooms) {
							if (TextUtils.equals(info.srmId, task.feed.showroomId)) {
								info.putUploadingPost(task.feed);
								info.setUploadingProgress((int) (progress * 3.6f));
							}
							if (TextUtils.equals(info.type, "2")) {
								info.putUploadingPost(task.feed);
								info.setUploadingProgress((int) (progress * 3.6f));
							}
							if (TextUtils.equals(info.type, "1") && TextUtils.equals(info.getSrmN(), task.feed.geo.getName())) {
								info.putUploadingPost(task.feed);
								info.setUploadingProgress((int) (progress * 3.6f));
							}

							if (info.getShowroomItem() != null) {
								info.getShowroomItem().updateUploadState(user);
								hasNotifyShowroom = true;
							}
						}
						Logger.debug(TAG, "[hasNotifyShowroom] hasNotifyShowroom: " + hasNotifyShowroom);
						// If no showroom had an attached item to update, the whole SHOWROOM_PLACES
						// row is redrawn instead.
						if (!hasNotifyShowroom) {
							adapter.refresh(ItemId.SHOWROOM_PLACES);
						}
					}
					break;
				}
				case SUCCESS:
					postToHandlerDelayed(() -> refreshAll(), 500L);
					break;

				case PREPARE: {
					// Builds the new row list on a copy so the adapter can diff the old list
					// against it. The placeholder place has a count of 1; addVisitedPlaces merges
					// it, so a newer post at a known place adds one to that place's count.
					List<ItemId> oldItems = adapter.getItems();
					List<ItemId> newItems = Lists.newArrayList(oldItems);

					VisitedPlace place = VisitedPlace.wrap(task.feed);
					place.count = 1;
					addVisitedPlaces(Collections.singletonList(place));

					// An existing SHOWROOM_PLACES row is refreshed. Otherwise the row is appended
					// to the copy, and applyDiff inserts it at the end.
					if (adapter.containsItem(ItemId.SHOWROOM_PLACES)) {
						adapter.refresh(ItemId.SHOWROOM_PLACES);
					} else {
						newItems.add(ItemId.SHOWROOM_PLACES);
					}

					if (user.isBiz || user.isAlbumSubscribed()) {
						for (ShowroomInfo info : showrooms) {
							if (TextUtils.equals(info.srmId, task.feed.showroomId)) {
								info.putUploadingPost(task.feed);
							}
							if (TextUtils.equals(info.type, "2")) {
								info.putUploadingPost(task.feed);
							}
							if (TextUtils.equals(info.type, "1") && TextUtils.equals(info.getSrmN(), task.feed.geo.getName())) {
								info.putUploadingPost(task.feed);
							}
							if (info.getShowroomItem() != null) {
								info.getShowroomItem().updateUploadState(user);
							}
						}
						adapter.refresh(ItemId.SHOWROOM_PLACES);
					}
					adapter.applyDiff(new ProfileAdapter.DiffCallback(oldItems, newItems));
					break;
				}
				case FAIL: {
					// Rewraps the failed task to find its item. Showrooms are reloaded only when
					// the post targeted one, so markFailedUploads can mark it.
					VisitedPlace place = VisitedPlace.wrap(task.feed);
					VisitedPlaceItem item = adapter.findVisitedPlaceItem(place);
					if (item != null) {
						item.updatePlace(place);
					}
					if (!TextUtils.isEmpty(task.feed.showroomId)) {
						loadShowrooms();
					}
					break;
				}
				}

				break;
			}
			case "com.talrato.moment.GeoinfoCollected": {
				// The result flag moves the collect count up or down by one.
				boolean follow = intent.getBooleanExtra("result", false);
				user.stats.collects += follow ? 1 : -1;
				adapter.refresh(ItemId.HEAD);
				break;
			}
			// On one's own profile, a claim turns the user into a business account and forces a
			// full reload. The same action on another profile is handled in userReceiver.
			case "com.talrato.moment.GeoinfoClaimed":
				user.isBiz = true;
				loadProfile(true);
				break;
			// Unclaiming a single place reloads only the claimed places and the showrooms.
			case "com.talrato.moment.GeoinfoUnclaimed":
				loadGeoInfos();
				loadShowrooms();
				break;
			case "com.talrato.moment.GeoinfoUnclaimedAll": {
				// Closes any pages stacked on this one, then refetches the account before
				// reloading.
				popNestedFragments((Action) null);
				refreshToolbar();
				swipeContainer.setRefreshing(true);
				queryUser().then(new ResponseHandler<User>() {
					@Override
					public void onResult(User user) {
						runOnUiThread(() -> onUnclaimedResult(user, intent));
					}

					private void onUnclaimedResult(User user, Intent intent) {
						// The callback can arrive after the page is gone, so views are touched
						// only while the page is still added.
						if (!isAdded()) {
							return;
						}
						swipeContainer.setRefreshing(false);

						AccountStore.setCurrentUser(user);
						AccountStore.saveAccount();

						ProfilePage.this.user = AccountStore.getCurrentUser();
						loadProfile(false);

						// The result arrives as an ordinal of CampaignResult and defaults to
						// NO_CAMPAIGNS_OR_PAYMENT_TO_PROCESS. That case and any unmatched value
						// keep the plain thank-you text; the three other listed results all use
						// the payment text.
						int campaignResult = intent.getIntExtra("BUNDLE_KEY_CAMPAIGN_RESULT",
								ClaimedPlaceManagementPage.CampaignResult.NO_CAMPAIGNS_OR_PAYMENT_TO_PROCESS.ordinal());
						String message = getString(R.string.unclaimed_geoinfos_thank_you2, ProfilePage.this.user.uid);

						if (campaignResult == ClaimedPlaceManagementPage.CampaignResult.NO_CAMPAIGNS_OR_PAYMENT_TO_PROCESS.ordinal()) {
							message = getString(R.string.unclaimed_geoinfos_thank_you2, ProfilePage.this.user.uid);
						} else if (campaignResult == ClaimedPlaceManagementPage.CampaignResult.EXIST_ONGOING_CAMPAIGNS_AND_UNCLEARED_PAYMENT
								.ordinal()) {
							message = getString(R.string.unclaimed_geoinfos_payment_thank_you2, ProfilePage.this.user.uid);
						} else if (campaignResult == ClaimedPlaceManagementPage.CampaignResult.ONLY_UNCLEARED_PAYMENT_EXIST.ordinal()) {
							message = getString(R.string.unclaimed_geoinfos_payment_thank_you2, ProfilePage.this.user.uid);
						} else if (campaignResult == ClaimedPlaceManagementPage.CampaignResult.ONLY_ONGOING_CAMPAIGNS_EXIST.ordinal()) {
							message = getString(R.string.unclaimed_geoinfos_payment_thank_you2, ProfilePage.this.user.uid);
						}

						if (alertDialog == null || !alertDialog.isShowing()) {
							// The dialog is not cancelable, so only the OK button closes it.
							alertDialog = new AlertDialog.Builder(getActivity())//
									.setMessage(message)//
									.setPositiveButton(R.string.ok, (dialog, which) -> dismissDialog(dialog, which))//
									.setCancelable(false)//
									.create();

							alertDialog.show();
						}
					}

					private void dismissDialog(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				break;
			}
			case "com.talrato.moment.ShowroomChanged":
				loadShowrooms();
				break;
			case "com.talrato.moment.PaymentStatusChanged":
				adapter.refresh(ItemId.ABOUT_ME);
				break;
			case "com.talrato.moment.RedeemSubscriptionUpdated": {
				user = AccountStore.getCurrentUser();
				adapter.refresh(ItemId.HEAD);
				loadProfile(true);
				break;
			}
			case "com.talrato.moment.ProfileAvatarUpdated": {
				// Replays the avatar animation only when the header holder is currently bound.
				int itemPos = adapter.indexOfItem(ItemId.HEAD);
				if (itemPos >= 0) {
					RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(itemPos);
					if (holder instanceof HeaderViewHolder) {
						((HeaderViewHolder) holder).loadAvatarAnimation();
					}
				}
				break;
			}
			// Both message events only refresh the unread dot on the header.
			case "com.talrato.moment.AllConversationsRead":
			case "com.talrato.moment.NewMessageReceived": {
				refreshUnreadDot();
				break;
			}
			}
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registered here and unregistered in onDetach, so this receiver listens for as long as
		// the page is attached.
		registerReceiver(userReceiver, //
				"com.talrato.moment.UserNotFound", "com.talrato.moment.RelationshipUpdated", //
				"com.talrato.moment.FeedUpdated", "com.talrato.moment.PostNotFound", "com.talrato.moment.GeoinfoClaimed",
				"com.talrato.moment.CollectionsChanged");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		unregisterReceiver(userReceiver);
		unregisterReceiver(profileUpdateReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Header videos resume and pause with the page lifecycle, but only when the HEAD row
		// exists and its holder is bound; the same applies in onPause.
		int itemPos = adapter.indexOfItem(ItemId.HEAD);

		if (itemPos >= 0) {
			RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(itemPos);
			if (holder instanceof HeaderViewHolder) {
				((HeaderViewHolder) holder).resumeVideos();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		int itemPos = adapter.indexOfItem(ItemId.HEAD);

		if (itemPos >= 0) {
			RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(itemPos);
			if (holder instanceof HeaderViewHolder) {
				((HeaderViewHolder) holder).pauseVideos();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page needs a parcelled User under "data"; open and showProfile build that bundle.
		user = Parcels.unwrap(getArguments().getParcelable("data"));
		// Starts with only HEAD and ABOUT_ME. Every other row is inserted later by a loader,
		// placed by its ordinal.
		adapter = new ProfileAdapter(this, Lists.newArrayList(ItemId.HEAD, ItemId.ABOUT_ME));
		// Routes header and row clicks from the adapter to page methods. Cover edit and color
		// actions first check whether the account is blocked from actions.
		adapter.setActions(new ProfileAdapter.ProfileActions() {
			@Override
			public void onCoverClick(boolean coverUploading) {
				// Taps while a cover is uploading are ignored.
				if (!coverUploading) {
					viewProfileCover();
				}
			}

			@Override
			public void onMapClick() {
				openMapIfConnected();
			}

			@Override
			public void onAllFramysClick() {
				openAllFramys();
			}

			@Override
			public void onFollowersClick() {
				openFollowersPage();
			}

			@Override
			public void onFollowingsClick() {
				openFollowingPage();
			}

			@Override
			public void onMessageClick() {
				AnalyticsHelper.logEvent("Profile", "Message");
				openChat();
			}

			@Override
			public void onConversationsClick() {
				openConversation();
			}

			@Override
			public void onFollowClick() {
				onFollowToggle();
			}

			@Override
			public void onEditCoverClick(boolean uploading) {
				if (ServiceManager.getInstance(getContext()).settings.isActionBlocked()) {
					showDialog(BizDialogs.showActionBlocked(getContext()));
					return;
				}
				showCoverMenu(uploading);
			}

			@Override
			public void onProfilePhotoClick(boolean uploading, boolean headshotUploading) {
				showPhotoMenu(uploading, headshotUploading);
			}

			@Override
			public void applyCoverColor(ColorCircleView view) {
				if (ServiceManager.getInstance(getContext()).settings.isActionBlocked()) {
					showDialog(BizDialogs.showActionBlocked(getContext()));
					return;
				}

				pickCoverColor(view);
			}

			@Override
			public void onShareClick() {
				openShare();
			}

			@Override
			public void onSuggestedUsersToggle() {
				setSuggestedUsersDisplay(!suggestedUsersVisible);
			}

			@Override
			public void showUser(User user) {
				ProfilePage.open(ProfilePage.this, user);
			}

			@Override
			public void showPlaces(int pos, List<PlaceStory> list) {
				openRecentStory(pos, list);
			}

			@Override
			public void showHotTags(int pos, List<PopularTag> list) {
				openHotTag(pos, list);
			}

			@Override
			public void onClaimedPlacesClick() {
				// Nothing opens until claimed places have loaded with at least one entry.
				if (geoInfos.size() == 0) {
					return;
				}

				ClaimedPlaceManagementPage.launch(ProfilePage.this, user, geoInfos);
			}

			@Override
			public void onShowroomsClick() {
				// Type 4097 opens the view-all list; under this type, openShowroomList drops
				// hidden or empty showrooms for other users.
				openShowroomList(4097);
			}

			@Override
			public void onAvatarClickAction() {
				AnalyticsHelper.logEvent("Profile", "AvatarWardrobe");
				adapter.refresh(ItemId.ACCESSORY_BUTTON);

				openAvatarWardrobe();

                // Under variant B, opening the wardrobe clears its highlight flag; the store
                // action below clears its own flag the same way.
                if (VariantSwitch.isVariantB()) {
                    MiscPrefs.getInstance(getContext()).setAvatarFeatureHighlighted(false);
                }
            }

			@Override
			public void onStoreClickAction() {
				AnalyticsHelper.logEvent("Profile", "Store");
				adapter.refresh(ItemId.ACCESSORY_BUTTON);

				StorePage.showStore(ProfilePage.this);

                if (VariantSwitch.isVariantB()) {
                    MiscPrefs.getInstance(getContext()).setStoreFeatureHighlighted(false);
                }
            }

			@Override
			public void onCallPlace(GeoInfo place) {
				// Each contact action first records an insight event for the profile's user, with
				// its own event code per channel.
				InsightApi.addInsightRecord(user.id, "21", null, null, null, null);

				new Permissions.PermissionRequest((Activity) getContext())//
						.add("android.permission.CALL_PHONE", R.string.permission_call_rationale).request(c -> dialPhone(c));
			}

			private void dialPhone(Permissions.PermissionResult[] permissionResults) {
				// Only the first result is checked, since exactly one permission is requested. The
				// dialed number is the country code and the phone joined with no separator.
				if (permissionResults[0].granted) {
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + user.profile.countryCode + user.profile.phone)));
				}
			}

			@Override
			public void onEmailClickAction() {
				InsightApi.addInsightRecord(user.id, "23", null, null, null, null);

				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", user.profile.biz.email, null));
				intent.putExtra(Intent.EXTRA_SUBJECT, "");
				intent.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(intent, "Send email..."));
			}

			@Override
			public void onWebsitePlace(GeoInfo place) {
				InsightApi.addInsightRecord(user.id, "22", null, null, null, null);

				String url = user.profile.biz.web;
				if (!url.toLowerCase().startsWith("http")) {
					url = "http://" + url;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			
			@Override
			public void onCollectCountClickAction(){
				CollectedByWhomPage.show(ProfilePage.this, ProfilePage.this.user);
			}

			@Override
			public void onInsightsClickAction() {
				InsightsPage.openForPlaces(ProfilePage.this, geoInfos);
			}

			@Override
			public void onAdsBuilderClickAction() {
				AdsBuilderPage.show(ProfilePage.this);
			}
		});

		// This receiver covers events that only the account owner can cause, so pages for other
		// users never register it.
		if (user.isMe()) {
			registerReceiver(profileUpdateReceiver, //
					"com.talrato.moment.InvalidateProfileHeadshot", //
					"com.talrato.moment.InvalidateProfileBackground", //
					"com.talrato.moment.FFMpegConvertProgress", "com.talrato.moment.FFMpegConvertComplete", //
					"com.talrato.moment.FeedUploading", //
					"com.talrato.moment.GeoinfoCollected", "com.talrato.moment.GeoinfoClaimed", "com.talrato.moment.GeoinfoUnclaimed", //
					"com.talrato.moment.GeoinfoUnclaimedAll", "com.talrato.moment.ShowroomChanged", "com.talrato.moment.PaymentStatusChanged",
					"com.talrato.moment.RedeemSubscriptionUpdated", //
					"com.talrato.moment.ProfileAvatarUpdated", //
					"com.talrato.moment.AllConversationsRead", "com.talrato.moment.NewMessageReceived");
		}
	}

	@Override
	public void onFragmentCreated(View view, Bundle savedInstanceState) {
		super.onFragmentCreated(view, savedInstanceState);

		// The analytics screen name differs between one's own profile and other users' profiles.
		setScreenName(user.isMe() ? "Profile_Main" : "Profile_MainOtherUsers");
		listView.setLayoutManager(new LinearLayoutManager(getContext()));
		listView.setItemAnimator(new DefaultItemAnimator());
		listView.setAdapter(adapter);
		// Returning false lets RecyclerView run its default fling.
		listView.setOnFlingListener(new RecyclerView.OnFlingListener() {
			@Override
			public boolean onFling(int velocityX, int velocityY) {
				return false;
			}
		});
		swipeContainer.setOnRefreshListener(this::onSwipeRefresh);

		// The cover color is applied before loading, so the header already has its color while
		// data arrives.
		adapter.setCoverColor(user.getColor());

		// The first load is not forced, so the cached cover and headshot files are kept.
		loadProfile(false);
	}

	private void onSwipeRefresh() {
		// Pull to refresh refetches the user first, then runs a forced reload that also deletes
		// the cached cover and headshot files.
		queryUser().then(new ResponseHandler<User>() {
			@Override
			public void onResult(User user) {
				runOnUiThread(() -> reloadProfile());
			}

			private void reloadProfile() {
				loadProfile(true);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The bitmap is recycled only if it has not been recycled already.
		if (screenshot != null && !screenshot.isRecycled()) {
			screenshot.recycle();
		}
		if (mapCapture != null) {
			mapCapture.release();
		}
		swipeContainer.setOnRefreshListener(null);
	}

	@Override
	public void invalidateToolbar(ToolbarController controller) {
		super.invalidateToolbar(controller);

		// The title is the uid when the user has an id, and the loading string while that stays
		// empty.
		String userName = "";
		if (UserUtils.hasUserId(user)) {

			userName = Strings.nullToEmpty(user.uid);
		}
		userName = TextUtils.isEmpty(userName) ? getString(R.string.loading) : userName;

		controller.setTitle(userName);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// One's own profile gets the more-functions action view with a badge. Other profiles get
		// one settings item with id 0 that opens the context menu; official accounts get no item.
		if (user.isMe()) {

			inflater.inflate(R.menu.more_functions, menu);
			moreFunctionsView = menu.findItem(R.id.menu_more_functions).getActionView();
			moreFunctionsView.setOnClickListener(v -> onMoreFunctionsClick(v));

			applyMoreBadge((ViewGroup) moreFunctionsView);
		}
		else {

			if (!UserUtils.isOfficialUser(user)) {
				menu.add(menuGroupId, 0, 0, R.string.settings).setIcon(R.drawable.option).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
	}

	private void onMoreFunctionsClick(View view) {
		AnalyticsHelper.logEvent("ProfileNav", "NavClick");
		ProfileMoreFunctionsPage.open(this, geoInfos);
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();

		// Detaches the click listener so the destroyed menu's view no longer calls into this page.
		if (moreFunctionsView != null) {
			moreFunctionsView.setOnClickListener(null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// Item 0 is the settings icon added for other users; it opens this page's context menu on
		// the list.
		case 0:
			showContextMenu(listView);
			break;
		case 1:
			startFragment(new InviteFriendsFragment());
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Ids 10 and 11 reflect whether post notifications are currently on or off.
		// onContextItemSelected handles both the same way and flips the current flag.
		menu.add(menuGroupId, user.notification.isPostNotifiable ? 10 : 11, 0,
				user.notification.isPostNotifiable ? R.string.post_notification_off : R.string.post_notification_on);

		// Message, share and report appear only on other non-official profiles, and bots get no
		// message item.
		if (!user.isMe() && !UserUtils.isOfficialUser(user)) {
			if (!user.isBot) {
				menu.add(menuGroupId, 2, 0, R.string.send_message);
			}
			menu.add(menuGroupId, 3, 0, R.string.share);
			menu.add(menuGroupId, 4, 0, R.string.report);
		}

		// The list is unregistered right after the menu is built, so a later long press on it does
		// not reopen the menu.
		unregisterForContextMenu(listView);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items from any other menu group belong to other fragments and go to the superclass.
		if (menuGroupId != item.getGroupId()) {
			return super.onContextItemSelected(item);
		}
		int id = item.getItemId();
		switch (id) {
		case 2:
			openChat();
			return true;
		case 3:
			openShare();
			return true;
		case 4:
			UserUtils.reportUser(this, user);
			return true;
		case 10:
		case 11:
			// Closes the loading dialog once a result arrives. On success the header is redrawn on
			// the UI thread; a false result shows a generic error.
			ResponseHandler<Boolean> responseHandler = new ResponseHandler<Boolean>() {
				@Override
				public void onResult(Boolean result) {
					LoadingDialog.dismiss();
					if (result) {
						runOnUiThread(() -> refreshHead());
					} else {
						AppDialog.showUnknownError(getActivity());
					}
				}

				private void refreshHead() {
					adapter.refresh(ItemId.HEAD);
				}
			};

			LoadingDialog.show(getContext());
			// Turning notifications on for someone not yet followed follows them first and sets
			// the attention in the follow callback. Turning them off, or turning them on while
			// already following, makes the call at once.
			boolean postNotifiable = !user.notification.isPostNotifiable;
			Action action = () -> updateAttention(postNotifiable, responseHandler);
			if (postNotifiable && !user.isFollowing) {
				UserUtils.follow(getContext(), user, action);
			} else {
				action.call();
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	private void updateAttention(boolean postNotifiable, ResponseHandler<Boolean> responseHandler) {
		// The Boolean success result goes to the handler built in onContextItemSelected.
		UserUtils.setPostAttention(getContext(), user, postNotifiable).then(responseHandler);
	}

	private void applyMoreBadge(ViewGroup viewGroup) {
		// Badge priority: the safeguard alert icon (24 dp) wins. Otherwise an 8 dp dot with 12 dp
		// margins appears when the insight highlight applies to a business or promote account, or
		// when an accessory badge is pending. In any other case no badge is added.
		boolean doubt = user.profile.account.needSafegaurd();
		boolean showroom = (user.isBiz || user.isPromoteSubscribed()) && MiscPrefs.getInstance(getContext()).isInsightFeatureHighlighted();
		boolean accessory = ServiceManager.getInstance(getContext()).settings.hasAccessoryBadge();

		if (doubt) {
			ImageView badge = new ImageView(getContext());
			badge.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewUtils.dpToPixels(24), ViewUtils.dpToPixels(24)));
			badge.setImageResource(R.drawable.alert_icon_dm);

			viewGroup.addView(badge);
		} else if (showroom || accessory) {
			View badge = new View(getContext());
			badge.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewUtils.dpToPixels(8), ViewUtils.dpToPixels(8)));
			badge.setBackgroundResource(R.drawable.highlight_dot);
			viewGroup.addView(badge);

			ViewUtils.setMargins(badge, ViewUtils.dpToPixels(12), ViewUtils.dpToPixels(12), //
					ViewUtils.dpToPixels(12), ViewUtils.dpToPixels(12));
		}
	}

	public User getUser() {
		return user;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.profile_page;
	}

	/**
	 * Rebuilds every row below ABOUT_ME. With force set, it also deletes the cached cover and
	 * headshot files, resets the adapter and, for other users, refetches the user.
	 */
	private void loadProfile(boolean force) {
		Logger.debug(TAG, "query { id: " + user.id + ", uid: " + user.uid + ", query_basic: " + force + " }");

		// With neither id nor uid there is nothing to query, so a UserNotFound broadcast goes out,
		// and userReceiver turns it into the not-found dialog.
		if (TextUtils.isEmpty(user.id) && TextUtils.isEmpty(user.uid)) {
			sendLocalBroadcast(new Intent("com.talrato.moment.UserNotFound").putExtra("data", Parcels.wrap(user)));
			return;
		}

		// Without a network, the current rows stay as they are and the spinner does not start.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			return;
		}

		swipeContainer.setRefreshing(true);

		// Removal starts just after ABOUT_ME, or at position 1 when ABOUT_ME is missing, so the
		// header is always kept. For example, with [HEAD, ABOUT_ME, RECENT, HOT_TAG], the range
		// starts at 2.
		int index0 = adapter.indexOfItem(ItemId.ABOUT_ME);
		if (index0 == -1) {
			index0 = 0;
		}

		int itemCount = adapter.getItemCount();
		adapter.removeItemRange(index0 + 1, itemCount);

		// Both flags stay false until their requests finish.
		geoInfosLoaded = showroomsLoaded = false;

		if (force) {
			UserUtils.deleteCoverFiles(user.id);
			UserUtils.deleteHeadshotFiles(user.id);
			adapter.resetAll();
		}
		// One's own profile shows the accessory button and skips followed-by and suggested users;
		// other profiles load those two instead. Business accounts load claimed places; other
		// accounts add the collect-count row when their count is positive.
		if (user.isMe()) {
			loadRecentStories();

			updateAccessoryButton();
			if (user.isBiz) {

				updateBizButton();
				loadGeoInfos();
			} else {

				updateCollectCount();

				if (user.isContactButtonSubscribed()) {
					updateBizButton();
				}
			}

			loadPopularTags();
		} else {
			if (force) {
				queryUser();
			}

			loadRecentStories();

			if (user.isBiz) {

				updateBizButton();
				loadGeoInfos();
			} else {
				updateCollectCount();

				if (user.isContactButtonSubscribed()) {
					updateBizButton();
				}
			}

			loadFollowedBy();
			loadPopularTags();
			loadSuggestedUsers();
		}
		loadShowrooms();

		// Map drawing waits for the next layout pass so the root view has a width. The listener
		// removes itself first, so it fires once per load.
		getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
				drawMap(true);
			}
		});

	}

	/**
	 * Renders a map snapshot around the user's place for the profile header.
	 */
	private void drawMap(boolean invalidateLocation) {
		// A width of zero means layout has not happened yet, and the call is dropped.
		Logger.debug(TAG, "makeMap { invalidateLocation: " + invalidateLocation + ", width: " + getRootView().getWidth() + " }");

		if (getRootView().getWidth() == 0) {
			return;
		}

		LatLng latLng;
		float zoomLevel;
		// A valid place is shown at zoom 11; without one, the default center is shown at zoom 2.
		// The capture area is the root width by half that width, so a root 1080 px wide gives 1080
		// by 540.
		if (user.profile.place.hasValidPosition()) {
			latLng = user.profile.place.position;
			zoomLevel = 11f;
		} else {
			latLng = MapViewUtils.DEFAULT_CENTER;
			zoomLevel = 2;
		}
		Rect bounds = new Rect(0, 0, getRootView().getWidth(), getRootView().getWidth() / 2);
		mapCapture = new PoiTileProvider(bounds, user);
		mapCapture.takeSnapshot(getRootView(), latLng, zoomLevel, bitmap -> setScreenshot(bitmap));

	}

	private void setScreenshot(Bitmap bitmap) {
		this.screenshot = bitmap;
		// Assumes the header sits at adapter position 0. The share state is set now only if that
		// holder is bound, while the posted refresh redraws HEAD either way.
		HeaderViewHolder holder = (HeaderViewHolder) listView.findViewHolderForAdapterPosition(0);
		Logger.debug(TAG, ">>> screenshot.setImageBitmap (create) { bitmap: " + bitmap + ", is_recycled: "
				+ (screenshot != null && screenshot.isRecycled()) + ", holder: " + holder + " }");
		if (holder != null) {
			applyHeaderBadge(holder);
		}
		postToHandler(() -> refreshHeaderHolder(holder));

	}

	private void refreshHeaderHolder(HeaderViewHolder holder) {
		adapter.refresh(ItemId.HEAD);
		if (holder != null) {
			holder.loadAvatarAnimation();
		}

	}

	public void applyHeaderBitmap(HeaderViewHolder holder, boolean useAlpha) {
		holder.getCoverImage().setImageBitmap(screenshot);
		// Fades the image in over 500 ms only when asked to and only when it is fully transparent,
		// so a visible cover does not flicker.
		if (useAlpha && holder.getCoverImage().getAlpha() == 0) {
			holder.getCoverImage().animate().alpha(1).setDuration(500);
		}
	}

	/**
	 * Sharing needs both the map snapshot and a located position.
	 */
	public void applyHeaderBadge(HeaderViewHolder headHolder) {
		headHolder.setShareEnabled(screenshot != null && location != null && location.first != null);
	}

	private void refreshUnreadDot() {
		int index = adapter.indexOfItem(ItemId.HEAD);
		Logger.debug(TAG, "invalidateUnreadMessageDotView @" + index);
		if (index >= 0) {
			RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(index);
			if (holder instanceof HeaderViewHolder) {
				((HeaderViewHolder) holder).refreshUnreadDot();
			}
		}
	}

	/**
	 * Returns the chained handler, so callers can add then() steps that run after this page's own
	 * update; complete2 passes the fetched user on to those steps. A failure stops the refresh
	 * spinner.
	 */
	private ResponseHandler<User> queryUser() {
		Logger.debug(TAG, "queryUser ...");
		return RestApiHelper//
				.fetchUser(user)//
				.then(new ResponseHandler<User>() {
					@Override
					public void onResult(User user) {
						Logger.debug(TAG, "queryUser: " + user);
						// The field takes the server copy before any chained handler runs.
						ProfilePage.this.user = user;

						runOnUiThread(() -> refreshHeadItem());

						complete2(user);
					}

					private void refreshHeadItem() {
						adapter.refresh(ItemId.HEAD);
					}

					@Override
					public void failWith(com.talrato.moment.sdk.ResponseException e) {
						super.failWith(e);
						runOnUiThread(() -> stopRefreshing());
					}

					private void stopRefreshing() {
						swipeContainer.setRefreshing(false);
					}
				});
	}

	private void updateAccessoryButton() {
		// Refreshes the row when it exists; otherwise inserts it at its ordinal position on the UI
		// thread.
		if (adapter.containsItem(ItemId.ACCESSORY_BUTTON)) {
			adapter.refresh(ItemId.ACCESSORY_BUTTON);
		} else {
			scheduleItem(ItemId.ACCESSORY_BUTTON);
		}

	}

	private void updateBizButton() {
		// Only business accounts and contact-button subscribers get this row. For anyone else
		// nothing changes, even when the row already exists.
		if (user.isBiz || user.isContactButtonSubscribed()) {
			if (adapter.containsItem(ItemId.BIZ_BUTTON)) {
				adapter.refresh(ItemId.BIZ_BUTTON);
			} else {
				scheduleItem(ItemId.BIZ_BUTTON);
			}
		}

	}

	private void loadGeoInfos() {
		if (!user.isBiz) {
			return;
		}

		geoInfosLoaded = false;
		ProfileApi//
				.getClaimedPlaces(user.id)//
				.then(new ResponseHandler<List<GeoInfo>>() {
					@Override
					public void onResult(List<GeoInfo> geoInfos) {
						// Replaces the list in place and copies it to CampaignUtils. HEAD and
						// ABOUT_ME are redrawn only when the result is non-empty.
						geoInfosLoaded = true;
						ProfilePage.this.geoInfos.clear();
						ProfilePage.this.geoInfos.addAll(geoInfos);

						CampaignUtils.saveClaimedPlaces(ProfilePage.this.geoInfos);
						runOnUiThread(() -> refreshBizItems());
					}

					private void refreshBizItems() {
						if (!geoInfos.isEmpty()) {
							adapter.refresh(ItemId.HEAD);
							adapter.refresh(ItemId.ABOUT_ME);
						}
					}
				});
	}

	private void loadFollowedBy() {
		ProfileApi//
				.getFollowCount(user.id)//
				.then(new ResponseHandler<QuantityUsers>() {
					@Override
					public void onResult(QuantityUsers value) {
						// Copies the fields into the final instance instead of replacing it. The
						// row is added only when the count is positive.
						quantityUsers.size = value.size;
						quantityUsers.users = value.users;
						if (quantityUsers.size > 0) {
							scheduleItem(ItemId.FOLLOWED_BY);
						}
					}
				});
	}

	private void loadRecentStories() {
		ProfileApi//
				.getRecentPosts(user.id)//
				.then(new ResponseHandler<List<Feed>>() {
					@Override
					public void onResult(List<Feed> feeds) {
						Logger.debug(TAG, "recentStories: " + feeds.size());

						Collections.reverse(feeds);

						placeStories.clear();

						// The second handler runs only for a non-empty list. An empty result
						// leaves placeStories cleared and adds no RECENT_TALRATO row.
						if (!feeds.isEmpty()) {
							complete2(feeds);
						}
					}
				})//
				.then(new ResponseHandler<List<Feed>>() {
					@Override
					public void onResult(List<Feed> feeds) {
						// Groups feeds in order: each change of place from one feed to the next
						// starts a new story, so places A, A, B, A give three stories of 2, 1 and
						// 1 feeds. Visits to one place that are not adjacent stay separate
						// stories.
						List<PlaceStory> newStories = Lists.newArrayList();

						PlaceStory place = new RecentPlaceStory();
						for (Feed feed : feeds) {
							if (!feed.geo.place.equals(place.getPlace())) {
								place = new RecentPlaceStory();
								newStories.add(place);
							}
							place.feeds.add(feed);
						}
						placeStories.addAll(newStories);

						// The first load inserts the row; later loads refresh it on the UI thread.
						if (!adapter.containsItem(ItemId.RECENT_TALRATO)) {
							scheduleItem(ItemId.RECENT_TALRATO);
						} else {
							runOnUiThread(() -> refreshRecent());
						}
					}

					private void refreshRecent() {
						adapter.refresh(ItemId.RECENT_TALRATO);

					}
				});
	}

	private void loadShowrooms() {
		// The row is removed and scheduled again before the request. When the request ends,
		// finishShowroomRefresh refreshes the row, or inserts it if it is missing.
		if (adapter.containsItem(ItemId.SHOWROOM_PLACES)) {
			adapter.removeItem(ItemId.SHOWROOM_PLACES);
		}
		scheduleItem(ItemId.SHOWROOM_PLACES);

		List<VisitedPlace> failedTasks = Lists.newArrayList();
		// On one's own profile, every publisher task becomes a visited place, so pending posts
		// appear beside the server's places.
		if (user.isMe()) {
			failedTasks.addAll(Stream//
					.fromList(Publisher.getInstance(getContext()).getAllTasks())//
					.map(ProfilePage::toVisitedPlace)//
					.collect(Collectors.toList()));
		}

		showroomsLoaded = false;
		ProfileApi//
				.getShowroomAndPlaces(user.id)//
				.then(new ResponseHandler<PlaceLists>() {
					@Override
					public void onResult(PlaceLists value) {
						showroomsLoaded = true;
						showrooms.clear();
						// Publisher tasks that failed or are still uploading are attached to their
						// matching showrooms before the list is filled.
						if (user.isMe()) {
							Stream//
									.fromList(value.showrooms)//
									.forEach(info -> markFailedUploads(info));
						}
						showrooms.addAll(value.showrooms);

						// Server places replace the list, and local tasks are then merged in
						// through addVisitedPlaces.
						ProfilePage.this.visitedPlaces.clear();
						ProfilePage.this.visitedPlaces.addAll(value.visitedPlaces);
						addVisitedPlaces(failedTasks);

						scheduleShowroomRefresh();
					}

					private void markFailedUploads(ShowroomInfo info) {
						Stream//
								.fromList(Publisher.getInstance(getContext()).getAllTasks())//
								.filter(task -> isFailedTask(task))//
								.forEach(task -> markFailedPost(info, task));
					}

					private boolean isFailedTask(PublishTask task) {
						return task.failed || task.uploading;
					}

					private void markFailedPost(ShowroomInfo info, PublishTask task) {
						if (TextUtils.equals(info.srmId, task.feed.showroomId)) {
							info.putFailedPost(task);
						}
						if (TextUtils.equals(info.type, "2")) {
							info.putFailedPost(task);
						}
						if (TextUtils.equals(info.type, "1") && TextUtils.equals(info.getSrmN(), task.feed.geo.place.name)) {
							info.putFailedPost(task);
						}
					}

					@Override
					public void failWith(com.talrato.moment.sdk.ResponseException e) {
						// On failure both lists are emptied and the loaded flag is still set, so
						// the row redraws with no showrooms and the spinner stops.
						super.failWith(e);
						showroomsLoaded = true;
						showrooms.clear();
						visitedPlaces.clear();

						scheduleShowroomRefresh();
					}
				});
	}

	private void scheduleShowroomRefresh() {
		// Success and failure end the same way: the row is refreshed or inserted, then the
		// pull-to-refresh spinner stops.
		runOnUiThread(() -> finishShowroomRefresh());
	}

	private void finishShowroomRefresh() {
		if (adapter.containsItem(ItemId.SHOWROOM_PLACES)) {
			adapter.refresh(ItemId.SHOWROOM_PLACES);
		} else {
			scheduleItem(ItemId.SHOWROOM_PLACES);
		}
		swipeContainer.setRefreshing(false);
	}

	private static VisitedPlace toVisitedPlace(PublishTask task) {
		VisitedPlace place = VisitedPlace.wrap(task.feed);

		return place;
	}

	/**
	 * Merges by place type. A new type goes to the front of the list; a known type takes the newer
	 * feed and adds the counts. For example, a stored type T with count 3 at createdAt 100 and an
	 * incoming T with count 1 at 200 become count 4 with the new feed; an incoming T at 50 is
	 * ignored.
	 */
	private void addVisitedPlaces(List<VisitedPlace> newOnes) {
		if (newOnes.isEmpty()) {
			return;
		}

		Map<String, VisitedPlace> visitedMap = Stream//
				.fromList(visitedPlaces)//
				.collect(Collectors.toMap(ProfilePage::placeTypeOf, ProfilePage::placeItself));

		for (VisitedPlace place : newOnes) {
			VisitedPlace visitedPlace = visitedMap.get(place.type);

			Logger.debug(TAG, "addVisitPlaces: " + place + " > " + visitedPlace);
			if (visitedPlace == null) {
				visitedPlaces.add(0, place);
				// Later entries in newOnes with the same type merge into this entry instead of
				// being added again.
				visitedMap.put(place.type, place);
			} else {
				if (place.feed.source.createdAt > visitedPlace.feed.source.createdAt) {
					visitedPlace.feed = place.feed;
					visitedPlace.count = visitedPlace.count + place.count;
				}
			}
		}
	}

	private static String placeTypeOf(VisitedPlace place) {
		return place.type;
	}

	private static VisitedPlace placeItself(VisitedPlace place) {
		return place;
	}

	private void loadSuggestedUsers() {

		// Suggestions are fetched only for other users. A non-empty result enables the header's
		// expand control; setSuggestedUsersDisplay shows the list itself.
		if (!user.isMe()) {
			UserApi//
					.getSuggestedUsers(user.id)//
					.then(new ResponseHandler<List<User>>() {
						@Override
						public void onResult(List<User> users) {
							Logger.debug(TAG, "querySuggestUsers: " + users.size());

							suggestedUsers.clear();
							suggestedUsers.addAll(users);

							if (!users.isEmpty()) {
								runOnUiThread(() -> refreshSuggested());
							}
						}

						private void refreshSuggested() {
							HeaderViewHolder headHolder = (HeaderViewHolder) listView.findViewHolderForAdapterPosition(0);
							if (headHolder != null) {
								headHolder.setExpandEnabled(true);
							}
						}
					});
		}
	}

	private void loadPopularTags() {
		ProfileApi//
				.getPopularTags(user.id)//
				.then(new ResponseHandler<List<PopularTag>>() {
					@Override
					public void onResult(List<PopularTag> list) {
						Logger.debug(TAG, "tags: " + list.size());

						popularTags.clear();
						popularTags.addAll(list);

						// An empty result leaves any existing row untouched; a non-empty one
						// inserts or refreshes HOT_TAG.
						if (!popularTags.isEmpty()) {
							if (!adapter.containsItem(ItemId.HOT_TAG)) {

								scheduleItem(ItemId.HOT_TAG);
							} else {
								runOnUiThread(() -> refreshHotTag());
							}
						}

					}

					private void refreshHotTag() {

						adapter.refresh(ItemId.HOT_TAG);
					}

					@Override
					public void failWith(com.talrato.moment.sdk.ResponseException e) {
						super.failWith(e);
					}
				});
	}

	private void updateCollectCount() {
		// The collect count row appears only when the count is positive.
		if (user.profile.bizCollection.count > 0) {
			scheduleItem(ItemId.COLLECT_COUNT);
		}

	}

	/**
	 * Loader callbacks may arrive off the UI thread, so every adapter insertion is posted to it.
	 */
	private void scheduleItem(ItemId item) {
		runOnUiThread(() -> insertItemSorted(item));
	}

	// Inserts the item before the first existing item with a higher ordinal, or at the end.
	private void insertItemSorted(ItemId itemId) {
		// This scans for the first item with a larger ordinal, so an item with an equal ordinal
		// goes after the existing one. For example, with ordinals [0, 1, 5], inserting 3 lands at
		// position 2. There is no duplicate check here, so callers test adapter.containsItem() first
		// where a duplicate matters.
		int insertPos = adapter.getItemCount();
		int itemCount = adapter.getItemCount();
		for (int i = 0; i < itemCount; i++) {
			if (itemId.ordinal() < ((ItemId) adapter.getItem(i)).ordinal()) {
				insertPos = i;
				break;
			}
		}
		adapter.insertItem(insertPos, itemId);
	}

	private void pickCoverColor(ColorCircleView view) {
		new ColorPickerDialog(getActivity()).selectColor(true, view.getColor()).setColor(view.getGlobalRect().top)
				.setColorPickListener(color -> applyPickedColor(view, color)).show();
	}

	private void applyPickedColor(final ColorCircleView view, int color) {
		// The view, the model and the header change at once; the server update follows without
		// waiting for its outcome.
		view.setColor(color);
		user.setColor(color);
		adapter.setCoverColor(user.getColor());

		UserApi.updateColor(user);
	}

	private void showCoverMenu(boolean uploading) {
		// The cover menu is only for one's own business or cover-change-subscribed account, and
		// never shows during an upload.
		if (uploading) {
			return;
		}

		if (!user.isMe()) {
			return;
		}

		if (!(user.isBiz || user.isCoverChangeSubscribed())) {
			return;
		}

		// Entries depend on state: "show the map" only when the cover type is not "0", "choose"
		// only with public posts, and "view" only when the type is not "0" and the header cover is
		// ready. Clicks are matched by label id, not position, so the list length may vary.
		List<Integer> labels = Lists.newArrayList();

		if (!"0".equals(user.profile.biz.cType)) {

			labels.add(R.string.profile_menu_show_the_map);
		}
		labels.add(R.string.profile_menu_take_a_video_or_photo);
		labels.add(R.string.profile_menu_upload_a_video_or_photo);
		if (user.stats.publicPosts > 0) {

			labels.add(R.string.profile_menu_choose_a_talrato);
		}
		if (!"0".equals(user.profile.biz.cType) && adapter.isHeaderCoverReady()) {

			labels.add(R.string.profile_menu_view_profile_cover);
		}

		ListDialog menuDialog = new ListDialog(getActivity());
		menuDialog.addItems(labels);
		menuDialog.setItemClickListener((di, which) -> onProfileMenuItem(labels, di, which));
		menuDialog.show();
	}

	private void onProfileMenuItem(List<Integer> labels, DialogInterface di, int which) {
		// The action block is read once per click. Viewing the cover is the only entry allowed
		// while the account is blocked.
		boolean blocked = ServiceManager.getInstance(getContext()).settings.isActionBlocked();
		switch (labels.get(which)) {

		case R.string.profile_menu_view_profile_cover:
			viewProfileCover();
			break;
		// This entry leads to hideMap, which sets cover type "0" and saves it; viewProfileCover
		// then opens the map for that type.
		case R.string.profile_menu_show_the_map: {
			if (blocked) {
				showDialog(BizDialogs.showActionBlocked(getContext()));
			} else {
				hideMap();
			}
			break;
		}
		case R.string.profile_menu_take_a_video_or_photo: {
			if (blocked) {
				showDialog(BizDialogs.showActionBlocked(getContext()));
			} else {
				// Cover captures use type 4098, while the headshot menu uses 4097.
				openCapture(CaptureActivity.REQUEST_CAMERA, 4098, null);
			}
			break;
		}
		case R.string.profile_menu_upload_a_video_or_photo: {
			if (blocked) {
				showDialog(BizDialogs.showActionBlocked(getContext()));
			} else {
				openCapture(CaptureActivity.REQUEST_GALLERY, 4098, null);
			}
			break;
		}
		case R.string.profile_menu_choose_a_talrato: {
			if (blocked) {
				showDialog(BizDialogs.showActionBlocked(getContext()));
			} else {
				// Request code 8194 marks a cover pick; onResultReceived downloads the chosen
				// post's video for capture type 4098.
				openUserPostList(8194);
			}
			break;
		}

		default:
		}
	}

	private void showPhotoMenu(boolean uploading, boolean headshotUploading) {
		// While the headshot uploads, the photo menu is suppressed for every user. Other users'
		// profiles can only open the headshot viewer.
		if (headshotUploading) {
			return;
		}

		if (user.isMe()) {

			List<Integer> labels = Lists.newArrayList();

			// While an upload runs, only viewing remains available; if no entry is left, no menu
			// is shown.
			if (!uploading) {
				labels.add(R.string.profile_menu_take_a_video_or_photo);
				labels.add(R.string.profile_menu_upload_a_video_or_photo);
			}
			if (!uploading && user.stats.publicPosts > 0) {

				labels.add(R.string.profile_menu_choose_a_talrato);
			}
			if (adapter.isHeaderLoaded()) {
				labels.add(R.string.profile_menu_view_profile_photo_or_video);
			}

			if (labels.size() == 0) {
				return;
			}

			ListDialog menuDialog = new ListDialog(getActivity());
			menuDialog.addItems(labels);
			menuDialog.setItemClickListener((di, which) -> onPhotoMenuItem(labels, di, which));
			menuDialog.show();
		} else {
			if (adapter.isHeaderLoaded()) {
				openHeadshotActivity();
			}
		}

	}

	private void onPhotoMenuItem(List<Integer> labels, DialogInterface di, int which) {
		switch (labels.get(which)) {
		case R.string.profile_menu_view_profile_photo_or_video: {
			openHeadshotActivity();
			break;
		}
		case R.string.profile_menu_take_a_video_or_photo:
			openCapture(CaptureActivity.REQUEST_CAMERA, 4097, null);
			break;
		case R.string.profile_menu_upload_a_video_or_photo:
			openCapture(CaptureActivity.REQUEST_GALLERY, 4097, null);
			break;
		case R.string.profile_menu_choose_a_talrato: {
			// Request code 8193 marks a headshot pick; onResultReceived handles it with capture
			// type 4097.
			openUserPostList(8193);
			break;
		}
		default:
		}
	}

	// the older header's headshot tap
	public void showHeadshot() {
		openHeadshotActivity();
	}

	// The older profile card list (ProfileCardPage, opened from here) shows the user's posts that
	// it pages in through loadMoreFeeds.
	private final List<com.talrato.moment.rest.model.Feed> olderFeeds = new ArrayList<>();
	private final Pagination<String> olderFeedsPagination = new Pagination<>(20);

	public List<com.talrato.moment.rest.model.Feed> getFeeds() {
		return olderFeeds;
	}

	public void loadMoreFeeds() {
		// Appends each page to olderFeeds even after the page is detached, then tells each
		// VideoListFragment whose callback fragment is this page to redraw.
		FeedApi.getFeeds(Models.toUser(user), FeedType.POST, olderFeedsPagination, new ApiCallback2<List<com.talrato.moment.rest.model.Feed>>() {
			@Override
			public void onSuccess(List<com.talrato.moment.rest.model.Feed> feeds) {
				olderFeeds.addAll(feeds);
				if (!isAdded()) return;
				for (Fragment f : getActivity().getSupportFragmentManager().getFragments()) {
					if (f instanceof VideoListFragment && ((VideoListFragment) f).getCallbackFragment() == ProfilePage.this) ((VideoListFragment) f).notifyFeedsChanged();
				}
			}
		});
	}

	private void openHeadshotActivity() {
		if (NetworkUtils.checkNetwork(getContext())) {

			// Only hType "1" gives 4098; any other value, "0" included, gives 4097.
			int captureType = (!"0".equals(user.profile.hType) && "1".equals(user.profile.hType)) ? 4098 : 4097;
			startActivity(new Intent(getContext(), HeadshotActivity.class).putExtra("type", captureType).putExtra("data", user.id));
			getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out);
		}
	}

	public void viewProfileCover() {
		if (NetworkUtils.checkNetwork(getContext())) {

			// Without business status or the subscription, or with cover type "0", the cover opens
			// the map. Otherwise cover type "2" opens the viewer with 4100, and any other type
			// opens it with 4099.
			if (user.isBiz || user.isCoverChangeSubscribed()) {

				if ("0".equals(user.profile.biz.cType)) {
					openMapOrStartJourney();
				} else {

					int captureType = (!"1".equals(user.profile.biz.cType) && "2".equals(user.profile.biz.cType)) ? 4100 : 4099;
					startActivity(new Intent(getContext(), HeadshotActivity.class).putExtra("type", captureType).putExtra("data", user.id));
					getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out);
				}
			} else {
				openMapOrStartJourney();
			}
		}
	}

	public void openMapIfConnected() {
		if (NetworkUtils.checkNetwork(getContext())) {
			openMapOrStartJourney();
		}
	}

	public void openChat() {
		MessagePage.openChat(ProfilePage.this, user);
	}

	public void openConversation() {
		ConversationPage.open(ProfilePage.this);
	}

	public void openShare() {
		AnalyticsHelper.logEvent("Share", "ShareProfile");
		ProfileSharePage.open(ProfilePage.this, user);
	}

	public void openFollowersPage() {
		FollowersPage.open(this, user);
	}

	public void openFollowingPage() {
		FollowingTabsFragment.openFollowingPage(this, user, this.geoInfos);
	}

	public void openRecentStory(int pos, List<PlaceStory> list) {
		// Each story becomes one page of feeds, so the viewer can swipe between stories, starting
		// at the one tapped.
		PostCubePresenter presenter = PostCubeLauncher.openWithRecentFramys(this, list, list.get(pos));
		presenter.getArguments().putString("view_source", "profile_recent");

		List<List<Feed>> pages = Lists.newArrayList();
		for (PlaceStory item : list) {
			pages.add(item.feeds);
		}

		FeedUtils.openPresenterWithPages(this, presenter, pages);

	}

	public void openHotTag(int pos, List<PopularTag> list) {
		PostCubePresenter presenter = PostCubeLauncher.openWithUserTag(this, user, list, list.get(pos));
		presenter.getArguments().putString("view_source", "profile_tag");

		List<List<Feed>> pages = Lists.newArrayList();
		for (PopularTag tag : list) {
			// Each tag adds its single feed as a one-item page.
			pages.add(Collections.singletonList(tag.feed));
		}
		FeedUtils.openPresenterWithPages(this, presenter, pages);

	}

	public void openAllFramys() {
		Logger.debug(TAG, "openAllFramysPage:" + user.id + ", " + user.stats.publicPosts);

		// One's own profile also counts pending publisher tasks, so an owner with no public posts
		// but a pending upload can still open the list. For example, 0 posts and 2 tasks give 2.
		int counts = user.stats.publicPosts;
		if (user.isMe()) {

			counts += Publisher.getInstance(getContext()).getAllTasks().size();
		}

		if (counts == 0) {
			String message = user.isMe() ? getString(R.string.start_journey) : getString(R.string.someone_hasnt_start_journey, user.uid);
			showDialog(AppDialog.create2(getContext()).setMessage(message).enableDefaultButtons());
		} else if (NetworkUtils.checkNetwork(getContext())) {
			// The page gets a supplier for the post count and a loader; loadFeeds serves each page
			// request.
			ViewAllFramysPage.launch(this, "Profile_AllFramys", user, () -> getPublicPostCount(), (u, f1, f2) -> loadFeeds(u, f1, f2));
		}
	}

	private Integer getPublicPostCount() {
		return user.stats.publicPosts;
	}

	private void loadFeeds(User owner, Page feedPage, ValueConsumer consumer) {
		PostApi//
				.getPostList(owner.id, feedPage)//
				.then(new ResponseHandler<List<Feed>>() {
					@Override
					public void onResult(List<Feed> results) {
						// A null page value marks the first request; select then moves the page
						// on, using each feed's id.
						boolean firstPage = feedPage.getValue() == null;
						Logger.debug(TAG, "queryFeeds:" + user.id + ":" + results.size() + ", first: " + firstPage);
						feedPage.select(results, f -> feedId((Feed) f));

						// Only the first page of one's own list gets the pending publisher posts,
						// newest first, placed before the server results.
						if (firstPage && user.isMe()) {

							results.addAll(0, Stream//
									.fromList(Publisher.getInstance(getContext()).getAllTasks())//
									.map(t -> taskFeed(t))//
									.sorted(FeedUtils.BY_CREATED_DESC)//
									.collect(Collectors.toList()));
						}

						consumer.accept(results);
					}

					private String feedId(Feed f) {
						return f.id;
					}

					private Feed taskFeed(PublishTask t) {
						return t.feed;
					}

					@Override
					public void failWith(com.talrato.moment.sdk.ResponseException e) {
						// A failure delivers an empty list, so the consumer always receives a
						// value.
						Logger.logException(e);
						consumer.accept(Lists.newArrayList());
					}
				});
	}

	public void openUserPostList(int requestCode) {
		UserPostListPage.launch(this, requestCode, user);
	}

	public void openMapOrStartJourney() {
		// Without a checked-in post, other viewers see a not-started message. The owner sees the
		// avatar prompt when wearing no accessories and the upload prompt otherwise. With a post,
		// the map opens while the network is up.
		if (!user.hasCheckedInPost()) {

			if (!user.isMe()) {

				showDialog(AppDialog//
						.create2(getContext())//
						.setMessageFormat(R.string.someone_hasnt_start_journey, user.uid)//
						.enableDefaultButtons());
			} else {

				if (AccessoryManager.getInstance(getContext()).getWearingAccessories().isEmpty()) {
					showStartJourneyDialog();
				} else {
					showJourneyAvatarDialog();
				}
			}
		} else if (NetworkUtils.checkNetwork(getContext())) {
			AnalyticsHelper.logEvent("ProfileMapAvatar", user.isMe() ? "OwnMap" : "OthersMap");

			UserMapFragment.show(ProfilePage.this, user);
		}
	}

	private void showJourneyAvatarDialog() {
		RoundedAppDialog dialog = new RoundedAppDialog(getContext());
		dialog.setDescription(R.string.start_journey_with_avatar);
		dialog.setPositiveButton(R.string.upload_video, () -> uploadFromJourneyDialog());
		dialog.setNegativeButton(R.string.later, () -> logLaterJourneyTapped());

		showDialog(dialog);
	}

	private void uploadFromJourneyDialog() {
		AnalyticsHelper.logEventWithLabel("ProfileMapAvatar", "NoJourneyMsg2", "Upload");
		openUploadPost();
	}

	private static void logLaterJourneyTapped() {
		AnalyticsHelper.logEventWithLabel("ProfileMapAvatar", "NoJourneyMsg2", "Later");
	}

	private void showStartJourneyDialog() {
		RoundedAppDialog dialog = new RoundedAppDialog(getContext());
		dialog.setDescription(R.string.start_journey);
		dialog.setPositiveButton(R.string.customize_avatar, () -> customizeAvatarFromDialog());
		dialog.setNegativeButton(R.string.later, () -> logLaterStartTapped());

		showDialog(dialog);
	}

	private void customizeAvatarFromDialog() {
		AnalyticsHelper.logEventWithLabel("ProfileMapAvatar", "NoJourneyMsg", "Customize");
		openAvatarWardrobe();
	}

	private static void logLaterStartTapped() {
		AnalyticsHelper.logEventWithLabel("ProfileMapAvatar", "NoJourneyMsg", "Later");
	}

	public void openAvatarWardrobe() {
		AvatarWardrobePage.open(this);
	}

	public void openUploadPost() {
		AnalyticsHelper.logEvent("Profile", "UploadPost");

		// A posting block shows its dialog; otherwise a local broadcast asks for the studio to
		// open with the gallery.
		if (ServiceManager.getInstance(getContext()).settings.isPostingBlocked()) {
			CommonDialogs.createPostingBlockedDialog(getContext()).show();
		} else {
			sendLocalBroadcast(new Intent("com.talrato.moment.launchStudio").putExtra("open_gallery", true));
		}
	}

	public void onFollowToggle() {
		// Only a follow result of true redraws the header.
		UserUtils.toggleFollow(this, user, followed -> refreshHeadOnFollow(followed));
	}

	private void refreshHeadOnFollow(Boolean followed) {
		if (followed) {
			adapter.refresh(ItemId.HEAD);
		}
	}

	public void setSuggestedUsersDisplay(boolean display) {
		Logger.debug(TAG, "setSuggestedUsersDisplay { users: " + suggestedUsers.size() + ", visible: " + display + " }");
		// Does nothing when there are no suggestions or the state already matches the request. The
		// header is redrawn afterwards so its toggle shows the new state.
		if (suggestedUsers.isEmpty() || suggestedUsersVisible == display) {
			return;
		}
		suggestedUsersVisible = display;
		if (!display) {
			adapter.removeItem(ItemId.SUGGEST);
		} else {
			scheduleItem(ItemId.SUGGEST);
		}
		adapter.refresh(ItemId.HEAD);
	}

	public void openShowroomList(int captureType) {
		if (showrooms.size() == 0) {
			return;
		}
		List<ShowroomInfo> spiderInfos = Lists.newArrayList();
		// For other users under type 4097, the list keeps only showrooms that have posts and are
		// marked shown. One's own list, and any other type, pass every showroom.
		if (!user.isMe() && 4097 == captureType) {
			for (int i = 0; i < showrooms.size(); i++) {
				if (showrooms.get(i).count != 0 && showrooms.get(i).isShow()) {
					spiderInfos.add(showrooms.get(i));
				}
			}
		} else {
			spiderInfos.addAll(showrooms);
		}
		if (4097 == captureType) {
			ShowroomPage.open(this, "BizProfile_ShowroomViewAll", captureType, user, spiderInfos);
		} else {
			ShowroomPage.open(this, "BizProfile_EditShowrooms", captureType, user, spiderInfos, null, false);
		}

	}

	public void openVisitedPlace(int pos, List<VisitedPlace> list) {
		PreloadPresenter presenter = PostCubeLauncher.openWithVisitedPlaces(this, user, list, list.get(pos));
		presenter.getArguments().putString("view_source", "profile_visited_place");

		// Each visited place becomes a one-feed page.
		FeedUtils.openPresenterWithPages(this, presenter,
				Stream.fromList(list).map(ProfilePage::toFeedList).collect(Collectors.toList()));
	}

	private static ArrayList<Feed> toFeedList(VisitedPlace place) {
		return Lists.newArrayList(place.feed);
	}

	public void openShowroomInfo(User owner, ShowroomInfo showroom) {

		// With failed tasks and nothing uploading, a tap republishes every failed task instead of
		// opening the showroom.
		if (showroom.getUploadingPosts().size() == 0 && showroom.getFailedTasks().size() > 0) {
			Stream//
					.fromList(showroom.getFailedTasks())//
					.forEach(task -> retryPublish(task));
			return;
		}
		if (showroom.getUploadingPosts().size() == 0 && showroom.count == 0) {
			return;
		}
		// The candidates are what the viewer can page through: the owner's showrooms with uploads
		// or posts, or another user's non-empty shown ones.
		List<ShowroomInfo> candidates = Lists.newArrayList();
		for (int i = 0; i < showrooms.size(); i++) {

			if (owner.isMe()) {
				if (showrooms.get(i).getUploadingPosts().size() > 0 || showrooms.get(i).count > 0) {
					candidates.add(showrooms.get(i));
				}
			} else if (showrooms.get(i).count > 0 && showrooms.get(i).isShow()) {
				candidates.add(showrooms.get(i));
			}
		}

		LoadingDialog.show(getContext());
		PostApi//
				.getPost(showroom.fPst.id)//
				.then(new ResponseHandler<Feed>() {
					@Override
					public void onResult(Feed feed) {
						// For the owner, a post still uploading takes priority over the fetched
						// first post.
						Feed selectFeed = (owner.isMe() && !showroom.getUploadingPosts().isEmpty()) ? showroom.getUploadingPosts().get(0) : feed;
						runOnUiThread(() -> openFeed(selectFeed));
					}

					private void openFeed(Feed selectFeed) {
						LoadingDialog.dismiss();
						openPresenterForFeed(selectFeed);
					}

					@Override
					public void failWith(com.talrato.moment.sdk.ResponseException e) {
						super.failWith(e);
						// If the post lookup fails, an uploading post still opens; with none, a
						// not-found dialog appears and reloads the showrooms when it is dismissed.
						runOnUiThread(() -> handleShowroomFallback(showroom));

					}

					private void handleShowroomFallback(ShowroomInfo spi) {
						LoadingDialog.dismiss();
						if (spi.getUploadingPosts().size() == 0) {
							showDialog(AppDialog//
									.create2(getContext())//
									.setMessage(R.string.feed_not_found)//
									.enableDefaultButtons()//
									.setOnDismissListener(di -> onNotFoundDismissed(di)));

						} else {

							openPresenterForFeed(spi.getUploadingPosts().get(0));
						}
					}

					private void onNotFoundDismissed(DialogInterface di) {
						loadShowrooms();
					}

					private void openPresenterForFeed(Feed selectFeed) {
						PostCubePresenter presenter = PostCubeLauncher.openWithShowroomInfos(ProfilePage.this, candidates, showroom);
						presenter.getArguments().putString("view_source", "profile_showroom_info");
						presenter.getArguments().putSerializable("profile_user_source", owner);
						presenter.getArguments().putParcelable("profile_showroom_source", Parcels.wrap(showroom));
						List<List<Feed>> pages = Lists.newArrayList();
						// Only the tapped showroom's page is filled, and the others start empty.
						// For example, candidates [A, B, C] with B tapped give [[], [feed], []].
						// If the showroom is not among the candidates, currentPos is -1 and every
						// page is empty.
						int count = candidates.size();
						int currentPos = candidates.indexOf(showroom);
						for (int i = 0; i < count; i++) {
							pages.add(i == currentPos ? Lists.newArrayList(selectFeed) : Lists.newArrayList());
						}

						FeedUtils.openPresenterWithPages(ProfilePage.this, presenter, pages);
					}
				});
	}

	private void retryPublish(PublishTask task) {
		Publisher.getInstance(getContext()).publish(task);
	}

	@Override
	public void onResultReceived(int requestCode, int resultCode, Bundle data) {
		super.onResultReceived(requestCode, resultCode, data);

		// The more-functions page may have changed account data, so the user is reread from
		// AccountStore and the whole list is redrawn.
		if (ProfileMoreFunctionsPage.requestCode5 == requestCode && Activity.RESULT_OK == resultCode) {

			this.user = AccountStore.getCurrentUser();
			adapter.setCoverColor(user.getColor());
			adapter.refresh(ItemId.ABOUT_ME);
			adapter.notifyDataSetChanged();

			refreshToolbar();
		} else if (requestCode == 4097 && resultCode == Activity.RESULT_OK) {
			loadShowrooms();
		} else if (requestCode == 8193 && resultCode == Activity.RESULT_OK) {
			// Posts picked in openUserPostList come back here: 8193 leads to a headshot capture
			// and 8194 to a cover capture. Exceptions while reading the result are only printed.
			try {
				downloadFeedVideo(4097, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 8194 && resultCode == Activity.RESULT_OK) {
			try {
				downloadFeedVideo(4098, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void downloadFeedVideo(int captureType, Bundle data) {
		// Downloads into a new mp4 cache file. On success, the capture screen opens in view mode
		// on that file; on failure, only the loading dialog closes.
		File destFile = FileUtils.newCacheFile("mp4");
		Feed selectFeed = Parcels.unwrap(data.getParcelable("data"));

		LoadingDialog.show(getContext());
		VideoCache//
				.getInstance()//
				.download(getContext(), selectFeed.id, destFile, (path, success) -> onVideoDownloaded(captureType, destFile, path, success));
	}

	private void onVideoDownloaded(int captureType, File destFile, String path, boolean success) {
		LoadingDialog.dismiss(success);
		if (success) {
			openCapture(CaptureActivity.REQUEST_VIEW, captureType, Uri.fromFile(destFile));
		}
	}

	public void openCapture(int reqCode, int captureType, Uri uri) {
		Intent intent = new Intent(getActivity(), CaptureActivity.class)//
				.putExtra("request_code", reqCode)//
				.putExtra("capture_type", captureType)//
				.putExtra("video_min_frames", getResources().getInteger(R.integer.video_min_frames))//
				.putExtra("video_max_frames", getResources().getInteger(R.integer.video_max_frames))//
				.putExtra("video_width", getResources().getInteger(R.integer.video_width))//
				.putExtra("video_height", getResources().getInteger(R.integer.video_height))//
				.putExtra("video_trimming_title", getString(R.string.preview));

		if (uri != null) {
			intent.setData(uri);
		}

		// Gallery picks request no permissions. Camera and view requests ask for camera and audio,
		// and start only when the camera is granted, whatever the audio result.
		if (reqCode == CaptureActivity.REQUEST_GALLERY) {

			// The request code follows the capture type: 4097 uses REQUEST_CODE_PHOTO, and
			// anything else uses REQUEST_CODE_VIDEO.
			startActivityForResult(intent, captureType == 4097 ? REQUEST_CODE_PHOTO : REQUEST_CODE_VIDEO);
			getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
		} else {

			new Permissions.PermissionRequest(getActivity())//
					.add("android.permission.CAMERA", R.string.permission_camera_rationale)//
					.add("android.permission.RECORD_AUDIO", R.string.permission_record_audio_rationale, false)//
					.request(c -> launchCameraIfGranted(intent, captureType, c));
		}
	}

	private void launchCameraIfGranted(Intent intent, int captureType, Permissions.PermissionResult[] permissionResults) {
		for (Permissions.PermissionResult pdt : permissionResults) {

			if (pdt.permission.equals("android.permission.CAMERA") && pdt.granted) {
				startActivityForResult(intent, captureType == 4097 ? REQUEST_CODE_PHOTO : REQUEST_CODE_VIDEO);
				getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
				break;
			}
		}
	}

	private void hideMap() {
		// Cover type "0" makes the cover show the map; the change is saved to the server and the
		// header is redrawn.
		user.profile.biz.cType = "0";
		UserApi.updateCoverType(user);
		adapter.refresh(ItemId.HEAD);
	}

	private void showTutorials() {

		// Runs only for the owner's visible page, and not while a tutorial is already showing.
		if (!user.isMe()) {
			return;
		}

		if (!isVisible()) {
			return;
		}

		if (tutorialDialog != null && tutorialDialog.isShowing()) {
			return;
		}

		boolean accessoryRedLabelShown = ServiceManager.getInstance(getContext()).settings.isAccessoryLabelShown();

		pendingTutorialSteps.clear();

		// Steps are queued in the order 1 cover, 2 theme, 3 claim, 4 avatar, each only if its
		// intro has not yet been shown. Step 4 also needs variant B, the accessory label flag and
		// a visible avatar button.
		if ((user.isBiz || user.isCoverChangeSubscribed()) && !MiscPrefs.getInstance(getContext()).hasBizCoverIntroductionShown()) {

			pendingTutorialSteps.add(1);
		}

		if (user.isBiz && !MiscPrefs.getInstance(getContext()).hasBizIntroductionShown()) {

			pendingTutorialSteps.add(2);
		}

		if (user.isBiz && !MiscPrefs.getInstance(getContext()).hasBizClaimIntroductionShown()) {

			pendingTutorialSteps.add(3);
		}
		if (VariantSwitch.isVariantB() && accessoryRedLabelShown && adapter.getAvatarButton().isShown()) {
            pendingTutorialSteps.add(4);
        }

		if (pendingTutorialSteps.size() == 0) {
			return;
		}

		runOnUiThread(() -> startTutorialSequence());
	}

	private void startTutorialSequence() {
		showTutorialStep(pendingTutorialSteps.getFirst());
	}

	private void showTutorialStep(int type) {
		// Each step builds a new dialog. The posted runNextTutorial dequeues the step and draws
		// its target, so a later tap on the mask finds the following step at the head of the
		// queue.
		if (pendingTutorialSteps.size() == 0 || !isAdded()) {
			return;
		}

		tutorialDialog = TutorialDialog.create(getContext());
		tutorialDialog.show();
		tutorialDialog.setMaskClickListener(v -> onTutorialMaskClick(type, v));

		postToHandler(() -> runNextTutorial());

	}

	private void onTutorialMaskClick(int type, View v) {
		// Step 4 records its shown flag when tapped; steps 1 to 3 set theirs when they are drawn.
		if (type == 4) {
			ServiceManager.getInstance(getContext()).settings.markAccessoryLabelShown();
		}

		if (pendingTutorialSteps.size() == 0) {
			tutorialDialog.dismiss();
		} else {
			showTutorialStep(pendingTutorialSteps.getFirst());
		}
	}

	private void runNextTutorial() {
		// The step is dequeued even when the page is no longer visible, so the queue still moves
		// forward.
		int type = pendingTutorialSteps.removeFirst();
		if (!isVisible()) {
			return;
		}
		if (type == 1) {
			showCoverTutorial();
		} else if (type == 2) {
			showThemeTutorial();
		} else if (type == 3) {
			showClaimTutorial();
		} else if (type == 4) {
			showAvatarTutorial();
		}
	}

	private void showCoverTutorial() {
		MiscPrefs.getInstance(getContext()).setHasBizCoverIntroductionShown(true);
		// Scrolls up by half a screen so the header cover comes into view, then measures it on the
		// next handler pass, after the scroll.
		listView.scrollBy(0, -ViewUtils.getScreenHeight() / 2);
		postToHandler(() -> showCoverTutorialTarget());
	}

	private void showCoverTutorialTarget() {
		Rect rect = new Rect();
		adapter.getCoverView().getGlobalVisibleRect(rect);

		Rect targetRect = new Rect(rect);
		// Widens the target evenly around the cover's center to 40/19 of its width. For a cover
		// 380 px wide centered at 190, left becomes -210 and right 590.
		targetRect.left = rect.centerX() - (rect.width() * 20) / 19;
		targetRect.right = rect.centerX() + (rect.width() * 20) / 19;

		tutorialDialog.reset().setTipResource(R.string.profile_edit_profile_cover).setTipGravity(4097)//
				.showTargetBelow(rect, targetRect, 19).setDismissOnTap(false).playEnterAnimation(R.anim.fade_in).makeVisible();
	}

	private void showThemeTutorial() {
		MiscPrefs.getInstance(getContext()).setHasBizIntroductionShown(true);
		Rect rect = new Rect();
		adapter.getHeadshotView().getGlobalVisibleRect(rect);

		tutorialDialog.reset().setHighlightType(R.string.profile_edit_profile_theme).setTipGravity(4097)//
				.showTargetAbove(rect, rect, 19).setClickThrough(false).playEnterAnimation(R.anim.fade_in).makeVisible();
	}

	private void showClaimTutorial() {
		MiscPrefs.getInstance(getContext()).setHasBizClaimIntroductionShown(true);
		Rect rect = new Rect();
		adapter.getAboutMeView().getGlobalVisibleRect(rect);

		// Shrinks the about section by 12 dp on each side before highlighting it.
		rect.left += ViewUtils.dpToPixels(12);
		rect.right -= ViewUtils.dpToPixels(12);
		tutorialDialog.reset().setHighlightType(R.string.profile_your_claimed_geoinfo).setTipGravity(4099)//
				.showTargetAbove(rect, rect, 14).setClickThrough(false).playEnterAnimation(R.anim.fade_in);
	}

	private void showAvatarTutorial() {
		Rect rect = new Rect();
		adapter.getAvatarButton().getGlobalVisibleRect(rect);
		// Scrolls the button's top toward the middle of the screen, then measures the same rect
		// again after the scroll.
		listView.scrollBy(0, rect.top - ViewUtils.getScreenHeight() / 2);

		postToHandler(() -> showAvatarTutorialTarget(rect));
	}

	private void showAvatarTutorialTarget(Rect rect) {
		adapter.getAvatarButton().getGlobalVisibleRect(rect);

		tutorialDialog.reset().setHighlightType(R.string.profile_avatar_tutorial).setTipGravity(4099).setOffset(24)//
				.showTargetAbove(rect, rect, 18).setClickThrough(false).playEnterAnimation(R.anim.fade_in);

	}

	public static void openMine(LayerFragment fragment) {
		open(fragment, AccountStore.getCurrentUser(), null);
	}

	public static void open(LayerFragment fragment, User user) {
		open(fragment, user, null);
	}

	/**
	 * Fetches the full user behind a loading dialog before pushing the page. Error code 50 on a
	 * fragment that is still added calls back with false and shows the not-found dialog, whose
	 * action calls back with true. Any other error only closes the loading dialog.
	 */
	public static void open(LayerFragment fragment, User user, ValueConsumer<Boolean> callback) {
		Logger.debug(TAG, "open: " + user);

		if (!NetworkUtils.checkNetwork(fragment.getContext())) {
			return;
		}

		LoadingDialog.show(fragment.getContext());//
		RestApiHelper//
				.fetchUser(user)//
				.then(new ResponseHandler<User>() {
					@Override
					public void onResult(User value) {
						LoadingDialog.dismiss();//

						fragment.runOnUiThread(() -> startWithUser(value, fragment));
					}

					private void startWithUser(User user, LayerFragment r1) {
						Bundle data = new Bundle();
						data.putParcelable("data", Parcels.wrap(user));
						showProfile(r1, data);
					}

					@Override
					public void failWith(ResponseException e) {
						super.failWith(e);
						LoadingDialog.dismiss();//

						ErrorResponse payload = (ErrorResponse) e.getPayload();
						if (payload != null && payload.code == 50) {
							if (fragment.isAdded()) {
								if (callback != null) {
									callback.accept(false);
								}
								fragment.showDialog(CommonDialogs.createUserNotFoundDialog(fragment.getContext(), () -> acceptCallback(callback)));
							}
						}
					}

					private void acceptCallback(ValueConsumer callback) {
						if (callback != null) {
							callback.accept(true);
						}
					}
				});
	}

	public static void open(LayerFragment fragment, String userId) {
		open(fragment, userId, null);
	}

	/** The older pages' user (the older rest model): the profile of its id. */
	public static void open(LayerFragment fragment, com.talrato.moment.rest.model.User user) {
		open(fragment, new User(user.id), null);
	}

	public static void show(LayerFragment fragment, com.talrato.moment.rest.model.User user) {
		open(fragment, user);
	}

	public static void launch(LayerFragment fragment, com.talrato.moment.rest.model.User user) {
		open(fragment, user);
	}

	public static void open(LayerFragment fragment, String userId, ValueConsumer<Boolean> callback) {
		// Reuses the current account when its uid matches; otherwise builds a bare User from the
		// id, which the next call fetches.
		User user = AccountStore.getCurrentUser();
		if (!user.uid.equals(userId)) {
			user = new User("", "", userId);
		}

		open(fragment, user, callback);
	}

	public static void showProfile(LayerFragment fragment, Bundle data) {
		if (!NetworkUtils.checkNetwork(fragment.getActivity())) {
			return;
		}

		// Starts the page from the top fragment so it stacks above whatever is showing.
		fragment.getTopFragment().startFragment(new ProfilePage(), data);
	}

	// Post cube presenter callback.
	@Override
	public void onAction(PostCubePresenter<?, ?> data, String source, Bundle bundle) {
		// Reads the item that was current when the viewer closed. The viewer shrinks back to that
		// item's row when it is on screen, and to the whole page otherwise.
		Object item = Parcels.unwrap(bundle.getParcelable("current_item"));

		Logger.debug(TAG, "onClosePresenter [" + this + "] " + source + ": " + item);

		switch (source) {
		case "profile_recent": {
			int headPos = adapter.indexOfItem(ItemId.RECENT_TALRATO);
			// The inner list scrolls to the match first; the item holder is looked up 100 ms
			// later, once it has been laid out.
			int matchPos = CommonUtils.indexOfMatch(placeStories, storyItem -> matchesStory(item, storyItem));
			if (headPos != -1 && matchPos != -1) {
				RecentFramysViewHolder holder = (RecentFramysViewHolder) listView.findViewHolderForAdapterPosition(headPos);
				if (holder != null) {
					Logger.warn(TAG, "onClosePresenter: matched item ! " + matchPos + ": " + item + ", " + holder.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
					holder.listView.scrollToPosition(matchPos);
					postToHandlerDelayed(() -> dismissToRecentTalrato(holder, matchPos, data), 100);
				} else {
					data.dismissToView(ProfilePage.this, getView());
				}
			} else {
				data.dismissToView(ProfilePage.this, getView());
			}
			break;
		}

		case "profile_tag": {
			int headPos = adapter.indexOfItem(ItemId.HOT_TAG);
			int matchPos = CommonUtils.indexOfMatch(popularTags, tagItem -> matchesTag(item, tagItem));
			if (headPos != -1 && matchPos != -1) {
				HotTagsViewHolder holder = (HotTagsViewHolder) listView.findViewHolderForAdapterPosition(headPos);
				if (holder != null) {
					holder.listView.scrollToPosition(matchPos);
					postToHandlerDelayed(() -> dismissToHotTag(headPos, holder, matchPos, data), 100);
				} else {
					data.dismissToView(ProfilePage.this, getView());
				}
			} else {
				data.dismissToView(ProfilePage.this, getView());
			}
			break;
		}

		case "profile_showroom_info": {

			View targetView = adapter.findShowroomItem(item);
			Rect rect = new Rect();
			if (targetView != null) {
				targetView.getGlobalVisibleRect(rect);
				// The distance that moves the item's center to the middle of the screen. For
				// example, a center of 1500, scroll 0 and a 1920 px screen give 540 px down.
				int deltaY = rect.centerY() - listView.getScrollY() - ViewUtils.getScreenHeight() / 2;

				Logger.log("[PostCubePresenter.SOURCE_PROFILE_SHOWROOM_INFO] rect.centerY() -> " + rect.centerY());
				Logger.log("[PostCubePresenter.SOURCE_PROFILE_SHOWROOM_INFO] listView.getScrollY() -> " + listView.getScrollY());
				Logger.log("[PostCubePresenter.SOURCE_PROFILE_SHOWROOM_INFO] distance -> " + deltaY);

				postToHandlerDelayed(() -> scrollAndDismissShowroom(deltaY, targetView, rect, data), 100);
			} else {
				getView().getGlobalVisibleRect(rect);
				data.dismissToRect(ProfilePage.this, rect);
			}
			// 500 ms later the showroom rows are redrawn, whether or not a target was found.
			postToHandlerDelayed(() -> clearHighlightShowroom(), 500);

			break;
		}

		case "profile_visited_place": {

			View targetView = adapter.findVisitedPlaceItem(item);
			Rect rect = new Rect();
			if (targetView != null) {
				targetView.getGlobalVisibleRect(rect);
				int deltaY = rect.centerY() - listView.getScrollY() - ViewUtils.getScreenHeight() / 2;

				Logger.log("[PostCubePresenter.SOURCE_PROFILE_VISITED_PLACE] rect.centerY() -> " + rect.centerY());
				Logger.log("[PostCubePresenter.SOURCE_PROFILE_VISITED_PLACE] listView.getScrollY() -> " + listView.getScrollY());
				Logger.log("[PostCubePresenter.SOURCE_PROFILE_VISITED_PLACE] distance -> " + deltaY);

				postToHandlerDelayed(() -> scrollAndDismissVisited(deltaY, targetView, rect, data), 100);
			} else {
				getView().getGlobalVisibleRect(rect);
				data.dismissToRect(ProfilePage.this, rect);
			}
			postToHandlerDelayed(() -> clearHighlightPost(), 500);
			break;
		}

		default:
			// Unknown sources shrink back to the whole page.
			data.dismissToView(ProfilePage.this, getView());
			Logger.warn(TAG, "onClosePresenter: cannot find any matched item: " + item); //$NON-NLS-1$
		}
	}

	private static boolean matchesStory(Object item, PlaceStory story) {
		return story.equals(item);
	}

	private void dismissToRecentTalrato(RecentFramysViewHolder holder, int matchPos, PostCubePresenter data) {
		RecentFramysViewHolder.ItemViewHolder itemViewHolder = (RecentFramysViewHolder.ItemViewHolder) holder.listView.findViewHolderForAdapterPosition(matchPos);
		Logger.warn(TAG, "onClosePresenter: matched item @ " + matchPos + ": " + itemViewHolder); //$NON-NLS-1$ //$NON-NLS-2$
		data.dismissToRecyclerItem(this, itemViewHolder, holder.listView);
	}

	private static boolean matchesTag(Object item, PopularTag tag) {
		return tag.equals(item);
	}

	private void dismissToHotTag(int headPos, HotTagsViewHolder holder, int matchPos, PostCubePresenter data) {
		// The outer list first brings the tag row back into place; only then is the inner holder
		// looked up.
		listView.scrollToPosition(headPos);

		HotTagsViewHolder.ItemViewHolder itemViewHolder = (HotTagsViewHolder.ItemViewHolder) holder.listView.findViewHolderForAdapterPosition(matchPos);
		Logger.warn(TAG, "onClosePresenter:SOURCE_PROFILE_TAG: matched item @ " + matchPos + ": " + itemViewHolder); //$NON-NLS-1$ //$NON-NLS-2$
		data.dismissToRecyclerItem(this, itemViewHolder, holder.listView);
	}

	private void scrollAndDismissShowroom(int deltaY, View targetView, Rect rect, PostCubePresenter data) {
		// Scrolls, waits 100 ms, then measures the rect again, since the one taken before the
		// scroll no longer matches the view's position.
		listView.scrollBy(0, deltaY);
		postToHandlerDelayed(() -> dismissToRectAt(targetView, rect, data), 100);
	}

	private void dismissToRectAt(View targetView, Rect rect, PostCubePresenter data) {

		targetView.getGlobalVisibleRect(rect);
		data.dismissToRect(ProfilePage.this, rect);
	}

	private void clearHighlightShowroom() {
		adapter.refreshShowroom();
	}

	private void scrollAndDismissVisited(int deltaY, View targetView, Rect rect, PostCubePresenter data) {
		listView.scrollBy(0, deltaY);
		postToHandlerDelayed(() -> dismissToVisitedRect(targetView, rect, data), 100);
	}

	private void dismissToVisitedRect(View targetView, Rect rect, PostCubePresenter data) {

		targetView.getGlobalVisibleRect(rect);
		data.dismissToRect(ProfilePage.this, rect);
	}

	private void clearHighlightPost() {
		adapter.refreshShowroom();
	}

	@Override
	public void onFragmentVisible2() {
		super.onFragmentVisible2();

		// The header and the accessory button are redrawn each time the page becomes visible.
		// Business and promote accounts also log insight event 10.
		if (adapter != null) {
			adapter.refreshHeader();
			adapter.refresh(ItemId.ACCESSORY_BUTTON);
		}
		if (user != null && (user.isBiz || user.isPromoteSubscribed())) {

			InsightApi.addInsightRecord(user.id, "10", null, null, null, null);
		}

		// Tutorials wait 500 ms, and showTutorials checks visibility again when it runs.
		postToHandlerDelayed(() -> showTutorials(), 500);

		if (user.isMe()) {
			// Rebuilds the options menu so the more-functions badge shows the current flags.
			getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public void onFragmentInvisible() {
		super.onFragmentInvisible();
		if (adapter != null) {
			// Leaving view resets the cover.
			adapter.refreshCover();
		}
	}

	@Override
	public void finish2() {
		super.finish2();
		if (adapter != null) {
			// Finishing the page resets the headshot.
			adapter.refreshHeadshot();
		}
	}
}
