/*
 * Binds a user's profile header: headshot and cover (still image or video), the location line, the
 * counters, and the follow, message, share and expand controls, with separate layouts for the
 * signed-in user and for other users. bindData stores the user and calls bindPhotos, which also
 * runs bindLocation. It then sets counts and button states and installs click listeners that
 * forward to the adapter's ProfileActions. A cached Profile keeps the last headshot and cover
 * types, so videos restart only when a type changes. Upload progress is shown through view
 * visibility, which the isUploading checks read back, and place names arrive later from
 * LocationLookupTask.
 */
package com.talrato.moment.ui.profile.vh;

import android.graphics.Paint;
import android.location.Address;
import android.support.rastermill.FrameSequence;
import android.support.rastermill.FrameSequenceDrawable;
import android.support.rastermill.FrameSequenceImageView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.VariantSwitch;
import com.talrato.moment.base.WeakTargetTask;
import com.talrato.moment.bitblast.LoadCallback;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.sdk.model.Profile;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter;
import com.talrato.moment.util.AvatarCache;
import com.talrato.moment.util.LocationUtils;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.ProgressWheel;
import com.talrato.moment.widget.ScaleTypeVideoView;
import com.talrato.moment.widget.color.ColorCircleView;
import com.talrato.moment.widget.color.ColorIcon;
import com.talrato.moment.widget.color.ColorIconButton;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * Most methods after the constructor read the user field (setThemeColor, releaseVideos,
 * loadAvatarAnimation, the lookup task), so they expect bindData to have run first.
 */
public class HeaderViewHolder extends ProfileViewHolder<User> {

	@BindView(R.id.profile_photo_layout) public RelativeLayout profilePhotoLayout;
	@BindView(R.id.profile_photo_image)	public ImageView profilePhotoImage;
	@BindView(R.id.profile_photo_video) ScaleTypeVideoView profilePhotoVideo;
	@BindView(R.id.headshot_uploading_view) public View headshotUploadingView;
	@BindView(R.id.headshot_progress_wheel) public ProgressWheel headshotProgressWheel;
	@BindView(R.id.cover_layout) RelativeLayout coverLayout;
	@BindView(R.id.cover_image)	ImageView coverImage;
	@BindView(R.id.avatar_image)	FrameSequenceImageView avatarAnimImage;
	@BindView(R.id.cover_video) ScaleTypeVideoView coverVideo;
	@BindView(R.id.cover_uploading_view) public View coverUploadingView;
	@BindView(R.id.cover_progress_wheel) public ProgressWheel coverProgressWheel;
	@BindView(R.id.location_layout) RelativeLayout locationLayout;
	@BindView(R.id.location_text) public TextView locationText;
	@BindView(R.id.button_share) public View share;
	@BindView(R.id.button_action) public ColorIconButton action;
	@BindView(R.id.textview_count_followings) public TextView followings;
	@BindView(R.id.textview_count_followers) public TextView followers;
	@BindView(R.id.textview_count_locations) public TextView locations;
	@BindView(R.id.title_count_followers) public TextView followersTitle;
	@BindView(R.id.title_count_locations) public TextView locationsTitle;
	@BindView(R.id.button_expand) public View expand;
	@BindView(R.id.expand_color_view) public ColorCircleView expandColorView;
	@BindView(R.id.button_following) public View following;
	@BindView(R.id.edit_cover_image) ColorIcon editCoverImage;
	@BindView(R.id.poi_color_icon) public ColorIcon poiColorIcon;
	@BindView(R.id.button_change_color) public View changeColor;
	@BindView(R.id.color_view) public ColorCircleView colorView;
	@BindView(R.id.view_locations) public View locationsView;
	@BindView(R.id.view_followers) public View followersView;
	@BindView(R.id.view_followings) public View followingsView;

	/**
	 * Holds the hType and biz.cType seen on the last bind; bindPhotos compares against them to
	 * decide whether the headshot or cover video must be restarted.
	 */
	private Profile cachedProfile = new Profile();

	/**
	 * Set by the two load callbacks and read through isProfilePhotoLoaded and isCoverLoaded;
	 * resetHeadshot and resetCover put them back to false.
	 */
	private boolean profilePhotoLoaded = false;
	private boolean coverLoaded = false;

	/**
	 * onError writes false, so a failed reload clears an earlier success instead of leaving a
	 * stale true.
	 */
	private LoadCallback profilePhotoCallback = new LoadCallback() {
		@Override
		public void onSuccess() {
			profilePhotoLoaded = true;
		}

		@Override
		public void onError() {
			profilePhotoLoaded = false;
		}
		
	};
	private LoadCallback coverCallback = new LoadCallback() {
		@Override
		public void onSuccess() {
			coverLoaded = true;
		}

		@Override
		public void onError() {
			coverLoaded = false;
		}
		
	};
	
	private User user;

	/**
	 * Stays 0 until setThemeColor is called; bindData reapplies whatever value it currently holds.
	 */
	private int themeColor;

	private ProfilePage profilePage;

	/**
	 * Created lazily the first time unread conversations exist, then only shown or hidden.
	 */
	private View unreadDotView;

	public HeaderViewHolder(final ProfileAdapter adapter, ViewGroup parent, final View itemView) {
		super(adapter, parent, itemView);
		// The adapter's fragment must be a ProfilePage, or this cast throws ClassCastException.
		profilePage = (ProfilePage) adapter.getFragment();

		// 16:9 cover
		coverLayout.getLayoutParams().height = parent.getWidth() * 9 / 16;
		// Integer math, so a 1080 px parent gives 9720 / 16 = 607 px. If the parent has not been
		// laid out yet, getWidth returns 0 and the cover gets zero height.
		coverLayout.requestLayout();

		// Starts with the same disabled look that setExpandEnabled(false) gives; bindData enables
		// it on other users' profiles when popular tags exist.
		expand.setEnabled(false);
		expand.setAlpha(0.5f);

		expandColorView.setColor(themeColor);
		avatarAnimImage.setVisibility(View.GONE);
		// Both resets set the cached types to "-1", so the first bindPhotos sees a change and
		// starts any video.
		resetHeadshot();
		resetCover();
	}

 	@Override
	public void bindData(final ProfileAdapter adapter, User user) {
		this.user = user;

		// Runs first because it also binds the location line and the header badge.
		bindPhotos();

		// Collects count as followings, so 3 followings plus 2 collects shows 5 and enables
		// followingsView.
		int followingCount = user.stats.followings + user.stats.collects;

		if (user.isBiz) {
			// The singular label is used for counts of 0 and 1 alike.
			locationsTitle.setText(user.stats.publicPosts <= 1 ? R.string.talrato : R.string.framys);
			locations.setText(TextDecorator.formatCount(user.stats.publicPosts));
		} else {
			locationsTitle.setText(user.stats.locationPosts <= 1 ? R.string.location : R.string.locations);
			locations.setText(TextDecorator.formatCount(user.stats.locationPosts));
		}

		followersTitle.setText(user.stats.followers <= 1 ? R.string.follower : R.string.followers);

		followers.setText(TextDecorator.formatCount(user.stats.followers));
		followings.setText(TextDecorator.formatCount(followingCount));

		// A zero count disables its view, so tapping it does nothing.
		followersView.setEnabled(user.stats.followers > 0);
		followingsView.setEnabled(followingCount > 0);

		action.setTag(user);
		action.setColor(themeColor);

		colorView.setColor(themeColor);
		editCoverImage.setImageResourceId(R.drawable.edit_profile_icon_alpha);
		editCoverImage.setColor(themeColor);
		editCoverImage.setAutoReverse(false);
		expandColorView.setColor(themeColor);

		if (UserUtils.isSelf(user)) {
			List<GeoInfo> places = profilePage.geoInfos;
			long count = Stream.fromList(places).filter(HeaderViewHolder::isPopInAvailable).count();
			// Uses the same biz-or-subscribed test that bindPhotos uses to load a custom cover.
			getEditCoverContainer().setVisibility(user.isBiz || user.isCoverChangeSubscribed() ? View.VISIBLE : View.GONE);
			action.setSelected(true);
			action.setText(R.string.message);
			refreshUnreadDot();
			following.setVisibility(View.GONE);
			expand.setVisibility(View.GONE);
			share.setSelected(true);
			share.setVisibility(View.VISIBLE);
			changeColor.setSelected(true);
			changeColor.setVisibility(user.isBiz ? View.VISIBLE : View.GONE);
		} else {
			getEditCoverContainer().setVisibility(View.GONE);
			action.setSelected(user.isFollowing);
			action.setText(user.isFollowing ? R.string.message : R.string.follow);
			action.setIcon(user.isFollowing ? 0 : R.drawable.selector_btn_follow_suggested);
			action.setBadgeVisible(false);
			// Grey text marks a followed bot, whose action click does nothing in the listener
			// below.
			if (user.isFollowing && user.isBot) action.setTextColor(0xffc3c3c3);

			following.setSelected(user.isFollowing);
			following.setVisibility(user.isFollowing ? View.VISIBLE : View.GONE);
			share.setSelected(user.isFollowing);
			share.setVisibility(user.isFollowing ? View.VISIBLE : View.GONE);
			// Expand is only usable when the page has popular tags to show.
			setExpandEnabled(!profilePage.popularTags.isEmpty());
			expand.setSelected(user.isFollowing);
			expandColorView.setStyle(user.isFollowing ? Paint.Style.STROKE : Paint.Style.FILL_AND_STROKE);
			expandColorView.setColor(user.isFollowing ? 0xffc3c3c3 : themeColor);

			// Relies on expand being a ViewGroup whose second child is an ImageView; another
			// layout throws ClassCastException or NullPointerException here.
			ImageView expandStarView = (ImageView) ((ViewGroup) expand).getChildAt(1);
			expandStarView.setImageResource(user.isFollowing ? R.drawable.selector_profile_suggested_user_following : R.drawable.selector_profile_suggested_user);
			expandStarView.setSelected(profilePage.suggestedUsersVisible);
			changeColor.setVisibility(View.GONE);
		}
  		// Restyles expandColorView from the follow state. It reads the user field, so it must come
  		// after the assignment at the top of this method.
  		setThemeColor(themeColor);

 		ProfileAdapter.ProfileActions actions = adapter.getActions();
 		// Listeners are replaced on every bind, and each lambda captures the user passed to this
 		// call.
 		getCoverContainer().setOnClickListener(v -> {
			actions.onCoverClick(isCoverUploading());
		});
 		
 		getEditCoverContainer().setOnClickListener(v -> {
 			actions.onEditCoverClick(isUploading());
		});
 		
 		profilePhotoLayout.setOnClickListener(v -> {
 			actions.onProfilePhotoClick(isUploading(), isHeadshotUploading());
		});
 		
 		changeColor.setOnClickListener(v -> {
			// Expects changeColor to be a FrameLayout whose first child is the ColorCircleView.
			actions.applyCoverColor((ColorCircleView) ((FrameLayout) v).getChildAt(0));
		});
 		
 		share.setOnClickListener(v -> {
 			// Share is ignored while either upload wheel is shown; isShown also needs every
 			// ancestor to be visible.
 			if (headshotProgressWheel.isShown() || coverProgressWheel.isShown()) {
				return;
 			}
			actions.onShareClick();
		});

		expand.setOnClickListener(v -> {
			actions.onSuggestedUsersToggle();
		});

		// Own profile opens the conversations. Not following opens the follow action. Following a
		// non-bot opens the chat. Following a bot does nothing.
		action.setOnClickListener(v -> {
			if (user.isMe()) actions.onConversationsClick();
			else {
				if (!user.isFollowing) actions.onFollowClick();
				else if (!user.isBot) {
					actions.onMessageClick();
				}
			}
		});

		following.setOnClickListener(v -> {
			actions.onFollowClick();
		});

		// For biz users the counter shows public posts, so the tap opens those; other users'
		// counter is location posts, which opens the map.
		locationsView.setOnClickListener(v -> {
			if (user.isBiz) actions.onAllFramysClick();
			else actions.onMapClick();
		});

		followersView.setOnClickListener(v -> {
			actions.onFollowersClick();
		});

		followingsView.setOnClickListener(v -> {
			actions.onFollowingsClick();
		});
	}

	/**
	 * Filter predicate for the Stream over the page's GeoInfo list.
	 */
	private static boolean isPopInAvailable(GeoInfo g) {
		return g.popIn.available;
	}

	public void refreshUnreadDot() {
		Logger.debug("HeaderViewHolder", "invalidateUnreadMessageDotView >> " + ServiceManager.getInstance(getViewContext()).messages.hasUnreadConversations());

		// The message service is queried again here rather than reusing the logged value.
		if (ServiceManager.getInstance(getViewContext()).messages.hasUnreadConversations()) {
			if (unreadDotView == null) {
				unreadDotView = new View(getViewContext());
				unreadDotView.setBackgroundResource(R.drawable.highlight_dot);
				// Attached once to the action button, vertically centred, then sized to 8 dp
				// square with a 12 dp left margin.
				action.addFreeView(unreadDotView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});

				action.setWidthInDp(unreadDotView, 8f);
				action.setHeightInDp(unreadDotView, 8f);
				action.setMarginInDp(unreadDotView, 12, 0, 0, 0);
			}

			unreadDotView.setVisibility(View.VISIBLE);
		} else if (unreadDotView != null) unreadDotView.setVisibility(View.GONE);
	}

	/**
	 * Shows both image views with grey placeholders, then loads media. The headshot image always
	 * loads; for an hType other than "0", the video restarts only when hType differs from the
	 * cached one. Example: after a reset the cache holds "-1", so a user with cType "2" starts the
	 * cover video, and a rebind with "2" again only reloads the poster image.
	 */
	private void bindPhotos() {
		bindLocation(profilePage, user);
		profilePage.applyHeaderBadge(HeaderViewHolder.this);

		profilePhotoImage.setVisibility(View.VISIBLE);
		profilePhotoImage.setBackgroundResource(R.drawable.circle_gray);
		profilePhotoImage.setTag(R.id.use_headshot_placeholder, false);
		coverImage.setVisibility(View.VISIBLE);
		coverImage.setBackgroundColor(0xfff5f5f5);

		// hType "0" hides the video view and leaves only the image.
		if ("0".equals(user.profile.hType)) {
			profilePhotoVideo.setVisibility(View.INVISIBLE);
			UserUtils.loadUserHeadshotWithCallback(adapter.getContext(), user, profilePhotoImage, profilePhotoCallback);
		} else {
			UserUtils.loadUserHeadshotWithCallback(adapter.getContext(), user, profilePhotoImage, profilePhotoCallback);
			if (!TextUtils.equals(cachedProfile.hType, user.profile.hType)) {
				UserUtils.playHeadshotVideo(adapter.getContext(), user, profilePhotoVideo, true);
			}
		}

		coverImage.setVisibility(View.VISIBLE);
		// Users who are not biz and not subscribed always get the page's header bitmap, whatever
		// cType says.
		if (user.isBiz || user.isCoverChangeSubscribed()) {
			// A string switch throws NullPointerException on a null cType, so biz.cType must be
			// set here.
			switch (user.profile.biz.cType) {
				case "1":
					coverVideo.setVisibility(View.INVISIBLE);
					if (!TextUtils.equals(cachedProfile.biz.cType, user.profile.biz.cType)) {
						// Shows a grey placeholder before the new cover image arrives, but only
						// when the type has changed.
						coverImage.setImageResource(R.drawable.rect_gray_bg);
						UserUtils.loadCover(adapter.getContext(), user, coverImage, coverCallback);
					}
					break;
				case "2":
					// The image is reloaded on every bind under the video; the video restarts only
					// on a type change.
					UserUtils.loadCover(adapter.getContext(), user, coverImage, coverCallback);
					if (!TextUtils.equals(cachedProfile.biz.cType, user.profile.biz.cType)) {
						UserUtils.playCoverVideo(adapter.getContext(), user.id, coverVideo, true, false, null);
					}
				break;
				case "0":
				default:
					coverVideo.setVisibility(View.INVISIBLE);
					profilePage.applyHeaderBitmap(this, true);
			}
		} else {
			coverVideo.setVisibility(View.INVISIBLE);
			profilePage.applyHeaderBitmap(this, true);
		}

		// Saved after loading so the next bind compares against this one.
		cachedProfile.hType = user.profile.hType;
		cachedProfile.biz.cType = user.profile.biz.cType;
	}

	public boolean isProfilePhotoLoaded() {
		return profilePhotoLoaded;
	}

	public boolean isCoverLoaded() {
		return coverLoaded;
	}

	/**
	 * page.location acts as a cache whose first item is the looked-up LatLng. Valid coordinates
	 * that differ from it start an async lookup and show the loading text meanwhile. Invalid
	 * coordinates store an empty name, which hides the label.
	 */
	public void bindLocation(ProfilePage page, User user) {
		Pair placeInfo = page.location;
		LatLng location = user.profile.place.position;
		if (LocationUtils.isValidLatLng(location)) {
			if (placeInfo == null || !location.equals(placeInfo.first)) {
				page.location = placeInfo = new Pair(null, page.getString(R.string.loading));
				new LocationLookupTask(page, this).execute(location);
			}
		} else {
			page.location = placeInfo = new Pair(location, "");
		}

		poiColorIcon.setImageResourceId(R.drawable.location_icon_postpage_alpha);
		poiColorIcon.setColor(user.getColor());
		poiColorIcon.setAutoReverse(false);

		// The cast is needed because the Pair is raw.
		locationText.setText((CharSequence) placeInfo.second);

		if ("0".equals(user.profile.biz.cType)) {
			profilePage.applyHeaderBitmap(this, true);
		}

		((View) locationText.getParent()).setVisibility(TextUtils.isEmpty(((CharSequence) placeInfo.second)) ? View.INVISIBLE : View.VISIBLE);
		// Only cType "0" profiles show the location row; the lookup task also requires a non-empty
		// address.
		locationLayout.setVisibility("0".equals(user.profile.biz.cType) ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Hides the view first, then returns early for variant A, for another user with no checked-in
	 * post, or for a cover type other than "0". Otherwise it downloads the latest post's avatar
	 * webp and shows it through onAvatarFileReady.
	 */
	public void loadAvatarAnimation() {
		avatarAnimImage.setVisibility(View.INVISIBLE);

		if (VariantSwitch.isVariantA() || (!user.isMe() && !user.hasCheckedInPost())) return;
		if (!"0".equals(user.profile.biz.cType)) return;

		AvatarCache.downloadAvatarWebp(getViewContext(), user.id, user.getLatestPostId(), this::onAvatarFileReady);
	}

	private void onAvatarFileReady(File file) {
		// Moves display to the UI thread because showAvatarAnimation touches views.
		profilePage.runOnUiThread(() -> showAvatarAnimation(file));
	}

	private void showAvatarAnimation(File file) {
		// A null or missing file, or a decode error, leaves the view invisible as set in
		// loadAvatarAnimation; try-with-resources closes the stream in every case.
		if (file != null && file.exists()) {
			try(FileInputStream s = new FileInputStream(file)) {
				FrameSequence decodedId = FrameSequence.decodeStream(s);
				
				FrameSequenceDrawable drawable = new FrameSequenceDrawable(decodedId);
				avatarAnimImage.setImageDrawable(drawable);
				avatarAnimImage.setVisibility(View.VISIBLE);
				avatarAnimImage.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

 	/**
 	 * Enabled means full opacity; disabled means half.
 	 */
 	public void setExpandEnabled(boolean enabled) {
		expand.setEnabled(enabled);
		expand.setAlpha(enabled ? 1f : 0.5f);
	}

	public void setShareEnabled(boolean enabled) {
		share.setEnabled(enabled);
		share.setAlpha(enabled ? 1f : 0.5f);
	}
	
	public void setThemeColor(int color) {
		themeColor = color;
		action.setColor(themeColor);
		editCoverImage.setColor(themeColor);
		editCoverImage.setAutoReverse(false);
		colorView.setColor(themeColor);
		// A followed user gets a grey outline, and anyone else a filled circle in the theme
		// colour.
		expandColorView.setStyle(user.isFollowing ? Paint.Style.STROKE : Paint.Style.FILL_AND_STROKE);
		expandColorView.setColor(user.isFollowing ? 0xffc3c3c3 : themeColor);
	}

	public void pauseVideos() {
		profilePhotoVideo.pause();
		coverVideo.pause();
	}

	/**
	 * Restarts only the videos whose type calls for one, headshot "1" and cover "2", always muted.
	 */
	public void resumeVideos() {
		if (user == null || user.profile == null) return;
		if ("1".equals(user.profile.hType)) {
			profilePhotoVideo.setMute(true);
			profilePhotoVideo.start();
		}
		if ("2".equals(user.profile.biz.cType)) {
			coverVideo.setMute(true);
			coverVideo.start();
		}
	}

	public void releaseVideos() {
		// A null profile releases both players because their types cannot be checked.
		if (user.profile == null || "1".equals(user.profile.hType)) {
			profilePhotoVideo.release();
			profilePhotoVideo.setVisibility(View.INVISIBLE);
		}

		if (user.profile == null || "2".equals(user.profile.biz.cType)) {
			coverVideo.release();
		}
	}

	/**
	 * Hides the location row and greys the edit icon while the cover uploads.
	 */
	public void showCoverProgress(int percentage) {
		locationLayout.setVisibility(View.INVISIBLE);

		coverUploadingView.setVisibility(View.VISIBLE);
		// The wheel works in degrees, so 25 percent sets 90 and 100 percent sets 360.
		coverProgressWheel.setVisibility(View.VISIBLE);
		// percent to degrees
		coverProgressWheel.setProgress((int) (3.6f * percentage));
		editCoverImage.setColor(0xff9b9b9b);
		editCoverImage.setAutoReverse(false);
	}

	public void showHeadshotProgress(int percentage) {
		headshotUploadingView.setVisibility(View.VISIBLE);
		headshotProgressWheel.setVisibility(View.VISIBLE);
		// Same scaling as the cover wheel: 50 percent sets 180.
		headshotProgressWheel.setProgress((int) (3.6f * percentage));
		editCoverImage.setColor(0xff9b9b9b);
		editCoverImage.setAutoReverse(false);
	}

	public boolean isHeadshotUploading() {
		// Headshot uploads are detected by the overlay view and cover uploads by the wheel; both
		// go through isShown, so a hidden ancestor reads as not uploading.
		return headshotUploadingView.isShown();
	}

	public boolean isCoverUploading() {
		return coverProgressWheel.isShown();
	}
	
	public boolean isUploading() {
		return isHeadshotUploading() || isCoverUploading();
	}

	public View getChangeColorView() {
		return changeColor;
	}

	/**
	 * "-1" matches no real type, so the next bindPhotos restarts the headshot video.
	 */
	public void resetHeadshot() {
		profilePhotoLoaded = false;
		headshotUploadingView.setVisibility(View.GONE);
		headshotProgressWheel.setVisibility(View.GONE);
		cachedProfile.hType = "-1";
		profilePhotoVideo.reset();
	}

	public void resetCover() {
		coverLoaded = false;
		coverUploadingView.setVisibility(View.GONE);
		coverProgressWheel.setVisibility(View.GONE);
		cachedProfile.biz.cType = "-1";
		coverVideo.reset();
	}

	/**
	 * The cover image's parent is the tap target that bindData wires to onCoverClick.
	 */
	public View getCoverContainer() {
		return (View) coverImage.getParent();
	}
	
	public ImageView getCoverImage() {
		return coverImage;
	}
	
	public View getEditCoverContainer() {
		return (View) editCoverImage.getParent();
	}

 	/**
 	 * Resolves a LatLng to one formatted address off the UI thread. WeakTargetTask holds the page,
 	 * and the holder is kept as a strong field.
 	 */
 	static class LocationLookupTask extends WeakTargetTask<LatLng, Void, Pair<LatLng, String>, ProfilePage> {

		final HeaderViewHolder viewHolder;

		public LocationLookupTask(ProfilePage page, HeaderViewHolder viewHolder) {
			super(page);
			this.viewHolder = viewHolder;
		}

		@Override
		protected Pair<LatLng, String> runOnTarget(ProfilePage page, LatLng... params) {
			LatLng location = params[0];
			try {
				// Asks for at most one address for the first LatLng passed to execute.
				List<Address> addresses = LocationService.getInstance(page.getContext()).getAddresses(location.latitude, location.longitude, 1);
				// A null result comes from an empty address list, which is also what a failed
				// lookup gives. onTargetPostExecute then clears page.location, so the next bind
				// tries the lookup again.
				return addresses.isEmpty() ? null : new Pair(location, LocationUtils.formatAddress(addresses.get(0)));
			} catch (RuntimeException e) {
				// Only RuntimeException is caught; the task then returns null like an empty
				// result.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onTargetPostExecute(ProfilePage page, Pair<LatLng, String> placeInfo) {
 			// Stores the result, possibly null, as the page's cache; a null makes the next
 			// bindLocation look up again.
 			page.location = placeInfo;
			page.applyHeaderBadge(viewHolder);
			// A null result clears the label to empty text.
			String address = placeInfo != null ? placeInfo.second : "";
			viewHolder.locationText.setText(address);
            // The row appears only for cType "0" with a non-empty address, matching bindLocation's
            // rule.
            if ("0".equals(viewHolder.user.profile.biz.cType) && !TextUtils.isEmpty(address)) {
                viewHolder.locationLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.locationLayout.setVisibility(View.INVISIBLE);
            }
		}
	}
}
