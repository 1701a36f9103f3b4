/*
 * A RelativeLayout that inflates a play/pause image and a seek bar and keeps the bar in step with
 * a Music object's seekTo position. A click on the image flips between PLAY and STOP. Touching the
 * seek bar switches to STOP, and releasing it switches back to PLAY. Each real state change may
 * notify an OnStateChangeListener and schedules the image's selected flag on the main handler.
 * Progress changes go to an OnSeekBarTouchListener.
 */
package com.talrato.moment.widget.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.model.Music;

public class AudioEditor extends RelativeLayout {

  public static enum SeekState {
    STOP, PLAY
  }

  public static interface OnStateChangeListener {
    void onStopped(Music seekMusic);

    void onPlaying(Music forMusic);
  }

  public static interface OnSeekBarTouchListener {
    void onSeekProgress(Music seekMusic);
  }

  private OnStateChangeListener onStateChangeListener;
  public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
    this.onStateChangeListener = onStateChangeListener;
  }

  private OnSeekBarTouchListener seekBarTouchListener;
  public void setOnSeekBarTouchListener(OnSeekBarTouchListener seekBarTouchListener) {
    this.seekBarTouchListener = seekBarTouchListener;
  }

  private Music music;
  public void setMusic(Music music) {
    this.music = music;
  }

  private int duration;
  /**
   * Needs onFinishInflate to have run and setMusic to have been called, since music.seekTo is read
   * every time. Example: max 100 changed to 200 with seekTo 50 gives progress 0, then max 200,
   * then progress 50.
   */
  public void setMaxDuration(int duration) {
    if (seekBar.getMax() != duration) {
      this.duration = duration;
      seekBar.setProgress(0);
      seekBar.setMax(duration);
    }

    seekBar.setProgress(music.seekTo);
  }
  public int getDuration() {
    return duration;
  }

  private ImageView playPauseView;
  private SeekBar seekBar;

  /**
   * Starts as PLAY, so the first click or touch moves to STOP.
   */
  private SeekState buttonState = SeekState.PLAY;

  public AudioEditor(Context context) {
    super(context);
  }

  public AudioEditor(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AudioEditor(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    LayoutInflater.from(getContext()).inflate(R.layout.audio_editor, this);

    seekBar = (SeekBar) findViewById(R.id.audio_editor_seekbar);
    playPauseView = (ImageView) findViewById(R.id.audio_editor_image);
    playPauseView.setOnClickListener(this::togglePlayback);

    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress <= seekBar.getMax() || progress >= 0) {
          // Only user drags write the position back; progress set from code leaves seekTo alone.
          if (music != null && fromUser) {
            music.seekTo = progress;
          }
          // Runs for user and code changes alike, and music may be null here.
          if (AudioEditor.this.seekBarTouchListener != null)
            seekBarTouchListener.onSeekProgress(music);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // Snaps the bar to the stored position before dragging begins, then stops and notifies
        // onStopped.
        if (music != null) seekBar.setProgress(music.seekTo);
        setButtonState(SeekState.STOP);
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // seekTo now holds the last dragged position, so the bar settles there before playback
        // resumes and onPlaying fires.
        if (music != null) seekBar.setProgress(music.seekTo);
        setButtonState(SeekState.PLAY);
      }
    });
  }

  private void togglePlayback(View view) {
    setButtonState(buttonState == SeekState.PLAY ? SeekState.STOP : SeekState.PLAY);
  }

  public void setButtonState(SeekState newState) {
    setButtonState(newState, true);
  }

  /**
   * Passing fireEvent false changes the button without calling the state listener.
   */
  public void setButtonState(SeekState newState, boolean fireEvent) {
    // Asking for the current state does nothing and fires no event.
    if (buttonState != newState) {
      buttonState = newState;

      switch (newState) {
        case STOP:
          // The selected flag is changed 10 ms later on the main handler, while the listener is
          // called at once. STOP sets the image selected, PLAY clears it.
          ApplicationLoader.mainHandler.postDelayed(() -> showSelected(), 10);

          if (fireEvent && onStateChangeListener != null)
            onStateChangeListener.onStopped(music);
          break;
        case PLAY:
          ApplicationLoader.mainHandler.postDelayed(() -> hideSelected(), 10);

          if (fireEvent && onStateChangeListener != null)
            onStateChangeListener.onPlaying(music);
          break;
      }
    }
  }

  final void showSelected() {
    playPauseView.setSelected(true);
  }

  final void hideSelected() {
    playPauseView.setSelected(false);
  }
}
