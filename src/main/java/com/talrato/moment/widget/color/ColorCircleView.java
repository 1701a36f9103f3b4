/*
 * Draws a single anti-aliased circle in a settable color and paint style, used as a color swatch.
 * Setters store the value and request a redraw through postInvalidate, which may be called off the
 * UI thread. onDraw rebuilds the paint from the fields on every pass.
 */
package com.talrato.moment.widget.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.talrato.moment.util.ViewUtils;

public class ColorCircleView extends View {
  private Paint paint;

  private int color = 0xff9b5baa;

  private Style style = Style.FILL_AND_STROKE;

  public ColorCircleView(Context context) {
    super(context);
    initPaint();
  }
  
  public ColorCircleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }

  public ColorCircleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPaint();
  }

  private void initPaint() {
    paint = new Paint();
    paint.setColor(this.color);
  }

  public void setColor(int color) {
    this.color = color;
    this.postInvalidate();
  }

  public int getColor() {
    return this.color;
  }

  public void setStyle(Style style) {
    this.style = style;
    this.postInvalidate();
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    final int width = this.getWidth();
    final int height = this.getHeight();
    
    paint.reset();
    paint.setAntiAlias(true);
    paint.setColor(color);
    paint.setStyle(style);
    // Only pure STROKE gets a 1dp width; FILL_AND_STROKE keeps the reset paint's default width.
    if (style == Style.STROKE) {
      paint.setStrokeWidth(ViewUtils.dpToPixels(1));
    }

    // The radius comes from the width alone and is inset by 1dp so the stroke stays inside: a
    // 32px-wide view where 1dp is 2px gives a radius of 16 - 2 = 14.
    canvas.drawCircle(width / 2, height / 2, width / 2 - ViewUtils.dpToPixels(1), paint);
  }

  public Rect getGlobalRect() {
    Rect rect = new Rect();
    this.getGlobalVisibleRect(rect);
    return rect;
  }
}
