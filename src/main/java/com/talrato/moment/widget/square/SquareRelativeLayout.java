/*
 * Makes a RelativeLayout measure as a square. When either spec size is nonzero, the side is picked
 * from the incoming measure specs; when both are zero, it comes from the children's measured size.
 */
package com.talrato.moment.widget.square;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
  public SquareRelativeLayout(Context context) {
    super(context);
  }

  public SquareRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthHint = View.MeasureSpec.getSize(widthMeasureSpec);
    int heightHint = View.MeasureSpec.getSize(heightMeasureSpec);
    // When both spec sizes are 0, the children are measured normally and the square takes the
    // smaller measured side, so 300x200 becomes 200x200.
    if (widthHint == 0 && heightHint == 0) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      int specWidth = Math.min(getMeasuredWidth(), getMeasuredHeight());
      setMeasuredDimension(specWidth, specWidth);
    } else {
      // A zero side is skipped by taking the max, otherwise the smaller side wins: 1080x0 gives
      // 1080 and 1080x720 gives 720. Both specs are then passed down as EXACTLY that size.
      int specSize = ((widthHint == 0 || heightHint == 0)
        ? Math.max(widthHint, heightHint) : Math.min(widthHint, heightHint));
      int specHint = View.MeasureSpec.makeMeasureSpec(specSize, View.MeasureSpec.EXACTLY);
      super.onMeasure(specHint, specHint);
    }
  }
}
