/*
 * Runs the music panel inside MainPage: the user picks background music from a sticky-header list,
 * toggles rolling and records a voice over the music. Selection goes through selectMusic, which
 * restarts the shared playback in Talrato.app.music; setRecording pauses or resumes that playback.
 * onCreate creates the VoicePlayer and onDestroy releases it; onStart and onStop register and
 * unregister the broadcast receiver; onResume and onPause attach and detach the recorder state
 * listener and resume and pause the player. MainPage uses the static helpers, which find the page
 * by TAG, to slide it in and to reset it. A result from MusicPickerActivity overwrites the first
 * list item with the imported track.
 */
package com.talrato.moment.ui.main.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.talrato.moment.Talrato;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.BackHandler;
import com.talrato.moment.base.CaptionPreview;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.base.MusicPlayback;
import com.talrato.moment.base.VoicePlayer;
import com.talrato.moment.base.recorder.TalratoVideoRecorder;
import com.talrato.moment.base.recorder.TalratoVoiceRecorder;
import com.talrato.moment.base.recorder.Recorder.State;
import com.talrato.moment.base.recorder.StateChangeListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.ListPosition;
import com.talrato.moment.model.enums.TabLabel;
import com.talrato.moment.model.resource.MusicItem;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.TransitionUtil;

import java.util.List;

public class MusicPage extends TalratoFragment implements BackHandler {
    public static final String TAG = MusicPage.class.getSimpleName();
    /** The studio's and the tips' names for it. */
    public static final String PAGE_TAG = TAG, TAG21 = TAG;

    VoicePlayer player;

    CaptionPreview captionPreview;
    protected TalratoVoiceRecorder voiceRecorder;
    MusicAdapter musicAdapter;
    ToggleButton rollingToggle;
    FrameLayout maskLayout;
    private StickyListHeadersListView musicListView;
    /**
     * Restored on every refreshList, so rebuilding the adapter keeps the list's scroll position.
     */
    ListPosition savedScroll = new ListPosition();

    MusicItem selectedMusic;
    protected boolean recording;
    int position;

    private final BroadcastReceiver musicReceiver = new MusicBroadcastReceiver(this);
    private final StateChangeListener stateListener = new VoiceStateListener(this);

    /**
     * Empties the player, sets recorder progress to zero, resets the recorder and returns the tab
     * to its normal background.
     */
    void resetVoiceRecording() {
        player.clear();
        voiceRecorder.setMaxProgress(0);
        voiceRecorder.reset();
        updateTabBackground(false);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // Created here so the player exists for onResume, onPause and onDestroy.
        player = new VoicePlayer(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override protected final void onCreateContent(ViewGroup root, Bundle savedInstanceState) {
        inflateContent(R.layout.music_page, root, false);

        voiceRecorder = (TalratoVoiceRecorder) findView(R.id.talrato_voice_recorder);
        voiceRecorder.setMaxProgress(0);

        captionPreview = (CaptionPreview) findView(R.id.caption_preview);

        rollingToggle = (ToggleButton) findView(R.id.music_page_togglebutton_rolling);
        rollingToggle.setChecked(Talrato.app.music.isRollingEnabled());
        rollingToggle.setOnCheckedChangeListener(new RollingCheckedListener(this));

        musicListView = (StickyListHeadersListView) findView(R.id.music_listview);
        musicListView.setDrawingListUnderStickyHeader(true);
        musicListView.setOnScrollListener(new MusicScrollListener(this));
        musicListView.setOnItemClickListener(new MusicItemClickListener(this));

        maskLayout = (FrameLayout) findView(R.id.music_mask);
        maskLayout.setOnTouchListener(new MaskTouchListener(this));

        // Must come after musicListView is assigned, since refreshList sets its adapter.
        refreshList();

        List<Integer> idList = ((MainPage)getParentFragment()).getProject().getMusicIds();
        // Starts playback of the project's music, looked up by the ids stored in the project.
        selectMusic(Talrato.app.music.findByIds(idList));
    }

    /**
     * Swaps the music tab on MainPage between the voice-recording drawable and the normal
     * selector.
     */
    void updateTabBackground(boolean recording) {
        ((MainPage)getParentFragment()).getTabView(TabLabel.MUSIC.name())
                .setBackgroundResource(recording ? R.drawable.chat_tab_music_voice : R.drawable.selector_tab_music);
    }

    @Override
    public final void refreshList() {
        // Builds a new adapter from the current headers and items on every call, then scrolls back
        // to savedScroll.
        musicAdapter = new MusicAdapter(this, Talrato.app.music.getHeaders(), Talrato.app.music.getItems());
        musicListView.setAdapter(musicAdapter);
        musicListView.setSelectionFromTop(savedScroll.index, savedScroll.top);
    }

    public final boolean isRecording() {
        return recording;
    }

    public final void setRecording(boolean recording) {
        this.recording = recording;
        // Rolling is switched off whenever recording starts or stops.
        rollingToggle.setChecked(false);
        if (recording) {
            Talrato.app.music.getPlayback().pause();
        }
        else {
            Talrato.app.music.getPlayback().resume();
        }
    }

    public final void selectMusic(MusicItem musicItem) {
        MusicPlayback playback = Talrato.app.music.getPlayback();
        // Restarts playback only for a different item or when nothing is playing; picking the item
        // already playing does nothing. musicItem must not be null, since its uri is read.
        if (selectedMusic != musicItem || !playback.isPlaying()) {
            selectedMusic = musicItem;
            // Choosing music clears the recording flag without touching the shared playback's
            // pause state.
            recording = false;
            playback.setUri(musicItem.uri).prepare().start();
        }
    }

    public final TalratoVoiceRecorder getVoiceRecorder() {
        return voiceRecorder;
    }

    public final MusicItem getSelectedMusic() {
        return selectedMusic;
    }

    public final Uri getMusicUri() {
        // Returns the voice player's uri, not the selected music's uri.
        return player.getUri();
    }

    /* the studio's names when it shares the recording: the music picked, the voice recorded over it,
       and no background music while none is picked (the import slot still empty) */
    public final MusicItem getMusic() {
        return selectedMusic;
    }

    public final Uri getSoundUri() {
        return getMusicUri();
    }

    public final boolean isMute() {
        // Mute when nothing is selected or the selected item has no uri, as with an import slot
        // that has not been filled.
        return selectedMusic == null || selectedMusic.uri == null;
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Music picked in MusicPickerActivity replaces the first list item
        if (requestCode == 1240 && resultCode == Activity.RESULT_OK) {
            // The imported track is written into the item at adapter position 0 in place, not
            // added as a new item.
            MusicItem importedMusic = (MusicItem) musicListView.getAdapter().getItem(0);
            importedMusic.name = data.getStringExtra("name");
            importedMusic.uri = data.getParcelableExtra("uri");
            // Clearing the selection first makes selectMusic restart playback even if item 0 was
            // already selected.
            selectedMusic = null;
            selectMusic(importedMusic);
            rollingToggle.setChecked(false);
            ((ArrayAdapter)musicListView.getAdapter()).notifyDataSetChanged();

            AndroidToUnity.rePlay();
        }
    }

    @Override
    public final boolean consumesBackPress() {
        // While voice is recording, back only finishes the recording and the page stays open;
        // otherwise the player stops and the page slides out. True is returned either way.
        if (voiceRecorder.isRecording()) {
            voiceRecorder.setState(State.FINISHED);
        }
        else {
            MainPage mainPage = (MainPage) getParentFragment();
            TalratoActivity talratoActivity = (TalratoActivity) mainPage.getActivity();
            MusicPage musicPage = (MusicPage) FragmentHelper.findFragment(mainPage, TAG);

            musicPage.player.stop();

            TransitionUtil.slideOut(mainPage.showView(R.id.music_page),
                    new CloseTransitionStart(talratoActivity),
                    new CloseTransitionEnd(talratoActivity, mainPage, musicPage));
        }
        return true;
    }

    @Override public final void onViewVisibilityChanged(boolean viewVisible) {
        if (viewVisible) {
            // Each time the page becomes visible, Unity is told to play the recorded data.
            AndroidToUnity.playRecordData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        voiceRecorder.setOnStateChangeListener(stateListener);

        player.resume();

        // Scrolls to the first item whose id matches the selection, 50dp below the top;
        // selectedMusic must be set by then.
        MusicItem preselectedMusic = selectedMusic;
        int count = musicListView.getAdapter().getCount();
        for (int i = 0; i < count; ++i) {
            MusicItem item = (MusicItem) musicListView.getAdapter().getItem(i);
            if (item != null && item.id == preselectedMusic.id) {
                musicListView.setSelectionFromTop(i, ScreenUtil.dpToPx(getActivity(), 50f));
                break;
            }
        }

        // Rolling can be changed only while MainPage is not idle, and it shows as checked only if
        // it is also enabled in the music settings.
        boolean editable = !((MainPage) getParentFragment()).isIdle();
        rollingToggle.setEnabled(editable);
        rollingToggle.setChecked(editable && Talrato.app.music.isRollingEnabled());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is detached first, and only then is an active recording finished.
        voiceRecorder.setOnStateChangeListener(null);

        if (voiceRecorder.isRecording()) {
            voiceRecorder.finishRecording();
        }

        player.setListener(null);
        player.pause();
    }

    @Override public void onStart() {
        super.onStart();
        // A single receiver handles all five actions until onStop unregisters it.
        listenForBroadcasts(musicReceiver,
                "com.talrato.moment.ReplayMusic",
                "com.talrato.moment.GetVideoClips",
                "com.talrato.moment.UpdateCaptionPreview",
                "com.talrato.moment.PlayAnimation",
                "com.talrato.moment.ClearMusic");
    }

    @Override public void onStop() {
        super.onStop();
        AppContext.getInstance().unregisterReceiver(musicReceiver);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        player.release();
    }

    protected final void openMusicPicker() {
        Intent intent = new Intent(getActivity(), MusicPickerActivity.class);
        // 1240 is the request code that onActivityResult checks for.
        startActivityForResult(intent, 1240);
    }


    /**
     * Pauses an active video recording and stops Unity's record process, hides MainPage's tips,
     * then slides the music page in with its open transition handlers.
     */
    public static void finishRecording(MainPage mainPage) {
        TalratoVideoRecorder recorder = mainPage.getVideoRecorder();
        if (recorder.isRecording()) {
            recorder.pauseRecording();
            AndroidToUnity.stopRecordProcess();
        }
        mainPage.hideForTips(false, false);

        TalratoActivity talratoActivity = (TalratoActivity) mainPage.getActivity();
        MusicPage musicPage = (MusicPage) FragmentHelper.findFragment(mainPage, TAG);
        TransitionUtil.slideIn(mainPage.showView(R.id.music_page),
                new OpenTransitionStart(talratoActivity),
                new OpenTransitionEnd(talratoActivity, mainPage, musicPage));
    }

    /**
     * Does nothing when MainPage holds no music page; otherwise zeroes recorder progress, stops
     * the voice player and pauses the shared playback.
     */
    public static void resetMusic(MainPage mainPage) {
        MusicPage musicPage = (MusicPage) FragmentHelper.findFragment(mainPage, TAG);
        if (musicPage != null) {
            musicPage.voiceRecorder.setMaxProgress(0);
            musicPage.player.stop();

            Talrato.app.music.getPlayback().pause();
        }
    }

}
