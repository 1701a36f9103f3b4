/*
 * Builds a paged tutorial screen. onCreateContent creates one page view per entry of the tutorial
 * picture array, each with an optional picture, a subject, a description and an optional looping
 * video, plus a matching row of indicator dots, and gives the pages to a ViewPager. The page
 * change listener lights the shown page's dot, resumes its video and switches the button between
 * the next and start labels. Start reopens TalratoActivity and finishes this one. On pause, a
 * video's position is saved in the view's tag and restored on resume; videos are stopped before
 * leaving the screen or destroying it.
 */
package com.talrato.moment.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.util.ViewRecycler;

public class TutorialPage extends TalratoFragment {
  public static final String TAG3 = TutorialPage.class.getSimpleName();

  /**
   * Stops every video first, then moves one page on; the page change listener starts the new
   * page's video.
   */
  private final OnClickListener nextClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      stopAllVideos();
      pager.setCurrentItem(pager.getCurrentItem() + 1);
    }
  };

  private final OnClickListener startClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      stopAllVideos();
      Intent intent = new Intent(getActivity(), TalratoActivity.class);
      // CLEAR_TOP removes activities above an existing TalratoActivity, and finishing this
      // activity removes the tutorial itself.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      getActivity().finish();
    }
  };

  /**
   * Page views in resource array order; video views are looked up in them by page index.
   */
  View[] pages;
  private Button nextButton;
  ViewPager pager;

  @Override
  protected final void onCreateContent(ViewGroup container, Bundle savedState) {
    inflateContent(R.layout.tutorial_page, container);

    this.nextButton = (Button)findView(R.id.tutorial_page_button_start);

    TypedArray picsArr = getResources().obtainTypedArray(R.array.tutorial_pics);
    TypedArray videosArr = getResources().obtainTypedArray(R.array.tutorial_videos);
    String[] subjectArr = getResources().getStringArray(R.array.tutorial_subject);
    String[] descArr = getResources().getStringArray(R.array.tutorial_description);

    // dot indicator
    LinearLayout dotContainer = (LinearLayout)findView(R.id.tutorial_page_dot_indicator);

    // The picture array's length sets the page count. The subject and description arrays must have
    // at least that many entries, or indexing them below throws.
    pages = new View[picsArr.length()];

    for (int i = 0; i < pages.length; i++) {
      ImageView dot = new ImageView(getActivity());
      dot.setImageResource(R.drawable.selector_dot);
      dot.setPadding(20, 0, 20, 0);
      dot.setEnabled(i == 0); // default: first dot is enabled

      dotContainer.addView(dot);

      // init view pages
      View view = LayoutInflater.from(getActivity()).inflate(R.layout.tutorial_page_item, null);
      pages[i] = view;

      // A zero resource id means the page has no picture, so the image view gets null.
      Drawable pic = (picsArr.getResourceId(i, 0) != 0) ? picsArr.getDrawable(i) : null;
      ((ImageView)view.findViewById(R.id.tutorial_imageview_pic)).setImageDrawable(pic);

      ((TextView)view.findViewById(R.id.tutorial_textview_subject)).setText(subjectArr[i]);
      ((TextView)view.findViewById(R.id.tutorial_textview_description)).setText(descArr[i]);

      // video
      final int videoId = videosArr.getResourceId(i, 0);
      // Only pages with a video show the video view. pauseVideo and resumeVideo skip views that
      // are not visible.
      if (videoId != 0) {
        final VideoView videoView = (VideoView)view.findViewById(R.id.tutorial_videoview);
        videoView.setVisibility(View.VISIBLE);
        // Builds an android.resource URI from the package name and the raw resource id.
        videoView.setVideoURI(Uri.parse("android.resource://" + AppContext.getInstance().getPackageName() + "/" + videoId));
        videoView.setZOrderMediaOverlay(true);
        // Seeks back to 0 and starts again on completion, so the video loops.
        videoView.setOnCompletionListener(new OnCompletionListener() {
          public void onCompletion(MediaPlayer mp) {
            videoView.seekTo(0);
            videoView.start();
          }
        });
      }
    }

    // view pager
    this.pager = (ViewPager)findView(R.id.tutorial_page_viewpager);

    pager.setAdapter(new TutorialPagerAdapter(this, pages));
    pager.setOnPageChangeListener(new TutorialPageChangeListener(this, dotContainer));

    // Sets the first page's button. With a single page it already shows start.
    updateButton(0);
    // The arrays are recycled only after every value has been read from them.
    picsArr.recycle();
    videosArr.recycle();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only the page the pager currently shows is resumed, from its saved position if there is one.
    resumeVideo(currentVideo());
  }

  @Override
  public void onPause() {
    super.onPause();
    pauseVideo(currentVideo());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Playback stops before the page views go to ViewRecycler.
    stopAllVideos();
    for (View page : pages) ViewRecycler.recycle(page);
  }

  final void stopAllVideos() {
    // Stops the video view on every page, including hidden ones.
    for (int i = 0; i < pages.length; i++) getVideoView(i).stopPlayback();
  }

  private static void pauseVideo(VideoView videoView) {
    if (videoView.getVisibility() == View.VISIBLE) {
      if (videoView.isPlaying()) videoView.pause();
      // Saves the position as an Integer tag even when the video was not playing; resumeVideo
      // reads it back.
      videoView.setTag(videoView.getCurrentPosition()); // save position
    }
  }

  private static void resumeVideo(VideoView videoView) {
    if (videoView.getVisibility() == View.VISIBLE) {
      Object position = videoView.getTag();
      // With no saved position, start() runs without seeking.
      if (position != null) videoView.seekTo((Integer) position);
      videoView.start();
    }
  }

  private void updateButton(int index) {
    // Every page except the last gets next. For example, with 4 pages, indexes 0 to 2 show next
    // and index 3 shows start.
    if (index < pages.length - 1) {
      nextButton.setText(R.string.next);
      nextButton.setOnClickListener(nextClickListener);
    }
    else {
      nextButton.setText(R.string.start);
      nextButton.setOnClickListener(startClickListener);
    }
  }

  private VideoView currentVideo() {
    return getVideoView(pager.getCurrentItem());
  }

  final VideoView getVideoView(int index) {
    return (VideoView)pages[index].findViewById(R.id.tutorial_videoview);
  }

  /**
   * Follows the pager: the dot of the shown page is lit, its video plays, and the button reads
   * Start on the last page.
   */
  static class TutorialPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final TutorialPage page;
    private final LinearLayout dotContainer;

    TutorialPageChangeListener(TutorialPage page, LinearLayout dotContainer) {
      this.page = page;
      this.dotContainer = dotContainer;
    }

    @Override
    public void onPageSelected(int position) {
      // Enables only the dot whose index matches the selected page.
      for (int i = 0; i < dotContainer.getChildCount(); i++) dotContainer.getChildAt(i).setEnabled(i == position);
      // Starts the selected page's video, from its saved tag position if it was paused before.
      resumeVideo(page.getVideoView(position));
      page.updateButton(position);
    }
  }
}
