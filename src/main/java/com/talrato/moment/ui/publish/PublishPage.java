/*
 * Lets the user turn a studio capture into a published feed: it previews the captured clip, edits
 * the description, privacy target and links, then exports and queues the post. When capture is
 * needed, onViewCreated registers two broadcast receivers and calls AndroidToUnity to replay
 * record data and create a screenshot. The clips receiver stores VideoClips, previews the first
 * clip and only then enables the publish button. Publishing runs exportVideo, optionally decodes
 * music on a new thread, then prepareFeed fills mFeed and shows a VideoExportingDialog; a success
 * result starts PublishTask to write the snapshot, thumbnail and links before Publisher sends the
 * task. Privacy and links come back from picker pages through onFragmentResult and are shared by
 * the label, applyPrivacy and PublishTask.
 */
package com.talrato.moment.ui.publish;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.Talrato;
import com.talrato.moment.R;
import com.talrato.moment.base.ActionBarSetup;
import com.talrato.moment.base.ContextAsyncTask;
import com.talrato.moment.base.FileLog;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.base.Preferences;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.framework.unity.TalratoCodecControl;
import com.talrato.moment.framework.unity.TalratoUnityActivity;
import com.talrato.moment.model.TalratoMediaInfo;
import com.talrato.moment.model.VideoClips;
import com.talrato.moment.model.enums.StudioMode;
import com.talrato.moment.rest.model.Attachment;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.rest.model.FeedPrivacy;
import com.talrato.moment.rest.model.Group;
import com.talrato.moment.rest.model.Link;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.service.PageTracker;
import com.talrato.moment.service.Publisher;
import com.talrato.moment.ui.publish.link.LinksPage;
import com.talrato.moment.ui.studio.MainPage;
import com.talrato.moment.util.AudioDecoder;
import com.talrato.moment.util.BitmapUtil;
import com.talrato.moment.util.FeedListChecker;
import com.talrato.moment.util.FragmentTags;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.ToastHelper;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.talrato.moment.widget.ProjectorView;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PublishPage extends LayerFragment {

    public static final String TAG = PublishPage.class.getSimpleName();

    /**
     * These are bound by resource id, and the view binder nulls all of them on unbind, so they are
     * usable only while the page's view exists.
     */
    @BindView(R.id.projector_view) ProjectorView mProjectorView;
    @BindView(R.id.publish_container) ViewGroup mPublishContainer;
    @BindView(R.id.publish_options_view) ViewGroup mOptionsView;
    @BindView(R.id.publish_page_button_publish) protected Button mPublishButton;
    @BindView(R.id.publish_privacy) View mPrivacyView;
    @BindView(R.id.publish_privacy_imageview) ImageView mPrivacyIcon;
    @BindView(R.id.publish_privacy_textview) TextView mPrivacyText;
    @BindView(R.id.publish_add_links) View mAddTagsView;
    @BindView(R.id.feed_content_view) LinearLayout mFeedContainerView;
    @BindView(R.id.feed_preview) RelativeLayout mPreviewContainer;
    @BindView(R.id.feed_imageview_preview) protected ImageView mPreviewImage;
    @BindView(R.id.feed_button_preview) Button mPreviewButton;
    @BindView(R.id.feed_edittext_subtitle) EditText mDescriptionEditText;

    // data
    private Feed mFeed = new Feed();
    /**
     * Arrives through mClipsReceiver and stays null until then; onPublishClick, exportVideo and
     * prepareFeed all dereference it, and the publish button stays disabled until it is set.
     */
    private VideoClips mVideoClips;
    /**
     * Set once the clips broadcast holds at least one clip; loadPreview dismisses the loading
     * dialog only when this is true.
     */
    public boolean mHasVideoClip = false;
    private StudioMode mode;
    /**
     * Path of the clip that is previewed and later handed to Publisher.createTask; empty until a
     * broadcast or the first clip supplies it.
     */
    String mVideoPath = "";
    /**
     * When false, onViewCreated skips the loading dialog, the receiver registration and both
     * AndroidToUnity calls.
     */
    private boolean mCaptureNeeded = true;
    /**
     * Replaced by the privacy picker result (request 5001); read by updatePrivacyLabel and
     * applyPrivacy.
     */
    private FeedPrivacy.Type mPrivacyType = FeedPrivacy.Type.PUBLIC;
    /**
     * Holds User entries, or for GROUP privacy a single Group at index 0; both applyPrivacy and
     * updatePrivacyLabel cast by that rule.
     */
    private final ArrayList<Parcelable> mSelectedUsers = new ArrayList<>();
    /**
     * Filled from the LinksPage result (request 5002); a non-empty list selects an interactive
     * attachment type and makes PublishTask write a links file.
     */
    private final ArrayList<Link> mLinks = new ArrayList<>();

    /**
     * Non-null once prepareFeed has run; while it is showing, back presses are ignored and onPause
     * cancels the export.
     */
    VideoExportingDialog mExportingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an argument Bundle holding "mode"; the mode decides panorama versus video
        // handling throughout the page.
        mode = (StudioMode) getArguments().getSerializable("mode");
    }

    @Override
    protected void setContentView2(ViewGroup parent, Bundle savedInstanceState) {
        inflateView(R.layout.publish_page, parent, false);

        setClearOnPause(true);

        // One listener is shared by the image and the button, so both open the preview the same
        // way.
        final View.OnClickListener onPreviewClick = v -> onPreviewClick(v);
        mPreviewImage.setOnClickListener(onPreviewClick);
        mPreviewButton.setOnClickListener(onPreviewClick);
        mPrivacyView.setOnClickListener(v -> onPrivacyClick(v));
        // The add-links entry is shown only in panorama mode.
        mAddTagsView.setVisibility(StudioMode.isPanorama(mode) ? View.VISIBLE : View.GONE);
        mAddTagsView.setOnClickListener(v -> onAddLinksClick(v));
        mPublishButton.setOnClickListener(v -> onPublishClick(v));
        // Stays disabled until mClipsReceiver has stored mVideoClips, because publishing reads its
        // totalFrames.
        mPublishButton.setEnabled(false);
    }

    private void onPreviewClick(View v) {
        // close keyboard before going to preview
        mDescriptionEditText.clearFocus();

        ScreenUtil.hideKeyboard(v);

        // Writes the path into this page's own argument Bundle, which is then passed on, so later
        // reads of getArguments() also see the "video" key.
        getArguments().putString("video", mVideoPath);
        VideoPreviewPage.open(this, getArguments());
    }

    private void onPrivacyClick(View v) {
        final Bundle args = new Bundle();
        args.putSerializable("type", mPrivacyType);
        args.putParcelableArrayList("data", mSelectedUsers);
        // The current type and selection are passed in; the answer returns through
        // onFragmentResult with code 5001.
        startFragmentForResult(new PublishTargetPickerPage(), 5001, args);
    }

    private void onAddLinksClick(View v) {
        final Bundle args = new Bundle();
        args.putParcelableArrayList("links", mLinks);
        args.putSerializable("mode", mode);
        args.putParcelable("media", getArguments().getParcelable("media"));
        // Media is forwarded from this page's arguments; the answer returns through
        // onFragmentResult with code 5002.
        startFragmentForResult(new LinksPage(), 5002, args);
    }

    private void onPublishClick(View v) {
        // The duration passed is totalFrames / 30; for example, 900 frames gives 30.0, which
        // convertMusic multiplies to 30000 for the decoder.
        exportVideo(mVideoClips.totalFrames / 30f);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        if (mCaptureNeeded) {
            // The dialog stays up until loadPreview runs with mHasVideoClip set, prepareFeed
            // starts, or onDestroyView dismisses it.
            LoadingDialog.show(getActivity(), R.string.preparing, 45, l -> {
            });

            // An already known path is previewed right away instead of waiting for the
            // capture-finished broadcast.
            if (!TextUtils.isEmpty(mVideoPath)) loadPreview(mVideoPath);


            // Both receivers are registered before the AndroidToUnity calls below; the clips
            // receiver unregisters itself on its first delivery, and the finished receiver is
            // unregistered by a successful loadPreview.
            registerReceiver(mClipsReceiver, new String[]{"com.talrato.moment.GetVideoClips"});
            registerReceiver(mVideoFinishedReceiver, new String[]{"com.talrato.moment.VideoCaptureFinished"});

            AndroidToUnity.playRecordData();
            AndroidToUnity.createFirstScreenShot();
        }

        // Runs on every view creation, so the label matches mPrivacyType even when capture is
        // skipped.
        updatePrivacyLabel();
    }

    @Override
    public void onLayoutRotated(boolean isPortrait) {
        super.onLayoutRotated(isPortrait);

        // The flag is true when mOptionsView is a direct child of mPublishContainer.
        int nChild = mPublishContainer.getChildCount();
        boolean isLandscapeViewShowing = false;
        for (int i = 0; i < nChild; i++) {
            if (mPublishContainer.getChildAt(i) == mOptionsView) {
                isLandscapeViewShowing = true;
                break;
            }
        }

        // Portrait moves the options view into mPublishContainer if it is not already there;
        // landscape moves it out to index 0 of the content view, right of the scroll view. Each
        // branch acts only on a change, so repeated calls with the same orientation leave the
        // hierarchy alone.
        if (isPortrait) {
            if (!isLandscapeViewShowing) {
                ViewGroup parent = (ViewGroup) mOptionsView.getParent();
                // A view must leave its old parent before addView; otherwise addView throws
                // because the child already has a parent.
                parent.removeView(mOptionsView);

                // manually change layout rules
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mOptionsView.getLayoutParams();
                // Passing 0 as the anchor clears the RIGHT_OF rule left over from the landscape
                // placement.
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                mOptionsView.setLayoutParams(params);

                mPublishContainer.addView(mOptionsView); // simply addView
            }
        } else {
            if (isLandscapeViewShowing) {
                // move options view
                ViewGroup parent = (ViewGroup) mOptionsView.getParent();
                parent.removeView(mOptionsView);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.scrollview);
                getContentView().addView(mOptionsView, 0, params);
            }
        }

        // Portrait uses the full screen width; landscape uses a fixed 512dp converted to pixels.
        mFeedContainerView.getLayoutParams().width = isPortrait ? ScreenUtil.getScreenWidth() : ScreenUtil.dpToPx(512.0F);

        // On tablets the preview is a 210dp square beside the text in portrait and a 256dp square
        // above it in landscape; on phones it is always a 105dp square beside the text.
        if (ScreenUtil.isTablet()) { // tablet
            if (isPortrait) {
                mFeedContainerView.setOrientation(LinearLayout.HORIZONTAL);
                ScreenUtil.setSize(mPreviewContainer, ScreenUtil.dpToPx(210.0F), ScreenUtil.dpToPx(210.0F));
            } else {
                mFeedContainerView.setOrientation(LinearLayout.VERTICAL);
                ScreenUtil.setSize(mPreviewContainer, ScreenUtil.dpToPx(256.0F), ScreenUtil.dpToPx(256.0F));
            }
        } else {
            mFeedContainerView.setOrientation(LinearLayout.HORIZONTAL);
            ScreenUtil.setSize(mPreviewContainer, ScreenUtil.dpToPx(105.0F), ScreenUtil.dpToPx(105.0F));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the cached link post data and the links held by AndroidToUnity, and stops the
        // record playback started in onViewCreated.
        Preferences.getInstance().remove("link:posts");
        Preferences.getInstance().remove("link:posts_pagination");
        AndroidToUnity.clearLinks();

        AndroidToUnity.stopPlayRecordData();

        mPreviewImage.setOnClickListener(null);
        mPreviewButton.setOnClickListener(null);
        mPublishButton.setOnClickListener(null);
        // The loading dialog may still be up from onViewCreated or exportVideo, so it is dismissed
        // here.
        LoadingDialog.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resize mode lets the keyboard shrink the layout while this page is visible; onStop
        // switches to no adjustment with the keyboard hidden.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING |
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onPause() {
        super.onPause();
        // if exporting, cancel all operations
        if (mExportingDialog != null && mExportingDialog.isShowing()) {
            mExportingDialog.cancelExport();
        }

    }

    @Override
    public void onDestroy() {
        // Counterpart to the registration in onViewCreated; both calls run before super.onDestroy.
        unregisterReceiver(mClipsReceiver);
        unregisterReceiver(mVideoFinishedReceiver);

        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // ignored while exporting
        if (mExportingDialog == null || !mExportingDialog.isShowing()) {
            Preferences.getInstance().put("post_description", getDescription());
            finishFragment(Activity.RESULT_OK);
            PageTracker.of(MainPage.TAG).track();
        }
        return true;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave privacy and links unchanged, and unknown request
        // codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 5001:
                mPrivacyType = (FeedPrivacy.Type) data.getSerializable("type");
                mSelectedUsers.clear();
                // The picker's list replaces the previous selection instead of merging with it.
                mSelectedUsers.addAll(data.getParcelableArrayList("data"));
                updatePrivacyLabel();
                break;
            case 5002:
                mLinks.clear();
                // LinksPage is sent the list under "links", but its answer is read under "data".
                mLinks.addAll(data.getParcelableArrayList("data"));
                break;
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        getToolbar()
            .setTitle(R.string.publish)
            .setIconState(MaterialMenuDrawable.IconState.ARROW)
            .setNavigationOnClickListener(v -> onNavigationIconClick(v))
            .setBackgroundColor(getColorSafe(R.color.studio_primary));

        // attach unity
        ((TalratoUnityActivity) getActivity()).attachUnityView(mProjectorView);
    }

    private void onNavigationIconClick(View v) {
        onBackPressed();
    }

    /**
     * Takes effect only if called before onViewCreated, which is the only place that reads the
     * flag.
     */
    public void setCaptureNeeded(boolean needed) {
        mCaptureNeeded = needed;
    }

    public void setPreviewEnabled(boolean enabled) {
        mPreviewImage.setEnabled(enabled);
        mPreviewButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setDescription(String description) {
        // A null description is ignored and the existing text is kept.
        if (description != null) mDescriptionEditText.setText(description);
    }

    public String getDescription() {
        // The text is trimmed, so whitespace-only input becomes an empty string.
        return mDescriptionEditText.getText().toString().trim();
    }

    /**
     * Returns the live list, so a caller that changes it changes what applyPrivacy and the label
     * use.
     */
    protected List<Parcelable> getSelectedUsers() {
        return mSelectedUsers;
    }

    /**
     * Fills the feed's user, attachment id, type and view angle, description, tags and privacy,
     * then creates a Publisher task for mVideoPath and shows the export dialog; only export status
     * 0 continues to savePublishTask.
     */
    void prepareFeed(Feed feed) {
        LoadingDialog.dismiss();

        feed.source.user = UserSession.getCurrentUser();
        feed.source.attachment.id = FeedListChecker.newId();
        if (StudioMode.isPanorama(this.mode)) {
            // There are four outcomes: panorama gives VR or INTERACTIVE_VR, any other mode gives
            // VIDEO or INTERACTIVE_VIDEO, and the interactive variant is chosen whenever mLinks is
            // non-empty.
            feed.source.attachment.type = mLinks.isEmpty() ? Attachment.Type.VR.getId() : Attachment.Type.INTERACTIVE_VR.getId();
        } else { // default is video
            feed.source.attachment.type = mLinks.isEmpty() ? Attachment.Type.VIDEO.getId() : Attachment.Type.INTERACTIVE_VIDEO.getId();
        }
        // Locale.ENGLISH keeps '.' as the decimal separator on any device locale; for example,
        // 180.0 becomes "180.00".
        feed.source.attachment.viewAngle = String.format(Locale.ENGLISH, "%.2f", mVideoClips.sceneAngle);

        feed.description = getDescription();
        // Tags are taken from the same trimmed description that is stored on the feed.
        feed.hashtags = FragmentTags.extractHashtags(feed.description);
        feed.usertags = FragmentTags.extractUsertags(feed.description);
        applyPrivacy(feed.privacy);

        final Publisher.Task task = Publisher.createTask(feed, mVideoPath);

        // The last argument is false in panorama mode and true otherwise.
        mExportingDialog = new VideoExportingDialog(getContext(), mVideoClips.totalFrames, Publisher.getVideoFile(task.id).getPath(), task.snapshotPath, StudioMode.isPanorama(mode)?false:true) {
            @Override
            public void onExportFinished(int exportStatus) {
                // If the page was detached during the export, the result is dropped.
                if (!isAdded()) return;
                // Status 0 continues to saving, -1 shows an error, and any other status does
                // nothing.
                if (exportStatus == 0) {
                    LoadingDialog.show(getContext(), R.string.exporting, 30);
                    savePublishTask(task);
                } else if (exportStatus == -1) {
                    AlertBuilder.showUnknownError(getContext());
                }
            }
        };

        mExportingDialog.show();
    }

    /**
     * Overwrites the type and values of the given privacy object. GROUP needs a Group at index 0
     * of mSelectedUsers. For SPECIFIC, values start with the current user's id, followed by each
     * selected id; for example, selection [A, B] gives [me, A, B]. With more than one selection,
     * the users are also added to privacy.group.users. PUBLIC and any other type leave values
     * empty.
     */
    protected void applyPrivacy(FeedPrivacy privacy) {
        privacy.type = mPrivacyType;
        privacy.values.clear();
        switch (privacy.type) {
        case GROUP:
            privacy.group = (Group) mSelectedUsers.get(0);
            privacy.values.add(privacy.group.id);
            Logger2.debug(TAG, "getPrivacy [GROUP]: " + mSelectedUsers.size() + " >> " + privacy.group);
            break;
        // There is no break, so after FOLLOWERS is rewritten to SPECIFIC, execution continues into
        // the SPECIFIC case.
        case FOLLOWERS: privacy.type = FeedPrivacy.Type.SPECIFIC;
        case SPECIFIC:
            privacy.values.add(UserSession.getUserId());
            privacy.values.addAll((Collection) Pipeline.of(mSelectedUsers).map(u -> getUserId(u)).collect(Collectors.toList()));
            if (mSelectedUsers.size() > 1) privacy.group.users.addAll((Collection) Pipeline.of(mSelectedUsers).map(u -> toUser(u)).collect(Collectors.toList()));
            Logger2.debug(TAG, "getPrivacy [SPECIFIC]: " + mSelectedUsers.size() + " >> " + privacy.group);
            break;
        }
    }

    private static String getUserId(Parcelable p) { return ((User) p).id; }

    private static User toUser(Parcelable p) { return (User) p; }

    /**
     * doInBackground copies the export snapshot into the task's snapshot file, makes a thumbnail
     * and, when links exist, writes them as one JSON object keyed by link id. onPostExecute then
     * either sends the task and leaves the studio, or shows an error toast.
     */
    private class PublishTask extends ContextAsyncTask<Void, Void, Boolean, Context> {
        final Publisher.Task mTask;
        public PublishTask(Context context, Publisher.Task t) {
            super(context);
            mTask = t;
        }
        @Override
        protected void onPreExecute(Context context) {
            LoadingDialog.show(context);
        }
        @Override
        protected Boolean doInBackground(Context context, Void... params) {
            File f = Publisher.getSnapshotFile(mTask.id);
            // A failed snapshot ends the publish: the result is false and nothing is sent.
            if (!Publisher.makeSnapshot(context, mTask.snapshotPath, f)) {
                FileLog.debug(TAG, "Failed to make snapshot : " + mTask.snapshotPath);
                return Boolean.valueOf(false);
            }

            // update the path
            mTask.snapshotPath = f.getPath();
            Publisher.makeThumbnail(context, f, FileUtils.getThumbnailFile(mTask.id));

            // A failure writing the links file is only printed, and the publish still succeeds.
            if (!mLinks.isEmpty()) { // save links if any
                try {
                    File lf = Publisher.getLinksFile(mTask.id);
                    final JSONObject j = new JSONObject();
                    // Links that share an id overwrite one another in the JSON object, so the last
                    // one wins.
                    for (Link l : mLinks) j.put(l.id, l.toJson());
                    com.google.common.io.Files.write(j.toString(), lf, Charset.defaultCharset());
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }

            return Boolean.valueOf(true);
        }
        @Override
        protected void onPostExecute(Context context, Boolean result) {
            LoadingDialog.dismiss();
            if (result.booleanValue()) {
                Publisher.getInstance(context).send(mTask);
                new ActionBarSetup(context).apply();
                // The task is sent even if the page is detached; only leaving the studio depends
                // on isAdded.
                if (isAdded()) MainPage.leaveStudio(PublishPage.this);
            } else {
                ToastHelper.show(context, R.string.unknown_error);
            }
        }
    }

    private void savePublishTask(Publisher.Task task) {
        FileLog.debug(TAG, "publish: " + task);
        new PublishTask(getContext(), task).execute();
    }

    protected void loadPreview(String path) {
        // Both guards return silently, leaving the loading dialog and the finished receiver as
        // they were.
        if (!isAdded()) return; // not attached
        if (!new File(path).exists()) return; // not exist

        try {
            int h = getResources().getDimensionPixelOffset(R.dimen.publish_preview_height);
            int interval = 0;
            // The frame at offset 0 is extracted and then scaled to the publish_preview_height
            // dimension.
            Bitmap bitmap = BitmapUtil.extractFrame(path, interval, h);
            bitmap = BitmapUtil.scaleToHeight(bitmap, h);
            mPreviewImage.setImageBitmap(bitmap);
            if (mHasVideoClip) LoadingDialog.dismiss();
            unregisterReceiver(mVideoFinishedReceiver);
        } catch (Exception x) {
            ToastHelper.show(getActivity(), R.string.unknown_error);
            Logger2.error(TAG, x.getMessage());
        }
    }

    protected void showErrorAndResetCapture() {
        // Confirming the dialog resets the capture image through AndroidToUnity and then runs the
        // normal back handling.
        AlertBuilder.with(Talrato.currentActivity).setMessage(R.string.error).setPositiveButton(R.string.ok, (w, r) -> onResetCaptureConfirmed(w, r)).show();
    }

    private void onResetCaptureConfirmed(DialogInterface d, int r) {
        AndroidToUnity.resetCaptureImage();
        onBackPressed();
    }

    /**
     * Checks run in order: encoder support, then a non-zero frame count, then whether a "media"
     * argument exists. Without media the feed is prepared directly; with media the music is
     * converted on a new thread first.
     */
    protected void exportVideo(float duration) {
        TalratoMediaInfo media = getArguments().getParcelable("media");
        if (!TalratoCodecControl.getInstance().isEncoderSupported()) {
            AlertBuilder.with(getActivity()).setMessage(R.string.exporting_unsupported).setOkButton().show();
        } else if (mVideoClips.totalFrames == 0) {
          AlertBuilder.showUnknownError(getActivity());
        } else if (media == null) {
            prepareFeed(mFeed);
        } else {
            LoadingDialog.show(getContext(), 0);
            new Thread(() -> convertMusic(media, duration)).start();
        }
    }

    private void convertMusic(TalratoMediaInfo media, float duration) {
        TalratoMediaInfo copy = media.copy();
        // Both branches end in startVideoExport with the copy; in the decode branch, setMusicUri
        // first points the copy at the decoded file.
        Runnable r = () -> startVideoExport(copy);

        FileLog.debug(TAG, "start converting music : " + media);
        // With no music or with mute set, the export starts at once on this worker thread.
        if (media.musicUri == null || media.mute) { // no music or mute
            FileLog.debug(TAG, "no music selected or it's mute : " + media);
            r.run();
        } else { // decode music with specified interval
            FileLog.debug(TAG, "decoding music to pcm : " + media.musicUri);
            // Decodes from seekTo for (int)(1000 × duration) into the cached music.wav; for
            // example, 30.0 gives 30000. The callback passes the decoded path to setMusicUri.
            new AudioDecoder().decodeToWav(media.musicUri.getPath(), FileUtils.getCacheFile("music.wav").getPath(),
                media.seekTo, (int) (1000.0f * duration), musicPath -> setMusicUri(copy, r, musicPath));
        }
    }

    private void startVideoExport(TalratoMediaInfo running) {
        FileLog.debug(TAG, "start exporting video : " + running);
        // The media, including any decoded music URI, goes to AndroidToUnity before the feed is
        // prepared; publishFeed is routed through runWhenAdded instead of being called directly.
        AndroidToUnity.setMedia(running);
        LoadingDialog.dismiss();
        runWhenAdded(() -> publishFeed());
    }

    final void publishFeed() {
        prepareFeed(mFeed);
    }

    private void setMusicUri(TalratoMediaInfo media, Runnable r, String musicPath) {
        // An empty decode result stops the flow with an error, and the export never starts.
        if (!TextUtils.isEmpty(musicPath)) {
            media.musicUri = Uri.parse(musicPath);
            r.run();
        } else {
            AlertBuilder.showUnknownError(getContext());
        }
    }

    public void setPrivacyType(FeedPrivacy.Type t) { mPrivacyType = t; }

    private static String getUserName(Parcelable p) { return ((User) p).name; }

    /**
     * Sets the label and icon per type: FOLLOWERS joins the selected users' names with commas
     * (e.g. "A,B"), SPECIFIC shows the only-me text, GROUP shows the name of the Group at index 0,
     * and PUBLIC shows the public text; any other type leaves the label unchanged.
     */
    private void updatePrivacyLabel() {
        switch (mPrivacyType) {
            case FOLLOWERS:
                final List<String> names = (List) Pipeline.of(mSelectedUsers).map(u -> getUserName(u)).collect(Collectors.toList());
                mPrivacyText.setText(com.google.common.base.Joiner.on(",").join(names));
                mPrivacyIcon.setBackgroundResource(R.drawable.sharepage_group_icon);
                break;
            case SPECIFIC:
                mPrivacyText.setText(R.string.only_me);
                mPrivacyIcon.setBackgroundResource(R.drawable.sharepage_lock_icon);
                break;
            case GROUP:
                Group g = (Group) mSelectedUsers.get(0);
                mPrivacyText.setText(g.name);
                mPrivacyIcon.setBackgroundResource(R.drawable.sharepage_group_icon);
                break;
            case PUBLIC:
                mPrivacyText.setText(R.string.share_page_public);
                mPrivacyIcon.setBackgroundResource(R.drawable.sharepage_public_icon);
                break;
        }
    }

    /**
     * Reads the finished capture path from the "data" extra and previews it; a successful
     * loadPreview unregisters this receiver.
     */
    protected BroadcastReceiver mVideoFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mVideoPath = intent.getStringExtra("data");
            loadPreview(mVideoPath);
        }
    };

    protected BroadcastReceiver mClipsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives after the page is detached is ignored, and the receiver
            // stays registered.
            if (!isAdded()) return;
            // The receiver unregisters itself first, so only the first clips broadcast is handled.
            unregisterReceiver(this);
            mVideoClips = intent.getParcelableExtra("data");
            // Only the first clip's previewPath is used; an empty clip list still enables the
            // publish button.
            VideoClips.VideoClip clip = mVideoClips.size() > 0 ? mVideoClips.get(0) : null;
            if (clip != null) {
                mHasVideoClip = true; // the first clip is used for the preview
                // Outside panorama mode, the description saved by onBackPressed is restored.
                if (!StudioMode.isPanorama(mode)) setDescription(Preferences.getInstance().get("post_description", ""));
                loadPreview(mVideoPath = clip.previewPath);
            }
            mPublishButton.setEnabled(true);
        }
    };

    public static void open(LayerFragment pageFragment, Bundle args) {
        // The result returns to the caller under request code 1001; onBackPressed finishes this
        // page with RESULT_OK.
        pageFragment.startFragmentForResult(new PublishPage(), 1001, args);
    }
}
