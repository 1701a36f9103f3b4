/*
 * Draws a row of horizontal progress segments, one per id in the item list, or a single segment in
 * single-timeline mode. onSizeChanged fixes the bounds and segment width, and setId and
 * setProgress choose the current segment and how far it is filled. onDraw paints earlier segments
 * active, the current one split at the fill point, and later ones dimmed. setSingleTimeline and
 * setMax neither redraw nor recompute the width, so they show only after a later update.
 */
package com.talrato.moment.ui.post.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talrato.moment.base.Logger;
import com.talrato.moment.util.ViewUtils;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

public class VideoProgressIndicator extends View {

  private static final String TAG = "VideoProgressIndicator";

  private static final int SIDE_MARGIN = ViewUtils.dpToPixels(6f);
  private static final int ITEM_INSET = ViewUtils.dpToPixels(2f);

  private final List<String> items = Lists.newArrayList();

  private final Paint activePaint = new Paint();
  private final Paint inactivePaint = new Paint();

  private Rect bounds;
  private int itemWidth;

  private int selectedIndex = -1;
  private int max = 100;
  private int progress;

  private boolean singleTimeline;

  public VideoProgressIndicator(Context context) {
    this(context, null, 0);
  }

  public VideoProgressIndicator(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VideoProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    if (ViewUtils.isRtl()) {
      // Mirroring the view horizontally makes the segments run and fill from right to left under
      // RTL, without changing the drawing code.
      setRotationY(180f);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    Logger.debug(TAG, "onSizeChanged[0x" + Integer.toHexString(hashCode()) + "] " + w + "x" + h);

    // The cast requires margin-aware layout params. The bounds leave out padding, margins and
    // SIDE_MARGIN on each side, and use the measured size rather than w and h.
    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
    bounds = new Rect(getPaddingStart() + lp.getMarginStart() + SIDE_MARGIN,
        getPaddingTop() + lp.topMargin,
        getMeasuredWidth() - getPaddingEnd() - lp.getMarginEnd() - SIDE_MARGIN,
        getMeasuredHeight() - getPaddingBottom() - lp.bottomMargin);
    configurePaints();

    if (items.size() > 0) {
      updateItemWidth();
      invalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Nothing is drawn before a width is known, while no id is selected, or when max is zero,
    // since a zero max would divide by zero below.
    if (itemWidth == 0 || selectedIndex == -1 || max == 0) {
      return;
    }

    int count = singleTimeline ? 1 : items.size();
    int base = singleTimeline ? 0 : selectedIndex;
    for (int i = 0; i < count; i++) {
      int left = bounds.left + itemWidth * i + ITEM_INSET;
      int right = bounds.left + itemWidth * (i + 1) - ITEM_INSET;

      // For the current segment, a 100-pixel span starting at 10 with progress 37 of max 100
      // splits at 100 * 37 / 100 + 10 = 47.
      if (i == base) {
        // split point of the current segment, computed in integer pixels
        float position = (right - left) * progress / max + left;
        canvas.drawLine(left, 0f, position, 0f, activePaint);
        canvas.drawLine(position, 0f, right, 0f, inactivePaint);
      } else {
        canvas.drawLine(left, 0f, right, 0f, i < base ? activePaint : inactivePaint);
      }
    }

    super.onDraw(canvas);
  }

  public void setSingleTimeline(boolean singleTimeline) {
    this.singleTimeline = singleTimeline;
  }

  private void configurePaints() {
    activePaint.setColor(Color.WHITE);
    activePaint.setStyle(Paint.Style.STROKE);
    activePaint.setStrokeWidth(ViewUtils.dpToPixels(4f));

    inactivePaint.set(activePaint);
    inactivePaint.setAlpha(127);
  }

  private void updateItemWidth() {
    if (!items.isEmpty()) {
      int count = singleTimeline ? 1 : items.size();
      itemWidth = bounds.width() / count;
    }
  }

  public void setItems(Collection<String> items) {
    // selectedIndex and progress are not reset here, so callers reselect with setId or setProgress
    // after replacing items. Before the first size change bounds is null, and onSizeChanged
    // computes the width instead.
    this.items.clear();
    this.items.addAll(items);
    if (bounds != null && !this.items.isEmpty()) {
      updateItemWidth();
      invalidate();
    }
    Logger.debug(TAG, "setItems[0x" + Integer.toHexString(hashCode()) +  "] { size: " + items.size() + ", width: " + itemWidth + ", items: " + items + " }");
  }

  public synchronized void setId(String id) {
    int index = items.indexOf(id);
    // Progress restarts only when the selection moves. An unknown id gives -1, which stops onDraw,
    // and a duplicate id matches its first position.
    if (index != selectedIndex) {
      selectedIndex = index;
      progress = 0;
    }
    if (index == -1) {
      Logger.warn(TAG, "setId[0x" + Integer.toHexString(hashCode()) + "] { id: " + id + ", index: " + index + ", items: " + items + " }");
    }
  }

  public synchronized void removeItem(String id) {
    Logger.warn(TAG, "removeId[0x" + Integer.toHexString(hashCode()) +  "] { id: " + id + " }");
    int index = items.indexOf(id);
    if (index >= 0) {
      items.remove(index);
      // Removing the selected item keeps its index, so the selection passes to the next item with
      // progress reset. If it was the last item, the index equals the new size and all remaining
      // segments draw active. Removing an earlier item shifts the index down so it still names the
      // same id.
      if (index == selectedIndex) {
        progress = 0;
      } else if (index < selectedIndex) {
        selectedIndex--;
      }
      if (bounds != null) {
        updateItemWidth();
      }
      invalidate();
    }
  }

  public void setMax(int max) {
    this.max = max;
  }

  public void setProgress(String id, int progress) {
    setId(id);

    this.progress = progress;
    invalidate();
  }

  public int getItemCount() {
    return items.size();
  }
}
