/*
 * Hosts the clip-editing screen: a strip of clips in TalratoVideoEditor over a Unity display, with
 * a control panel, a trashcan and a prompt image. onCreate builds the preview audio tracks from
 * the arguments, onCreateContent binds views and wires helper listeners that each receive this
 * page, and onViewInflated sizes the display to the activity's Unity height. Broadcasts are
 * received between onStart and onStop, and audio follows resume, pause and destroy-view. The
 * static show adds the page under page_anchor and hide slides it out, which is also how back press
 * leaves.
 */
package com.talrato.moment.ui.main.videoeditor;

import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.AudioPlayer;
import com.talrato.moment.base.AudioTrack;
import com.talrato.moment.base.CaptionPreview;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.base.editor.CellDragDropListener;
import com.talrato.moment.base.editor.CellSelectChangeListener;
import com.talrato.moment.base.editor.TalratoVideoEditor;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.Clip;
import com.talrato.moment.model.ClipList;
import com.talrato.moment.model.enums.ControlMode;
import com.talrato.moment.model.enums.ProductType;
import com.talrato.moment.model.resource.MusicItem;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.TransitionUtil;

import java.util.List;

public class VideoEditingPage extends TalratoFragment {
    private static final String TAG = VideoEditingPage.class.getSimpleName();
    View trashcanPanel;
    View trashcanImage;
    View controlPanel;
    View promptImage;
    View unityDisplay;
    CaptionPreview captionPreview;
    TalratoVideoEditor videoEditor;
    AudioPlayer audioPlayer;
    protected String pageKey;
    /**
     * Starts false, so the trashcan is first hidden; controlsVisible starts true, so the controls
     * are first shown.
     */
    private boolean trashcanVisible;
    private boolean controlsVisible = true;

    private final CellSelectChangeListener<Clip> cellSelectListener = new CellSelectListener(this);
    private final CellDragDropListener<Clip> cellDragListener = new CellDragListener(this);

    private final View.OnClickListener promptClickListener = new PromptClickListener(this);

    private final BroadcastReceiver playbackReceiver = new PlaybackReceiver(this);

    // Shows the empty-clip prompt, or loads the clips in the background
    void showClips(ClipList clipList) {
        // With no clips, the prompt shows a disabled no-clip icon on a black display instead of
        // starting a load.
        if (clipList.clips.isEmpty()) {
            unityDisplay.setBackgroundColor(Color.BLACK);
            promptImage.setBackgroundResource(R.drawable.no_clip_icon);
            promptImage.setVisibility(View.VISIBLE);
            promptImage.setEnabled(false);
        } else {
            // Loading is handed to a ClipLoadTask that holds this page and the activity.
            new ClipLoadTask(this, getActivity()).execute(clipList);
        }
    }

    /**
     * Expects at least one item; on an empty list get(0) throws IndexOutOfBoundsException.
     */
    Clip getFirstClip() {
        return (Clip) videoEditor.getItems().get(0);
    }

    Clip getLastClip() {
        // The last index is size minus one, so three items return index 2; an empty list throws.
        return (Clip) videoEditor.getItems().get(videoEditor.getItems().size() - 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        audioPlayer = new AudioPlayer(getActivity());
        // Reads the arguments passed by show; a missing "music_id" gives 0, which selects the URI
        // branch below.
        boolean isMute = getArguments().getBoolean("is_mute");
        int musicId = getArguments().getInt("music_id");
        Uri musicUri = getArguments().getParcelable("music_uri");
        Uri soundUri = getArguments().getParcelable("sound_uri");
        if (!isMute) {
            AudioTrack bgm = audioPlayer.getTrack("preview-bgm");
            // A positive music id wins over a music URI; e.g. id 0 with a URI set plays the URI,
            // and mute skips background music entirely.
            if (musicId > 0) {
                bgm.setSource(new MusicItem(ProductType.MUSIC, musicId, "").source);
            } else if (musicUri != null) {
                bgm.setSource(musicUri);
            }
        }

        // The sound track is set even when muted, since isMute only guards the background track.
        if (soundUri != null) {
            audioPlayer.getTrack("preview-sound").setSource(soundUri);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void onCreateContent(ViewGroup parent, Bundle savedInstanceState) {
        // The touch listener sits on the inflated root so touches anywhere on the page reach
        // PageTouchListener.
        inflateContent(R.layout.video_editing_page, parent).setOnTouchListener(new PageTouchListener(this));
        unityDisplay = findView(R.id.unity_display);

        captionPreview = findView(R.id.caption_preview);
        controlPanel = findView(R.id.video_editing_control_panel);
        trashcanPanel = findView(R.id.video_editing_trashcan_panel);
        trashcanImage = findView(R.id.video_editing_imageview_trashcan);
        promptImage = findView(R.id.video_editing_imageview_prompt);
        promptImage.setOnClickListener(promptClickListener);

        findView(R.id.video_editing_imageview_ok).setOnClickListener(new OkClickListener(this));
        findView(R.id.video_editing_imageview_cancel).setOnClickListener(new CancelClickListener(this));

        videoEditor = findView(R.id.talrato_video_editor);
        videoEditor.setOnCellSelectChangeListener(cellSelectListener);
        videoEditor.setOnCellDragDropListener(cellDragListener);
    }

    @Override
    public final void onViewInflated() {
        int unityHeight = ((TalratoActivity) getActivity()).getUnityHeight();

        // Clips start below the Unity display; e.g. if 5 dp converts to 10 px and the Unity height
        // is 600, the top margin is 610.
        videoEditor.setCellsMarginTop(ScreenUtil.toPixels(getActivity(), 5f) + unityHeight);

        unityDisplay.setBackgroundColor(Color.BLACK);

        // The display takes the activity's Unity height so it lines up with the margin set above.
        ViewGroup.LayoutParams params = unityDisplay.getLayoutParams();
        params.height = unityHeight;
        unityDisplay.setLayoutParams(params);
    }

    @Override
    public final boolean consumesBackPress() {
        // Back is always consumed and the page leaves through hide, with its slide-out animation.
        hide(this);
        return true;
    }

    final void showPrompt() {
        // The prompt runs a fade-out whose listener, PromptAnimationListener, receives this page.
        TransitionUtil.fadeOut(promptImage, new PromptAnimationListener(this));
    }

    final void setControlsVisible(boolean visible) {
        // XOR is true only when the requested state differs, so repeated calls with the same value
        // start no new animation; the flag is updated before animating, so a second call during
        // the animation is also ignored.
        if (controlsVisible ^ visible) {
            controlsVisible = visible;
            if (visible) {
                TransitionUtil.slideIn(controlPanel, new ControlsShowListener(this), null);
            } else {
                // Show passes its listener as slideIn's second argument and hide passes its
                // listener as slideOut's third, leaving the other slot null.
                TransitionUtil.slideOut(controlPanel, null, new ControlsHideListener(this));
            }
        }
    }

    final void setTrashcanVisible(boolean visible) {
        // Same toggle guard as the controls: only a real change fades the trashcan in or out.
        if (trashcanVisible ^ visible) {
            trashcanVisible = visible;
            if (visible) {
                TransitionUtil.fadeIn(trashcanImage, new TrashcanShowListener(this));
            } else {
                TransitionUtil.fadeOut(trashcanImage, new TrashcanHideListener(this));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registers for five actions, paired with the unregister in onStop so nothing is received
        // while stopped.
        listenForBroadcasts(playbackReceiver, "com.talrato.moment.GetVideoClips",
                "com.talrato.moment.ClipPlayingFinished", "com.talrato.moment.VideoEditingFinished",
                "com.talrato.moment.VideoClipReady", "com.talrato.moment.UpdateCaptionPreview");

        // Tells the Unity side the record editor is entered each time the page starts.
        AndroidToUnity.enterRecordEditor();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppContext.getBroadcaster().unregister(playbackReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        audioPlayer.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        audioPlayer.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is released with the view, after which resume and pause must not be relied
        // on.
        audioPlayer.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Every clip thumbnail is recycled, so no bitmap of these clips may be drawn after the
        // fragment is destroyed.
        for (Clip item : (List<Clip>) videoEditor.getItems()) {
            item.thumbnail.recycle();
        }
    }

    public static void show(final TalratoActivity activity, Bundle bundle) {
        // Header and control mode switch to clip editing before the page is added.
        activity.getHeader().setState(false, true);
        activity.setControlMode(ControlMode.CLIP_EDIT);

        final VideoEditingPage page = new VideoEditingPage();
        page.setArguments(bundle);
        // PageAddedListener receives the activity to run once the fragment is added.
        FragmentHelper.addFragment(activity, R.id.page_anchor, page, new PageAddedListener(activity));
    }

    public static void hide(final VideoEditingPage page) {
        final TalratoActivity activity = (TalratoActivity) page.getActivity();
        int targetId = R.id.page_anchor;
        // The whole page_anchor container slides out; PageExitListener gets the page and the
        // activity, PageRemovedListener gets the activity.
        TransitionUtil.slideOut(activity.findViewById(targetId), new PageExitListener(page, activity), new PageRemovedListener(activity));
    }
}
