/*
 * Draws a bitmap resource stretched to the view's size and tinted with one solid color, optionally
 * mirrored horizontally. setImageResourceId decodes the bitmap and setColor chooses the tint.
 * onDraw rebuilds the paint and matrix from those fields on every pass. Nothing is drawn until a
 * bitmap is set, or while either dimension is zero. onSizeChanged requests a redraw so the scale
 * follows the new size.
 */
package com.talrato.moment.widget.color;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.talrato.moment.util.UserContactUtils;

public class ColorIcon extends View {
  private Paint paint;

  private Bitmap image;

  private Rect bounds;

  private Matrix matrix;

  private int color = 0xff9b5baa;

  private int fillColor = color;

  private boolean flipAllowed = true;

  private boolean autoReverse = true;

  public ColorIcon(Context context) {
    super(context);
    initObjects();
  }

  public ColorIcon(Context context, AttributeSet attrs) {
    super(context, attrs);
    initObjects();
  }

  public ColorIcon(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initObjects();
  }

  private void initObjects() {
    bounds = new Rect();
    paint = new Paint();
    matrix = new Matrix();
  }

  public void setAutoReverse(boolean autoReverse) {
    this.autoReverse = autoReverse;
    postInvalidate();
  }
  
  public void setColor(int color) {
    this.color = color;
    // As an int, -1 is opaque white; the fill then uses the fixed parsed color instead, while
    // getColor still returns -1.
    if (color == -1) {
      fillColor = Color.parseColor("#fffefefe");
    } else {
      fillColor = color;
    }
    postInvalidate();
  }

  public int getColor() {
    return this.color;
  }

  public void setImageResourceId(final int rid) {
    this.image = BitmapFactory.decodeResource(getResources(), rid);
    postInvalidate();
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    final int width = getWidth();
    final int height = getHeight();
    if (width == 0 || height == 0) return;

    bounds.left = 0;
    bounds.top = 0;
    bounds.right = width;
    bounds.bottom = height;

    paint.reset();
    paint.setAntiAlias(true);
    paint.setStyle(Style.FILL);
    if (fillColor != -999) {
      paint.setColor(fillColor);
      // SRC_ATOP paints the fill color only where the bitmap has pixels, so the icon keeps its
      // shape and alpha but takes a single color.
      paint.setColorFilter(new PorterDuffColorFilter(fillColor, PorterDuff.Mode.SRC_ATOP));
    }

    matrix.reset();
    if (image != null) {
      // A negative x scale maps the image to the range from -width to 0, and the translate by
      // width shifts it back into view: a 48px bitmap in a 16px view scales by -1/3, then moves
      // 16px right.
      if (UserContactUtils.isDefaultLocale() && autoReverse) {
        // mirror the bitmap horizontally
        matrix.postScale(-(float) bounds.width() / image.getWidth(), (float) bounds.height() / image.getHeight());
        matrix.postTranslate(bounds.width(), 0);
        canvas.drawBitmap(image, matrix, paint);
      } else {
        matrix.postScale((float) bounds.width() / image.getWidth(), (float) bounds.height() / image.getHeight());
        canvas.drawBitmap(image, matrix, paint);
      }
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    postInvalidate();
  }
}
