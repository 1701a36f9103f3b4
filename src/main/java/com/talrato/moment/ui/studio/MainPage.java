/*
 * Runs the studio screen, where a post is composed in a Unity-rendered scene and recorded. After
 * the view is inflated, it binds the dashboard, registers one broadcast receiver for Unity events,
 * and prepares the studio state behind a loading dialog and a display mask. It then resumes a
 * saved edit or starts a new post, and marks the page prepared once Unity reports the media ready.
 * Record clicks and progress broadcasts drive recording through AndroidToUnity. Child pages and
 * activities report back through fixed request codes. One hidden trigger view hosts all three
 * context menus, and its tag picks which one is built. Music and mute choices persist in the
 * "studio" preferences, and the static leaveStudio tears the page down.
 */
package com.talrato.moment.ui.studio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.talrato.moment.Talrato;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.base.ClickGuard;
import com.talrato.moment.base.FileLog;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.base.Preferences;
import com.talrato.moment.base.config.AppConfig;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.framework.unity.TalratoUnityActivity;
import com.talrato.moment.framework.unity.UnityToAndroid;
import com.talrato.moment.model.TalratoMediaInfo;
import com.talrato.moment.model.Music;
import com.talrato.moment.model.Sticker;
import com.talrato.moment.model.VideoClips;
import com.talrato.moment.model.VideoInfo;
import com.talrato.moment.model.enums.StudioMode;
import com.talrato.moment.service.PageTracker;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.ui.publish.PublishPage;
import com.talrato.moment.ui.studio.animation.AnimationPage;
import com.talrato.moment.ui.studio.background.BackgroundSearchActivity;
import com.talrato.moment.ui.studio.background.PanoramaGalleryPage;
import com.talrato.moment.ui.studio.clip.ClipEditingPage;
import com.talrato.moment.ui.studio.mask.MaskActivity;
import com.talrato.moment.ui.studio.music.MusicPage;
import com.talrato.moment.util.BitmapUtil;
import com.talrato.moment.util.DialogUtil;
import com.talrato.moment.util.FaceIdGenerator;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.FragmentTags;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.talrato.moment.widget.ProjectorView;
import com.google.common.io.ByteStreams;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainPage extends LayerFragment {
    public static final String TAG = MainPage.class.getSimpleName();
    /** The clip editor's name for it (the studio's playback session). */
    public static final String TAG33 = TAG;

    /**
     * The three context-menu group ids come from the instance hash plus 0, 1 and 2, so they differ
     * from one another. onCreateContextMenu compares the trigger view's tag against the save and
     * camera ids. onContextItemSelected compares the item's group id against all three.
     */
    private final int saveMenuGroup = hashCode();
    private final int cameraMenuGroup = hashCode() + 1;
    private final int avatarMenuGroup = hashCode() + 2;

    @BindView(R.id.menu_trigger_avatar) View mMenuTriggerAvatar;
    @BindView(R.id.text_editor_mask) View mTextEditorMask;
    @BindView(R.id.projector_view) ProjectorView mProjectorView;
    @BindView(R.id.display_mask) View mDisplayMask;
    @BindView(R.id.dashboard) View mDashboard;
    @BindView(R.id.record_progressbar) ProgressBar mRecordProgressbar;
    @BindView(R.id.main_button_record) VideoRecordButton mRecordButton;

    @BindView(R.id.studio_dashboard_button_background) ImageButton mBackgroundButton;
    @BindView(R.id.studio_dashboard_button_mask) Button mMaskButton;
    @BindView(R.id.studio_dashboard_button_animation) Button mAnimationButton;
    @BindView(R.id.studio_dashboard_button_text) Button mTextButton;
    @BindView(R.id.studio_dashboard_button_music) Button mMusicButton;

    /**
     * Playback session looked up by TAG. It pauses and resumes with the page, stops before clip
     * editing or publishing, and is released in onDestroy. leaveStudio also releases the session
     * registered under TAG.
     */
    private PageTracker.PlaybackSession serviceHandle = PageTracker.get(TAG);
    private StudioMode studioMode = StudioMode.NORMAL;
    /**
     * backgroundType starts at 0, changes only on a panorama gallery result, and is passed to
     * setBackground and to the publish page. maxVideoDuration is read in onCreate. avatarCount
     * mirrors UpdateAvatarCount broadcasts and is compared with max_avatars.
     */
    private int backgroundType = 0, maxVideoDuration, avatarCount;
    private String backgroundPath;
    private Uri cameraImageUri;
    /**
     * Set to true only in onMediaPrepared. Until then onPause leaves the studio, and
     * onFragmentResume keeps the display mask over the scene.
     */
    private boolean prepared;

    public final TalratoMediaInfo mediaInfo = new TalratoMediaInfo();
    /**
     * Filled by UpdateEquippedAnimations broadcasts, keyed by avatar id. Lookups for unknown ids
     * give null, which both duplication and the animation page accept. The "env_RIGHT" entry is
     * always added to the animation page's list when present.
     */
    private final Map<String, Sticker> stickersByAvatar = new HashMap<>();

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each case below handles one of the actions listed in registerReceivers, and any
            // other action falls through without effect.
            String action = intent.getAction();

            switch (action) {
            case "com.talrato.moment.UpdateEquippedAnimations": {
                String avatar = intent.getStringExtra("avatar");
                Sticker sticker = intent.getParcelableExtra("data");
                stickersByAvatar.put(avatar, sticker);
                break;
            }

            case "com.talrato.moment.EditVideoText":
                // The editor opens only when ClickGuard.check passes, and the guard is reset right
                // after opening it.
                if(ClickGuard.check()) {
                    showTextEditor();
                    ClickGuard.reset();
                }
                break;

            case "com.talrato.moment.ChangeProgress":
                // Only the "record" and "record_recover" categories are acted on. The first switch
                // updates the bar, and the second checks for completion against the bar's max.
                // Example: with a max of 450 and a reported 450, "record" stops the Unity record
                // process and advances the button, while "record_recover" only advances the
                // button. Any other value leaves both untouched.
                String type = intent.getStringExtra("category");
                int value = intent.getIntExtra("progress", 0);
                switch (type) {
                case "record":
                    mRecordProgressbar.setProgress(value);
                    break;
                case "record_recover":
                    mRecordProgressbar.setVisibility(View.VISIBLE);
                    mRecordProgressbar.setProgress(value);
                    Logger2.debug(TAG, "record_recover: "+value+", max:"+mRecordProgressbar.getMax());
                    break;
                }

                // Completion fires only when the reported value equals getMax exactly, and that
                // max must have been set beforehand by setupClickListeners or a SetMaxProgress
                // broadcast.
                switch (type) {
                case "record":
                    if (value == mRecordProgressbar.getMax()) {
                        AndroidToUnity.stopRecordProcess();
                        mRecordButton.startNextRecording();
                    }
                    break;

                case "record_recover":
                    if (value == mRecordProgressbar.getMax()) {
                        mRecordButton.startNextRecording();
                    }
                    break;
                }
                break;

            case "com.talrato.moment.SetMaxProgress":
                String type2 = intent.getStringExtra("category");
                int value2 = intent.getIntExtra("progress", 0);
                // Only the "record" category changes the max. The log line still prints the bar's
                // current max for any category.
                if ("record".equals(type2)) {
                    mRecordProgressbar.setMax(value2);
                }
                Logger2.debug(TAG, "set_max_progress: "+mRecordProgressbar.getMax());
                break;

            case "com.talrato.moment.FocusedAvatarChanged":
                // The focused avatar id is kept on the shared avatars service, not on this page,
                // so other pages reading it see the same value.
                ServiceLocator.get(getContext()).avatars.focusedAvatarId = intent.getStringExtra("data");
                break;

            case "com.talrato.moment.UpdateEquippedItems":
                // Broadcasts without main_page set to true are ignored here, which leaves them to
                // whichever page they were meant for.
                if (intent.getBooleanExtra("main_page", false)) {
                    String gender = intent.getStringExtra("avatar");
                    ArrayList<Sticker> items = intent.getParcelableArrayListExtra("data");
                    ServiceLocator.get(getContext()).avatars.setEquippedItems(gender, items);
                }
                break;

            case "com.talrato.moment.VideoLoaded":
                // Stores the loaded video's path and the int "data" extra, defaulting to 0 when
                // that extra is absent.
                videoClips = new VideoInfo(intent.getStringExtra("path"), intent.getIntExtra("data", 0));
                break;

            // Unity Touch
            case "com.talrato.moment.UnityTouchEvent":
                // A touch without "data" is dropped. With an id, onAvatarTouched opens that
                // avatar's animation page directly, skipping the avatar-limit check.
                if (intent.hasExtra("data")) onAvatarTouched(intent.getStringExtra("data"));
                break;
            case "com.talrato.moment.UnityLongClick":
                // Long click on the avatar, show the menu.
                stopCapture();
                // The tag becomes the avatar id String, which equals neither Integer group id, so
                // onCreateContextMenu builds the avatar menu (flip, duplicate, delete).
                showContextMenu(intent.getStringExtra("data"));
                break;

            case "com.talrato.moment.UpdateAvatarCount":
                avatarCount = intent.getIntExtra("data", 0);
                // When the scene reports zero avatars, the used-face list is emptied so that face
                // ids can be handed out afresh.
                if (avatarCount == 0) {
                    ServiceLocator.get(context).avatars.resetUsedFaces();
                    Logger2.debug(TAG, "list_used_faces " + ServiceLocator.get(context).avatars.getUsedFaces());
                }
                break;

            case "com.talrato.moment.AvatarDeleted":
                String id = intent.getStringExtra("data");
                // Each avatar id has two face entries with _RIGHT and _LEFT suffixes, and deleting
                // the avatar frees both.
                ServiceLocator.get(context).avatars.removeFace(id + "_RIGHT");
                ServiceLocator.get(context).avatars.removeFace(id + "_LEFT");
                break;
            
            case "com.talrato.moment.BackgroundChanged":
            	backgroundPath = intent.getStringExtra("data");
            	// backgroundPath is always stored for the mask editor. The thumbnail is rebuilt
            	// only while attached, because building it needs resources and the bound button.
            	if(isAdded()) updateBackgroundThumbnail();
            	break;
            }
        }
    };

    public VideoInfo videoClips;
    public Music currentMusic;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerReceivers, which runs from setContentView2, so the receiver lives
        // exactly as long as the view.
        unregisterReceiver(actionReceiver);

        getToolbar().detach(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Playback resumes only when isFragmentResumed reports true, while pausing in onPause is
        // unconditional.
        if (isFragmentResumed()) {
            serviceHandle.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        serviceHandle.pause();

        // A page paused before media preparation finished is backed out through onBackPressed.
        // With no recorded progress, that leaves the studio.
        if (!prepared) onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        serviceHandle.release();

        System.gc();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // Each resume rebuilds the toolbar and re-attaches the Unity view inside the projector's
        // binding view. leaveStudio later detaches it from the activity.
        setupToolbar();
        ((TalratoUnityActivity) getActivity()).attachUnityView((ViewGroup) mProjectorView.getBindingView());

        // The mask keeps covering the scene until onMediaPrepared sets prepared.
        setDisplayMaskVisible(!prepared);

        // The resume is forwarded to the top child, so a child such as the text editor is also
        // told when this page comes back.
        if (getTopChildFragment() != null) getTopChildFragment().onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        // The scene is masked whenever the page is not the resumed layer, and onFragmentResume
        // lifts the mask again only if prepared.
        setDisplayMaskVisible(true);
    }

    /**
     * The navigation icon click goes to onCloseClick, and setMenu(0) is passed through to the
     * toolbar. The window background is set to studio_primary, and the same value is used for the
     * status bar.
     */
    public void setupToolbar() {
        // toolbar.
        getToolbar().setTitle(R.string.create_talrato).setIconState(MaterialMenuDrawable.IconState.X).attach(this, R.id.page_anchor).setNavigationClickListener(this::onCloseClick).setMenu(0).setBackgroundColor(Color.TRANSPARENT);

        // status bar color.
        setStatusBarColor(setWindowBackgroundColor(R.color.studio_primary));

        // Tapping the bar opens clip editing, but only when something has been recorded (see
        // openClipEditing).
        mRecordProgressbar.setOnClickListener(this::onClipEditClick);
    }

    /**
     * Close with any recorded frames opens the save, discard and cancel menu. Without recorded
     * frames, or while detached, the page leaves the studio directly.
     */
    final void onCloseClick(View v) {
        if(isAdded() && hasRecordedProgress()) {
            showSaveMenu();
        }
        else leaveStudio(this);
    }

    private void onClipEditClick(View v) {
        openClipEditing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects a StudioMode under "mode" in the arguments, which reopenMainPage supplies.
        studioMode = (StudioMode) getArguments().getSerializable("mode");
        // The duration is later multiplied by frames_per_second to size the record bar and Unity's
        // frame limit. With 15 and 30, that is 450 frames.
        maxVideoDuration = getResources().getInteger(R.integer.max_video_duration_long);
    }

    @Override
    protected void setContentView2(ViewGroup parent, Bundle savedInstanceState) {
        // Panorama modes inflate a separate layout, and setupClickListeners then hides the buttons
        // panorama does not use.
        inflateView(StudioMode.isPanorama(studioMode) ? R.layout.main_page_vr : R.layout.main_page, parent, false, false);

        // Listeners come first because they also set the bar's max. registerReceivers then shows
        // the loading dialog and starts studio preparation.
        setupClickListeners();
        registerReceivers();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any loading dialog still open, so it does not outlive the visible page.
        LoadingDialog.dismiss();
    }

    @Override
    public boolean onBackPressed() {
        // Unity recording runs while the button reports isPaused (see onRecordClick), so back
        // first stops it and goes no further. Otherwise it asks to save if frames exist, or leaves
        // the studio. It always returns true, so back never falls through to the default handling.
        if (mRecordButton.isPaused()) {
            mRecordButton.startRecording();
            AndroidToUnity.stopRecordProcess();
        }
        else if (hasRecordedProgress()) showSaveMenu();
        else if(isAdded()) leaveStudio(this);

        return true;
    }

    @Override
    public void onLayoutRotated(boolean isPortrait) {
        super.onLayoutRotated(isPortrait);

        // Panorama layouts are left as inflated, and only the toolbar icon is reset for them.
        if (!StudioMode.isPanorama(studioMode)) {
            // Portrait gives the projector full width and wrapped height, and landscape gives the
            // reverse.
            mProjectorView.setSize(isPortrait ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, // width
                                   !isPortrait ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);  // height

            if (isLargeScreen()) {
                mProjectorView.setViewPadding(ScreenUtil.dpToPx(isPortrait ? 32f : 48f));

                // The binding view is square. In portrait it is three quarters of the screen
                // width, so 1080 gives 810. In landscape it is the screen height minus two 96dp
                // margins.
                int binding_size = isPortrait ? ScreenUtil.getWidth() * 3 / 4 : ScreenUtil.getHeight() - ScreenUtil.dpToPx(96f) * 2;
                mProjectorView.setBindingViewSize(binding_size, binding_size);
                Logger2.debug(TAG, "onLayoutRotated { width: " + ScreenUtil.getWidth() + ", height: " + ScreenUtil.getHeight() + ", " +
                                   "size: " + binding_size + ", is_portrait: " + isPortrait + " }");
            }

            // portrait dock down below, landscape: right side
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDashboard.getLayoutParams();
            // addRule with anchor 0 removes that rule, so each branch switches off the other
            // orientation's rules. In portrait the dashboard sits below the projector, and in
            // landscape it sits to its right, top-aligned.
            if (isPortrait) {
                lp.addRule(RelativeLayout.RIGHT_OF, 0);
                lp.addRule(RelativeLayout.BELOW, R.id.projector_view);
                lp.addRule(RelativeLayout.ALIGN_TOP, 0);
            }
            else {
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.projector_view);
                lp.addRule(RelativeLayout.BELOW, 0);
                lp.addRule(RelativeLayout.ALIGN_TOP, R.id.projector_view);
            }
        }

        // The close icon is set again after the layout change, including for panorama layouts.
        getToolbar().setIconState(MaterialMenuDrawable.IconState.X);
    }

    @Override
    public void onRotationFinished() {
        setNavigationDrawer(false, true);
    }

    ////////////////////////////////////////////////////////////////////////////
    // region "Context Menu"

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // showContextMenu sets this tag. An Integer equal to the save or camera group picks those
        // menus, and anything else, such as an avatar id String, builds the avatar menu.
        Object tag = mMenuTriggerAvatar.getTag();
        if (tag.equals(saveMenuGroup)) {
            menu.add(saveMenuGroup, 0, 0, R.string.save);
            menu.add(saveMenuGroup, 1, 0, R.string.discard);
            menu.add(saveMenuGroup, 2, 0, R.string.cancel);
        }
        else if (tag.equals(cameraMenuGroup)) {
            menu.add(cameraMenuGroup, 0, 0, R.string.camera);
            menu.add(cameraMenuGroup, 1, 0, R.string.album);
            menu.add(cameraMenuGroup, 2, 0, R.string.search);
        }
        else {
            menu.add(avatarMenuGroup, 0, 0, R.string.flip);
            menu.add(avatarMenuGroup, 1, 0, R.string.duplicate);
            menu.add(avatarMenuGroup, 2, 0, R.string.delete);
        }

        // The trigger is unregistered as soon as a menu is built, so it opens a menu only when
        // showContextMenu registers it again.
        unregisterForContextMenu(mMenuTriggerAvatar);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        int itemId = item.getItemId();
        boolean result;

        // Item ids 0, 1 and 2 follow the order items were added in onCreateContextMenu. Cancel (2)
        // has no action but still counts as handled.
        if (saveMenuGroup == groupId) {

            if (itemId == 0) leaveStudio(this); // save
            else if (itemId == 1) clearRecording(true); // discard

            result = true;
        }
        else if (cameraMenuGroup == groupId) {

            if (itemId == 0) {
                try {
                    // The camera writes to this file through the app's FileProvider Uri. Result
                    // 1101 reads it back through cameraImageUri, so the field must survive until then.
                    cameraImageUri = FileUtils.getUriForFile(getContext(), FileUtils.newCameraFile());

                    // Request 1101 is handled in onActivityResult. If no activity can take the
                    // capture intent, the error is only logged and nothing else happens.
                    Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE").putExtra("output", cameraImageUri).putExtra("return-data", true);
                    startActivityForResult(takePictureIntent, 1101);
                } catch (ActivityNotFoundException e) {
                    FileLog.logError(e);
                }
            }
            else if (itemId == 1) Crop.pickImage(getContext(), this, 1102);
            else if (itemId == 2) {
                // Recording is stopped first, then the search screen gets the studio mode and
                // reports back with request 1104. Album picks go through Crop.pickImage with
                // request 1102.
                stopCapture();
                startActivityForResult(new Intent(getActivity(), BackgroundSearchActivity.class).putExtra("mode", studioMode), 1104);
            }

            result = true;
        }
        else if (avatarMenuGroup == groupId) {
            // For this group the tag is the avatar id String set by a UnityLongClick broadcast.
            // Duplicating goes through checkAvatarLimit first.
            String face_id = (String) mMenuTriggerAvatar.getTag();

            if (itemId == 0) FaceIdGenerator.flip(face_id);
            else if (itemId == 1) checkAvatarLimit(ok -> applyAvatarEquip(face_id, ok));
            else if (itemId == 2) FaceIdGenerator.delete(face_id);

            result = true;
        }
        else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    private void applyAvatarEquip(String faceId, Boolean checked) {
        // Duplicates only after the limit check passed, passing that avatar's stored sticker or
        // null if none was recorded.
        if (checked) FaceIdGenerator.duplicate(getContext(), faceId, stickersByAvatar.get(faceId));
    }

    /**
     * A thumbnail is cached per background path. If no cached file exists, the image is decoded at
     * tool size, its corners are rounded by 8dp, and the result is saved as PNG with the decoded
     * source recycled. Otherwise the cached PNG is decoded.
     */
    private void updateBackgroundThumbnail() {
        Logger2.debug(TAG, "loadBackgroundThumbnail: "+backgroundPath);
        File thumbFile = FileUtils.getThumbnailFile(backgroundPath);

		Bitmap bitmap = null;
		// The rounded bitmap is written to thumbFile, so the next call for the same path takes the
		// cheaper else branch.
		if (!thumbFile.exists()) {
			Bitmap old = BitmapUtil.decodeFile(backgroundPath,
					getResources().getDimensionPixelOffset(R.dimen.main_tool_size),
					getResources().getDimensionPixelOffset(R.dimen.main_tool_size));
			if(old != null) {
				bitmap = BitmapUtil.roundCorners(old,
						getResources().getDimensionPixelOffset(R.dimen.main_tool_size),
						getResources().getDimensionPixelOffset(R.dimen.main_tool_size),
						ScreenUtil.dpToPx(8f));
				old.recycle();
				BitmapUtil.save(bitmap, thumbFile, Bitmap.CompressFormat.PNG);
			}
		} else {
			bitmap = BitmapFactory.decodeFile(thumbFile.getPath());
		}

		// If decoding fails, the button keeps its previous image.
		if (bitmap != null) mBackgroundButton.setImageBitmap(bitmap);
	}

    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region "Click Events"

    private void setupClickListeners() {
        mBackgroundButton.setOnClickListener(this::onBackgroundClick);
        mMaskButton.setOnClickListener(this::onMaskClick);
        mAnimationButton.setOnClickListener(this::onAvatarButtonClick);
        mTextButton.setOnClickListener(this::onTextClick);
        mMusicButton.setOnClickListener(this::onMusicClick);

        mRecordButton.setOnClickListener(this::onRecordClick);
        // The bar's max is duration × frames per second, the same value onMediaPrepared sends to
        // Unity as the frame limit, so "record" progress can reach the max exactly.
        mRecordProgressbar.setMax(maxVideoDuration * getResources().getInteger(R.integer.frames_per_second));

        // Panorama hides the mask, text and record buttons, which leaves the background, animation
        // and music buttons.
        if (StudioMode.isPanorama(studioMode)) {
            mMaskButton.setVisibility(View.GONE);
            mTextButton.setVisibility(View.GONE);
            mRecordButton.setVisibility(View.GONE);
        }
    }

    private void onBackgroundClick(View v) {
        openBackgroundPicker();
    }

    private void onMaskClick(View v) {
        openMaskEditor();
    }

    private void onAvatarButtonClick(View v) {
        // A null avatar means a new avatar. It goes through the avatar-limit check and gets a
        // freshly generated id in openAnimationPage.
        onAvatarTouched((String) null);
    }

    private void onTextClick(View v) {
        showTextEditor();
    }

    private void onMusicClick(View v) {
        openMusicPage();
    }

    private void onRecordClick(View v) {
        // Button states pair with Unity calls. State 0 calls pause and starts the Unity record
        // process. State 1 calls startRecording and stops it. State 2 calls pausePreview and
        // starts it. State 3 stops it and opens publishing. Any other state is ignored.
        switch (mRecordButton.getState()) {
            case 0:
                mRecordButton.pause();
                AndroidToUnity.startRecordProcess();
                break;

            case 1:
                mRecordButton.startRecording();
                AndroidToUnity.stopRecordProcess();
                break;

            case 2:
                mRecordButton.pausePreview();
                AndroidToUnity.startRecordProcess();
                break;

            case 3:
                AndroidToUnity.stopRecordProcess();
                openPublish();
                break;
        }
    }

    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region "Activity Result"

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1101:
                    try {
                        // The camera wrote to cameraImageUri. Its bytes are copied into the
                        // picked-image file so rotation and cropping work on a plain file.
                        File sourceFile = FileUtils.getPickedImageFile();

                        try (InputStream is = getActivity().getContentResolver().openInputStream(cameraImageUri);
                             FileOutputStream fos = new FileOutputStream(sourceFile)) {
                            ByteStreams.copy(is, fos);
                        }

                        int degree = FragmentTags.getRotation(sourceFile);
                        Logger2.debug(TAG, "RC_BG_CAMERA : "+degree+" : "+sourceFile+", screen_width: "+ScreenUtil.getWidth());

                        // For a nonzero rotation, the file is decoded scaled to the screen size,
                        // rotated, and written back as JPEG, overwriting the copy. A zero rotation
                        // leaves the copy untouched.
                        if(degree != 0) {
                            Bitmap scaled = BitmapUtil.decodeFile(sourceFile.getPath(), ScreenUtil.getWidth(), ScreenUtil.getHeight());
                            Bitmap rotated = BitmapUtil.rotate(scaled, degree);
                            BitmapUtil.save(rotated, sourceFile, Bitmap.CompressFormat.JPEG);
                            rotated.recycle();
                        }

                        // Both camera and album paths end in a square crop capped at 1024×1024,
                        // which returns under request 1103. Any exception is logged, and the
                        // background stays unchanged.
                        cropImage(sourceFile, FileUtils.getCroppedImageFile(), 1024, 1024);
                    } catch (Exception e) {
                        FileLog.logError(e);
                    }
                    break;

                case 1102:
                    try {
                        File output = FileUtils.getPickedImageFile();
                        // The album image is decoded scaled to the screen width and written at
                        // JPEG quality 100 before cropping.
                        Bitmap pickBitmap = BitmapUtil.decodeUri(getActivity(), data.getData(), ScreenUtil.getWidth());
                        FileOutputStream fos = new FileOutputStream(output);

                        pickBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        pickBitmap.recycle();

                        cropImage(output, FileUtils.getCroppedImageFile(), 1024, 1024);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 1103:
                    // The cropped image becomes the background with type 0 and zero width and
                    // height. The mask sketch file is deleted because it was drawn over the
                    // previous background.
                    AndroidToUnity.setBackground(Crop.getOutput(data).getPath(), 0, 0, 0, null);
                    getSketchFile().delete();
                    break;

                case 1104:
                    // Search results carry their own type, width and height, each defaulting to 0
                    // if absent.
                    AndroidToUnity.setBackground(data.getStringExtra("data"), data.getIntExtra("type", 0), data.getIntExtra("width", 0), data.getIntExtra("height", 0), null);
                    getSketchFile().delete();
                    break;

                case 1105:
                    // The mask editor returns a path, which Unity applies as the background mask.
                    AndroidToUnity.setBackgroundMask(data.getStringExtra("data"));
                    break;
            }
        }
    }

    @Override
    public void onFragmentResult(int reqCode, int resultCode, Bundle data) {
        super.onFragmentResult(reqCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
            case 1100:
                VideoClips result = data.getParcelable("data");
                // After clip editing, if the remaining clips are shorter than the max and the
                // button is in its final state 3, the button returns to recording. Example: 300
                // frames against a max of 450 allows more recording.
                if (result.totalFrames < mRecordProgressbar.getMax() && mRecordButton.getState() == 3) mRecordButton.startRecording();
                break;

            case 1106: {
                String path = data.getString("data");
                // Panorama gallery result. The type is kept in backgroundType for
                // setBackgroundImage and for publishing.
                backgroundType = data.getInt("type");
                int w = data.getInt("width");
                int h = data.getInt("height");

                // Open loading dialog, and set background image 0.3 second later.
                setDisplayMaskVisible(true);
                // If Unity has not called hideLoading before the 60 timeout, dismissAndLeave shows
                // a failure alert and leaves the studio.
                LoadingDialog.showWithTimeout(getContext(), R.string.import_photo, 60, this::dismissAndLeave);
                postDelayed(() -> setBackgroundImage(path, w, h), 300L);
                break;
            }
            }
        }
    }

    final void dismissAndLeave() {
        if(isAdded()) AlertBuilder.showFailure(getContext());
        leaveStudio(this);
    }

    private void setBackgroundImage(String path, int w, int h) {
        // hideLoading is Unity's completion callback, and it lifts the mask and closes the dialog
        // that onFragmentResult opened.
        AndroidToUnity.setBackground(path, null, backgroundType, w, h, true, this::hideLoading);
    }

    private void hideLoading(Void ignored) {
        setDisplayMaskVisible(false);
        LoadingDialog.dismiss();
    }

    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region "New Post"

    private void cropImage(File inputFile, File outputFile, int w, int h) {
        // Uses the soundcloud Crop library, with a square aspect and a maximum size, and the
        // result comes back as request 1103.
        Crop.of(Uri.fromFile(inputFile), Uri.fromFile(outputFile))
            .asSquare()
            .withMaxSize(w, h)
            .start(getContext(), this, 1103);
    }

    /**
     * Both paths create a new post with the mode's ordinal, and onMediaPrepared continues. reset
     * first deletes the sketch and mask files, clears every "studio" preference (music, mute and
     * voice included), and resets Unity.
     */
    private void startNewPost(boolean reset) {
        LoadingDialog.show(getContext());

        if (reset) {
            // Clear file.
            FileUtils.delete(getSketchFile());
            FileUtils.delete(FileUtils.getNamedFile("mask.jpg"));

            // Clear shared-preference.
            getContext().getSharedPreferences("studio", Context.MODE_PRIVATE).edit().clear().apply();

            // Unity reset.
            AndroidToUnity.unityReset(StudioMode.isPanorama(studioMode));
        }
        AndroidToUnity.createNewPost(studioMode.ordinal(), this::onMediaPrepared);
    }

    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region "Media R/W"

    private void onMediaPrepared(Boolean ready) {
        // On failure the studio state is released and the page stays masked and unprepared. On
        // success the rest runs only while attached.
        if (!ready) {
            ServiceLocator.get(getContext()).studioState.release();
        }
        else if(isAdded()) {
            final int frames = maxVideoDuration * getResources().getInteger(R.integer.frames_per_second);
            AndroidToUnity.setMaxRecordFrame(frames);

            ServiceLocator.get(getContext()).avatars.removeFace("right_RIGHT");

            setDisplayMaskVisible(false);
            LoadingDialog.dismiss();
            // Set before music is restored, so a pause from here on no longer backs out of the
            // studio.
            prepared = true;

            // Restores the saved or default music with the saved mute flag and starts playback at
            // once.
            Pair<Music, Boolean> pair = restoreMusicPrefs();
            prepareMusic(pair.first, pair.second, true);

            if (AppConfig.get(getContext()).shouldShowHelp(studioMode)) showHelp();
        }
    }

    // endregion

    private void registerReceivers() {
        // receive actions from unity
        registerReceiver(actionReceiver, "com.talrato.moment.FocusedAvatarChanged", "com.talrato.moment.ChangeProgress", "com.talrato.moment.SetMaxProgress", "com.talrato.moment.EditVideoText", "com.talrato.moment.UpdateEquippedAnimations", "com.talrato.moment.UpdateEquippedItems", "com.talrato.moment.VideoLoaded", "com.talrato.moment.UnityTouchEvent", "com.talrato.moment.UnityLongClick", "com.talrato.moment.UpdateAvatarCount", "com.talrato.moment.AvatarDeleted", "com.talrato.moment.BackgroundChanged");

        // The scene is masked and a cancelable dialog is shown. Cancelling backs out through
        // onBackPressed, and preparation reports to onPrepareDone.
        setDisplayMaskVisible(true);
        LoadingDialog.showCancelable(getContext(), this::onDialogCancel);

        ServiceLocator.get(getContext()).studioState.prepare(this::onPrepareDone);
    }

    private void onPrepareDone(Boolean ready) {
        // Deferred through runWhenAdded, and checkResumeEditing still checks isAdded itself before
        // touching the context.
        runWhenAdded(() -> checkResumeEditing(ready));
    }

    private void checkResumeEditing(Boolean ready) {
        LoadingDialog.dismiss();

        // A resume prompt appears when Unity reports this mode edited or a voice recording is
        // stored under "<mode>:voice:uri", for example "NORMAL:voice:uri". Failure or a detached
        // page backs out instead.
        if (ready && isAdded()) {
            SharedPreferences srefs = getContext().getSharedPreferences("studio", Context.MODE_PRIVATE);
            Logger2.debug(TAG, "prepare : voice: "+srefs.getString(studioMode+":voice:uri", ""));
            if (UnityToAndroid.isEdited(studioMode) || !TextUtils.isEmpty(srefs.getString(studioMode+":voice:uri", ""))) {
            	AlertBuilder.with(this)
        		    .setMessage(R.string.resume_editing)
        		    .setPositiveButton(R.string.resume, this::onResumeClick)
        		    .setNegativeButton(R.string.start_new, this::onStartNewClick)
        		    .setOnCancelListener(this::onDialogCancel)
        		    .show();
            }
            else {
                startNewPost(false);
            }
        }
        else onBackPressed();
    }

    final void onResumeClick(DialogInterface d, int which) {
        // Resume keeps saved files and preferences, so the previous music and voice come back in
        // onMediaPrepared.
        startNewPost(false);
    }

    private void onStartNewClick(DialogInterface d, int which) {
        // Start new passes reset, which wipes the sketch, mask and studio preferences before
        // creating the post.
        startNewPost(true);
    }

    private void onDialogCancel(DialogInterface dialog) {
        onBackPressed();
    }

    ///////////////////////////////////////////////////////////////////////////
    // region "Menu Action"

    public void showSaveMenu() {
        // Any active recording is stopped before the save menu appears.
        stopCapture();

        showContextMenu(saveMenuGroup);
    }

    public void clearRecording(boolean unityControlled) {
        // Only a true argument clears Unity's clip and resets the bar and button. leaveStudio
        // passes false, so there this call changes nothing.
        if (unityControlled) {
            AndroidToUnity.clearVideoClip();

            mRecordProgressbar.setProgress(0);
            mRecordButton.reset();
        }
    }

    public void openClipEditing() {
        // Nothing happens without recorded frames. Otherwise recording and playback stop, and
        // ClipEditingPage reports back under request 1100.
        if (hasRecordedProgress()) {
            stopCapture();

            serviceHandle.stop();

            Bundle _bundle = new Bundle();
            _bundle.putParcelable("media", mediaInfo);
            startFragmentForResult(new ClipEditingPage(), 1100, _bundle);
        }
    }

    public void stopCapture() {
        if (mRecordButton.isPaused()) {
            mRecordButton.startRecording();
            AndroidToUnity.stopRecordProcess();
        }
    }

    private void openPublish() {
        stopCapture();

        serviceHandle.stop();

        // The page arguments, including "mode", are merged after bg and media, so an argument with
        // the same key replaces those values.
        Bundle bundle = new Bundle();
        bundle.putInt("bg", backgroundType);
        bundle.putParcelable("media", mediaInfo);

        // Bundle parameters
        if (getArguments() != null) bundle.putAll(getArguments());

        PublishPage.open(this, bundle);
    }

    public void showTextEditorMask() {
        mTextEditorMask.setVisibility(View.VISIBLE);
        // While the editor is open, scene text is hidden and frames are paused. hideTextEditorMask
        // resumes frames before showing the text again.
        AndroidToUnity.setTextShow(false);
        AndroidToUnity.framePause();
    }

    public void hideTextEditorMask() {
        mTextEditorMask.setVisibility(View.GONE);
        AndroidToUnity.frameResume();
        AndroidToUnity.setTextShow(true);
    }

    private boolean showTextEditor() {
        // TextEditorPage is added as a child into text_editor_container, and then the mask is
        // shown.
        FragmentHelper.addChildFragment(this, R.id.text_editor_container, new TextEditorPage());
        showTextEditorMask();
        return true;
    }

    private boolean openMusicPage() {
        stopCapture();

        Bundle _bundle = new Bundle();
        // The music page receives the video duration in seconds and the studio mode, and reports
        // back under request 1001.
        _bundle.putInt("video_duration", maxVideoDuration);
        _bundle.putSerializable("mode", studioMode);

        startFragmentForResult(new MusicPage(), 1001, _bundle);
        return true;
    }

    private boolean openMaskEditor() {
        stopCapture();

        // The mask editor reads the current background, writes mask.jpg, and keeps its strokes in
        // the sketch file. Its result returns as request 1105.
        startActivityForResult(new Intent(getActivity(), MaskActivity.class).putExtra("input", backgroundPath).putExtra("output", FileUtils.getNamedFile("mask.jpg").getPath()).putExtra("sketch", getSketchFile().getPath()), 1105);
        return true;
    }

    private boolean onAvatarTouched(String avatar) {
        stopCapture();

        ResultCallback<Boolean> callback = ok -> openAnimationPage(avatar, ok);

        // A null or empty avatar needs the limit check because a new avatar will be made. A known
        // id opens its page at once.
        if (TextUtils.isEmpty(avatar)) checkAvatarLimit(callback);
        else callback.onResult(true);

        return true;
    }

    private void openAnimationPage(String avatar, Boolean ok) {
        if (ok) {
            // A new avatar's id is the generated value with the _RIGHT suffix, the same form
            // AvatarDeleted cleans up.
            if (TextUtils.isEmpty(avatar) /* touched on edit button */) avatar = FaceIdGenerator.generate() + "_RIGHT";

            // The list holds the focused avatar's sticker first when one exists, then the
            // environment sticker.
            Sticker focused = stickersByAvatar.containsKey(avatar) ? stickersByAvatar.get(avatar) : null;

            ArrayList<Sticker> stickers = new ArrayList<>();
            if (focused != null) stickers.add(focused);

            if (stickersByAvatar.containsKey("env_RIGHT")) stickers.add(stickersByAvatar.get("env_RIGHT"));

            Bundle bundle = new Bundle();
            bundle.putSerializable("mode", studioMode);
            bundle.putSerializable("avatar", avatar);
            bundle.putParcelableArrayList("stickers", stickers);
            if(focused != null) bundle.putParcelable("focused", focused);

            AnimationPage.show(this, bundle);
        }
    }

    private boolean openBackgroundPicker() {
        stopCapture();

        if(StudioMode.isPanorama(studioMode)) {
            Bundle _bundle = new Bundle();
            // The panorama gallery receives a reset flag from the studio state and reports back
            // under request 1106. Other modes open the camera, album and search menu.
            _bundle.putBoolean("reset", ServiceLocator.get(getContext()).studioState.shouldReset(StudioMode.PANORAMA));
            startFragmentForResult(new PanoramaGalleryPage(), 1106, _bundle);
        }
        else {
            showContextMenu(cameraMenuGroup);
        }

        return true;
    }

    private void checkAvatarLimit(ResultCallback<Boolean> resume) {
        // Example: with max_avatars 3, counts 0 to 2 pass. At 3, an alert shows and the callback
        // gets false right away without waiting for the dialog.
        if (avatarCount < getResources().getInteger(R.integer.max_avatars)) resume.onResult(true);
        else {
            new AlertDialog.Builder(getContext()).setMessage(R.string.exceed_max_characters).setPositiveButton(R.string.ok, MainPage::dismissDialog).show();
            resume.onResult(false);
        }
    }

    private static void dismissDialog(DialogInterface d, int which) {
        d.dismiss();
    }

    // endregion

    // region "Miscellaneous"

    private File getSketchFile() {
        // The sketch file lives in the "data" directory. It is deleted on a new background or a
        // reset, and the mask editor receives it.
        return FileUtils.childFile(FileUtils.getDirectory("data"), "mask_sketch");
    }

    public void setDisplayMaskVisible(boolean visible) {
        mDisplayMask.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void prepareMusic(Music from, boolean muted, boolean play) {
        Logger2.debug(TAG, "prepareMusic { current: " + currentMusic + ", new: "  + from + " }");

        // A null music argument changes nothing. Otherwise mediaInfo takes the music and Unity is
        // sent the updated media. The bgm track loads the uri at seekTo and loops, and the mute
        // flag goes both to the track and to mediaInfo, so saveMusicPrefs can persist it.
        if (from != null) {
            mediaInfo.applyMusic(currentMusic = from);

            AndroidToUnity.setMedia(mediaInfo);

            // bgm and track are used separately: bgm plays, and the value returned by setSource
            // and seekTo receives mute and looping.
            PageTracker.BgmTrack bgm = serviceHandle.getTrack("bgm");
            PageTracker.BgmTrack track = bgm.setSource(getContext(), currentMusic.uri).seekTo(currentMusic.seekTo);

            mediaInfo.mute = muted;
            track.setMuted(muted).setLooping(true);

            if (play) {
                bgm.play();
            }
        }
    }

    public void saveMusicPrefs() {
        // Without current music nothing is written, including the voice uri.
        if(currentMusic != null) {
            // These keys are the ones restoreMusicPrefs reads back. A null uri is stored as an
            // empty string.
            getContext().getSharedPreferences("studio", Context.MODE_PRIVATE).edit()
                .putString("music:provider", currentMusic.provider.name())
                .putString("music:id", currentMusic.id)
                .putString("music:name", currentMusic.name)
                .putString("music:uri", currentMusic.uri != null ? currentMusic.uri.toString() : "")
                .putInt("music:seek_to", currentMusic.seekTo)
                .putBoolean("music:mute", mediaInfo.mute)
                .putString(studioMode + ":voice:uri", mediaInfo.soundUri != null ? mediaInfo.soundUri.toString() : "")
                .apply();
        }
    }

    protected Pair<Music, Boolean> restoreMusicPrefs() {
        SharedPreferences srefs = getContext().getSharedPreferences("studio", Context.MODE_PRIVATE);

        Music from = null;
        // When nothing is stored, OFFICIAL is used. A stored name must match a Music.Provider
        // constant, because valueOf throws otherwise.
        String provider = srefs.getString("music:provider", Music.Provider.OFFICIAL.name());

        // Only OFFICIAL and LOCAL build a Music object. Any other stored provider leaves from
        // null, which later becomes DEFAULT_MUSIC.
        switch(Music.Provider.valueOf(provider)) {
            case OFFICIAL:
                from = new Music(Music.Provider.OFFICIAL, srefs.getString("music:id", "default"), srefs.getString("music:name", "default"));
                break;

            case LOCAL:
                String id = srefs.getString("music:id", "default");
                String name = srefs.getString("music:name", "default");
                from = new Music(Music.Provider.LOCAL, id, name);
                // LOCAL music also restores its uri and seek position, and publishes itself under
                // "music:LOCAL" in Preferences.
                from.uri = Uri.parse(srefs.getString("music:uri", ""));
                from.seekTo = srefs.getInt("music:seek_to", 0);

                Preferences.getInstance().put("music:" + Music.Provider.LOCAL, from);
                break;
        }

        // voice record
        if (!TextUtils.isEmpty(srefs.getString(studioMode + ":voice:uri", ""))) {
            // A saved voice recording sets mediaInfo.soundUri and is published under
            // "music:VOICE_RECORD", independent of the music provider.
            Music sound = new Music(Music.Provider.VOICE_RECORD, Music.Provider.VOICE_RECORD.name(), getString(R.string.record_voice));
            sound.uri = mediaInfo.soundUri = Uri.parse(srefs.getString(studioMode + ":voice:uri", ""));

            Preferences.getInstance().put("music:" + Music.Provider.VOICE_RECORD, sound);
        }

        if (from == null) {
            from = Music.DEFAULT_MUSIC;
        }

        // Mute defaults to false when never saved.
        return new Pair<>(from, srefs.getBoolean("music:mute", false));
    }

    public boolean hasRecordedProgress() {
        // Any frame recorded counts. Close, back and clip editing all branch on this check.
        return mRecordProgressbar.getProgress() > 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // menu_main_help shows the help image, and menu_to_publish opens publishing directly
        // regardless of recorded progress.
        inflater.inflate(R.menu.to_publish, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        case R.id.menu_main_help:

            showHelp();
            result = true;
            break;

        case R.id.menu_to_publish:
            openPublish();
            result = true;
            break;

        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    private void showContextMenu(Object tag) {
        // The tag picks the menu in onCreateContextMenu. The trigger is registered only for this
        // one opening, because onCreateContextMenu unregisters it again.
        mMenuTriggerAvatar.setTag(tag);
        registerForContextMenu(mMenuTriggerAvatar);
        getActivity().openContextMenu(mMenuTriggerAvatar);
    }

    /**
     * Shows the panorama or the standard explanation image, depending on the mode.
     */
    private void showHelp() {
        ((TalratoActivity) getActivity()).showExplanation(StudioMode.isPanorama(studioMode) ? R.drawable.main_page_explanation_vr : R.drawable.main_page_explanation);
    }

    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // static

    public static void leaveStudio(LayerFragment page) {
        // Static, so any LayerFragment can close the studio. If no activity can be found, nothing
        // is done. The MainPage is found by TAG, its colors are restored, and Unity is asked to
        // leave post creation. resetState then finishes it. Stored music per provider, the post
        // description, the Unity view and the playback session are cleared in every case with an
        // activity.
        FragmentActivity activity;
        // A detached page has no activity, so the app's current activity is used instead.
        if (page.getActivity() != null) {
            activity = page.getActivity();
        }
        else {
            activity = Talrato.currentActivity;
        }

        if (activity != null) {
            MainPage home = (MainPage) FragmentHelper.findFragmentByTag(activity, TAG);
            if (home != null) {
                home.setWindowBackgroundColor(R.color.primary);
                home.setStatusBarColor(Color.TRANSPARENT);
                // Called with false, so Unity's clip and the bar are left as they are.
                home.clearRecording(false);
                AndroidToUnity.leaveCreatePost(home.studioMode, v -> resetState(home, v));
            }

            // reset some status
            Pipeline.of(Music.Provider.values()).forEach(MainPage::clearMusicProvider);
            // Removes "music:<provider>" for every provider, covering the LOCAL and VOICE_RECORD
            // entries restoreMusicPrefs may have put.
            Preferences.getInstance().remove("post_description");

            if (activity instanceof TalratoUnityActivity) ((TalratoUnityActivity) activity).detachUnityView();

            PageTracker.get(TAG).release();
        }
    }

    private static void resetState(MainPage home, Void ignored) {
        home.setNavigationDrawer(false, false);

        home.popLaunchingStack();
        // Runs only after Unity's leaveCreatePost callback, then finishes the page with RESULT_OK.
        home.finishFragment(Activity.RESULT_OK);
    }

    private static void clearMusicProvider(Music.Provider provider) {
        Preferences.getInstance().remove("music:" + provider);
    }

    public static void showModeDialog(LayerFragment from, StudioMode mode) {
        final Context context = from.getContext();
        // Two confirmations chain: confirm, then confirmStudio, and a new MainPage opens with the
        // chosen mode only if both answer yes.
        DialogUtil.confirm(context, ok -> onModeConfirmed(from, context, mode, ok));
    }

    static void onModeConfirmed(LayerFragment who, Context context, StudioMode mode, Boolean ok) {
        // Boolean.TRUE.equals treats a null answer as no. The second dialog waits until the page
        // is attached.
        if (Boolean.TRUE.equals(ok)) who.runWhenAdded(() -> showStudioConfirm(context, mode, who));
    }

    private static void showStudioConfirm(Context context, StudioMode mode, LayerFragment who) {
        DialogUtil.confirmStudio(context, ok -> reopenMainPage(mode, who, ok));
    }

    private static void reopenMainPage(StudioMode mode, LayerFragment who, Boolean ok) {
        if(ok) {
            Bundle args = new Bundle();
            args.putSerializable("mode", mode);
            // The mode is passed under "mode", which onCreate reads. The new page reports back
            // under request 1001.
            who.startFragmentForResult(new MainPage(), 1001, args, true);
        }
    }
}
