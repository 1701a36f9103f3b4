/*
 * Binds MusicPage's view fields to views in the page's layout and clears them again later. bind
 * looks up each required view by its id through the Finder, casts it to the field's type where the
 * field is not a plain View, and stores it on the target. It returns an Unbinder that keeps the
 * target until unbind nulls every field bind had set. bind must run before the page touches these
 * fields, and each returned Unbinder can be unbound only once.
 */
package com.talrato.moment.ui.studio.music;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class MusicPage$$ViewBinder<T extends com.talrato.moment.ui.studio.music.MusicPage> implements ViewBinder<T> {
  /**
   * Each lookup passes a description of its field, so a missing id fails with a message that names
   * the field rather than only the id.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    BaseUnbinder<T> unbinder = createUnbinder(target);

    View view;
    view = finder.findRequiredView(source, R.id.local_music_cell, "field 'mLocalMusicView'");
    // mLocalMusicView and mRecordVoiceView are declared as plain View, so they are stored without
    // a cast.
    target.mLocalMusicView = view;
    view = finder.findRequiredView(source, R.id.local_music_cell_imageview_icon, "field 'mLocalMusicIcon'");
    target.mLocalMusicIcon = finder.castView(view, R.id.local_music_cell_imageview_icon, "field 'mLocalMusicIcon'");
    view = finder.findRequiredView(source, R.id.local_music_cell_textview_name, "field 'mLocalMusicName'");
    target.mLocalMusicName = finder.castView(view, R.id.local_music_cell_textview_name, "field 'mLocalMusicName'");
    view = finder.findRequiredView(source, R.id.local_music_cell_textview_time, "field 'mLocalMusicTime'");
    target.mLocalMusicTime = finder.castView(view, R.id.local_music_cell_textview_time, "field 'mLocalMusicTime'");
    view = finder.findRequiredView(source, R.id.local_music_cell_checkbox_mute, "field 'mLocalMusicMute'");
    target.mLocalMusicMute = finder.castView(view, R.id.local_music_cell_checkbox_mute, "field 'mLocalMusicMute'");
    view = finder.findRequiredView(source, R.id.audio_editor, "field 'mAudioEditor'");
    target.mAudioEditor = finder.castView(view, R.id.audio_editor, "field 'mAudioEditor'");
    view = finder.findRequiredView(source, R.id.record_voice_cell, "field 'mRecordVoiceView'");
    target.mRecordVoiceView = view;
    view = finder.findRequiredView(source, R.id.record_voice_cell_imageview_icon, "field 'mRecordVoiceIcon'");
    target.mRecordVoiceIcon = finder.castView(view, R.id.record_voice_cell_imageview_icon, "field 'mRecordVoiceIcon'");
    view = finder.findRequiredView(source, R.id.record_voice_cell_textview_name, "field 'mRecordVoiceName'");
    target.mRecordVoiceName = finder.castView(view, R.id.record_voice_cell_textview_name, "field 'mRecordVoiceName'");
    view = finder.findRequiredView(source, R.id.record_voice_cell_button_cancel, "field 'mRecordVoiceCancel'");
    target.mRecordVoiceCancel = finder.castView(view, R.id.record_voice_cell_button_cancel, "field 'mRecordVoiceCancel'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");

    return unbinder;
  }

  /**
   * Subclasses can override this to return an unbinder whose clearFields also resets extra fields.
   */
  protected BaseUnbinder<T> createUnbinder(T target) {
    return new BaseUnbinder<T>(target);
  }

  protected static class BaseUnbinder<T extends com.talrato.moment.ui.studio.music.MusicPage> implements Unbinder {
    private T target;

    protected BaseUnbinder(T target) {
      this.target = target;
    }

    /**
     * target is nulled after clearing, so a second call finds it null and throws instead of
     * clearing twice.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      this.target = null;
    }

    /**
     * Nulls the same eleven fields that bind set, so the page holds no views once its layout is
     * gone.
     */
    protected void clearFields(T target) {
      target.mLocalMusicView = null;
      target.mLocalMusicIcon = null;
      target.mLocalMusicName = null;
      target.mLocalMusicTime = null;
      target.mLocalMusicMute = null;
      target.mAudioEditor = null;
      target.mRecordVoiceView = null;
      target.mRecordVoiceIcon = null;
      target.mRecordVoiceName = null;
      target.mRecordVoiceCancel = null;
      target.mListView = null;
    }
  }
}
