/*
 * Records a voice track over a playing video preview and returns the saved file's URI as the page
 * result. The record button cycles the page through initial, recording and stopped states.
 * setState drives the recorder, the blinking button, the progress bar and the "voice" playback
 * channel. While recording, a Handler ticks every 100 ms to advance the bar and stops the take at
 * its maximum. A broadcast receiver, registered between onStart and onStop, sets the record limit
 * from clip data and restarts playback, and the lifecycle callbacks pause and resume the Unity
 * frames and release the recorder and player.
 */
package com.talrato.moment.ui.studio.music;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.framework.unity.TalratoUnityActivity;
import com.talrato.moment.model.VideoClips;
import com.talrato.moment.model.enums.StudioMode;
import com.talrato.moment.service.PageTracker;
import com.talrato.moment.util.ExtAudioRecorder;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.ToastHelper;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.talrato.moment.widget.ProjectorView;

import java.io.File;
import java.io.IOException;

public class RecordVoicePage extends LayerFragment implements Handler.Callback {

  private static final String tag = RecordVoicePage.class.getSimpleName();
  /**
   * Every take overwrites this one file, which all instances share.
   */
  private static final File audioFile = FileUtils.getFile("audio_record.wav");

  private PageTracker.PlaybackSession player = PageTracker.obtain(tag);

  /**
   * 0 is initial, 1 is recording and 2 is stopped, as in setState's cases.
   */
  private int state = 0;
  private long startTime;
  private ExtAudioRecorder recorder;
  private StudioMode mode;
  private ObjectAnimator blinkAnimator;
  /**
   * Set in onPause and cleared in onResume; a stop while it is true loads the take but starts no
   * playback.
   */
  private boolean inBackground;
  private final Handler handler = new Handler(this);
  /**
   * Counted in the progress bar's tenth-of-a-second units. It stays 0 until a GetVideoClips
   * broadcast arrives, so without one the limit is hit on the first tick.
   */
  private int recordLimit;
  private boolean limitReached;
  @BindView(R.id.progressbar) ProgressBar mProgressbar;
  @BindView(R.id.projector_view) ProjectorView mProjectorView;
  @BindView(R.id.voice_record_page_button_record) Button mRecordButton;

  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (!isAdded()) return;

      switch (intent.getAction()) {
        case "com.talrato.moment.GetVideoClips":
          VideoClips clips = intent.getParcelableExtra("data");
          // Integer division truncates before scaling: 900 frames gives 30 * 10 = 300, reached 30
          // s into a take, and 59 frames gives 10.
          recordLimit = (clips.totalFrames / 30) * 10;
          break;
        case "com.talrato.moment.ReplayMusic":
          player.restart();
          break;
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mode = (StudioMode) getArguments().getSerializable("mode");
  }

  @Override
  protected void setContentView2(ViewGroup parent, Bundle state) {
    // NORMAL mode gets the plain layout; any other mode gets the VR one.
    inflateView(StudioMode.NORMAL == mode ? R.layout.record_voice_page : R.layout.record_voice_page_vr, parent, false);
    mRecordButton.setOnClickListener(this::onRecordButtonClick);

    // Fades the button from opaque to clear over one second and repeats until setState ends it.
    blinkAnimator = ObjectAnimator.ofFloat(mRecordButton, View.ALPHA, 1, 0).setDuration(1000);
    blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
    blinkAnimator.addListener(new Animator.AnimatorListener() {
      int[] frames = { R.drawable.voice_stop_btn, R.drawable.voice_stop_btn_press };
      int frameIndex = 0;

      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        mRecordButton.setAlpha(1);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
        // On each repeat the background alternates between the two stop drawables. frameIndex
        // keeps counting across takes.
        mRecordButton.setBackgroundResource(frames[frameIndex++ % frames.length]);
      }
    });

    // Uses tenths of a second to match handleMessage, so a duration of 15 gives a maximum of 150.
    mProgressbar.setMax(getArguments().getInt("video_duration") * 10);
  }

  private void onRecordButtonClick(View view) {
    // Increments the field itself before wrapping: 0→1 records and 1→2 stops. From 2 the field
    // becomes 3, which wraps to 0, and setState then stores 0.
    int step = ++state % 3;
    setState(step);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ((TalratoUnityActivity) getActivity()).attachUnityView((ViewGroup) mProjectorView.getBindingView());
    getToolbar().setTitle(R.string.record_voice).setIconState(MaterialMenuDrawable.IconState.ARROW)
        .setNavigationClickListener(this::onNavigationClick)
        .setBackgroundColor(getColorSafe(R.color.studio_primary));
    setState(0);
  }

  private void onNavigationClick(View view) {
    onBackPressed();
  }

  @Override
  public boolean onBackPressed() {
    // Stopping first moves state to 2, so a page left mid-take returns RESULT_OK; only an
    // untouched or reset page cancels. The URI is attached either way.
    if (state == 1) setState(2); // set STOP if recording
    Bundle bundle = new Bundle();
    bundle.putParcelable("uri", Uri.fromFile(audioFile));
    finishWithResult(state == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, bundle);

    ((TalratoUnityActivity) getActivity()).detachUnityView();
    return true;
  }

  @Override
  public void onResume() {
    super.onResume();
    inBackground = false;
  }

  @Override
  public void onPause() {
    super.onPause();
    inBackground = true;
  }

  @Override
  public void onStart() {
    super.onStart();
    registerReceiver(receiver, "com.talrato.moment.GetVideoClips", "com.talrato.moment.ReplayMusic");
    AndroidToUnity.frameResume();
    AndroidToUnity.playRecordData();

    player.restart();
  }

  @Override
  public void onStop() {
    super.onStop();
    unregisterReceiver(receiver);
    // A take still running when the page leaves view is stopped here. inBackground is already true
    // from onPause, so this stop does not restart playback.
    if (state == 1) setState(2); // set STOP if recording
    player.pause();
    AndroidToUnity.stopPlayRecordData();
    AndroidToUnity.framePause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (recorder != null) recorder.release();
    player.release();
  }

  @Override
  public void onLayoutRotated(boolean portrait) {
    super.onLayoutRotated(portrait);
    if (StudioMode.NORMAL == mode) mProjectorView.setViewPadding(isLargeScreen() ? ScreenUtil.dpToPx(40f) : 0);
  }

  @Override
  public boolean handleMessage(Message msg) {
    if (state == 1) {
      // Elapsed milliseconds times 0.01 gives tenths of a second, so 2,500 ms gives 25.
      int ms = (int) ((System.currentTimeMillis() - startTime) * .01f);
      // The first tick at or past recordLimit pauses the Unity frames once, and recording
      // continues until the bar's maximum ends the take. On that first limit tick the maximum is
      // not checked.
      if (ms >= recordLimit && !limitReached) {
        limitReached = true;
        AndroidToUnity.framePause();
      } else if (ms >= mProgressbar.getMax()) {
        ms = mProgressbar.getMax();
        setState(2);
      }

      mProgressbar.setProgress(ms);
      // Reschedules itself every 100 ms; the chain stops on the first tick after state leaves 1.
      handler.sendEmptyMessageDelayed(0, 100);
    }
    return false;
  }

  private boolean resetAudioFile() {
    try {
      audioFile.delete();
      // Succeeds only if a new empty file is created. A false result or an IOException makes
      // setState show an error toast instead of recording.
      if (audioFile.createNewFile()) return true;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }

  private void setState(int state) {
    this.state = state;
    switch (state) {
      case 0: // INITIAL
        limitReached = false;
        // Resetting the channel drops the previous take from playback.
        player.channel("voice").reset();

        mProgressbar.setProgress(0);
        blinkAnimator.end();
        mRecordButton.setBackgroundResource(R.drawable.voice_record_btn);
        break;
      case 1: // RECORD
        if (resetAudioFile()) {
          // The recorder is set up and started off the main thread, and onPostExecute publishes it
          // back on the main thread.
          new AsyncTask<Void, Void, ExtAudioRecorder>() {
            @Override
            protected ExtAudioRecorder doInBackground(Void... params) {
              ExtAudioRecorder newRecorder = ExtAudioRecorder.getInstance(false);
              newRecorder.setOutputFile(audioFile.getPath());
              newRecorder.prepare();
              newRecorder.start();
              return newRecorder;
            }

            @Override
            protected void onPostExecute(ExtAudioRecorder newRecorder) {
              // If the page was stopped or reset before the recorder was ready, the late recorder
              // is stopped and released instead of kept.
              if (RecordVoicePage.this.state != 1) {
                newRecorder.stop();
                newRecorder.release();
                return;
              }
              recorder = newRecorder;
              // The clock starts only once recording has begun, so setup time doesn't count toward
              // the limit or the bar.
              startTime = System.currentTimeMillis();
              handler.sendEmptyMessage(0);
              blinkAnimator.start();
              mRecordButton.setBackgroundResource(R.drawable.voice_stop_btn);
              AndroidToUnity.playRecordData();
            }
          }.execute();
        } else {
          ToastHelper.show(getActivity(), R.string.unknown_error);
        }
        break;
      case 2: // STOP
        blinkAnimator.end();
        mRecordButton.setBackgroundResource(R.drawable.voice_cancel_btn);
        // Null if stop came during setup; the AsyncTask's state check then disposes of that
        // recorder.
        if (recorder != null) {
          recorder.stop();
          recorder.release();
          recorder = null;
        }
        player.channel("voice").load(getContext(), Uri.fromFile(audioFile));
        // Playback and the Unity frames resume only while the page is in the foreground.
        if (!inBackground) {
          player.play();
          AndroidToUnity.frameResume();
          AndroidToUnity.playRecordData();
        }
        break;
    }
  }
}
