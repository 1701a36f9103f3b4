/*
 * Horizontal progress bar made of two ColorRoundedCornerView layers: a light track filling the
 * view, and a colored bar whose layout width is set to a percentage of the track's measured width.
 * That width is 0 until layout, so the size and layout callbacks re-run setProgress 100ms later
 * with the stored value.
 */
package com.talrato.moment.widget.color;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.talrato.moment.widget.easyview.FreeLayout;

public class ColorProgressbar extends FreeLayout {

  private ColorRoundedCornerView bar;

  private ColorRoundedCornerView track;

  private int progress = 0;

  public ColorProgressbar(Context context) {
    super(context);
    setup(context);
  }

  public ColorProgressbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup(context);
  }

  public ColorProgressbar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setup(context);
  }

  private void setup(Context context) {
    track = addFreeView(new ColorRoundedCornerView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    track.setColor(255, 0xfff5f5f5);

    bar = addFreeView(new ColorRoundedCornerView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    bar.setColor(255, 0xff9b5baa);
  }

  public void setProgress(int progress) {
    this.progress = progress;
    ViewGroup.LayoutParams lp = bar.getLayoutParams();
    // Multiplying before dividing keeps precision: a 300px track at progress 45 gives 300*45/100 =
    // 135px, whereas 45/100 would give 0. Progress is expected in 0..100 for the bar to stay
    // within the track.
    lp.width = track.getWidth() * progress / 100;
    bar.requestLayout();
  }

  public int getProgress() {
    return this.progress;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    this.postDelayed(() -> restoreProgressOnSize(), 100);
  }

  private void restoreProgressOnSize() {
    setProgress(progress);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    this.postDelayed(() -> restoreProgressOnLayout(), 100);
  }

  private void restoreProgressOnLayout() {
    setProgress(progress);
  }

}
