/*
 * Draws a rounded rectangle filling the view, in a color whose alpha is held apart from its RGB.
 * TYPE_DEFAULT uses the radius field. TYPE_CAPSULE derives the radius from half the height and
 * sets a stroke width, so outlined styles show a border. Setters store their value and request a
 * redraw, and onDraw rebuilds the paint from the fields.
 */
package com.talrato.moment.widget.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.talrato.moment.util.ViewUtils;

public class ColorRoundedCornerView extends View {
  public static final int TYPE_DEFAULT = 0x1001;
  public static final int TYPE_CAPSULE = 0x1002;
  
  /**
   * Applied to every color passed in; the default 0xb2 is 178 of 255, roughly 70% opacity.
   */
  private int alpha = 0xb2;

  private int color = 0xff9b5baa;

  private int radius = 8;

  private int strokeWidth;

  private int type = TYPE_DEFAULT;

  private Style style = Style.FILL_AND_STROKE;

  private Paint paint;

  private Path path;

  public ColorRoundedCornerView(Context context) {
    super(context);
    initPaint();
  }
  
  public ColorRoundedCornerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }

  public ColorRoundedCornerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPaint();
  }

  private void initPaint() {
    strokeWidth = ViewUtils.dpToPixels(1);
    
    paint = new Paint();
    paint.setColor(color);
    path = new Path();
  }

  /**
   * Any alpha inside color is discarded in favour of the alpha argument, which is also kept for
   * later single-argument calls.
   */
  public void setColor(int alpha, int color) {
    this.alpha = alpha;
    this.color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    postInvalidate();
  }

  public void setColor(int color) {
    // Reuses the stored alpha: with the default 0xb2, passing 0xff123456 stores 0xb2123456.
    this.color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    postInvalidate();
  }

  public int getColor() {
    return this.color;
  }

  public void setStyle(Style style) {
    this.style = style;
    postInvalidate();
  }
  
  public void setRadius(int radius) {
    this.radius = radius;
    postInvalidate();
  }

  public void setType(int type) {
    this.type = type;
    postInvalidate();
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
    // Any type value other than TYPE_CAPSULE falls through to the default branch.
    if (type == TYPE_CAPSULE) {
      // inset by half the stroke so the outline stays inside the view
      int r = height / 2;
      paint.setStrokeWidth(strokeWidth);
      // Integer division happens before the float conversion: a 3px stroke gives an inset of 1px.
      float h = strokeWidth / 2;
      canvas.drawRoundRect(h, h, width - h, height - h, ViewUtils.dpToPixels(r), ViewUtils.dpToPixels(r), paint);
    } else {
      canvas.drawRoundRect(0, 0, width, height, ViewUtils.dpToPixels(radius), ViewUtils.dpToPixels(radius), paint);
    }
  }
}
