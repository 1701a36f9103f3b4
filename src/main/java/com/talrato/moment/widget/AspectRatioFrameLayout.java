/*
 * Keeps a width-to-height ratio read from the aspectRatio XML attribute or set in code, where 0
 * turns it off. onMeasure measures normally and then shrinks one side to match the ratio, unless
 * the result is already within 1%. It then measures again with exact sizes.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;

public final class AspectRatioFrameLayout extends FrameLayout {

  private float aspectRatio;

  /**
   * Only the XML constructor exists, so instances come from inflation and the ratio defaults to 0
   * when the attribute is missing.
   */
  public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadAttributes(attrs);
  }

  private void loadAttributes(AttributeSet attrs) {
    TypedArray ta =
          getContext().obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout);
    aspectRatio = ta.getFloat(R.styleable.AspectRatioFrameLayout_aspectRatio, 0);
    ta.recycle();
    Logger.debug("WeatherView", "ratio: " + aspectRatio);
  }

  public void setAspectRatio(float ratio) {
    if (this.aspectRatio != ratio) {
      this.aspectRatio = ratio;
      // Measurement is only requested again when the ratio really changes.
      requestLayout();
    }
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    super.onMeasure(widthSpec, heightSpec);
    if (aspectRatio == 0) {
      return;
    }

    int width = getMeasuredWidth();
    int height = getMeasuredHeight();

    if (height == 0) {
      height = (int) (width / aspectRatio);
    } else if (width == 0) {
      width = (int) (height * aspectRatio);
    } else {
      float viewAspectRatio = (float) width / height;
      // Example: 300x300 measured with ratio 1.5 gives a deformation of 1.5 / 1.0 - 1 = 0.5 > 0,
      // so height becomes 300 / 1.5 = 200.
      float aspectDeformation = aspectRatio / viewAspectRatio - 1;
      if (Math.abs(aspectDeformation) <= 0.01f) {
        return;
      }
      if (aspectDeformation > 0) {
        height = (int) (width / aspectRatio);
      } else {
        width = (int) (height * aspectRatio);
      }
    }

    // Measuring again with EXACTLY specs makes the children lay out in the corrected size.
    super.onMeasure(
        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }
}
