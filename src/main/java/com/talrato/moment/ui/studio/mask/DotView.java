/*
 * Draws a filled circle centred in the view, whose diameter comes from the dotSize attribute and
 * defaults to 5. The circle is orange when highlighted and grey otherwise. setHighlighted changes
 * that state and requests a redraw, and getDotSize gives callers the diameter.
 */
package com.talrato.moment.ui.studio.mask;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talrato.moment.R;

public class DotView extends View {

	protected float dotSize;
	protected boolean highlighted;
	
    private final Paint paint = new Paint();

	public DotView(Context context) {
		this(context, null);
	}

	public DotView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.dotView, 0, 0);
		try {
			// getDimension returns pixels, so dotSize is the circle's diameter in pixels, and
			// onDraw halves it to get the radius.
			dotSize = array.getDimension(R.styleable.dotView_dotSize, 5);
			// A dot always starts unhighlighted; an owner that selects it must call
			// setHighlighted.
			highlighted = false;
		} finally {
			array.recycle();
		}
		
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(1);
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		invalidate();
	}

	public float getDotSize() {
		return dotSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (highlighted)
			paint.setColor(Color.argb(255, 255, 180, 61));
		else
			paint.setColor(Color.argb(0xff, 0x90, 0x8a, 0x84));

		// The centre uses integer division of the canvas size, so an odd width places the centre
		// half a pixel left of true centre.
		canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, dotSize / 2, paint);
	}
}
