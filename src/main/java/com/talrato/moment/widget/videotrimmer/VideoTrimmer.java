/*
 * Shows a horizontal strip of video thumbnails with a start handle and an end handle that select a
 * frame range. Handle positions live in layout params: the start handle's width and the end
 * handle's start margin, each measured from leftBoundary. measureLayout turns pixels into frames
 * by stretching maxFrames across the list's inner width, and scroll offset is added back when
 * converting. Thumbnail captures run one at a time on a background LooperThread through a
 * ThumbnailCreator, which setDataSource picks from the video's aspect ratio. setDataSource defers
 * layout to the first global layout pass and only then attaches the touch listeners and notifies
 * the completion listener.
 */
package com.talrato.moment.widget.videotrimmer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ViewUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.LooperThread;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.framework.ffmpeg.FFmpegWrapper;
import com.talrato.moment.util.BitmapUtils;
import com.talrato.moment.util.DeviceUtils;
import com.talrato.moment.util.VideoInfo;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class VideoTrimmer extends RelativeLayout {
  /**
   * Also used as the log tag by both nested creator classes.
   */
  static final String logTag = VideoTrimmer.class.getSimpleName();

  /**
   * Called with working true on each accepted drag or scroll step, and with false on release or
   * when scrolling settles.
   */
  public interface RangeChangeListener {
    void onRangeChanged(int startFrame, int endFrame, boolean working);
  }

  /**
   * saveThumbnail runs on the taskRunner thread, and both implementations treat its second
   * argument as an index, multiplied by three. reset calls release.
   */
  public interface ThumbnailCreator {
    void saveThumbnail(String path, int second, int width, int height, ValueConsumer<Bitmap> callback);
    void release();
  }

  /**
   * Fires after the first global layout that follows setDataSource, once measureLayout has run and
   * the handles accept touches.
   */
  public interface DataSourceCompleteListener {
    void onDataSourceCompleted();
  }

  @BindView(R.id.trimmer_start_view)   View mTrimmerStart;
  @BindView(R.id.trimmer_end_view)     View mTrimmerEnd;
  /**
   * The width of mStartView and the start margin of mEndView hold the handle positions, and the
   * getters and setters below read and write them.
   */
  @BindView(R.id.trimmer_start) View mStartView;
  @BindView(R.id.trimmer_end)   View mEndView;
  @BindView(R.id.indicator)  View mIndicatorView;
  @BindView(R.id.listview)   RecyclerView mListView;
  @BindView(R.id.textview_duration)      TextView mDurationTextView;
  @BindView(R.id.duration)               View mDurationView;
  @BindView(R.id.floor)                  View mFloorView;
  @BindView(R.id.ceil)                   View mCeilView;

  /**
   * Both thumbnail sizes are recomputed in measureLayout, with the height taken from this view's
   * height.
   */
  int thumbnailHeight;
  int thumbnailWidth;

  private ThumbnailCreator thumbnailCreator;
  /**
   * A single background thread, so captures run in posting order. reset cancels any that are still
   * pending.
   */
  private final LooperThread taskRunner = new LooperThread(VideoTrimmer.class.getSimpleName());

  private VideoThumbnails dataSource;

  // frames of visible start and end position
  private int startFrame;
  private int endFrame;

  private int indicatorFrame;
  /**
   * Shared with ThumbnailAdapter and emptied in reset. Since sizeOf is not overridden, each entry
   * counts as one, so it holds at most 20 bitmaps.
   */
  private final LruCache<String, Bitmap> thumbnailCache = new LruCache<>(20);

  // how many pixels per frame
  private float pixelsPerFrame;
  /**
   * The reciprocal of pixelsPerFrame. For example, a windowWidth of 900 with maxFrames 450 gives
   * 2.0 pixels per frame and 0.5 frames per pixel.
   */
  private float framesPerPixel;

  /**
   * Set by the first accepted ACTION_MOVE and cleared on ACTION_UP or ACTION_CANCEL. While it is
   * set, setIndicator only records the frame.
   */
  private boolean dragging;
  // the width of listview without its horizontal padding
  private int windowWidth;
  // the content & window offset adjusted from user scrolling
  private int offset;
  /**
   * how many pixels as min distance of start and end.
   */
  private int minDistance;
  /**
   * the left and right pixel boundaries allowed for the trimmer handles.
   */
  private int leftBoundary;
  private int rightBoundary;

  /**
   * Set through setFrameConstraints. maxFrames frames fill the whole window, and maxFrames is a
   * divisor in measureLayout.
   */
  private int minFrames;
  private int maxFrames;

  private RangeChangeListener rangeChangeListener;
  private DataSourceCompleteListener dataSourceCompleteListener;

  public VideoTrimmer(Context context) {
    super(context);
  }

  public VideoTrimmer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VideoTrimmer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The layout must be inflated into this view before ButterKnife binds, or the @BindView fields
    // would have nothing to find.
    inflate(getContext(), R.layout.video_trimmer, this);
    ButterKnife.bind(this);

    mListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    // The adapter starts empty; setDataSource later supplies the thumbnail paths.
    mListView.setAdapter(new ThumbnailAdapter(this, thumbnailCache, Lists.newArrayList()));
    mListView.addOnScrollListener(scrollListener);
    mIndicatorView.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Detaching cancels queued captures, releases the creator, and clears the adapter items and
    // the cache.
    reset();
  }

  public void setThumbnailCreator(ThumbnailCreator thumbnailCreator) {
    this.thumbnailCreator = thumbnailCreator;
    // thumbnailCreator must be non-null here, because its class name is read for the log.
    Logger.debug(logTag, "ThumbnailCreator [" + thumbnailCreator.getClass().getSimpleName() + "] used.");
  }

  /**
   * capture the thumbnail at the given index
   * @param path output file path
   * @param second thumbnail index, captured in steps of three seconds
   * @param width scaled bitmap width
   * @param height scaled bitmap height
   * @param callback invoked when snapshot taken. the caller own the returned bitmap.
   */
  public void createThumbnail(String path, int second, int width, int height, ValueConsumer<Bitmap> callback) {
    Logger.debug(logTag, "createThumbnail { path: " + path + ", index: " + second + " }");
    // Without a creator the request is dropped and the callback is never invoked.
    if (thumbnailCreator != null) {
      // The lambda goes through captureThumbnail, which reads the thumbnailCreator field when the
      // task runs, not when it is posted.
      postTask(() -> captureThumbnail(path, second, width, height, callback));
    }
  }

  private void captureThumbnail(String path, int index, int width, int height, ValueConsumer callback) {
    thumbnailCreator.saveThumbnail(path, index, width, height, callback);
  }

  public void postTask(Runnable task) {
    taskRunner.post(task);
  }

  public void setDataSource(Uri uri, int frames) {
    setDataSource(new VideoThumbnails(uri.getPath(), frames));
  }

  public void setDataSource(String path, int frames) {
    setDataSource(new VideoThumbnails(path, frames));
  }

  public void setDataSource(VideoThumbnails dataSource) {
    // Clearing first releases the previous creator and empties the adapter and cache before the
    // new source is installed.
    reset();

    this.dataSource = dataSource;

    Rect size = VideoInfo.getVideoSize(this.dataSource.videoPath);
    Logger.debug(logTag, "setDataSource: " + dataSource + ", resolution: " + size);
    // use MediaMetadataRetriever for square videos, FFmpeg otherwise
    setThumbnailCreator((size.width() == size.height()) ? new RetrieverThumbnailCreator(dataSource.videoPath) : new FFmpegThumbnailCreator(dataSource.videoPath));
    ((ThumbnailAdapter)mListView.getAdapter()).setThumbnailPaths(this.dataSource.thumbnailPaths);

    // measureLayout returns early while the list width is 0, so the real layout waits for this
    // pass. The listener removes itself so it runs only once per data source.
    getViewTreeObserver()
      .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          getViewTreeObserver().removeOnGlobalLayoutListener(this);
          measureLayout();

          // Touch listeners are attached only after the handle positions have been computed.
          mStartView.setOnTouchListener(touchListener);
          mEndView.setOnTouchListener(touchListener);
          if (dataSourceCompleteListener != null)
            dataSourceCompleteListener.onDataSourceCompleted();
        }
      });
  }

  public void setFrameConstraints(int minFrames, int maxFrames) {
    Logger.debug(logTag, "setFrameConstraints { min: " + minFrames + ", max: " + maxFrames + " }");
    this.maxFrames = maxFrames;
    this.minFrames = minFrames;
    // A change takes effect at once if the list is already laid out; otherwise measureLayout just
    // returns.
    measureLayout();
  }

  /**
   * pos is a window pixel relative to leftBoundary. The start handle must stay within 0 to (end
   * minus minDistance), so with end 500 and minDistance 60 it accepts 0 to 440. The end handle
   * must stay between (start plus minDistance) and the right boundary. A move is applied only if
   * calculateFrames also accepts the new range; false leaves the handle where it was.
   */
  private boolean moveHandle(View view, int pos) {
    if (view == mStartView) {
      if (pos < 0 || pos > getEndPosition() - minDistance)
        return false;
      if (!calculateFrames(pos, getEndPosition()))
        return false;
      setStartPosition(pos);
    } else {
      if (pos < getStartPosition() + minDistance || pos > rightBoundary - leftBoundary)
        return false;
      if (!calculateFrames(getStartPosition(), pos))
        return false;
      setEndPosition(pos);
    }
    return true;
  }

  private final View.OnTouchListener touchListener = new View.OnTouchListener() {
    // The gap between the finger and the handle at ACTION_DOWN, kept so the handle does not jump
    // to the finger.
    int touchDownOffset;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      int touchX;
      // In RTL layouts the raw screen X is mirrored against this view's width, so positions grow
      // from the start edge.
      if (ViewUtils.isLayoutRtl(VideoTrimmer.this)) {
        touchX = (getWidth() - (int)event.getRawX());
      } else {
        touchX = (int)event.getRawX();
      }
      int offset = (touchX - touchDownOffset);

      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // For example, a finger at 320 on a start handle at 300 stores 20; moving the finger to
          // 350 then asks for position 330.
          touchDownOffset = touchX - ((v == mStartView) ? getStartPosition() : getEndPosition());
          break;
        case MotionEvent.ACTION_MOVE: {
          if (moveHandle(v, offset))
          {
            dragging = true;
            notifyRangeChanged(true);
            updateIndicator();
          }
          break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
          dragging = false;
          // The last move is tried once more, and listeners get false even if it is rejected,
          // reporting the last accepted frames.
          moveHandle(v, offset);
          notifyRangeChanged(false);
          touchDownOffset = 0;
          break;
        }
      }
      // Returning false lets the touched view's own onTouchEvent handle the event as well.
      return false;
    }
  };

  public void setOnRangeChangeListener(RangeChangeListener listener) {
    this.rangeChangeListener = listener;
  }

  public void setOnDataSourceCompleteListener(DataSourceCompleteListener listener) {
    this.dataSourceCompleteListener = listener;
  }
  /**
   * calculate the layout with the given metadata. a valid layout needs metadata to determine the
   * range of frames.
   */
  public void measureLayout() {
    if (this.dataSource == null || mListView.getWidth() == 0)
      return;

    // The inner width of the list between its start and end padding.
    windowWidth = mListView.getWidth() - mListView.getPaddingStart() - mListView.getPaddingEnd();

    pixelsPerFrame = windowWidth / (float) maxFrames;
    framesPerPixel = 1.0f/pixelsPerFrame;

    // Each thumbnail covers 90 frames, so factor thumbnails fill the window. For example,
    // maxFrames 450 over 900 px gives a factor of 5 and thumbnails 180 px wide.
    int factor = maxFrames / 90;
    thumbnailWidth = windowWidth / factor;
    thumbnailHeight = getHeight();
    // The whole video in pixels. Continuing the example, 1000 frames at 2 px give 2000 px, which
    // is 11 full thumbnails of 180 px.
    int totalWidth = (int) (dataSource.frameCount * pixelsPerFrame);
    int thumbnailCount = totalWidth / (int) (90 * pixelsPerFrame); // 90 frames per thumbnail
    // The remainder, 2000 % 180 = 20 px, becomes the last thumbnail's width unless the
    // full-thumbnail count equals the number of paths.
    int lastWidth = totalWidth % (int)(90 * pixelsPerFrame);
    ((ThumbnailAdapter)mListView.getAdapter()).setThumbnailSize(thumbnailWidth, thumbnailHeight, (thumbnailCount == dataSource.thumbnailPaths.size()) ? thumbnailWidth : lastWidth);
    mListView.getAdapter().notifyDataSetChanged();

    // min distance of start and end in pixels
    minDistance = (int)(minFrames * pixelsPerFrame);
    // The start padding is the base that all handle positions are measured from.
    leftBoundary = mListView.getPaddingStart();
    // A video of at least maxFrames ends the range at the window edge; a shorter one ends it at
    // the content end, so 300 frames at 2 px give 600 px.
    rightBoundary = leftBoundary + ((dataSource.frameCount >= maxFrames) ? windowWidth : totalWidth);

    // The stored frames are pushed back through the new pixel scale so the handles and indicator
    // follow a resize or a constraint change.
    setStartFrame(startFrame);
    setEndFrame(endFrame);
    setIndicator(indicatorFrame);
    updateBoundary();

    Logger.debug(logTag,
      "measureLayout { " +
        "\r\nwindow_width: " + windowWidth +
        "\r\nframes: " + dataSource.frameCount +
        "\r\nmax_frames: " + maxFrames +
        "\r\nmin_frames: " + minFrames +
        "\r\nthumbnails: " + dataSource.thumbnailPaths.size() +
        "\r\ntotal_pixels: " + totalWidth +
        "\r\npixel_per_frame: " + pixelsPerFrame +
        "\r\nthumbnail_width: " + thumbnailWidth +
        "\r\nthumbnail_height: " + thumbnailHeight +
        "\r\nlast_thumbnail_width: " + lastWidth +
        "\r\nleft_boundary: " + leftBoundary +
        "\r\nright_boundary: " + rightBoundary +
        "\r\nstart: " + startFrame +
        "\r\nend: " + endFrame +
        "\r\nq: " + thumbnailCount +
        "\r\nr: " + lastWidth + " }");
  }

  public void reset() {
    Logger.debug(logTag, "reset");
    // Pending captures are cancelled before the creator is released, though a capture already
    // running can still finish because the creator methods are synchronized.
    taskRunner.cancelAll();
    if (thumbnailCreator != null)
      thumbnailCreator.release();
    ((ThumbnailAdapter)mListView.getAdapter()).clearItems();
    thumbnailCache.evictAll();
  }

  /**
   * Jump to the given start frame. Start frame marks the left boundary.
   * @param frame the frame to start from
   */
  public void setStartFrame(int frame) {
    Logger.debug(logTag, "setStartFrame : " + frame);
    // The frame is stored without the range checks in calculateFrames.
    startFrame = frame;
    // Frame to window pixel: frame 100 at 2 px per frame with offset 50 gives 150.
    setStartPosition((int) (frame * pixelsPerFrame) - offset);
  }

  /**
   * Jump to the given end frame. End frame marks the right boundary.
   * @param frame the frame to end at
   */
  public void setEndFrame(int frame) {
    Logger.debug(logTag, "setEndFrame : " + frame);
    endFrame = frame;
    // setEndPosition clamps the result to rightBoundary.
    setEndPosition((int) (frame * pixelsPerFrame) - offset);
  }

  public void setIndicator(int frame) {
    indicatorFrame = frame;
    // While dragging, the indicator follows the start handle through updateIndicator instead.
    if (!dragging)
      setIndicatorPosition((int) (frame * pixelsPerFrame), true);
  }

  public int getStartFrame() {
    return startFrame;
  }

  public int getEndFrame() {
    return endFrame;
  }

  public int getTotalFrames() {
    return endFrame - startFrame;
  }

  public int getStartPosition() {
    // The start handle's width runs from the parent's start edge, so subtracting leftBoundary
    // gives the handle position.
    return ((RelativeLayout.LayoutParams)mStartView.getLayoutParams()).width - leftBoundary;
  }

  public int getEndPosition() {
    return ((RelativeLayout.LayoutParams)mEndView.getLayoutParams()).getMarginStart() - leftBoundary;
  }

  public int getOffset() {
    return offset;
  }

  public void setStartPosition(int pos) {
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mStartView.getLayoutParams();
    // Unlike the end handle, the start position is not clamped here; moveHandle does the range
    // check.
    lp.width = pos + leftBoundary;
    mStartView.setLayoutParams(lp);
    Logger.debug(logTag, "setStartPosition : " + pos + ":" + lp.width);
    updateBoundary();
  }

  public void setEndPosition(int pos) {
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mEndView.getLayoutParams();
    int margin = pos + leftBoundary;
    // The end margin is capped at rightBoundary, so the end handle cannot pass the content or
    // window end.
    lp.setMarginStart(margin > rightBoundary ? rightBoundary : margin);
    mEndView.setLayoutParams(lp);
    Logger.debug(logTag, "setEndPosition : " + pos + ":" + lp.getMarginStart());
    updateBoundary();
  }

  /**
   * Move the indicator to the given pixel position and show it.
   * @param pos the pixel position relative to the left boundary
   * @param force subtract the scroll offset from the position
   */
  public void setIndicatorPosition(int pos, boolean force) {
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mIndicatorView.getLayoutParams();
    pos = pos + leftBoundary;
    // With force set, pos is a content pixel and the scroll offset is subtracted to get a window
    // pixel. updateIndicator passes a window position and so uses false.
    lp.setMarginStart(force ? (pos - offset) : pos);
    mIndicatorView.setLayoutParams(lp);
    mIndicatorView.setVisibility(VISIBLE);
  }

  void updateIndicator() {
    // The indicator is placed at the start handle.
    setIndicatorPosition(getStartPosition(), false);
  }

  /**
   * Updates the duration of selected range, it does
   * <ol>
   * <li>Update width of floor and ceil views</li>
   * <li>Update width and margin of duration view(includes start and end trimmer views)</li>
   * <li>Update duration text</li>
   * </ol>
   */
  void updateBoundary() {
    int delta = getEndPosition() - getStartPosition();
    // The duration uses the stored frame fields, so it reflects the last accepted calculateFrames,
    // not the raw pixel gap.
    int frames = endFrame-startFrame;
    int duration = VideoInfo.framesToMillis(getContext(), frames);
    // A negative gap skips every view update but is still logged.
    if (delta >= 0) {
      ViewGroup.LayoutParams ceilLp = mCeilView.getLayoutParams();
      mFloorView.getLayoutParams().width = delta;
      ceilLp.width = delta;

      ViewGroup.MarginLayoutParams durationLayoutParams = (ViewGroup.MarginLayoutParams)mDurationView.getLayoutParams();
      durationLayoutParams.setMarginStart(getStartPosition());
      // The duration view spans both handle views plus the gap between them.
      durationLayoutParams.width = mTrimmerStart.getWidth() + delta + mTrimmerEnd.getWidth();
      mDurationView.setLayoutParams(durationLayoutParams);

      mDurationTextView.setText(formatDuration(duration));
    }
    Logger.debug(logTag, "invalidateBoundary { distance: " + delta + ", frames: " + frames + ", duration: " + duration + " }");
  }

  void notifyRangeChanged(boolean working) {
    Logger.debug(logTag, "notifyRangeChanged { start: " + startFrame + ", end: " + endFrame + ", fromUser: " + working + " }");
    if (rangeChangeListener != null)
      rangeChangeListener.onRangeChanged(startFrame, endFrame, working);
  }

  private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    // Records that dx has been seen, so the idle state reports a final range only after an actual
    // scroll.
    boolean scrolling;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      if (dx != 0) {
        scrolling = true;
        // Accumulates the horizontal content scroll in pixels, which every pixel-to-frame
        // conversion adds back.
        offset += dx;
        updateIndicator();
        // The handles stay put on screen, so scrolling changes the frames beneath them. A rejected
        // range keeps the old frames and sends no notification.
        if (calculateFrames(getStartPosition(), getEndPosition()))
          notifyRangeChanged(true);
      }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int state) {
      super.onScrollStateChanged(recyclerView, state);
      // Once scrolling settles, the final range is reported with working false.
      if (state == RecyclerView.SCROLL_STATE_IDLE && scrolling) {
        scrolling = false;
        if (calculateFrames(getStartPosition(), getEndPosition()))
          notifyRangeChanged(false);
        updateIndicator();
      }
    }
  };

  private boolean calculateFrames(int start, int end) {
    // Window positions become content positions by adding the scroll offset.
    start += offset;
    end += offset;
    // The casts truncate: start 150 plus offset 50 is 200 px, times 0.5 gives frame 100.
    int startFrame = (int) (start * framesPerPixel);
    int endFrame = (int) (end * framesPerPixel);
    int totalFrames = endFrame - startFrame;
    // Rejects an end frame at or past the last frame, and a span outside the limits capped by
    // frameCount. For example, with 300 frames and minFrames 450, any span of at least 300 frames
    // passes the minimum check.
    if (endFrame >= dataSource.frameCount ||
        totalFrames > Math.min(maxFrames, dataSource.frameCount) ||
        totalFrames < Math.min(minFrames, dataSource.frameCount))
      return false;
    // The fields change only when the range is accepted.
    this.startFrame = startFrame;
    this.endFrame = endFrame;

    Logger.debug(logTag, "calculateFrames { offset: " + offset + ", start: " + start + ", start_frame: " + this.startFrame + ", end: " + end + ", end_frame: " + this.endFrame + ", frames: " + totalFrames + "\n"+
      ", min: " + minFrames + ", max: " + maxFrames + ", metadata: " + dataSource.frameCount + " }");
    return true;
  }

  /**
   * Example: 61500 ms gives "1:01", 500 ms gives "0:01", and 3661000 ms gives "1:01:01". Hours are
   * shown from 3600 s on.
   */
  private static String formatDuration(int milliseconds) {
    int hours = milliseconds / 3600000;
    int rem = milliseconds % 3600000;
    int minutes = rem / 60000;
    float secondsFraction = rem % 60000 / 1000.0f;
    // The seconds are floored, so 61900 ms gives "1:01", not "1:02".
    int seconds = (int) Math.floor(secondsFraction);
    if (seconds == 0 && secondsFraction > 0) {
      seconds = 1; // round a sub-second remainder up to one second.
    }
    // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
    return (hours > 0)
      ? String.format(Locale.ENGLISH, "%01d:%02d:%02d", hours, minutes, seconds)
      : String.format(Locale.ENGLISH, "%01d:%02d", minutes, seconds);
  }

  /**
   * capture thumbnails by using MediaMetadataRetriever. 
   */
  static class RetrieverThumbnailCreator implements ThumbnailCreator {
    /**
     * Becomes null after a failed setDataSource or after release; from then on saveThumbnail does
     * nothing and never calls the callback.
     */
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private final String dataSourcePath;

    public RetrieverThumbnailCreator(String dataSourcePath) {
      this.dataSourcePath = dataSourcePath;
      try {
        retriever.setDataSource(dataSourcePath);
      } catch (Exception e) {
        e.printStackTrace();
        releaseQuietly(retriever);
        retriever = null;
      }
    }

    @Override
    public synchronized void saveThumbnail(String path, int second, int width, int height, ValueConsumer<Bitmap> callback) {
      if (retriever != null) {
        // The index is scaled to seconds: index 4 gives 12 s, which is 12,000,000 microseconds.
        second *= 3;
        // getFrameAtTime expects microseconds
        long timeUs = second * 1000L * 1000L;
        Logger.debug(logTag, "- capturing thumbnail at time " + timeUs);
        Logger.debug(logTag, "- save thumbnail to " + path);
        // The frame is scaled to the requested size, and the callback receives the scaled bitmap.
        Bitmap bitmap = BitmapUtils.scaleBitmap(retriever.getFrameAtTime(timeUs), width, height);
        Logger.debug(logTag, "- bitmap_scaled: " + bitmap.getWidth() + "x" + bitmap.getHeight());
        callback.accept(bitmap);
      }
    }

    /**
     * release this retriever to free internal resources.
     */
    @Override
    public synchronized void release() {
      if (retriever != null)
        releaseQuietly(retriever);
      // Nulling the field makes later captures no-ops, and a second release skips releaseQuietly.
      retriever = null;
    }

    // The SDK's release declares an IOException since API 29; there is nothing left to do then.
    private static void releaseQuietly(MediaMetadataRetriever retriever) {
      try {
        retriever.release();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * capture thumbnails by using native ffmpeg library. The orientation is corrected from the
   * video's rotation angle.
   */
  static class FFmpegThumbnailCreator implements ThumbnailCreator {
    private final String path;
    /**
     * -1 means no video is open. The video opens on the first capture, and after release the next
     * capture opens it again.
     */
    private int handle = -1;
    /**
     * Allocated once, at the first call's width times height times 4 bytes for ARGB_8888, and
     * reused by later calls.
     */
    private ByteBuffer pixelBuffer;
    private int orientation;

    public FFmpegThumbnailCreator(String path) {
      this.path = path;
    }

    @Override
    public synchronized void saveThumbnail(String path, int second, int width, int height, ValueConsumer<Bitmap> callback) {
      if (handle == -1) {
        Logger.debug(logTag, "- open video from " + this.path);
        // The rotation is worked out once, when the handle opens, and later captures reuse it.
        handle = FFmpegWrapper.openVideo(0, this.path, false);
        // disable frame-by-frame seeking for the trimmer view
        FFmpegWrapper.setVideoFrameByFrameSeek(handle, false);

        int videoAngle = FFmpegWrapper.getVideoAngle(handle);
        int videoWidth = FFmpegWrapper.getVideoWidth(handle);
        int videoHeight = FFmpegWrapper.getVideoHeight(handle);
        orientation = videoAngle;
        // landscape frames are rotated to 90 or 270 degrees unless the device check applies
        if (!DeviceUtils.isSamsungEmptyModel() && videoWidth > videoHeight) {
          // Any angle other than these four leaves orientation equal to the video angle.
          if (videoAngle == 0 || videoAngle == 90) {
            orientation = 90;
          } else if (videoAngle == 180 || videoAngle == 270) {
            orientation = 270;
          }
        }
        Logger.debug(logTag, "- obtained handle id " + handle + ". video: " + videoWidth + "x" + videoHeight + ", angle: " + videoAngle + ", orientation: " + orientation);
      }

      if (pixelBuffer == null) {
        Logger.error(logTag, "- allocate byte buffer with " + width + "x" + height);
        // For example, 180x120 needs 86,400 bytes.
        pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);
        pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
      }

      // each thumbnail index advances 3 * 30 frames
      second *= 3;
      int frame = second * 30;
      Logger.debug(logTag, "- capturing thumbnail at frame " + frame);
      // Seek first, then decode one frame, so the next read gets the image at that frame; index 2
      // gives frame 180.
      FFmpegWrapper.seekVideo(handle, frame);
      FFmpegWrapper.updateOneFrame(handle, false, false);

      // Writes the frame, resized and rotated by orientation, into the shared buffer.
      FFmpegWrapper.getVideoImageToBuffer(handle, width, height, orientation, pixelBuffer);
      Logger.debug(logTag, "- save thumbnail to " + path);
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      // copyPixelsFromBuffer reads from the buffer's position and advances it, so the rewind lets
      // the next capture read from the start again.
      bitmap.copyPixelsFromBuffer(pixelBuffer);
      ((Buffer) pixelBuffer).rewind();
      try {
        // The callback gets the bitmap only after the JPEG is written at quality 50; on an
        // IOException it is not called.
        BitmapUtils.saveBitmap(bitmap, new File(path), Bitmap.CompressFormat.JPEG, 50);
        callback.accept(bitmap);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    @Override
    public synchronized void release() {
      if (handle != -1) {
        // Closing the handle and resetting it to -1 makes the next capture reopen the video.
        FFmpegWrapper.closeVideo(handle);
        handle = -1;
      }
      // clear only resets position and limit; the buffer and its size stay for reuse.
      if (pixelBuffer != null)
        ((Buffer) pixelBuffer).clear();
    }
  }



}
