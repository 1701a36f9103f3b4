/*
 * Runs the publish screen for a new or edited video post. On creation it fills the feed from the
 * arguments. When a location is given without the gallery flag, it also starts a handler that
 * polls place users every 5000 ms into the pop-in squad. The capture screen is launched for a
 * result. The returned mp4 is copied, snapshotted and thumbnailed by a background task, after
 * which the page rechecks pop-in range or looks up a place from the media or device position.
 * Publishing asks the server for a post id for new posts, then binds the task to the feed in the
 * publisher and broadcasts it with nearby users and the squad.
 */
package com.talrato.moment.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.base.VariantSwitch;
import com.talrato.moment.base.WeakTargetTask;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.CampaignApi;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.model.Tags;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.ui.capture.CaptureActivity;
import com.talrato.moment.ui.capture.MediaMetadata;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.LocationUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.SnapshotExtractor;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.UriUtils;
import com.talrato.moment.util.VideoInfo;
import com.talrato.moment.widget.LoadingDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.parceler.Parcels;

public class PublishPostPage extends BasePublishPage {
    public static final String TAG = "a";

    public static final int REQUEST_SNAPSHOT = IdGenerator.nextId();
    /**
     * onActivityResult matches this code to the capture screen's result.
     */
    public static final int REQUEST_CAPTURE = IdGenerator.nextId();

    static {
        // Loads the native library when the class is initialised, before any page instance exists.
        try {
            System.loadLibrary("ffmpegwrapper");
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Assigned by MediaProcessTask once a captured mp4 has been copied. Publishing, preview and
     * cancel all read it, so it stays null until a capture has been processed.
     */
    private PublishTask publishTask;
    /**
     * Snapshot and thumbnail of the current capture, set by MediaProcessTask. They are deleted
     * when a newer capture arrives or when the page closes with no task.
     */
    private File snapshotFile;
    private File thumbnailFile;

    /**
     * Limits the bonus hint on the capture intent to one per page instance, on top of the stored
     * per-type counter.
     */
    private boolean bonusHintShown;

    /**
     * Users merged in by the poll handler, without duplicates by equals. Its size becomes the
     * task's squad count at publish time.
     */
    private final List<User> popInSquad = Lists.newArrayList();

    /**
     * Only created for a location argument without open_gallery; otherwise it stays null, which is
     * why onDestroy checks it.
     */
    private NearbyPollHandler pollHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The current account becomes the post's author before any argument is read.
        feed.source.user = AccountStore.getCurrentUser();

        // The location argument is a Parcels-wrapped GeoInfo. isPopIn is set from hasPopIn only
        // when the pop-in is attainable and the place is near; otherwise the flag keeps its
        // earlier value.
        if (getArguments().containsKey("location")) {
            GeoInfo info = Parcels.unwrap(getArguments().getParcelable("location"));
            feed.geo = info;
            if (info.popIn.isAttainable(getContext()) && CampaignUtils.isNearGeoInfo(getContext(), info)) {
                feed.isPopIn = info.hasPopIn();
            }

            if (!getArguments().containsKey("open_gallery")) {
                pollHandler = new NearbyPollHandler(this, info);
                pollHandler.startPolling();
            }
        }
    }

    @Override
    protected void loadThumbnail(ImageView imageView, String path) {
        ImageLoader.with(getContext()).load(path).into(imageView);
    }

    @Override
    protected void setShowroom(ShowroomInfo showroom) {
        // A false result from blockIfRestricted stops here, so nothing is published.
        if (!CampaignUtils.blockIfRestricted(this)) {
            return;
        }

        // Range is checked again just before publishing, so a post made far away or from a
        // suspicious location loses its pop-in flag.
        checkPopInRange();

        getShowroomName(showroom);
    }

    /**
     * Copies the form state into feed. It then either queues an edit at once or first requests a
     * fresh id from the server.
     */
    private void getShowroomName(ShowroomInfo showroom) {
        feed._isMute = muteVideoSwitch.isChecked();
        feed.source.user = AccountStore.getCurrentUser();

        feed.description = getNormalizedDescription();
        // Hashtags and mentions are parsed from the normalized text, so they match the stored
        // description.
        feed.hashtags = Tags.parseHashtags(feed.description);
        feed.usertags = Tags.parseMentions(feed.description);

        // A non-empty id means the feed already exists, so it publishes with isNew false and no id
        // is requested.
        if (!TextUtils.isEmpty(feed.id)) {
            // editing an existing post
            ApplicationLoader.logger.post(createPublishAction(false));
            return;
        }

        LoadingDialog.show(getContext());
        PostApi.getPostId().then(new ResponseHandler<String>() {
            @Override
            public void onResult(String postId) {
                // The one server id serves as both the feed id and its source id.
                feed.id = feed.source.id = postId;
                if (showroom != null) {
                    feed.showroomId = showroom.srmId;
                }
                if (feed.isPopIn) {
                    feed.geo.queried = false;
                }
                ApplicationLoader.logger.post(createPublishAction(true));
            }

            @Override
            public void failWith(ResponseException csError) {
                Logger.logException(csError);
                ErrorResponse error = (ErrorResponse) csError.getPayload();
                // Passes true only when the payload is an ErrorResponse with code 500; a null
                // payload passes false.
                LoadingDialog.dismiss(error != null && error.code == 500);
            }
        });
    }

    @Override
    protected boolean isShowroomEnabled() {
        return true;
    }

    @Override
    public void onFragmentCreated(View root, Bundle savedInstanceState) {
        // Adds the black mask before the base class builds the view. It stays until a capture
        // result is handled or the page is destroyed.
        restoreControls();

        super.onFragmentCreated(root, savedInstanceState);

        playImageView.setVisibility(View.VISIBLE);
        thumbnailImageView.setOnClickListener(v -> onThumbnailClick(v));

        // called after super.onFragmentCreated()
        descriptionEditText.addTextChangedListener(new TextWatcher() {
            // Per watcher, so the caption event fires once, on the first non-empty text, even if
            // the text is cleared and typed again.
            boolean edited;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && !edited) {
                    AnalyticsHelper.logEvent("Studio", "EditCaption");
                    edited = true;
                }
            }

        });

        // Launches the capture screen as soon as the view exists; the form is only filled once its
        // result returns.
        hideControlsForTags();
    }

    private void onThumbnailClick(View v) {
        // Plays the current mute switch state; if no capture has been processed yet publishTask is
        // null and the preview hides its save button.
        VideoPreviewPage.open(this, publishTask, muteVideoSwitch.isChecked());
    }

    @Override
    public void invalidateToolbar(ToolbarController controller) {
        super.invalidateToolbar(controller);
        controller.setTitle(R.string.publish);
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsHelper.setCurrentScreen(getScreenName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the stored squad with an empty list. stopPolling also drops any pending delayed
        // poll.
        removeStudioMask();
        CampaignUtils.saveSquad(false, Lists.newArrayList());
        if (pollHandler != null) {
            pollHandler.stopPolling();
        }
    }

    @Override
    public boolean handleBackPress() {
        // Back never leaves the page directly: it relaunches capture and reports the press as
        // consumed.
        AnalyticsHelper.logEventWithLabel("Studio", "Back", "Publish");

        hideControlsForTags();
        return true;
    }

    @Override
    protected void refreshLocation() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.publish_feed_page;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only capture results are handled beyond the base class.
        if (requestCode == REQUEST_CAPTURE) {

            // A new result replaces the previous capture: the thumbnail is blanked and the old
            // snapshot and thumbnail are deleted before processing starts.
            if (resultCode == Activity.RESULT_OK) {
                thumbnailImageView.setImageDrawable(new ColorDrawable(Color.WHITE));
                if (snapshotFile != null) {
                    FileUtils.deleteFiles(snapshotFile);
                }
                if (thumbnailFile != null) {
                    FileUtils.deleteFiles(thumbnailFile);
                }
                LoadingDialog.showProcessing(getContext());

                processCapturedMedia(data, metadata -> onCaptureResult(metadata));

                setScreenName("Studio_Publish");

            } else {
                // Cancelling capture drops the task and closes the page through the null-task
                // path, which deletes the files and sends no broadcast.
                Publisher.getInstance(getContext()).removeTask(publishTask);
                finishWithTask(null);
            }
        }
    }

    /**
     * Receives MediaProcessTask's result. A null result, from a non-mp4 source, an IO failure or a
     * detached page, only clears the dialog and mask.
     */
    private void onCaptureResult(MediaMetadata metadata) {

        if (metadata == null) {
            LoadingDialog.dismiss();
            removeStudioMask();
            return;
        }

        // Every new capture starts unmuted.
        muteVideoSwitch.setChecked(false);
        setThumbnail(thumbnailFile.getPath());
        Logger.warn(TAG, "RC_VIDEO_CAPTURE (metadata) > " + metadata);
        Logger.warn(TAG, "RC_VIDEO_CAPTURE (geo) > " + feed.geo);

        // If the location argument already gave a usable position, only pop-in range is rechecked.
        // Otherwise the media's location becomes the place position and drives the place search.
        if (feed.geo.hasValidPosition()) {
            checkPopInRange();
        } else {
            feed.geo.place.position = metadata.location;
            queryByMediaLocation(metadata.location);
        }
        LoadingDialog.dismiss();
        removeStudioMask();
    }

    /**
     * Drops the post from its campaign when it is pop-in and either far from the place or flagged
     * suspicious by the location service; the popIn id is blanked too. Example: pop-in, near and
     * not suspicious keeps it, while pop-in, near and suspicious loses it.
     */
    private void checkPopInRange() {
        boolean isOutOfRange = !CampaignUtils.isNearGeoInfo(getContext(), feed.geo);
        boolean isLocationSuspicious = LocationService.getInstance(getContext()).isSuspicious();
        if (feed.isPopIn && (isOutOfRange || isLocationSuspicious)) {
            Logger.warn(TAG, "- the post is kicked out from campaign " + feed.geo.popIn.id + ". outOfRange: " + isOutOfRange + ", locationSuspicious: " + isLocationSuspicious);
            feed.geo.popIn.id = "";
            feed.isPopIn = false;
        }
    }

    /**
     * Builds the request for recommended users near the feed's position, with the current account
     * removed by equals. finishWithTask chains its broadcast onto this request.
     */
    private ResponseHandler<List<User>> nearbyUsersHandler() {
        return UserApi.getNearbyRecommendedUsers(feed.geo.getPosition()).then(new ResponseHandler<List<User>>() {
            @Override
            public void onResult(List<User> users) {
                // remove self
                users.remove(AccountStore.getCurrentUser());
                complete(users);
            }
        });
    }

    /**
     * Without network only the dialog is dismissed and no lookup happens. A valid media position
     * is searched directly; otherwise the device position is requested after the location
     * permission check.
     */
    public void queryByMediaLocation(LatLng estimated) {
        if (!NetworkUtils.checkNetwork(getContext())) {
            LoadingDialog.dismiss();
            return;
        }
        if (LocationUtils.isValidLatLng(estimated)) {
            Logger.debug(TAG,  " - query by media location: " + estimated);
            searchLocation(estimated);
        } else {
            LocationService.checkPermissionAndStart(getActivity(), R.string.permission_location_rationale_title_2, R.string.permission_location_rationale_content_2,
                service -> onLocationService(service));
        }
    }

    private void onLocationService(LocationService service) {
        // A null service ends the lookup without any search.
        if (service == null) {
            return;
        }

        LoadingDialog.showProcessing(getContext());
        LocationService.getInstance(getContext()).requestLocation(lng -> queryByDevicePosition(lng));
    }

    private void queryByDevicePosition(LatLng position) {
        Logger.debug(TAG, " - query by device position: " + position);
        // The processing dialog shown by onLocationService closes before the search begins.
        LoadingDialog.dismiss();

        searchLocation(position);
    }

    /**
     * Builds the capture intent from resources and server settings, applies the location argument
     * to the page, clears the description, then launches capture for REQUEST_CAPTURE.
     */
    public void hideControlsForTags() {
        setScreenName(null);

        String hintKey;
        Intent intent = new Intent(getActivity(), CaptureActivity.class)
                .putExtra("video_min_frames", getResources().getInteger(R.integer.video_min_frames))
                .putExtra("video_max_frames", ServiceManager.getInstance(getContext()).settings.getVideoMaxFrames())
                .putExtra("video_width", getResources().getInteger(R.integer.video_width))
                .putExtra("video_height", getResources().getInteger(R.integer.video_height))
                .putExtra("video_trimming_title", getString(R.string.modify_background));

        if (getArguments().containsKey("location")) {
            GeoInfo geoInfo = Parcels.unwrap(getArguments().getParcelable("location"));
            boolean attendPopIn = getArguments().getBoolean("attend_popin", false);
            if (attendPopIn) {
                intent.putExtra("capture_type", 4099);
            }

            boolean needShowHint = getArguments().getBoolean("show_popin_hint", true);
            // The hint counter is kept per post type. Example: attend_popin true with popIn type g
            // gives need_bonus_hint:count:gift; without attend_popin it is
            // need_bonus_hint:count:normal.
            String type = attendPopIn ? ("g".equals(geoInfo.popIn.type) ? "gift" : "popin") : "normal";
            hintKey = "need_bonus_hint:count:" + type;
            MiscPrefs miscPrefs = MiscPrefs.getInstance(getContext());
            Logger.debug(TAG, "needShowPopInHint:: " + needShowHint + ", bonusHintShowed: " + bonusHintShown);
            // The hint is sent while the stored counter is below 3, and show_popin_hint defaults
            // to true. Example: a counter of 2 sends the hint and raises it to 3, after which that
            // type never gets it again.
            if (!bonusHintShown && miscPrefs.getCounter(hintKey) < 3 && needShowHint) {
                miscPrefs.incrementCounter(hintKey, 1);
                intent.putExtra("need_bonus_hint", true);
                bonusHintShown = true;
            }
            intent.putExtra("geoinfo_data", (Parcelable) getArguments().getParcelable("location")).putExtra("place_position", feed.geo.place.position);
            applyLocation(geoInfo, attendPopIn, false);

        } else {
            setLocation(new GeoInfo());    // empty location info
        }

        // Sets a request code that the capture screen reads.
        if (getArguments().containsKey("open_gallery")) {
            intent.putExtra("request_code", CaptureActivity.REQUEST_GALLERY);
        }

        // Cleared on every launch, back presses included, so a caption never carries over to the
        // next capture.
        setDescription("");
        startActivityForResult(intent, PublishPostPage.REQUEST_CAPTURE);
    }

    /**
     * Wrapped in a Runnable so it can be posted to ApplicationLoader.logger for both edits and new
     * posts.
     */
    private Runnable createPublishAction(boolean isNew) {
        return () -> doPublish(isNew);
    }

    private void doPublish(boolean isNew) {
        // Mirrors the post into the current user's cached profile first, using the local clock for
        // createdAt. Variant A uploads at once; the other variant waits for runAfterAvatar.
        AccountStore.getCurrentUser().profile.place = feed.geo.place;
        AccountStore.getCurrentUser().profile.post.id = feed.source.id;
        AccountStore.getCurrentUser().profile.post.caption = feed.description;
        AccountStore.getCurrentUser().profile.post.createdAt = System.currentTimeMillis();

        if (VariantSwitch.isVariantA()) {
            publishToServer(isNew);
        } else {
            runAfterAvatar(() -> publishAfterPermission(isNew));
        }
    }

    private void publishAfterPermission(boolean isNew) {
        publishToServer(isNew);
    }

    private void publishToServer(boolean isNew) {
        try {
            Publisher publisher = Publisher.getInstance(getContext());

            // Cancelled tasks are resubmitted before the current one is bound.
            Stream.fromList(publisher.getCancelledTasks())
                  .forEach((PublishTask task) -> publisher.publish(task));

            // The squad count is read now, so users merged by later polls do not change it.
            publishTask.PopInSquadCount = popInSquad.size();
            publishTask.setPosition(LocationService.getInstance(getContext()).getCurrentLatLng());
            publisher.bindTask(publishTask, feed);
            // Needs snapshotFile set, which holds only after a capture was processed.
            publisher.makeSnapshotAndThumbnail(publishTask, snapshotFile.getPath());
            publisher.cacheMedia(publishTask);

            finishWithTask(publishTask);

            // A new post logs one event by kind: Gift for pop-in type g, PopIn for other pop-ins,
            // Studio otherwise. Edits instead send the local EditPost broadcast.
            if (isNew) {
                if (feed.isPopIn) {
                    if ("g".equals(feed.geo.popIn.type)) {
                        AnalyticsHelper.logEvent("Gift", "Gift_Publish");
                    } else {
                        AnalyticsHelper.logEvent("PopIn", "PopIn_Publish");
                    }
                } else {
                    AnalyticsHelper.logEvent("Studio", "Publish");
                }
            } else {
                LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.EditPost"));
            }

        } catch (IOException e) {
            // An IO failure raised before finishWithTask shows an unknown-error toast, and the
            // page stays open.
            e.printStackTrace();
            ToastUtils.showUnknownError(getContext());
        }
    }

    /**
     * Adds an opaque black full-screen view over root_view unless one with the mask id is already
     * there, so repeated calls still leave a single mask.
     */
    public void restoreControls() {
        ViewGroup rootView = getActivity().findViewById(R.id.root_view);
        View view = rootView.findViewById(R.id.studio_view_mask);

        Logger.debugWithTag(TAG, "MY_STUDIO", "addStudioMaskView ... " + view);
        if (view == null) {
            view = new View(getContext());
            view.setId(R.id.studio_view_mask);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setBackgroundColor(0xFF000000);
            rootView.addView(view);
        }
    }

    /**
     * Does nothing when no mask is present, so both the capture handler and onDestroy can call it.
     */
    public void removeStudioMask() {
        ViewGroup rootView = getActivity().findViewById(R.id.root_view);
        View view = rootView.findViewById(R.id.studio_view_mask);

        Logger.debugWithTag(TAG, "MY_STUDIO", "removeStudioMaskView ... " + view);
        if (view != null) {
            rootView.removeView(view);
        }
    }

    public static void start(LayerFragment parent, Bundle args) {
        parent.startFragment(new PublishPostPage(), args);
    }

    /**
     * With a task, it waits for nearby users, then broadcasts PublishPost with the wrapped task,
     * the nearby users and, if non-empty, the squad; this path does not call finish2. With null,
     * it dismisses the dialog, deletes the capture files and finishes.
     */
    public void finishWithTask(PublishTask task) {
        Logger.debug(TAG, "dismiss: " + task);
        if (task != null) {
            nearbyUsersHandler().then(new ResponseHandler<List<User>>() {
                @Override
                public void onResult(List<User> users) {
                    Intent it = new Intent("com.talrato.moment.PublishPost").putExtra("data", Parcels.wrap(task))
                        .putParcelableArrayListExtra("nearby", Lists.newArrayList(Stream.fromList(users).map(Parcels::wrap).collect(Collectors.toList())));
                if (!popInSquad.isEmpty()) {
                    it.putParcelableArrayListExtra("popin_squad",
                            Lists.newArrayList(Stream.fromList(popInSquad).map(Parcels::wrap).collect(Collectors.toList())));
                }
                sendLocalBroadcast(it);
                    LoadingDialog.dismiss();
                }
            });
        } else {
            LoadingDialog.dismiss();
            FileUtils.deleteFiles(snapshotFile, thumbnailFile);
            finish2();
        }
    }

    private void processCapturedMedia(Intent data, ValueConsumer<MediaMetadata> callback) {
        MediaProcessTask task = new MediaProcessTask(this, callback);
        task.execute(data);
    }

    /**
     * Handles the capture result through WeakTargetTask, which holds the page as its target, and
     * passes the outcome to the callback when it ends.
     */
    private static class MediaProcessTask extends WeakTargetTask<Intent, Void, MediaMetadata, PublishPostPage> {
        private final  ValueConsumer<MediaMetadata> callback;

        MediaProcessTask(PublishPostPage target, ValueConsumer<MediaMetadata> callback) {
            super(target);
            this.callback = callback;
        }

        @Override
        protected MediaMetadata runOnTarget(PublishPostPage target, Intent... data) {
            Intent source = data[0];
            String srcPath = UriUtils.getPath(target.getContext(), source.getData());
            String ext = Files.getFileExtension(srcPath);
            Logger.debug(TAG, "- handle source: " + srcPath);

            // Only mp4 sources are processed; anything else returns null, which onCaptureResult
            // treats as no capture.
            if (!ext.equals("mp4")) return null;

            try {
                // The metadata extra creates the task, and the task decides the paths of the
                // original, snapshot and thumbnail. The source is copied to the original before
                // the metadata is saved with the copy's path.
                MediaMetadata metadata = Parcels.unwrap(source.getParcelableExtra("data"));
                PublishTask task = target.publishTask = Publisher.createTask(metadata);
                File originalVideo = task.getOriginalVideo();
                Files.copy(new File(srcPath), originalVideo);
                metadata.save(originalVideo.getPath());

                Logger.debug(TAG, "- found media metadata: " + metadata);

                File snapshot = target.snapshotFile = task.getSnapshot();
                Logger.debug(TAG, "- capturing snapshot from " + srcPath);

                Rect r = VideoInfo.getVideoSize(srcPath);
                Logger.debug(TAG, "- resolution: " + r);
                // A page detached meanwhile gets no snapshot and null is returned. Square videos
                // use createPlatform and others create, both sized from video_width and
                // video_height.
                if (target.isAdded()) {
                    ((r.width() == r.height()) ? SnapshotExtractor.createPlatform(target.getContext(), srcPath) : SnapshotExtractor.create(target.getContext(), srcPath))
                            .extract(snapshot,
                                      target.getResources().getInteger(R.integer.video_width),
                                      target.getResources().getInteger(R.integer.video_height));

                    File thumbnail = target.thumbnailFile = task.getThumbnail();
                    Publisher.makeThumbnail(target.getContext(), snapshot, thumbnail);

                    Logger.debug(TAG, "- thumbnail created to " + thumbnail.getPath());

                    return metadata;

                } else {
                    return null;
                }

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onTargetPostExecute(PublishPostPage target, MediaMetadata result) {
            // Any result, null included, goes to the callback when there is one.
            if (callback != null) {
                callback.accept(result);
            }
        }

        @Override
        protected void onTargetPreExecute(PublishPostPage target) {
        }

    }

    /**
     * Handler on the looper of the thread that created it in onCreate. Each poll sends the squad
     * ids found so far and merges new users into the page's squad.
     */
    private static class NearbyPollHandler extends Handler {
        private final WeakReference<PublishPostPage> publishPageRef;
        private final List<String> nearbyUserIds = Lists.newArrayList();
        private final GeoInfo geoInfo;
        /**
         * Checked both before sending and in the reply, so a stop between the two prevents any
         * reschedule.
         */
        private boolean polling;

        NearbyPollHandler(PublishPostPage publishPostPage, GeoInfo info) {
            publishPageRef = new WeakReference<>(publishPostPage);
            geoInfo = info;
        }

        @Override
        public void handleMessage(Message msg) {
            // Stopped polling or a collected page ends the loop, because nothing reschedules from
            // here.
            if (!polling || publishPageRef.get() == null) {
                return;
            }

            CampaignApi.getPlaceUsers(geoInfo.getId(), nearbyUserIds).then(new ResponseHandler<List<User>>() {
                @Override
                public void onResult(List<User> users) {
                    PublishPostPage target = publishPageRef.get();
                    if (target == null || !polling) {
                        return;
                    }
                    // Merging keeps first-seen order and skips users already present. Example:
                    // squad [a, b] and reply [b, c] give [a, b, c], and the next request sends the
                    // ids of a, b and c.
                    List<User> squad = target.popInSquad;
                    for (User user : users) {
                        if (!squad.contains(user)) {
                            squad.add(user);
                        }
                    }
                    CampaignUtils.saveSquad(true, squad);
                    nearbyUserIds.clear();
                    nearbyUserIds.addAll(Stream.fromList(squad).map((User user) -> user.id).collect(Collectors.toList()));
                    // The next poll is scheduled from the reply, 5000 ms after it arrives, not on
                    // a fixed clock.
                    if (polling) {
                        sendEmptyMessageDelayed(0, 5000);
                    }
                }
            });
        }

        public void startPolling() {
            polling = true;
            // The first poll is sent at once.
            sendEmptyMessage(0);
        }

        public void stopPolling() {
            polling = false;
            // Drops the queued poll; a reply already in flight is ignored by the polling check.
            removeCallbacksAndMessages(null);
        }
    }
}
