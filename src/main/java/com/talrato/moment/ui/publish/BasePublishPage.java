/*
 * Abstract publish screen that gathers a post's description, user tags, location and showroom
 * before a subclass publishes it. Typing "@" at the start of the text or after a space or line
 * break swaps the bottom controls for a user-suggestion list, and picking a user splices "@uid"
 * over the range the text watcher recorded. A location from a nearby search or from the place
 * picker's result is cloned into feed.geo. It drives the post button's selected state and the
 * showroom row, and in variant B it starts an avatar export whose result waits in avatarResult
 * until runAfterAvatar uses it. Subclasses supply refreshLocation, loadThumbnail,
 * isShowroomEnabled and setShowroom.
 */
package com.talrato.moment.ui.publish;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.base.ResultHolder;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.base.VariantSwitch;
import com.talrato.moment.callback.Objects;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.sdk.model.showroom.ShowroomResult;
import com.talrato.moment.service.avatar.AccessoryManager;
import com.talrato.moment.service.avatar.AvatarExporter;
import com.talrato.moment.service.download.GcsUploader;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.ui.profile.showroom.ShowroomPage;
import com.talrato.moment.ui.publish.widget.RecommendUserAdapter;
import com.talrato.moment.unity.applinks.model.ExportRequest;
import com.talrato.moment.util.HashUtils;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.KeyboardHelper;
import com.talrato.moment.util.LocationUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.AppEditText;
import com.talrato.moment.widget.IconButton;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.dialog.TextInputDialog;
import com.talrato.moment.widget.rounded.RoundedImageView;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public abstract class BasePublishPage extends LayerFragment {
    private static final String TAG = "BasePublishPage";
    /**
     * Request code for the place picker activity; onActivityResult only applies a result that
     * carries this code.
     */
    public static final int REQUEST_PICK_PLACE = IdGenerator.nextId();

    @BindView(R.id.imageview_thumbnail) RoundedImageView thumbnailImageView;
    @BindView(R.id.imageview_play) ImageView playImageView;
    @BindView(R.id.mute_layout) public ViewGroup muteLayout;
    @BindView(R.id.switch_mute_video) Switch muteVideoSwitch;
    @BindView(R.id.location_layout) ViewGroup locationLayout;
    @BindView(R.id.imageview_icon) ImageView iconImageView;
    @BindView(R.id.textview_location) TextView locationTextView;
    @BindView(R.id.textview_address) TextView addressTextView;
    @BindView(R.id.button_post) IconButton postButton;
    @BindView(R.id.tag_layout) LinearLayout tagLayout;
    @BindView(R.id.edittext) public AppEditText descriptionEditText;
    @BindView(R.id.tag_list_view) RecyclerView tagListView;
    @BindView(R.id.location_edit_button) View locationEditButton;
    @BindView(R.id.location_mask) ViewGroup locationMaskView;
    @BindView(R.id.showroom_action_layout) ViewGroup showroomActionLayout;
    @BindView(R.id.showroom_action_icon) ImageView showroomActionIcon;
    @BindView(R.id.showroom_action_text) TextView showroomActionText;
    @BindView(R.id.showroom_title) TextView showroomTitle;

    /**
     * Path of the preview image, also sent to the place picker as the "thumbnail" extra.
     */
    protected String thumbnail;
    /**
     * Post under construction; applyLocation replaces its geo with a clone, and the post button,
     * tag search and network receiver all read feed.geo.
     */
    protected Feed feed = new Feed();
    /**
     * Latest avatar export result; exportAvatar resets it to null so runAfterAvatar waits for the
     * export matching the current place.
     */
    protected final ResultHolder<AccessoryManager.UploadResult> avatarResult = new ResultHolder<>();

    /**
     * Starts null and is rebuilt on every tag search, so the list initially has no adapter.
     */
    private RecommendUserAdapter tagAdapter;
    /**
     * Showroom chosen in applyShowrooms; passed to setShowroom on post only while the showroom row
     * is visible.
     */
    private ShowroomInfo selectedShowroom;
    /**
     * Last fetched showroom list, handed to ShowroomPage when the row is tapped.
     */
    private List<ShowroomInfo> showrooms;
    private String selectedShowroomName;
    /**
     * Place of the most recent avatar export, used to drop callbacks from exports started for an
     * earlier place.
     */
    private Place selectedPlace;

    /**
     * False only until the first invalidateToolbar call, so the app bar is hidden on the first
     * pass and shown on every later one.
     */
    protected boolean initialized = false;

    KeyboardHelper tagLayoutHelper;

    /**
     * Bounds of the tag being typed: tagStart is the index of "@", tagEnd the end of the last
     * edit; insertTag replaces text in [tagStart, tagEnd).
     */
    private int tagStart = 0, tagEnd = 0;
    /**
     * One-shot flag set before a programmatic setText so the watcher skips tag detection for that
     * single change.
     */
    private boolean suppressTextChange = false;

    /**
     * Visibilities to restore after the tag list closes; captured in onViewCreated and kept
     * current for the showroom row by updateShowroom.
     */
    private int postButtonVisibility = View.VISIBLE,
        muteLayoutVisibility = View.VISIBLE,
        locationLayoutVisibility = View.VISIBLE,
        showroomLayoutVisibility = View.VISIBLE;

    /**
     * Most recent tag query; recommendation responses for any other query are discarded.
     */
    private String currentTagQuery;

    @Override
    public void onFragmentCreated(View view, Bundle p) {
        super.onFragmentCreated(view, p);
        // Keeps the keyboard hidden on entry and resizes the window when it opens;
        // onDestroyFragment switches back to ADJUST_NOTHING.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        tagLayoutHelper = new KeyboardHelper(getActivity(), tagLayout);
        tagLayoutHelper.addLayoutListener();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        tagListView.setLayoutManager(layoutManager);
        tagListView.setItemAnimator(new DefaultItemAnimator());
        tagListView.setAdapter(tagAdapter);

        postButton.setOnClickListener(this::onPostButtonClick);
        locationLayout.setOnClickListener(this::onLocationLayoutClick);

        descriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Consumes the flag so only the first change after setDescription is skipped.
                if (suppressTextChange) {
                    suppressTextChange = false;
                    return;
                }
                // Empty text or a single typed space ends any tag in progress and brings the
                // normal controls back.
                if (s.toString().isEmpty() || TextUtils.equals(" ", s.subSequence(start, start + count))) {
                    restoreControls();
                    return;
                }
                Logger.verbose(TAG, "[onTextChanged] start: " + start + ", count: " + count);
                // Scan starts just after the last inserted character. Example: "hi @bo" with "o"
                // typed at 5 gives i = 6; the scan passes "o" and "b", finds "@" at index 3
                // preceded by a space, and leaves i = 3.
                int i = start + count;
                boolean showTags = false;
                // walk back from the cursor looking for an "@" that starts a tag
                while (i > 0) {
                    final String t = s.subSequence(i - 1, i).toString();
                    Logger.verbose(TAG, "[onTextChanged] lastChar: " + t);
                    // A space before any "@" means the cursor is not inside a tag.
                    if (TextUtils.equals(" ", t)) {
                        restoreControls();
                        return;
                    }
                    if (TextUtils.equals("@", t)) {
                        String pre = " ";
                        // At the very start of the text the previous character counts as a space,
                        // so a leading "@" also opens the list.
                        if (i > 1) {
                            pre = s.subSequence(i - 2, i - 1).toString();
                        }
                        // "@" only starts a tag after a space or line break; in "a@b" the list is
                        // closed instead.
                        if (TextUtils.equals(pre, " ") || TextUtils.equals(pre, "\n")) {
                            i--;
                            showTags = true;
                            break;
                        }
                        restoreControls();
                        return;
                    }
                    i--;
                }
                // An open list also keeps updating when no "@" is found; the scan then ends at i =
                // 0 and the range starts at the text's start.
                if (showTags || tagLayout.isShown()) {
                    hideControlsForTags();
                    try {
                        tagStart = i;
                        tagEnd = start + count;
                        // Query is the text after "@" up to the edit end; in the "hi @bo" example
                        // tagStart 3 and tagEnd 6 give "bo".
                        String tag = s.subSequence(tagStart + 1, tagEnd).toString();
                        Logger.verbose(TAG, "[onTextChanged] tag: " + tag + ", startOfTag: " + tagStart + ", endOfTag: " + tagEnd);
                        searchTags(descriptionEditText, tag.trim());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        searchTags(descriptionEditText, "");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        descriptionEditText.setOnEditListener(new AppEditText.EditActionListener() {
            @Override
            public boolean onKeyBack(EditText et) {
                // Back closes the tag list first and is consumed; otherwise the key is left to
                // default handling.
                if (tagLayout.isShown()) {
                    restoreControls();
                    return true;
                }
                return false;
            }

            @Override
            public void onEditDone(EditText et) {
            }
        });
        // The mask only appears while searchLocation is fetching nearby places.
        locationMaskView.setVisibility(View.GONE);
        refreshLocation();
    }

    private void onPostButtonClick(View v) {
        ViewUtils.hideKeyboard(descriptionEditText);
        // Without a valid position a prompt asks for a location and nothing is published, even
        // though the button stays clickable.
        if (!feed.geo.hasValidPosition()) {
            showWidget(AppDialog.create2(getContext())
                    .setMessage(R.string.add_location_on_talrato)
                    .enableDefaultButtons());
            return;
        }
        // Publishing continues in the subclass; a showroom is passed only if the row is currently
        // shown.
        setShowroom(showroomActionLayout.isShown() ? selectedShowroom : null);
    }

    private void onLocationLayoutClick(View v) {
        openPlacePicker();
    }

    @Override
    public void onViewCreated(View v, Bundle p) {
        super.onViewCreated(v, p);
        // Layout-defined visibilities recorded here are what restoreControls returns to after the
        // tag list hides these controls.
        postButtonVisibility = postButton.getVisibility();
        muteLayoutVisibility = muteLayout.getVisibility();
        locationLayoutVisibility = locationLayout.getVisibility();
        showroomLayoutVisibility = showroomActionLayout.getVisibility();
    }

    protected abstract void refreshLocation();

    @Override
    public int getLayoutResId() {
        return R.layout.publish_feed_page;
    }

    @Override
    public void onDestroyFragment(View view) {
        super.onDestroyFragment(view);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Releases the layout listener added in onFragmentCreated.
        tagLayoutHelper.release();

        // Drops the nearby-place list cached by searchLocation so it does not outlive this page.
        ObjectRegistry.getInstance().remove("place_picker_results");
    }

    @Override
    public boolean handleBackPress() {
        // Same rule as the edit text's back key: close the tag list before letting the page go
        // back.
        if (tagLayout.isShown()) {
            restoreControls();
            return true;
        }
        return false;
    }

    @Override
    public void invalidateToolbar(ToolbarController tc) {
        super.invalidateToolbar(tc);
        tc.setAppBarVisible(initialized);
        initialized = true;
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // Registered in onAttach and unregistered in onDetach, so the receiver lives exactly as
        // long as the attachment.
        registerReceiver(networkStateReceiver, "com.talrato.moment.NetworkStateChanged");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterReceiver(networkStateReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshToolbar();
        // Only a successful pick with this request code is applied; its "data" extra is unwrapped
        // into a GeoInfo and set as an editable location without pop-in data.
        if (requestCode == REQUEST_PICK_PLACE && resultCode == Activity.RESULT_OK) {
            final GeoInfo geo = Parcels.unwrap(data.getParcelableExtra("data"));
            setLocation(geo);
        }
    }

    public void setThumbnail(String path) {
        thumbnail = path;
        loadThumbnail(thumbnailImageView, path);
    }

    protected abstract void loadThumbnail(ImageView iv, String path);

    /**
     * Shows the mask, fetches places near latLng, sorts them nearest first, caches them under
     * "place_picker_results" and applies the nearest on the UI thread.
     */
    protected void searchLocation(LatLng latLng) {
        locationMaskView.setVisibility(View.VISIBLE);
        Geo.fetchNearbyGeoInfos(latLng, false).then(new ResponseHandler<List<GeoInfo>>() {
            @Override
            public void  onResult(List<GeoInfo> geos) {
                LocationUtils.sortByDistance(geos, latLng);
                ObjectRegistry.getInstance().put("place_picker_results", geos);
                runOnUiThread(() -> applyLocations(geos));
            }

            private void applyLocations(List geos) {
                // An empty result keeps the current location but still removes the mask and
                // loading dialog.
                if (!geos.isEmpty()) {
                    setLocation((GeoInfo) geos.get(0));
                }
                locationMaskView.setVisibility(View.GONE);
                LoadingDialog.dismiss();
            }
        });
    }

    public void setLocationIcon(String type) {
        iconImageView.setImageResource(Place.getIcon(getContext(), type));
    }

    public void setDescription(String description) {
        // Null is ignored; otherwise the flag stops this setText from opening the tag list.
        if (description != null) {
            suppressTextChange = true;
            descriptionEditText.setText(description);
        }
    }

    /**
     * Collapses runs of spaces and drops empty lines. Example: "  a   b\n\n\nc " trims to "a
     * b\n\n\nc", the space pass gives "a b\n\n\nc", and the line pass gives "a b\nc".
     */
    public String getNormalizedDescription() {
        final String rawPostText = descriptionEditText.getText().toString().trim();
        String postText = "";
        // Remove increase space and line breaker
        for (String s1: rawPostText.split(" ")) {
            if ( !TextUtils.isEmpty(s1) )
                postText = (TextUtils.isEmpty(postText) ? s1 : (postText + " " + s1));
        }
        // Second pass splits on line breaks so consecutive breaks collapse to one.
        String postTextRemoveLineBreak = postText;
        postText = "";
        for (String s2: postTextRemoveLineBreak.split("\n")) {
            if ( !TextUtils.isEmpty(s2) )
                postText = (TextUtils.isEmpty(postText) ? s2 : (postText + "\n" + s2));
        }
        return postText;
    }

    public void setLocation(GeoInfo geo) {
        // Picker and search results are always editable and never keep pop-in data.
        applyLocation(geo, false, true);
    }

    public void applyLocation(final GeoInfo geo, boolean attendPopIn, boolean editable) {
        Logger.debug(TAG, "setLocation: attendPopIn: " + attendPopIn + ", editable: " + editable + ", geo: " + geo);
        // Late results arriving after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        // Stores a clone, so later changes to feed.geo are made on that copy rather than on the
        // caller's object.
        feed.geo = geo.clone();
        if (!attendPopIn) {
            // Without attendPopIn any pop-in data on the clone is replaced by a fresh PopIn.
            feed.geo.popIn = new GeoInfo.PopIn();
        }
        locationLayout.setClickable(editable);
        // INVISIBLE rather than GONE keeps the row's layout unchanged when editing is disabled.
        locationEditButton.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
        addressTextView.setVisibility(View.VISIBLE);

        // A named place fills the row and selects the post button; anything else shows the "add
        // location" placeholder and deselects it.
        if (geo.hasValidName()) {
            locationTextView.setText(geo.place.name);
            addressTextView.setText(geo.place.address);
            iconImageView.setImageResource(Place.getIcon(getContext(), geo.place.type));
            postButton.setSelected(true);

            if ( VariantSwitch.isVariantB() )
                exportAvatar(feed.geo.place);
        }
        else {
            locationTextView.setText(getString(R.string.add_location));
            addressTextView.setVisibility(View.GONE);
            iconImageView.setImageResource(R.drawable.location_icon_publishpage);
            postButton.setSelected(false);
        }

        // Reloads the saved default showroom name so the showroom row is rebuilt for the new
        // place.
        selectedShowroomName = MiscPrefs.getInstance(getActivity()).getDefaultShowroomName();
        updateShowroom(AccountStore.getCurrentUser(), geo.place, selectedShowroomName);
    }

    protected void exportAvatar(Place place) {
        Logger.debug(TAG, "exportAvatar: " + place);

        // Exports only in variant B, and only when the place differs from the last exported one;
        // the first call always runs because selectedPlace starts null.
        if ( VariantSwitch.isVariantB() ) {
            if (!place.equals(this.selectedPlace)) {
                this.selectedPlace = place;
                this.avatarResult.set(null); // wait until export avatar

                AvatarExporter.getInstance(getContext()).exportUserPostAvatar(
                        AccountStore.getCurrentUserId(), "published", place, true, false,
                        (ac) -> onAvatarExported(place, ac));
            }
        }
    }

    private void onAvatarExported(Place place, AccessoryManager.UploadResult result) {
        Logger.debug(TAG, "  > exportAvatar: " + place + ", " + result);

        // Ignores a result for a place that is no longer selected, so a slow older export cannot
        // overwrite the current one.
        if ( !selectedPlace.equals(place) )
            return;

        this.avatarResult.set(result);
    }

    protected void runAfterAvatar(Runnable after) {
        // Waits until avatarResult holds a non-null result, then copies the avatar and uploads;
        // after is never run when the export failed.
        avatarResult.whenReady(Objects::nonNull, (result) -> copyPublishedWebp(after, result));
    }

    private void copyPublishedWebp(Runnable after, AccessoryManager.UploadResult result) {
        if (!result.success) return;

        // Looks for the export item named "<uid>-published" and renames it to "<uid>-<source id>"
        // so the post gets its own avatar file.
        final String publishedName = AccountStore.getCurrentUserId() + "-published";
        for (Map.Entry<ExportRequest.ExportItem, GcsUploader.UploadRequest> e: result.requests.entrySet()) {
            final ExportRequest.ExportItem item = e.getKey();
            final GcsUploader.UploadRequest u = e.getValue();
            if (item.fileName.equals(publishedName)) {
                try {
                    // Source path is computed from the old name before the rename; local files are
                    // named by hashing the file name plus ".webp".
                    final File src = new File(result.path, HashUtils.hash(item.fileName + ".webp"));
                    item.fileName = AccountStore.getCurrentUserId() + "-" + feed.source.id;
                    // Remote target becomes usr/<uid>/pst/<new name>.webp.
                    u.remotePath = String.format("usr/%s/pst/%s.webp", AccountStore.getCurrentUserId(), item.fileName);
                    Logger.debug(TAG, "- webp fileName is replaced by " + item.fileName);

                    {
                        // copy published avatar under the post's file name
                        final File dest = new File(result.path, HashUtils.hash(item.fileName + ".webp"));
                        Logger.debug(TAG, "- copy published webp from " + src + " to " + dest);
                        Files.copy(src, dest);
                    }

                    {
                        // copy published avatar to local cache
                        final File dest = FileUtils.getCachedWebpFile(item.fileName);
                        Logger.debug(TAG, "- copy cached webp from " + src + " to " + dest);
                        Files.copy(src, dest);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // Only the first matching item is rewritten.
                break;
            }
        }
        // Uploads all export results and then runs after on the UI thread.
        AvatarExporter.getInstance(getContext()).uploadExportResults(result, () -> runAfterExport(after));
    }

    private void runAfterExport(Runnable after) {
        runOnUiThread(after);
    }

    public void openPlacePicker() {
        // Nothing opens without a network connection.
        if (!NetworkUtils.checkNetwork(getContext())) return;
        final Intent intent = new Intent(getActivity(), PlacePickerActivity.class).putExtra("thumbnail", thumbnail);
        // A known position is passed to the picker directly; otherwise location permission is
        // requested first and the picker opens only if a service is returned.
        if (feed.geo.hasValidPosition()) {
            Logger.debug(TAG, "* Find location from feed: " + feed.geo);
            intent.putExtra("location", Parcels.wrap(feed.geo));
            startActivityForResult(intent, REQUEST_PICK_PLACE);
        } else {
            LocationService.checkPermissionAndStart(getActivity(), R.string.permission_location_rationale_title_2, R.string.permission_location_rationale_content_2, (service) -> startPlacePicker(intent, service));
        }
    }

    private void startPlacePicker(Intent intent, LocationService service) {
        if (service != null)
            startActivityForResult(intent, REQUEST_PICK_PLACE);
    }

    private void searchTags(EditText et, String query) {
        currentTagQuery = query;
        if (TextUtils.isEmpty(query)) {
            // Empty query lists recently tagged users; when the place is claimed by another
            // business, that business is put first and left out of the recent list so it appears
            // once.
            final User biz = feed.geo.isClaimed() && !feed.geo.isMine() ? feed.geo.biz : null;
            List<User> taggedUsers = MiscPrefs.getInstance(getContext()).getTaggedUsersExcluding(biz);
            if (biz != null) taggedUsers.add(0, biz);
            showTagUsers(et, taggedUsers);
        } else {
            // Shows the query itself as a placeholder entry while recommendations load.
            tagAdapter = new RecommendUserAdapter(getContext(), com.google.common.collect.Lists.newArrayList(new Object[]{query}));
            tagListView.setAdapter(tagAdapter);
            PostApi.getAtRecommendations(query).then(new ResponseHandler<List<User>>() {
                @Override
                public void onResult(List<User> users) {
                    // Stops a late response from replacing the results of a newer query.
                    if (!TextUtils.equals(currentTagQuery, query)) {
                        // old query
                        return;
                    }
                    showTagUsers(et, users);
                }
            });
        }
    }

    private void showTagUsers(EditText et, List<User> users) {
        runOnUiThread(() -> showTagList(users, et));
    }

    private void showTagList(List users, EditText et) {
        // A new adapter per result set, each wired so a tap inserts that user's tag.
        tagAdapter = new RecommendUserAdapter(getContext(), com.google.common.collect.Lists.newArrayList(users));
        tagListView.setAdapter(tagAdapter);
        tagAdapter.setOnUserClickListener(user -> insertTag(et, user));
    }

    private void insertTag(EditText et, User user) {
        // Records the user so an empty "@" query suggests them later.
        MiscPrefs.getInstance(getContext()).addTaggedUser(user);

        String uid = user.uid;
        // Keeps text before "@" and after the typed tag. Example: "hi @bo" with tagStart 3, tagEnd
        // 6 and uid "bob1" becomes "hi @bob1 ", the space added because nothing followed.
        String strLeftPart = et.getText().toString().substring(0, tagStart);
        String strRightPart = et.getText().toString().substring(tagEnd);
        // Clearing and each append go through the text watcher as ordinary edits before the list
        // is hidden below.
        et.getEditableText().clear();
        et.getEditableText().append(strLeftPart + '@' + uid);
        if (TextUtils.isEmpty(strRightPart))
            et.getEditableText().append(" ");
        else
            et.getEditableText().append(strRightPart);
        tagLayout.setVisibility(View.GONE);
    }

    private void updateShowroom(final User user, final Place place, final String showroomName) {
        // The row starts hidden and the saved visibility follows it, so restoreControls cannot
        // bring back a row that should stay hidden.
        showroomActionLayout.setVisibility(View.GONE);
        showroomLayoutVisibility = showroomActionLayout.getVisibility();
        if (!isShowroomEnabled())
            return;

        showroomTitle.setText(R.string.profile_showrooms);
        selectedShowroomName = showroomName;
        // Persists the name so the next applyLocation or page open starts from the same showroom.
        MiscPrefs.getInstance(getActivity()).setDefaultShowroomName(selectedShowroomName);

        // Only business or album-subscribed users get the showroom row and list fetch.
        if (user.isBiz || user.isAlbumSubscribed()) {
            showroomActionLayout.setVisibility(View.VISIBLE);
            showroomLayoutVisibility = showroomActionLayout.getVisibility();
            ProfileApi.getAllShowrooms(true).then(new ResponseHandler<List<ShowroomInfo>>(){
                @Override
                public void onResult(List<ShowroomInfo> srmList){
                    showrooms = srmList;
                    runOnUiThread(() -> applyShowrooms(srmList));
                }

                private void applyShowrooms(List list) {
                    boolean foundShowroom = false;

                    // Item 0 is taken first, then any later item whose name matches overrides it.
                    // Example: names [A, B, C] with "B" saved select B; with "Z" saved, A. Any
                    // non-empty list counts as found.
                    for (int i = 0; i < list.size(); i++) {
                        if (i == 0 || TextUtils.equals(getShowroomName((ShowroomInfo) list.get(i)), BasePublishPage.this.selectedShowroomName)) {
                            selectedShowroom = (ShowroomInfo) list.get(i);
                            foundShowroom = true;
                        }
                    }
                    if (foundShowroom) {
                        showroomActionIcon.setImageResource(R.drawable.showroom_list_publishpage_icon);
                        showroomActionText.setTextColor(Color.BLACK);
                        showroomActionText.setText(getShowroomName(selectedShowroom));
                    } else {
                        showroomActionIcon.setImageResource(R.drawable.add_showroom_icon);
                        showroomActionText.setTextColor(0xff6a9eff);
                        showroomActionText.setText(R.string.publish_new_showroom);
                    }
                    showroomActionLayout.setVisibility(View.VISIBLE);
                    showroomLayoutVisibility = showroomActionLayout.getVisibility();
                }
            });
        }

        // Listener is set even when the row stays hidden, capturing this call's user and place.
        showroomActionLayout.setOnClickListener(v -> onShowroomClick(user, place, v));
    }

    protected abstract boolean isShowroomEnabled();

    private void onShowroomClick(final User user, Place place, View v) {
        // Proceeds only when CampaignUtils.blockIfRestricted returns true.
        if (!CampaignUtils.blockIfRestricted(this)) {
            return;
        }

        // Branch is chosen by the row's current text: the new-showroom prompt asks for a name
        // (non-empty, up to 40 characters), otherwise the showroom list page opens.
        if (TextUtils.equals(showroomActionText.getText().toString(), getString(R.string.publish_new_showroom))) {
            new TextInputDialog(getActivity())
                .setTitleText(getString(R.string.publish_new_showroom))
                .setAllowEmpty(false)
                .setMaxLength(40)
                .setInputClickListener((result, name) -> createShowroom(user, place, result, name))
                .show();
        } else {
            ShowroomPage.open(this, "Studio_SelectShowrooms", 4100, user, showrooms, null, true);
        }
    }

    private void createShowroom(final User user, final Place place, int result, String name) {
        // Only result -1, the value of Activity.RESULT_OK, creates a showroom.
        if (-1 != result) return;
        ProfileApi.addShowroomName(name).then(new ResponseHandler<ShowroomResult>() {
            @Override
            public void onResult(ShowroomResult myShowroom) {
                runOnUiThread(() -> showResult(myShowroom, user, place, name));
            }

            private void showResult(ShowroomResult myShowroom, User user, Place place, String name) {
                // On success the row is rebuilt with the new name so it is saved as the default
                // and matched in the fetched list; otherwise the server's error is shown.
                if (myShowroom.isSuccess()) {
                    updateShowroom(user, place, name);
                } else {
                    ToastUtils.showToast(getContext(), myShowroom.getErrorMessage());
                }
            }
        });
    }

    protected abstract void setShowroom(ShowroomInfo showroom);

    /**
     * Hides every bottom control while the tag list is open; restoreControls undoes this using the
     * saved visibilities.
     */
    private void hideControlsForTags() {
        tagLayout.setVisibility(View.VISIBLE);
        postButton.setVisibility(View.GONE);
        muteLayout.setVisibility(View.GONE);
        locationLayout.setVisibility(View.GONE);
        showroomActionLayout.setVisibility(View.GONE);
    }

    private void restoreControls() {
        tagLayout.setVisibility(View.GONE);
        postButton.setVisibility(postButtonVisibility);
        muteLayout.setVisibility(muteLayoutVisibility);
        locationLayout.setVisibility(locationLayoutVisibility);
        showroomActionLayout.setVisibility(showroomLayoutVisibility);
    }

    @Override
    public void onResultReceived(int id, int code, Bundle result) {
        super.onResultReceived(id, code, result);
        refreshToolbar();
        // A null result leaves the row as it is; a bundle without a showroom gives an empty name,
        // which selects the first fetched showroom unless one has an empty name.
        if (result != null) {
            ShowroomInfo s = Parcels.unwrap(result.getParcelable("RESULT_PICKED_SHOWROOM"));
            String name = Optional.fromNullable(s).transform(BasePublishPage::getShowroomName).or("");
            updateShowroom(AccountStore.getCurrentUser(), feed.geo.place, name);
        }
    }

    private static String getShowroomName(ShowroomInfo s) {
        return s.getSrmN();
    }


    /**
     * On connectivity changes the subclass refreshes the location and the post button is selected
     * only when connected with a valid position.
     */
    private final BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.talrato.moment.NetworkStateChanged":
                    final boolean connected = intent.getBooleanExtra("connected", false);
                    Logger.debug(TAG, "NETWORK_STATE_CHANGED { connected: " + connected + ", valid: " + feed.geo.hasValidName() + " }");
                    refreshLocation();
                    postButton.setSelected(connected && feed.geo.hasValidPosition());
                    break;
            }
        }
    };
}
