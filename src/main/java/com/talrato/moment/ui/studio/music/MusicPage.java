/*
 * Lets the user choose the studio's background music from a local audio file, a recorded voice
 * clip, or an official list downloaded at runtime, and shows the choice in its views. The chosen
 * track and the media settings live on the parent MainPage; this page reads them through
 * getCurrentMusic and getMediaInfo and pushes a new choice with notifySelected, which asks the
 * parent to prepare it. The local and voice entries are saved in Preferences under "music:" plus
 * their provider. onCreate must build those two entries before setContentView2 wires the cells,
 * and onStart and onStop pair the bgm callback with the download receiver, which turns
 * downloadMusic's broadcasts into row updates.
 */
package com.talrato.moment.ui.studio.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.Broadcasts;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Preferences;
import com.talrato.moment.base.config.AppConfig;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.model.TalratoMediaInfo;
import com.talrato.moment.model.ManagedItem;
import com.talrato.moment.model.Music;
import com.talrato.moment.model.enums.ExtraFileType;
import com.talrato.moment.model.enums.FileTransferEvent;
import com.talrato.moment.service.DownloadManager2;
import com.talrato.moment.service.PageTracker;
import com.talrato.moment.ui.studio.MainPage;
import com.talrato.moment.util.AudioMetadataReader;
import com.talrato.moment.util.TimeFormatter;
import com.talrato.moment.util.ToastHelper;
import com.talrato.moment.util.JsonFileIo;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.talrato.moment.widget.editor.AudioEditor;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicPage extends LayerFragment {

    public static final String TAG = MusicPage.class.getSimpleName();
    /**
     * The two request codes separate the local picker's result, handled in onActivityResult, from
     * the recorder page's result, handled in onFragmentResult.
     */
    private static final int REQUEST_CODE_CHOOSE_LOCAL_MUSIC = 2001;
    private static final int REQUEST_CODE_RECORD_VOICE = 2002;

    /**
     * Kept in a field so the same callback instance is installed in onStart and removed in onStop.
     */
    private final ResultCallback<Boolean> bgmStateCallback = this::onBgmStateChanged;

    /**
     * Playback session shared with MainPage and looked up by its tag; the pickers pause and stop
     * it, and the result handlers resume it.
     */
    private PageTracker.PlaybackSession musicService;
    /**
     * Entries behind the two fixed cells, restored from Preferences or built as placeholders with
     * a prompt label and no uri.
     */
    private Music voiceRecordMusic;
    private Music localMusic;

    /**
     * Set in onFragmentResume and cleared in onFragmentPause only when the parent is not resumed;
     * selectMusic syncs the editor button only while it is true.
     */
    private boolean resumed;

    @BindView(R.id.local_music_cell)
    View mLocalMusicView;
    @BindView(R.id.local_music_cell_imageview_icon)
    ImageView mLocalMusicIcon;
    @BindView(R.id.local_music_cell_textview_name)
    TextView mLocalMusicName;
    @BindView(R.id.local_music_cell_textview_time)
    TextView mLocalMusicTime;
    @BindView(R.id.local_music_cell_checkbox_mute)
    CheckBox mLocalMusicMute;
    @BindView(R.id.audio_editor)
    AudioEditor mAudioEditor;
    @BindView(R.id.record_voice_cell)
    View mRecordVoiceView;
    @BindView(R.id.record_voice_cell_imageview_icon)
    ImageView mRecordVoiceIcon;
    @BindView(R.id.record_voice_cell_textview_name)
    TextView mRecordVoiceName;
    @BindView(R.id.record_voice_cell_button_cancel)
    ImageButton mRecordVoiceCancel;
    @BindView(R.id.listview)
    AdaptedRecyclerView mListView;

    /**
     * The state value is ignored; any change in the bgm track just redraws the list, passed
     * through runWhenAdded.
     */
    private void onBgmStateChanged(Boolean state) {
        runWhenAdded(this::refreshList);
    }

    final void refreshList() {
        mListView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        musicService = PageTracker.getSession(MainPage.TAG);
        // A missing entry means no file was ever picked, so a placeholder labelled with the
        // choose-music prompt and no uri stands in.
        localMusic = (Music) Preferences.getInstance().get("music:" + Music.Provider.LOCAL);
        if (localMusic == null) {
            localMusic = new Music(Music.Provider.LOCAL, Music.Provider.LOCAL.name(), getString(R.string.choose_your_music));
        }

        voiceRecordMusic = (Music) Preferences.getInstance().get("music:" + Music.Provider.VOICE_RECORD);
        if (voiceRecordMusic == null) {
            voiceRecordMusic = new Music(Music.Provider.VOICE_RECORD, Music.Provider.VOICE_RECORD.name(), getString(R.string.record_voice));
        }
    }

    @Override
    protected void setContentView2(ViewGroup root, Bundle inState) {
        // The cell setup and list setup below use the bound view fields, so they follow inflation.
        inflateView(R.layout.music_page, root, false);

        initLocalMusicCell();

        initRecordVoiceCell();

        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.addItemDecoration(new AdaptedRecyclerView.DividerItemDecoration(getActivity()));
        MusicAdapter musicAdapter = new MusicAdapter(this, new ArrayList<>());
        // The default entry is added first so it stays ahead of the official items that
        // updateMusicList appends later.
        musicAdapter.add(Music.DEFAULT_MUSIC); // Add default option
        mListView.setAdapter(musicAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle inState) {
        super.onViewCreated(view, inState);
        {
            // At this point the adapter holds only the default entry, because the official list is
            // fetched further below.
            int pos = ((MusicAdapter) mListView.getAdapter()).findPosition(getCurrentMusic());
            mListView.getLayoutManager().scrollToPosition(pos);
        }

        updateLocalMusicView();
        updateRecordVoiceCell();

        // The dialog stays until updateMusicList runs; the fetch calls back with an empty list on
        // failure too, so it is dismissed either way.
        LoadingDialog.show(getContext());
        fetchOfficialMusic(this::updateMusicList);
    }

    private void updateMusicList(List<Music> verifiedMusicList) {
        MusicAdapter adapter = (MusicAdapter) mListView.getAdapter();

        adapter.addAll(verifiedMusicList);
        // Passes whether any official items arrived.
        LoadingDialog.dismiss(!verifiedMusicList.isEmpty());
    }

    private void onLocalMusicClick(View v) {
        selectMusic(localMusic);
    }

    private void initLocalMusicCell() {
        mLocalMusicView.setOnClickListener(this::onLocalMusicClick);
        mLocalMusicMute.setOnClickListener(this::onMuteToggled);

        // Local music editor
        mAudioEditor.setMusic(localMusic);
        mAudioEditor.setOnSeekBarTouchListener(this::updateLocalMusicTime);
        // Starting the editor's preview stops the shared session so the two do not overlap; when
        // the preview stops, the edited music, with its new seek position, is handed to the
        // parent.
        mAudioEditor.setOnStateChangeListener(new AudioEditor.OnStateChangeListener() {
            @Override
            public void onPlaying(Music music) {
                musicService.stop();
            }

            @Override
            public void onStopped(Music music) {
                notifySelected(music);
            }
        });
    }

    /**
     * Checked means sound on, so muted is the inverse; updateLocalMusicView sets the box from
     * !mute the same way.
     */
    private void onMuteToggled(View v) {
        boolean on = mLocalMusicMute.isChecked();
        mLocalMusicMute.setChecked(on);

        setMuted(!on);
    }

    private void updateLocalMusicTime(Music music) {
        // Shown while the seek bar is dragged, as the seek position against the editor's duration.
        mLocalMusicTime.setText(TimeFormatter.format(music.seekTo, mAudioEditor.getDuration()));
    }

    private void initRecordVoiceCell() {
        // Record voice clip
        mRecordVoiceView.setOnClickListener(this::onRecordVoiceClick);
        mRecordVoiceCancel.setVisibility(View.INVISIBLE);
    }

    private void onRecordVoiceClick(View v) {
        recordVoice();
    }

    final void updateLocalMusicView() {
        // Selected only when the parent's current music equals the local entry; the mute box is
        // shown only then.
        boolean selected = getCurrentMusic() != null && localMusic.equals(getCurrentMusic());
        mLocalMusicIcon.setSelected(selected);

        mLocalMusicMute.setVisibility(selected ? View.VISIBLE : View.GONE);
        mLocalMusicMute.setChecked(!getMediaInfo().mute);

        setHighlightedText(mLocalMusicName, localMusic.name, selected);

        // Time and editor appear only once a file has been picked; before that the cell shows just
        // the prompt name.
        if (localMusic.uri != null && !TextUtils.isEmpty(localMusic.uri.toString())) {
            mLocalMusicTime.setVisibility(View.VISIBLE);
            mLocalMusicTime.setText(TimeFormatter.format(localMusic.seekTo, mAudioEditor.getDuration()));

            mAudioEditor.setVisibility(selected ? View.VISIBLE : View.GONE);

            // -1 is skipped, leaving the editor's own maximum in place.
            int maxDuration = getBgmTrack().getMaxDuration();
            if (selected && maxDuration != -1) {
                mAudioEditor.setMaxDuration(maxDuration);
            }
        }
    }

    private void updateRecordVoiceCell() {
        // A clip counts as recorded whenever its uri is set; INVISIBLE keeps the cancel button's
        // space in the row while hidden.
        boolean on = voiceRecordMusic.uri != null;
        mRecordVoiceIcon.setSelected(on);

        mRecordVoiceCancel.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        mRecordVoiceCancel.setOnClickListener(this::onRecordVoiceCancel);
        String text = on ? getString(R.string.voice_recorded) : getString(R.string.record_voice);
        setHighlightedText(mRecordVoiceName, text, on);
    }

    /**
     * Clears the clip from the shared media info, the entry itself and its saved Preferences
     * record, then redraws the cell.
     */
    private void onRecordVoiceCancel(View v) {
        Music voice = voiceRecordMusic;
        getMediaInfo().soundUri = null;
        voice.uri = null;
        Preferences.getInstance().remove("music:" + Music.Provider.VOICE_RECORD);
        updateRecordVoiceCell();
    }

    protected void selectMusic(Music music) {
        boolean deliver = false;
        Music current = getCurrentMusic();
        AppConfig config = AppConfig.getInstance(getContext());

        if (music.provider == Music.Provider.LOCAL) {
            if (music.equals(current) || music.uri == null) {
                if (!config.isMusicCopyrightAccepted()) {
                    AlertBuilder.create(getContext()).setMessage(R.string.music_copyright_reminder).setPositiveButton(R.string.ok, (dialog, which) -> onCopyrightAccepted(config, dialog, which)).setNegativeButton(R.string.cancel, null).show();
                } else {
                    pickLocalMusic();
                }
            } else {
                mAudioEditor.setVisibility(View.VISIBLE);

                // The editor button shows STOP while the bgm track plays and PLAY otherwise.
                if (resumed) {  // Set the proper state of audio editor
                    mAudioEditor.setButtonState(getBgmTrack().isPlaying() ? AudioEditor.SeekState.STOP : AudioEditor.SeekState.PLAY, false);
                }
                deliver = true;
            }
        } else {
            deliver = true;
        }

        if (deliver && (current == null || !current.uri.equals(music.uri))) {
            notifySelected(music);
            updateLocalMusicView();

            mListView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Acceptance is stored, so later taps go straight to the picker; isAdded guards the case where
     * the fragment was detached before the button was pressed.
     */
    private void onCopyrightAccepted(AppConfig config, DialogInterface dialog, int which) {
        dialog.dismiss();
        config.acceptMusicCopyright();
        if (isAdded()) {
            pickLocalMusic();
        }
    }

    /**
     * Highlighted text gets the accent color and bold over its whole length, otherwise the light
     * text color; nothing happens while detached, since the colors need a context.
     */
    protected void setHighlightedText(TextView textView, String text, boolean highlight) {
        if (isAdded()) {
            int color = getContext().getResources().getColor(highlight ? R.color.accent : R.color.tab_content_text_light);
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new ForegroundColorSpan(color), 0, text.length(), 0);
            if (highlight) {
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
            }
            textView.setText(ss);
        }
    }

    /**
     * These accessors cast the parent to MainPage, so this page must be hosted as a MainPage
     * child.
     */
    public TalratoMediaInfo getMediaInfo() {
        return ((MainPage) getParentFragment()).mediaInfo;
    }

    /**
     * Stored in the media info and applied to the playing track right away.
     */
    public void setMuted(boolean muted) {
        getMediaInfo().mute = muted;
        getBgmTrack().setMuted(muted);
    }

    public Music getCurrentMusic() {
        return ((MainPage) getParentFragment()).currentMusic;
    }

    public void notifySelected(Music music) {
        ((MainPage) getParentFragment()).prepareMusic(music, false, true);
        mListView.getAdapter().notifyDataSetChanged();
    }

    PageTracker.BgmTrack getBgmTrack() {
        // The "bgm" track of the shared session, used for mute, playing state, max duration and
        // the state callback.
        return musicService.getTrack("bgm");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The session paused by pickLocalMusic is resumed whether or not a file was chosen,
        // staying paused if the media is muted.
        if (requestCode == REQUEST_CODE_CHOOSE_LOCAL_MUSIC) {
            musicService.setPaused(getMediaInfo().mute);
            musicService.resume();

            if (resultCode == Activity.RESULT_OK) {
                // Returns the display name and uri of the chosen audio, or null when it cannot be
                // read, which shows the not-supported toast.
                Pair<String, Uri> musicInfo = AudioMetadataReader.read(getContext(), data.getData());
                if (musicInfo != null) {
                    localMusic.name = musicInfo.first;
                    localMusic.uri = musicInfo.second;
                    // A new file starts from its beginning, and the entry is saved so it survives
                    // the next onCreate.
                    localMusic.seekTo = 0;

                    notifySelected(localMusic);
                    Preferences.getInstance().put("music:" + Music.Provider.LOCAL, localMusic);
                    postDelayed(this::updateLocalMusicView, 500);
                } else {
                    ToastHelper.show(getContext(), R.string.music_not_support);
                }
            }
        }
    }

    @Override
    public void onFragmentResult(int reqCode, int resultCode, Bundle data) {
        super.onFragmentResult(reqCode, resultCode, data);

        // Runs for every fragment result, not only the recorder's, and mirrors the resume after
        // the local picker.
        musicService.setPaused(getMediaInfo().mute);
        musicService.resume();

        if (resultCode == Activity.RESULT_OK && reqCode == REQUEST_CODE_RECORD_VOICE) {

            // Copies the recorder's content uri into a new voice-record file and points both the
            // voice entry and the media info's soundUri at it; the Closer closes both streams in
            // finally even when the copy throws.
            Closer closer = Closer.create();
            try {
                File name = FileUtils.newVoiceRecordFile();
                InputStream is = closer.register(getContext().getContentResolver().openInputStream((Uri) data.getParcelable("uri")));
                OutputStream os = closer.register(new FileOutputStream(name));
                ByteStreams.copy(is, os);
                os.flush();
                voiceRecordMusic.uri = getMediaInfo().soundUri = Uri.fromFile(name);
                updateRecordVoiceCell();
                Preferences.getInstance().put("music:" + Music.Provider.VOICE_RECORD, voiceRecordMusic);
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.show(getContext(), R.string.unknown_error);
            } finally {
                try {
                    closer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        ((MainPage) getParentFragment()).setupToolbar();

        resumed = true;

        // Runs after the parent's setupToolbar, so this page's title, back arrow and color replace
        // the parent's.
        getToolbar().setTitle(R.string.music).setIconState(MaterialMenuDrawable.IconState.ARROW).setNavigationClickListener(this::onBackClick).setBackgroundColor(getColorSafe(R.color.studio_primary));
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // resumed stays true while the parent itself is still resumed.
        if (!((MainPage) getParentFragment()).isFragmentResumed()) {
            resumed = false;
        }
    }

    @Override
    public boolean onBackPressed() {
        ((MainPage) getParentFragment()).saveMusicPrefs();
        finishFragment(Activity.RESULT_OK);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callback and receiver set here are removed in onStop, so updates reach the page only
        // while it is started.
        getBgmTrack().setCallback(bgmStateCallback);

        registerReceiver(downloadReceiver
                , new String[]{"com.talrato.moment.FileDownload"});
    }

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast carries the file type, the item id under "data", the transfer event
            // and, for progress, a percentage.
            ExtraFileType type = (ExtraFileType) intent.getSerializableExtra("file_type");
            if (type == ExtraFileType.MUSIC && isAdded()) {
                MusicAdapter adapter = (MusicAdapter) mListView.getAdapter();
                String id = intent.getStringExtra("data");
                MusicAdapter.ViewHolder holder = null;
                // Only rows with a live view holder are updated; events for items not found or not
                // bound are dropped.
                int position = adapter.findPositionById(id);
                if (position >= 0) {
                    holder = (MusicAdapter.ViewHolder) mListView.findViewHolder(position);
                }
                if (holder != null) {

                    FileTransferEvent event = (FileTransferEvent) intent.getSerializableExtra("event");
                    switch (event) {
                        case START:
                            holder.download.setVisibility(View.GONE);
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            break;

                        case FAIL:
                            holder.download.setVisibility(View.VISIBLE);
                            holder.progressWheel.setVisibility(View.GONE);
                            break;

                        // A finished download is selected at once, then the list and the local
                        // cell are redrawn.
                        case COMPLETE:
                            holder.progressWheel.setVisibility(View.GONE);
                            notifySelected(adapter.getItem(position));
                            mListView.getAdapter().notifyDataSetChanged();
                            updateLocalMusicView();
                            break;

                        case PROGRESS:
                            int progress = intent.getIntExtra("progress", 0);
                            // Percent to degrees of the wheel
                            holder.progressWheel.setProgress((int) (3.6f * progress));
                            break;
                    }
                }
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();

        unregisterReceiver(downloadReceiver);

        getBgmTrack().setCallback(null);
    }

    /**
     * The session is paused and stopped before the chooser opens; the chooser is started only when
     * some activity can handle audio content, otherwise nothing opens.
     */
    protected void pickLocalMusic() {
        musicService.setPaused(true);
        musicService.stop();
        Intent musicPicker = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*");
        List<ResolveInfo> resInfo = getContext().getPackageManager().queryIntentActivities(musicPicker, PackageManager.GET_ACTIVITIES);
        if (!resInfo.isEmpty()) {
            Intent chooser = Intent.createChooser(musicPicker, getString(R.string.choose_your_music));
            startActivityForResult(chooser, REQUEST_CODE_CHOOSE_LOCAL_MUSIC);
        }
    }

    /**
     * Pauses playback like pickLocalMusic and opens the recorder page with this page's arguments;
     * its result arrives in onFragmentResult.
     */
    protected void recordVoice() {
        musicService.setPaused(true);
        musicService.stop();
        startFragmentForResult(new RecordVoicePage(), REQUEST_CODE_RECORD_VOICE, getArguments());
    }

    /**
     * The state moves to DOWNLOADING before the request and back to its previous value on failure;
     * each step is broadcast, so the receiver above updates the row. The application context is
     * captured because the callbacks can fire after this page is gone.
     */
    public void downloadMusic(Music music) {
        final Context context = getContext().getApplicationContext();
        final ManagedItem.State prev = music.state;
        music.state = ManagedItem.State.DOWNLOADING;
        Broadcasts.sendStart(context, ExtraFileType.MUSIC, music.id);

        // The remote path comes from the item's relative path, and the file is written to the
        // item's local file.
        DownloadManager2.getInstance(context).download(ExtraFileType.MUSIC, "https://content.example/" + music.getRelativePath(), music.getFile(), new DownloadManager2.DownloadCallback() {
            @Override
            public void onComplete(DownloadManager2.DownloadRequest r) {
                music.state = ManagedItem.State.DOWNLOADED;
                Broadcasts.sendComplete(context, ExtraFileType.MUSIC, music.id);
            }

            @Override
            public void onFail(DownloadManager2.DownloadRequest r) {
                music.state = prev;
                Broadcasts.sendFail(context, ExtraFileType.MUSIC, music.id);
            }

            @Override
            public void onProgress(DownloadManager2.DownloadRequest r, int progress) {
                Broadcasts.sendProgress(context, ExtraFileType.MUSIC, music.id, progress);
            }
        });
    }

    /**
     * Downloads the official list's JSON index and builds one Music per index from the parallel
     * arrays item, name and item_md5, so item[2], name[2] and item_md5[2] form the third entry. A
     * parse error or failed download yields an empty list, so the callback always receives a list,
     * through runWhenAdded.
     */
    public void fetchOfficialMusic(final ResultCallback<List<Music>> callback) {
        DownloadManager2.getInstance(getContext()).downloadWithRetry(ExtraFileType.TEXT,
                "https://content.example/other/music/info/music_0001.json",
                FileUtils.getFile(getContext(), "music_0001.json"),
                new DownloadManager2.DownloadCallback() {
                    @Override
                    public void onComplete(DownloadManager2.DownloadRequest r) {
                        try {
                            final List<Music> musicList = new ArrayList<>();
                            final JSONObject music = JsonFileIo.readJson(r.file);
                            final JSONArray mItems = music.getJSONArray("item");
                            final JSONArray mNames = music.getJSONArray("name");
                            final JSONArray mMd5s = music.getJSONArray("item_md5");

                            // The loop runs over the item array's length; a shorter name or md5
                            // array throws, and the catch below drops the whole list.
                            for (int i = 0, ni = mItems.length(); i < ni; ++i) {
                                musicList.add(new Music(Music.Provider.OFFICIAL, mItems.getString(i), mNames.getString(i), mMd5s.getString(i)));
                            }
                            runWhenAdded(() -> callback.onResult(musicList));
                        } catch (Exception e) {
                            e.printStackTrace();
                            runWhenAdded(() -> callback.onResult(new ArrayList<>()));
                        }
                    }

                    @Override
                    public void onFail(DownloadManager2.DownloadRequest r) {
                        runWhenAdded(() -> callback.onResult(new ArrayList<>()));
                    }
                }, new DownloadManager2.DownloadFilter() {
                    @Override
                    public boolean shouldRetry(final int attempt) {
                        // Only attempt 0 is retried, so the index is tried at most twice.
                        return attempt < 1;
                    }

                    // Retry once from the mirror
                    @Override
                    public boolean onRetry(final DownloadManager2.DownloadRequest r) {
                        // The retry points the same request at a mirror copy; returning true lets
                        // it proceed.
                        r.url = "https://s3-us-west-2.amazonaws.com/content.example/other/music/info/music_0001.json";
                        return true;
                    }
                }, new DownloadManager2.RetryPolicy(1));
    }
}
