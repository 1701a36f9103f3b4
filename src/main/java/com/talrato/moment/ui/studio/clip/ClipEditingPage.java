/*
 * Runs the clip editing screen: recorded clips sit in a draggable editor under a Unity projector
 * view, and the user can play, reorder and delete them before returning the final order to the
 * caller. Clip lists arrive through a broadcast receiver registered between onStart and onStop,
 * and thumbnails load on a background task before the editor adapter is set. Each edit is
 * forwarded to Unity through AndroidToUnity. Confirm sends the clip id order to Unity and finishes
 * with the mapped clips once Unity calls back; back cancels.
 */
package com.talrato.moment.ui.studio.clip;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.base.ContextAsyncTask;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.framework.unity.TalratoUnityActivity;
import com.talrato.moment.model.TalratoMediaInfo;
import com.talrato.moment.model.VideoClips;
import com.talrato.moment.service.PageTracker;
import com.talrato.moment.ui.studio.MainPage;
import com.talrato.moment.util.AnimationUtil;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.talrato.moment.widget.ProjectorView;
import com.talrato.moment.widget.editor.VideoClipsEditor;
import com.talrato.moment.widget.LoadingDialog;

import java.util.Collection;
import java.util.List;

/**
 * Page for previewing, reordering and deleting the recorded clips.
 */
public class ClipEditingPage extends LayerFragment {
  /**
   * Key for this page's playback tracking session.
   */
  final static private String TAG38 = ClipEditingPage.class.getSimpleName();
    
  @BindView(R.id.projector_view) ProjectorView mProjectorView;
  @BindView(R.id.display_mask) View mDisplayMask;
  @BindView(R.id.clip_editing_trashcan_panel) View mTrashcanPanel;
  @BindView(R.id.clip_editing_imageview_prompt) View mPromptView;
  @BindView(R.id.clip_editor) VideoClipsEditor mEditor;

  /**
   * Records the last requested trashcan state, so setTrashcanVisible animates only when the state
   * changes.
   */
  private boolean trashcanShown;
  /**
   * Started when the full clip range plays; stopped when playback finishes or the editor is left.
   */
  private PageTracker.PlaybackSession playbackTracker = PageTracker.get(TAG38);
  
  private final VideoClipsEditor.OnCellSelectChangeListener<VideoClips.VideoClip> cellSelectListener = this::focusClip;
  private final VideoClipsEditor.OnCellDragDropListener<VideoClips.VideoClip> cellDragListener = new VideoClipsEditor.OnCellDragDropListener<VideoClips.VideoClip>() {
    @Override
    public void onCellDragged(VideoClips.VideoClip clip, Rect r) {
      // dragged over the trashcan panel
      setTrashcanVisible(r.bottom > mTrashcanPanel.getTop());
    }

    @Override
    public boolean canDropAt(VideoClips.VideoClip clip, int dropIndex, Rect r) {
      // A drop counts as a delete when the dragged cell's bottom edge is below the trashcan
      // panel's top, the same test onCellDragged uses to show the panel.
      if (r.bottom > mTrashcanPanel.getTop()) {
        // Checked first so that get(0) inside getFirstClip is never called on an empty
        // list.
        if (mEditor.hasItems()) { 
          AndroidToUnity.setFocusClip(getFirstClip().clipId);
        }
        AndroidToUnity.deleteMovieClip(clip.clipId);
        setTrashcanVisible(false);
        // The delete branch returns true and the reorder branch returns false.
        return true;
      } else {
        // A move is sent only for a non-negative index that differs from the clip's current one. A
        // dropIndex of -1, or a drop at the clip's own index, sends nothing.
        if (dropIndex >= 0 && clip.index != dropIndex) {
          AndroidToUnity.moveClip(clip.clipId, dropIndex);
        }
        return false;
      }
    }
  };

  /**
   * Selecting a cell focuses that clip in Unity and records its id for playClips. Deselecting
   * clears the id and refocuses Unity on the first editor item.
   */
  private void focusClip(VideoClips.VideoClip clip, boolean focus) {
    focusClipId = focus ? clip.clipId : null;
    if (clip != null) {
      AndroidToUnity.setFocusClip(focus ? clip.clipId : getFirstClip().clipId);
    }
  }

  /**
   * With a selected clip, the start and end ids are equal and only that clip plays; otherwise the
   * range runs from the first to the last editor item. Only the full-range case starts
   * playbackTracker, and an empty editor plays nothing.
   */
  private void playClips(View view) {
    if (!mEditor.getItems().isEmpty()) {
      String clipIdStart, clipIdEnd;
      if (null != focusClipId) {
        clipIdStart = clipIdEnd = focusClipId;
      } else {
        clipIdStart = getFirstClip().clipId;
        clipIdEnd = getLastClip().clipId;
        playbackTracker.start();
      }
      hidePromptAnimated();
      AndroidToUnity.playClip(clipIdStart, clipIdEnd);
    }
  }

  /**
   * Id of the selected clip, or null when no cell is selected.
   */
  protected String focusClipId;
   
  private final View.OnClickListener promptClickListener = this::playClips;

  private final BroadcastReceiver clipReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Handles the same two actions that onStart registers the receiver for.
      switch (intent.getAction()) {
        case "com.talrato.moment.GetVideoClips" :
          // Stores the received list so that confirm can send its order, then loads it into the
          // editor.
          loadClips(clips = intent.getParcelableExtra("data"));
          break;
        case "com.talrato.moment.ClipPlayingFinished" :
          // Playback has ended, so the prompt that playClips hid is shown again for another play.
          mPromptView.setVisibility(View.VISIBLE);
          playbackTracker.stop();
          break;
      }
    }
  };

  /**
   * Last clip list received by broadcast; while it is null, confirm falls back to plain back
   * navigation.
   */
  private VideoClips clips;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final TalratoMediaInfo track = getArguments().getParcelable("media");
    // Binds the media info from the "media" argument to the playback session.
    playbackTracker.bind(getContext(), track);
  }
  
  static boolean consumeTouch2(View v, MotionEvent event) {
    return true;
  }

  @Override
  protected void setContentView2(ViewGroup parent, Bundle savedInstanceState) {
    // prevent click from bubbling up
    inflateView(R.layout.clip_editing_page, parent, false).setOnTouchListener(ClipEditingPage::consumeTouch2);
    mPromptView.setOnClickListener(promptClickListener);
    mEditor.setOnCellSelectChangeListener(cellSelectListener);
    mEditor.setOnCellDragDropListener(cellDragListener);
    getToolbar().setTitle(R.string.editing_talrato).setIconState(MaterialMenuDrawable.IconState.ARROW).setNavigationClickListener(this::onNavigationIconClick).setBackgroundColor(getColorSafe(R.color.studio_primary));
  }
  
  private void onNavigationIconClick(View v) {
    onBackPressed();
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ((TalratoUnityActivity) getActivity()).attachUnityView((ViewGroup) mProjectorView.getBindingView());
    AndroidToUnity.enterRecordEditor(this::enableEditor);
  }
  
  private void enableEditor(Void v) {
    mEditor.setEnabled(true);
  }

  @Override
  public void onLayoutRotated(boolean landscape) {
    super.onLayoutRotated(landscape);
    int paddingOffset = 0;
    // On large screens the preview is square: three quarters of the screen height in landscape or
    // two thirds of the width in portrait, minus 48dp. For example, a 1200px-wide portrait screen
    // where dpToPx(48) is 96 gives 800 - 96 = 704px.
    if (isLargeScreen()) {
      mProjectorView.setViewPadding(ScreenUtil.dpToPx(32));
      final int wh = (landscape ? 3 * ScreenUtil.getScreenHeight() / 4 : 2 * ScreenUtil.getScreenWidth() / 3) - ScreenUtil.dpToPx(48);
      mProjectorView.setBindingViewSize(wh, wh);
    } else {
      paddingOffset = ScreenUtil.dpToPx(8);
    }
    // Editor cells start below the projector's binding rect, plus 8dp on smaller screens.
    mEditor.setCellsMarginTop(paddingOffset + mProjectorView.getBindingRect().height());
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.confirm, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.menu_confirm :
      // With no received list there is no order to send, so confirm behaves like back.
      if (clips == null)
        onBackPressed();
      else
        sendClipOrder();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onBackPressed() {
    // Cancel path: finishes with RESULT_CANCELED, tears down the editor state and reports the back
    // press as handled.
    finishFragment(Activity.RESULT_CANCELED);
    leaveEditor();
    return true;
  }

  private void sendClipOrder() {
    // Copies the clip ids in list order for Unity; deliverClips runs from Unity's callback.
    String[] clipsId = new String[clips.clips.size()];
    for (int i = 0; i < clipsId.length; i++) {
      clipsId[i] = clips.clips.get(i).clipId;
    }
    AndroidToUnity.setCurrentMovieClipArray(clipsId, this::deliverClips);
    // An empty list also tells the parent MainPage to clear its recording.
    if (clips.clips.isEmpty()) {
      ((MainPage) getParentFragment()).clearRecording(false);
    }
  }

  /**
   * Builds a new VideoClips from each stored clip mapped through the ClipMapperFactory mapper, and
   * returns it under "data" with RESULT_OK.
   */
  private void deliverClips(Void v) {
    leaveEditor();
    final VideoClips clips = VideoClips.create();
    if (this.clips != null) {
      clips.clips.addAll((Collection) Pipeline.of(this.clips.clips).map(ClipMapperFactory.create()).collect(Collectors.toList()));
    }
    Bundle bundle = new Bundle();
    bundle.putParcelable("data", clips);
    finishWithResult(Activity.RESULT_OK, bundle);
  }

  private void leaveEditor() {
    // Shared by cancel and confirm: stops playback tracking, covers the display with the mask,
    // tells Unity to leave the editor and restarts the main page's tracking session.
    playbackTracker.stop();
    mDisplayMask.setVisibility(View.VISIBLE);
    AndroidToUnity.leaveRecordEditor();
    PageTracker.get(MainPage.TAG33).start();
  }

  private void loadClips(VideoClips clips) {
    // A null or empty list shows the no-clip icon on a disabled prompt and skips the background
    // load.
    if (clips == null || clips.isEmpty()) {
      mDisplayMask.setVisibility(View.VISIBLE);
      mPromptView.setBackgroundResource(R.drawable.no_clip_icon);
      mPromptView.setVisibility(View.VISIBLE);
      mPromptView.setEnabled(false);
      return;
    }
    final ContextAsyncTask<VideoClips, Void, VideoClips, Activity> task = new ContextAsyncTask<VideoClips, Void, VideoClips, Activity>(getActivity()) {
      @Override
      protected VideoClips doInBackground(Activity context, VideoClips... args) {
        // Thumbnails load only while the fragment is attached, because getResources needs it;
        // otherwise the clips come back without thumbnails.
        if (ClipEditingPage.this.isAdded()) {
          int width = ClipEditingPage.this.getResources().getDimensionPixelOffset(R.dimen.video_clip_width);
          for (VideoClips.VideoClip clip : args[0]) {
            clip.thumbnail = VideoClips.loadThumbnail(context, clip.previewPath, width);
          }
        }
        return args[0];
      }

      @Override
      protected void onPreExecute(Activity context) {
        LoadingDialog.show(ClipEditingPage.this.getContext());
      }

      @Override
      protected void onPostExecute(Activity context, VideoClips result) {
        // If the page was detached during loading, the new clips are closed and discarded instead
        // of shown.
        if (!ClipEditingPage.this.isAdded()) {
          for (VideoClips.VideoClip clip : result) {
            clip.close();
          }
          LoadingDialog.dismiss();
          return;
        }
        // Clips from an earlier load are closed before the adapter is replaced, so each list is
        // released once.
        for (VideoClips.VideoClip clip : (List<VideoClips.VideoClip>) mEditor.getItems()) {
          clip.close();
        }
        mEditor.setAdapter(new ClipsAdapter(ClipEditingPage.this, result.clips));
        mDisplayMask.setVisibility(View.GONE);
        mPromptView.setVisibility(View.VISIBLE);
        LoadingDialog.dismiss();
      }
    };
    task.execute(new VideoClips[]{clips});
  }

  private VideoClips.VideoClip getFirstClip() {
    return (VideoClips.VideoClip) mEditor.getItems().get(0);
  }

  private VideoClips.VideoClip getLastClip() {
    // Both helpers index into the editor items and need at least one item.
    return (VideoClips.VideoClip) mEditor.getItems().get(mEditor.getItems().size() - 1);
  }

  private void hidePrompt(Animation animation) {
    mPromptView.setVisibility(View.GONE);
  }

  void hidePromptAnimated() {
    AnimationUtil.animateOut(mPromptView, null, this::hidePrompt);
  }

  void setTrashcanVisible(boolean visible) {
    // The XOR is true only when the requested state differs from trashcanShown, so repeated drag
    // events with the same result start no new animation.
    if (trashcanShown ^ visible) {
      trashcanShown = visible;
      if (visible) {
        AnimationUtil.animateIn(mTrashcanPanel, this::showTrashcan, null);
      } else {
        AnimationUtil.animateOut(mTrashcanPanel, null, this::hideTrashcan);
      }
    }
  }
  
  private void showTrashcan(Animation animation) {
    mTrashcanPanel.setVisibility(View.VISIBLE);
  }

  private void hideTrashcan(Animation animation) {
    // INVISIBLE rather than GONE keeps the panel's layout space, so its getTop stays valid for the
    // drop test while it is hidden.
    mTrashcanPanel.setVisibility(View.INVISIBLE);
  }
  
  @Override
  public void onStart() {
    super.onStart();
    // The receiver is live only between onStart and onStop, so broadcasts sent while the page is
    // stopped are not handled.
    registerReceiver(clipReceiver, "com.talrato.moment.GetVideoClips", "com.talrato.moment.ClipPlayingFinished");
  }

  @Override
  public void onStop() {
    super.onStop();
    unregisterReceiver(clipReceiver);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the clips the editor still holds when the page is destroyed.
    for (VideoClips.VideoClip clip : (List<VideoClips.VideoClip>) mEditor.getItems()) {
      clip.close();
    }
  }
}
