/*
 * Draws a full faint ring and, over it, an arc whose sweep in degrees is the stored progress, plus
 * an optional centred label. The constructor sizes strokes and text from the display density, and
 * setProgress and setText store a value and invalidate so that onDraw repaints with it.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talrato.moment.R;

/**
 * A ring that fills clockwise from the top. The progress is in degrees, 0 to 360.
 */
public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three dp in pixels, shared by rim and bar: at density 2 the stroke is 6 px wide.
        float width = 3 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        // White at alpha 0x66, so the unfilled ring shows faintly under the bar.
        rimPaint.setColor(0x66FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(getResources().getColor(R.color.purple));
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Twelve sp, so the label follows the user's font scale as well as the density.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Values outside 0..360 are clamped.
     */
    public void setProgress(int degrees) {
        // For example, 400 is stored as 360 (full ring) and -20 as 0 (no bar).
        progress = Math.max(0, Math.min(360, degrees));
        invalidate();
    }

    /** A label in the middle of the ring (the older processing page's percent). */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the bounds move in by half its width to keep the
        // whole ring inside the padding; a 6 px stroke gives an inset of 3 px.
        float inset = rimPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Angle 0 points right, so starting at -90 puts the start at the top; the sweep runs
        // clockwise by progress degrees.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        // Ascent is negative, so with height 100, ascent -11 and descent 3 the baseline is (100 +
        // 11 - 3) / 2 = 54, putting the glyphs between 43 and 57, centred on 50.
        if (text != null) canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
