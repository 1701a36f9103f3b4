/*
 * A horizontal strip of video thumbnails with two draggable handles that mark a start and end
 * frame. The crop range is reported to a CropChangeListener. Frames map to pixels by scaling the
 * whole list width to maxFrames. onFinishInflate wires the list, touch and layout listeners. Each
 * global layout pass runs measureListWidth, which calls updateLayout to size thumbnails, place the
 * handles and run the action queued by setSource. Handle positions live in layout params. Dragging
 * or scrolling turns them back into frames in notifyCropRange, which overwrites startFrame and
 * endFrame. FrameAdapter shares the controller's bitmap cache and source.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;
import com.talrato.moment.framework.unity.UnityImageLoader;
import com.talrato.moment.model.VideoInfo;
import com.talrato.moment.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoCropController extends RelativeLayout {
    final static String TAG = VideoCropController.class.getSimpleName();

    public interface CropChangeListener {
        /**
         * start and end are frame numbers; dragging is true while a handle or the list is moving
         * and false when the touch ends or scrolling settles.
         */
        void onCropChanged(int start, int end, boolean dragging);
    }

    /**
     * The default LruCache size counts entries, so at most 20 decoded thumbnails are kept, keyed
     * by thumbnail path and shared with FrameAdapter.
     */
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<>(20);
    @BindView(R.id.listview) RecyclerView mListView;
    @BindView(R.id.vbg_crop_ceil) View mCeilView;
    @BindView(R.id.vbg_crop_floor) View mFloorView;
    @BindView(R.id.vbg_crop_start) View mStartView;
    @BindView(R.id.vbg_crop_end) View mEndView;
    @BindView(R.id.vbg_indicator) View mIndicatorView;

    private VideoInfo source;
    private CropChangeListener listener;
    /**
     * Run once by updateLayout after a full layout pass, then cleared; setSource queues resetRange
     * here because the range needs pixelsPerFrame.
     */
    private Runnable pendingAction;

    private int maxDuration;
    private int maxFrames;
    private int thumbnailCount;

    /**
     * listWidth stays 0 until the first layout pass; scrollOffset is the running sum of horizontal
     * scroll in pixels, used to convert visible positions into content positions.
     */
    private int listWidth, scrollOffset;
    /**
     * Handle positions are stored relative to the list's left edge, so listLeftMargin is added
     * when they are written to layout params; rightBoundary stays 0 until updateLayout first
     * completes.
     */
    private int listLeftMargin, rightBoundary;

    private int minGap, startFrame, endFrame, indicatorFrame;
    /**
     * pixelsPerFrame is listWidth / maxFrames, e.g. 900 px over 450 frames gives 2.0, and
     * framesPerPixel is its reciprocal, 0.5.
     */
    private double pixelsPerFrame, framesPerPixel;
    /**
     * Set between the first accepted drag move and the end of the touch; while it is true
     * setIndicator only records the frame.
     */
    private boolean dragging;

    /**
     * Held in a field so the same listener instance can be removed again on attach and detach.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::measureListWidth;

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Raw x at touch-down minus the handle's position, so raw x minus this gives the new
        // position. Example: down at 300 with the start handle at 100 stores 200, and a move to
        // 340 yields offset 140.
        int touchStartX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int viewX = (int) event.getRawX();
            final int offset = viewX - touchStartX;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    final View handle = v;
                    touchStartX = viewX - (handle == mStartView ? getStartPosition() : getEndPosition());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Out-of-range offsets are rejected, and a rejected move neither marks
                    // dragging nor notifies the listener.
                    final boolean clamped = clampHandle(v, offset);
                    if (clamped) {
                        dragging = true;
                        notifyCropRange(true);
                        updateIndicator();
                    }

                    break;
                case MotionEvent.ACTION_UP:
                // On release the handle gets one last placement attempt, and the listener is told
                // the range with dragging false even if that attempt is rejected.
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    clampHandle(v, offset);
                    notifyCropRange(false);
                    touchStartX = 0;
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the handle view's own touch handling
            // still runs.
            return false;
        }
    };

    /**
     * detect scrolling and invoke onCropChange
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Set by the first horizontal scroll, so the idle callback reports a final range only
        // after the list actually moved.
        boolean scrolling;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0) {
                scrolling = true;
                scrollOffset += dx;
                updateIndicator();
                notifyCropRange(true);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            super.onScrollStateChanged(recyclerView, scrollState);
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE && scrolling) {
                scrolling = false;

                notifyCropRange(false);
                updateIndicator();
            }
        }
    };

    /**
     * Start is accepted from 0 to endPosition - minGap, and end from startPosition + minGap up to
     * rightBoundary. For example, with the end handle at 500 and minGap 24, start may move from 0
     * to 476. On rejection nothing moves.
     */
    private boolean clampHandle(View v, int offset) {
        if (v == mStartView) {
            if (offset < 0 || offset > getEndPosition() - minGap) return false;
            setStartPosition(offset);
        } else {
            if (offset < getStartPosition() + minGap) return false;
            if (offset > rightBoundary) return false;
            setEndPosition(offset);
        }

        return true;
    }

    public VideoCropController(Context context) {
        super(context);
        initDimensions();
    }

    public VideoCropController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    public VideoCropController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions();
    }

    /**
     * Called from every constructor. With maxDuration 15 and 30 frames per second this gives
     * maxFrames 450 and thumbnailCount ceil(7.5) = 8.
     */
    private void initDimensions() {
        maxDuration = getResources().getInteger(R.integer.max_video_duration_long);   // maximum
        maxFrames = maxDuration * getResources().getInteger(R.integer.frames_per_second);
        thumbnailCount = (int) Math.ceil(maxDuration / 2f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout is inflated into this view first, so the views that ButterKnife binds exist.
        inflate(getContext(), R.layout.video_crop_controller, this);

        ButterKnife.bind(this);

        mListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts empty; setSource fills it with the source's thumbnail paths.
        mListView.setAdapter(new FrameAdapter(this, new ArrayList<String>()));
        mListView.addOnScrollListener(scrollListener);

        mStartView.setOnTouchListener(touchListener);
        mEndView.setOnTouchListener(touchListener);

        minGap = ViewUtils.dpToPixels(8.0F);

        // From now on measureListWidth runs after every layout pass of this view tree.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Removing before adding keeps a re-attached view from holding two registrations of the
        // same listener.
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        clearCache();
    }

    /**
     * on global layout, detect the width of the list view.
     */
    final void measureListWidth() {
        // The ratios are recomputed only when the list width changes. listWidth starts at 0, so a
        // width of 0 never enters this branch and pixelsPerFrame is never divided by zero here.
        int w = mListView.getWidth();
        boolean layoutChanged = false;

        if (listWidth != w) {
            listWidth = w;

            // update pixels per frame
            pixelsPerFrame = listWidth * 1d / maxFrames;
            framesPerPixel = 1d / pixelsPerFrame;

            layoutChanged = true;
        }

        // Called on every pass; updateLayout itself skips the work once laid out unless
        // layoutChanged is true.
        updateLayout(layoutChanged);
    }

    public void setOnCropChangeListener(CropChangeListener listener) {
        this.listener = listener;
    }

    public void updateLayout(boolean layoutChange) {
        // Does nothing until a source is set and the list has been measured, so early setSource
        // calls wait for the first layout pass.
        if (source != null && listWidth != 0 && pixelsPerFrame != 0) {
            // listWidth is initially 0
            if (rightBoundary > 0 && !layoutChange) return;

            // Integer division, e.g. 900 / 8 gives 112 px per thumbnail.
            int itemWidth = listWidth / thumbnailCount;
            int itemHeight = getHeight();

            // total pixel width of frame quantity
            int totalPxWidth = (int) (source.frameCount * pixelsPerFrame);

            // width of the last image: the remainder of the total width over the width of 60 frames
            int singleFramePixelWidth = (int) (pixelsPerFrame * 60);
            // If fewer whole 60-frame blocks fit in totalPxWidth than source.quantity, the last
            // thumbnail gets the remainder. Example: 330 frames at 2 px is 660 px, blocks of 120
            // px, 660 / 120 = 5 < 6 thumbnails, so the last is 660 % 120 = 60 px wide. Otherwise
            // it gets itemWidth.
            int reminderImageWidth = totalPxWidth / singleFramePixelWidth < source.quantity ? totalPxWidth % singleFramePixelWidth : itemWidth;

            ((FrameAdapter) mListView.getAdapter()).updateSizes(itemWidth, itemHeight, reminderImageWidth);

            // find list left margin
            listLeftMargin = ((MarginLayoutParams) mListView.getLayoutParams()).leftMargin;
            // A source shorter than maxFrames caps the end handle at the source's pixel length; a
            // longer one caps it at the list's right edge.
            rightBoundary = source.frameCount < maxFrames ? totalPxWidth + listLeftMargin : listWidth + listLeftMargin;
            // Handles are rebuilt from stored frames minus scrollOffset, so after a width change
            // they still sit over the same content.
            setStartPosition((int) (startFrame * pixelsPerFrame) - scrollOffset);
            setEndPosition((int) (endFrame * pixelsPerFrame) - scrollOffset);
            setIndicator(indicatorFrame);

            Logger.log(TAG, "invalidateLayout { width " + listWidth + ", frames: " + source.frameCount +
                    ", quantity: " + source.quantity +
                    ", total_pixels: " + totalPxWidth +
                    ", pixel_per_frame: " + pixelsPerFrame +
                    ", image_width: " + itemWidth +
                    ", image_height: " + getHeight() +
                    ", right_boundary: " + rightBoundary +
                    ", start: " + startFrame + ", end: " + endFrame +
                    ", force: " + layoutChange +
                    " }");

            // The queued action runs only after a full layout, and only once.
            if (pendingAction != null) {
                pendingAction.run();
                pendingAction = null;
            }
        }
    }

    /**
     * clear the imageView bitmap references
     */
    public void clearCache() {
        ((FrameAdapter) mListView.getAdapter()).clear();
        // Called from setSource and onDetachedFromWindow; rows are cleared before the cached
        // bitmaps are dropped.
        bitmapCache.evictAll();
    }

    /**
     * set the source videoInfo
     */
    public void setSource(VideoInfo videoInfo) {
        // Old thumbnails and bitmaps are dropped before the new source is stored. The range reset
        // is queued instead of run, so it happens only once updateLayout has a measured width.
        Logger.log(TAG, "setSource: " + videoInfo);
        clearCache();

        source = videoInfo;
        ((FrameAdapter) mListView.getAdapter()).addAll(source.thumbnailPaths);
        pendingAction = this::resetRange;
        updateLayout(true);
    }

    final void resetRange() {
        // Start goes to frame 0 and end to the smaller of frameCount and maxFrames, then the
        // indicator follows the start handle.
        setStart(0);
        setEnd(source.frameCount > maxFrames ? maxFrames : source.frameCount);
        updateIndicator();
    }

    int getStartPosition() {
        // The start handle spans from the layout's left edge to the start point, so its width
        // minus listLeftMargin is the position.
        return ((LayoutParams) mStartView.getLayoutParams()).width - listLeftMargin;
    }

    int getEndPosition() {
        // The end handle begins at the end point, so its left margin minus listLeftMargin is the
        // position.
        return ((LayoutParams) mEndView.getLayoutParams()).leftMargin - listLeftMargin;
    }

    public void setStart(int f) {
        Logger.log(TAG, "setStart : " + f);
        startFrame = f;
        // Placed from the frame with no scrollOffset applied.
        setStartPosition((int)(f * pixelsPerFrame));
    }

    public void setEnd(int f) {
        Logger.log(TAG, "setEnd : " + f);
        endFrame = f;
        setEndPosition((int)(f * pixelsPerFrame));
    }

    public void setIndicator(int f) {
        indicatorFrame = f;
        // While dragging, the frame is only stored; the indicator is moved on the next
        // updateLayout or updateIndicator.
        if (!dragging) setIndicatorPosition((int)(f * pixelsPerFrame), true);
    }

    public void setStartPosition(int cx) {
        LayoutParams lp = (LayoutParams) mStartView.getLayoutParams();
        lp.width = listLeftMargin + cx;
        mStartView.setLayoutParams(lp);

        updateBarWidths();
    }

    public void setEndPosition(int cx) {
        LayoutParams lp = (LayoutParams) mEndView.getLayoutParams();
        lp.leftMargin = listLeftMargin + cx;

        // Clamped to rightBoundary. Before the first full layout rightBoundary is 0, so any
        // positive margin becomes 0.
        if (lp.leftMargin > rightBoundary) lp.leftMargin = rightBoundary;
        mEndView.setLayoutParams(lp);

        updateBarWidths();
    }

    public void setIndicatorPosition(int cx, boolean keepWithScrollOffset) {
        LayoutParams lp = (LayoutParams) mIndicatorView.getLayoutParams();
        lp.leftMargin = listLeftMargin + cx;
        // Subtracting scrollOffset turns a content position into a visible one.
        if (keepWithScrollOffset) lp.leftMargin -= scrollOffset;

        mIndicatorView.setLayoutParams(lp);
    }

    public int getStart() {
        return startFrame;
    }

    public int getEnd() {
        return endFrame;
    }

    void updateIndicator() {
        // The start position is already a visible position, so no scroll correction is applied.
        setIndicatorPosition(getStartPosition(), false);
    }

    /**
     * update the layoutParams of ceilView and floorView
     */
    void updateBarWidths() {
        // The ceil and floor bars span the gap between the handles. Their params are changed in
        // place without setLayoutParams, so the new widths apply on a later layout pass, such as
        // the one the handle's own setLayoutParams requests.
        int gap = getEndPosition() - getStartPosition();
        final ViewGroup.LayoutParams ceilLayoutParam = mCeilView.getLayoutParams();
        final ViewGroup.LayoutParams floorLayoutParam = mFloorView.getLayoutParams();
        floorLayoutParam.width = gap;
        ceilLayoutParam.width = gap;
    }

    /**
     * notify via the crop change callback
     */
    void notifyCropRange(boolean processDrawing) {
        // Visible positions plus scrollOffset give content pixels, then framesPerPixel turns them
        // into frames, truncated. Example: offset 100, start at 50, 0.5 frames per pixel gives
        // frame 75.
        final int start = scrollOffset + getStartPosition();
        final int end = scrollOffset + getEndPosition();
        startFrame = (int) (start * framesPerPixel);
        endFrame = (int) (end * framesPerPixel);

        Logger.log(TAG, "notifyCropRangeChange { start: " + start + ", start_frames: " + startFrame +
                ", end: " + end + ", end_frames: " + endFrame +
                " }"
        );

        // The stored frames are updated even when no listener is set.
        if (listener != null) listener.onCropChanged(startFrame, endFrame, processDrawing);
    }

    /**
     * One ImageView per thumbnail path. Sizes come from updateSizes, and bitmaps come from the
     * controller's cache or from UnityImageLoader.
     */
    static class FrameAdapter extends AdaptedRecyclerView.ListAdapter<String, FrameAdapter.FrameViewHolder> {
        static class FrameViewHolder extends AdaptedRecyclerView.ItemViewHolder {
            public FrameViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Every row uses itemWidth except the last, which uses lastItemWidth.
         */
        private int itemWidth, lastItemWidth;
        private int itemHeight;
        private final VideoCropController controller;

        public FrameAdapter(VideoCropController controller, List<String> items) {
            super(controller.getContext(), items);
            this.controller = controller;
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            // These MATCH_PARENT params are replaced by explicit sizes in onBindViewHolder.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            return new FrameViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            String path = getItem(position);
            Logger.log(TAG, "onBindViewHolder @ " + position + " : " + path);
            ImageView imageView = (ImageView) holder.itemView;
            // Only the last position gets the remainder width computed in updateLayout.
            imageView.getLayoutParams().width = position == getItemCount() - 1 ? lastItemWidth : itemWidth;
            imageView.getLayoutParams().height = itemHeight;

            // load the thumbnail into the view
            loadThumbnail(imageView, path, position);
        }

        /**
         * Tries the memory cache, then a file on disk, then an asynchronous request. The path
         * stored as the view tag marks a request in flight, so rebinding the same view to the same
         * path does not request again.
         */
        private void loadThumbnail(final View imageView, String path, final int position) {
            Bitmap bmp = controller.bitmapCache.get(path);

            if (bmp == null) {
                if (FileUtils.exists(path)) {
                    bmp = BitmapFactory.decodeFile(path);

                    // Bitmaps decoded from disk are cached too, so later binds of the same path
                    // skip the decode.
                    if (bmp != null) controller.bitmapCache.put(path, bmp);
                }

                if (bmp == null && !path.equals(imageView.getTag())) {
                    imageView.setTag(path);
                    final String fPath = path;
                    UnityImageLoader.getInstance().requestThumbnail(controller.source.path, path, position * 2, 240, 180,
                            bitmap -> onThumbnailLoaded(imageView, fPath, position, bitmap));
                }
            }

            // With no bitmap yet the background is cleared, so a recycled view does not keep
            // showing another row's thumbnail.
            imageView.setBackground(bmp != null ? new BitmapDrawable(getResources(), bmp) : null);
        }

        private void onThumbnailLoaded(View imageView, String path, int position, Bitmap bitmap) {
            // On success the bitmap is cached and the row rebound, so loadThumbnail then finds it
            // in the cache.
            if (bitmap != null) {
                imageView.setTag(null);
                controller.bitmapCache.put(path, bitmap);
                notifyItemChanged(position);
            } else if (path.equals(imageView.getTag())) {
                imageView.setTag(null);
            }
        }

        public String getItem(int position) {
            // Delegates to the base list adapter's get.
            return get(position);
        }

        /** Binds every row again. */
        public void refresh() {
            notifyDataSetChanged();
        }

        public void updateSizes(int itemWidth, int itemHeight, int lastItemWidth) {
            // Rebinds all rows only when an item width or the height differs.
            if (this.itemWidth != itemWidth || this.itemHeight != itemHeight || this.lastItemWidth != lastItemWidth) {
                this.itemWidth = itemWidth;
                this.itemHeight = itemHeight;
                this.lastItemWidth = lastItemWidth;
                refresh();
            }
        }
    }
}
