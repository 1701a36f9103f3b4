package com.talrato.moment.widget.square;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Square only on the axis whose layout param is match_parent. Width takes precedence; with
 * neither, the measured size is kept.
 */
public class SquareImageView extends androidx.appcompat.widget.AppCompatImageView {
  public SquareImageView(Context context) {
    super(context);
  }

  public SquareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Measure first so getMeasuredWidth/Height hold the values the square is taken from.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    ViewGroup.LayoutParams params = getLayoutParams();
    // Params are null before the view is attached to a parent; then the plain measurement stands.
    if (params != null) {
      if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
        // given layout parameter is match_parent, we can safely just use width as the square
        // size.
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
      } else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
        // height is match_parent, so the measured height is used as the square size.
        int height = getMeasuredHeight();
        setMeasuredDimension(height, height);
      }
    }
  }
}
