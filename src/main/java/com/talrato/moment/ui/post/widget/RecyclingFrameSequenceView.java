/*
 * An animated-frame image view that keeps the reference counts of its drawables in step with what
 * it shows. When the drawable is replaced, the new one is acquired and the old one released after
 * the swap. This happens only when the two differ, so setting the same drawable again leaves the
 * counts unchanged.
 */
package com.talrato.moment.ui.post.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.rastermill.FrameSequenceImageView;
import android.util.AttributeSet;

import com.talrato.moment.bitblast.RefCountedDrawable;

public class RecyclingFrameSequenceView extends FrameSequenceImageView {

  public RecyclingFrameSequenceView(Context context) {
    super(context);
  }

  public RecyclingFrameSequenceView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RecyclingFrameSequenceView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setImageDrawable(final Drawable newDrawable) {
    Drawable d = getDrawable();
    super.setImageDrawable(newDrawable);

    if (d != newDrawable) {
      RefCountedDrawable.acquire(newDrawable);
      RefCountedDrawable.release(d);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }
}
