/*
 * Edits the description and place of an existing post while reusing the publish page's UI. The
 * post passed in "data" is kept as originalFeed, and the page works on feed, the result of
 * originalFeed.clone(). Back restores the original text, tags and place. Submission goes through
 * setShowroom, which sends the edited post to PostApi.updatePost. On success it may update the
 * current user's profile, then broadcasts a "modify" FeedUpdated event and returns the new post as
 * the page result. The location is filled either from the post's stored place or from the device
 * location, after the permission check.
 */
package com.talrato.moment.ui.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.base.VariantSwitch;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.Tags;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.ui.publish.BasePublishPage;
import com.talrato.moment.ui.publish.PlacePickerActivity;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.widget.LoadingDialog;
import com.google.android.gms.maps.model.LatLng;

import org.parceler.Parcels;

public class PostEditPage extends BasePublishPage {
    public static final String TAG = "d";
    /**
     * The request code is taken from IdGenerator once, when the class is loaded.
     */
    public static final int REQUEST_CODE = IdGenerator.nextId();

    private Feed originalFeed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        originalFeed = Parcels.unwrap(getArguments().getParcelable("data"));
        // originalFeed stays as loaded, for the back-press restore and for the comparisons after a
        // successful update.
        feed = originalFeed.clone();
        initialized = true;
        Logger.debug(TAG,
                "onCreate { target: " + feed.source.id +
                        ", latest: " + AccountStore.getCurrentUser().getLatestPostId() +
                        ", place: " + feed.geo.getName() + " }");
    }

    @Override
    public void onFragmentCreated(View contentView, Bundle savedInstanceState) {
        super.onFragmentCreated(contentView, savedInstanceState);

        setDescription(feed.description);
        setThumbnail(FileUtils.getSourceFile(feed.source.id).getPath());
        setLocationIcon(feed.geo.place.type);
        // The mute control is hidden on this page.
        muteLayout.setVisibility(View.GONE);
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbar) {
        super.invalidateToolbar(toolbar);
        toolbar.setTitle(R.string.edit_description);
    }

    @Override
    public boolean handleBackPress() {
        // Only when the base class does not consume the press are the edits reverted and the page
        // closed, and true is returned in both cases.
        if (super.handleBackPress()) {
            return true;
        }
        feed.description = originalFeed.description;
        // Tags are re-parsed from the restored text rather than copied, so they match the
        // description just put back.
        feed.hashtags = Tags.parseHashtags(originalFeed.description);
        feed.usertags = Tags.parseMentions(originalFeed.description);
        feed.geo = originalFeed.geo;
        finish2();
        return true;
    }

    @Override
    protected void loadThumbnail(ImageView thumbView, String fallbackUrl) {
        // The sticker thumbnail URL comes from the source id, with fallbackUrl used if there is
        // none, white shown while loading, and expire_thumb shown on error.
        ImageLoader.with(getContext())
                .load(FeedUtils.stickerThumbUrl(getContext(), feed.source.id))
                .fallback(fallbackUrl)
                .placeholder(new ColorDrawable(Color.WHITE))
                .error(R.drawable.expire_thumb)
                .centerCrop().into(thumbView);
    }

    @Override
    protected void setShowroom(ShowroomInfo showroom) {
        // The text returned by getNormalizedDescription becomes the description, and tags are re-parsed from
        // it so they always match the text.
        feed.description = getNormalizedDescription();
        feed.hashtags = Tags.parseHashtags(feed.description);
        feed.usertags = Tags.parseMentions(feed.description);
        // The tags of the unedited description are sent to updatePost along with the edited post.
        Tags origHashtags = Tags.parseHashtags(originalFeed.description);
        Tags origUsertags = Tags.parseMentions(originalFeed.description);
        // The loading dialog stays up until finishUpdate runs, or until the update fails.
        LoadingDialog.show(getContext());
        PostApi.updatePost(feed, origHashtags, origUsertags).then(new BooleanHandler() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    boolean avatarChanged = false;
                    Runnable runnable = () -> finishUpdate();
                    User user = AccountStore.getCurrentUser();
                    String stickerId = user.getLatestPostId();
                    // The profile caption is updated only when it differs and the edited post is
                    // the user's latest post.
                    if (!TextUtils.equals(user.profile.post.caption, feed.description)) {
                        if (feed.source.id.equals(stickerId)) {
                            user.profile.post.caption = feed.description;
                            avatarChanged = true;
                        }
                    }
                    if (!feed.geo.equals(originalFeed.geo)) {
                        if (feed.source.id.equals(stickerId)) {
                            user.profile.place = feed.geo.place;
                        }
                        // A place change sets avatarChanged even when the edited post is not the
                        // latest one, while the profile place is replaced only for the latest
                        // post.
                        avatarChanged = true;
                    }
                    // In variant B, after a profile change, the account is saved and finishing
                    // waits on runAfterAvatar; otherwise it runs on the UI thread.
                    if (avatarChanged && VariantSwitch.isVariantB()) {
                        AccountStore.saveAccount();
                        runAfterAvatar(runnable);
                    } else {
                        runOnUiThread(runnable);
                    }
                } else {
                    // On failure the dialog is dismissed, with false passed to dismiss, and the
                    // page stays open.
                    LoadingDialog.dismiss(false);
                }
            }

            private void finishUpdate() {
                // The broadcast carries both the edited and the original post, so receivers can
                // compare old and new.
                sendLocalBroadcast(new Intent("com.talrato.moment.FeedUpdated")
                        .putExtra("action", "modify")
                        .putExtra("data", Parcels.wrap(feed))
                        .putExtra("origin", Parcels.wrap(originalFeed)));
                LoadingDialog.dismiss();
                Bundle args = new Bundle();
                args.putParcelable("data", Parcels.wrap(feed));
                // The caller gets the edited post under "data", the same key this page reads its
                // input from.
                setResult(Activity.RESULT_OK, args);
                finish2();
            }
        });
    }

    @Override
    protected boolean isShowroomEnabled() {
        return false;
    }

    @Override
    protected void refreshLocation() {
        // A stored place with a valid name is applied directly, and the third argument is the
        // inverse of isPopIn.
        if (feed.geo.hasValidName()) {
            applyLocation(feed.geo, false, !feed.isPopIn);
        } else {
            // The dialog shown here is dismissed in onDeviceLocation when no location service is
            // available.
            LoadingDialog.show(getContext());
            LocationService.checkPermissionAndStart(getActivity(), R.string.permission_location_rationale_title_2, R.string.permission_location_rationale_content_2,
                    service -> onDeviceLocation(service));
        }
    }

    private void onDeviceLocation(LocationService service) {
        // A null service means location could not be started, so only the dialog is closed.
        if (service != null) {
            LatLng latLng = service.getCurrentLatLng();
            Logger.debug(TAG, " - query by device location: " + latLng);
            searchLocation(latLng);
        } else {
            LoadingDialog.dismiss();
        }
    }

    @Override
    public void openPlacePicker() {
        Intent intent = new Intent(getActivity(), PlacePickerActivity.class).putExtra("thumbnail", thumbnail);
        // With a valid stored position, the picker opens at once with the post's location and
        // position, and no permission check is made.
        if (feed.geo.hasValidPosition()) {
            Logger.debug(TAG, "* Find location from feed: " + feed.geo);
            intent.putExtra("location", Parcels.wrap(feed.geo)).putExtra("position", feed.geo.getPosition());
            startActivityForResult(intent, REQUEST_PICK_PLACE);
        } else {
            LocationService.checkPermissionAndStart(getActivity(), R.string.permission_location_rationale_title_2, R.string.permission_location_rationale_content_2,
                    service -> startPlacePicker(intent, service));
        }
    }

    private void startPlacePicker(Intent intent, LocationService service) {
        // Without a location service the picker is not started, and nothing further happens.
        if (service != null) {
            startActivityForResult(intent, REQUEST_PICK_PLACE);
        }
    }
}
