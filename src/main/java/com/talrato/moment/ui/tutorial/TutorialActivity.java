/*
 * Builds a paged walkthrough with one page per entry of the picture array. setupViews inflates
 * each page with its picture, subject and description, shows a video view only for pages that have
 * a video resource, and adds one indicator dot per page. A ViewPager shows the pages, and
 * PageChangeListener keeps the dots, the videos and the bottom button in step with it. Lifecycle
 * callbacks pause and resume the shown page's video. Between those calls the playback position is
 * kept in the view's tag.
 */
package com.talrato.moment.ui.tutorial;

import android.app.AlertDialog;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.TalratoFragmentActivity;
import com.talrato.moment.ui.TutorialPagerAdapter;
import com.talrato.moment.util.ViewCleaner;

public class TutorialActivity extends TalratoFragmentActivity {
  public final static String TAG = TutorialActivity.class.getSimpleName();

  ViewPager viewPager;
  /**
   * Page views indexed by pager position. videoViewAt and the listener look pages up here by that
   * index.
   */
  View[] pages;

  private Button startButton;

  @Override
  public void onBackPressed() {
    new AlertDialog.Builder(this).setMessage(R.string.exit_app).setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.ok, new ExitConfirmListener(this)).create().show();
  }

  @Override
  protected final void setupViews() {
    setContentView(R.layout.activity_tutorial);

    startButton = (Button) findViewById(R.id.tutorial_button_start);

    TypedArray ta = getResources().obtainTypedArray(R.array.tutorial_pics);
    TypedArray va = getResources().obtainTypedArray(R.array.tutorial_videos);
    String[] subjects = getResources().getStringArray(R.array.tutorial_subject);
    String[] descriptions = getResources().getStringArray(R.array.tutorial_description);

    LinearLayout dotLayout = (LinearLayout) findViewById(R.id.tutorial_dot_indicator);
    // The page count comes from tutorial_pics alone. subjects and descriptions are read with the
    // same index, so they need at least that many entries.
    pages = new View[ta.length()];
    for (int i = 0, len = pages.length; i < len; i++) {
      ImageView mDot = new ImageView(this);
      mDot.setImageResource(R.drawable.selector_dot);
      mDot.setPadding(20, 0, 20, 0);
      // Only the first dot starts enabled, matching page 0, which the pager shows first.
      mDot.setEnabled(i == 0);
      dotLayout.addView(mDot);

      View v = pages[i] = LayoutInflater.from(this).inflate(R.layout.tutorial_page_item, null);
      // An empty slot yields id 0. The picture is then cleared instead of calling getDrawable.
      Drawable d = ta.getResourceId(i, 0) != 0 ? ta.getDrawable(i) : null;
      ((ImageView) v.findViewById(R.id.tutorial_imageview_pic)).setImageDrawable(d);

      ((TextView) v.findViewById(R.id.tutorial_textview_subject)).setText(subjects[i]);
      ((TextView) v.findViewById(R.id.tutorial_textview_description)).setText(descriptions[i]);
      // Id 0 means the page has no video. The view is only made visible here, and pauseVideo and
      // resumeVideo act only on visible views, so video-less pages are skipped.
      final int vid = va.getResourceId(i, 0);
      if (vid != 0) {
        VideoView videoView = (VideoView) v.findViewById(R.id.tutorial_videoview);
        videoView.setVisibility(View.VISIBLE);

        videoView.setVideoURI(Uri.parse("android.resource://" + AppContext.getInstance().getPackageName() + "/" + vid));
        videoView.setZOrderMediaOverlay(true);
        videoView.setOnCompletionListener(new VideoCompletionListener(this, videoView));
      }
    }

    viewPager = (ViewPager) findViewById(R.id.tutorial_viewpager);
    viewPager.setAdapter(new TutorialPagerAdapter(this, pages));
    viewPager.setOnPageChangeListener(new PageChangeListener(this, dotLayout));

    // The pager does not call onPageSelected for its first page, so the button is set here. With a
    // single page it reads Start at once.
    updateNavButton(0);

    // Recycled only after the loop, since every id and drawable has been read by then.
    ta.recycle();
    va.recycle();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only the shown page's video resumes; the others start when their page is selected.
    resumeVideo(currentVideoView());
  }
  
  @Override
  public void onPause() {
    super.onPause();
    pauseVideo(currentVideoView());
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();

    // Pauses before the pages are cleaned, so the view is still usable when it is read.
    pauseVideo(currentVideoView());
    for (View v: pages) {
      ViewCleaner.clean(v);
    }
  }
  
  // Remembers the playback position in the view's tag so it can be restored later
  private static void pauseVideo(VideoView vv) {
    if (vv.getVisibility() == View.VISIBLE) {
      if (vv.isPlaying()) vv.pause();
      vv.setTag(vv.getCurrentPosition());
    }
  }

  private static void resumeVideo(VideoView vv) {
    if (vv.getVisibility() == View.VISIBLE) {
      Object savedPosition = vv.getTag();
      // The tag stays null until the first pause, so the first start plays from the beginning.
      if (savedPosition != null) vv.seekTo((Integer) savedPosition);
      vv.start();
    }
  }

  private final View.OnClickListener nextListener = new NextClickListener(this);

  private final View.OnClickListener startListener = new StartClickListener(this);

  private void updateNavButton(int page) {
    // With 3 pages, pages 0 and 1 show Next with nextListener, and page 2 shows Start with
    // startListener.
    if (page < pages.length - 1) {
      startButton.setText(R.string.next);
      startButton.setOnClickListener(nextListener);
    } else {
      startButton.setText(R.string.start);
      startButton.setOnClickListener(startListener);
    }
  }

  private VideoView currentVideoView() {
    return videoViewAt(viewPager.getCurrentItem());
  }
  
  private VideoView videoViewAt(int i) {
    return (VideoView) pages[i].findViewById(R.id.tutorial_videoview);
  }

  /**
   * Follows the pager: the dot of the shown page is lit, the video of the page left is paused and
   * the shown page's plays, and the button reads Start on the last page.
   */
  static class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final TutorialActivity activity;
    private final LinearLayout dotLayout;
    /**
     * Starts at 0, matching the pager's first item, so the first selection pauses page 0's video.
     */
    private int current;

    PageChangeListener(TutorialActivity activity, LinearLayout dotLayout) {
      this.activity = activity;
      this.dotLayout = dotLayout;
    }

    @Override
    public void onPageSelected(int position) {
      for (int i = 0; i < dotLayout.getChildCount(); i++) dotLayout.getChildAt(i).setEnabled(i == position);
      // The page being left is paused, storing its position, before the new page's video starts.
      pauseVideo(activity.videoViewAt(current));
      resumeVideo(activity.videoViewAt(position));
      current = position;
      activity.updateNavButton(position);
    }
  }
}
