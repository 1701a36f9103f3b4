/*
 * Draws a list of integers as a filled trend chart. The background is a vertical gradient that
 * fades to fully transparent at the bottom. The values become a polyline scaled between their
 * minimum and maximum. The area above the line is painted white so the gradient shows only beneath
 * it, and the line is stroked on top. setData and onDraw are synchronized on the view, so the list
 * is not replaced mid-draw. setData copies into the view's own list and asks for a redraw with
 * postInvalidate.
 */
package com.talrato.moment.widget.insights;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.talrato.moment.util.ViewUtils;
import com.google.common.collect.Lists;

import java.util.List;

public class InsightTrendView extends View {
    private List<Integer> data = Lists.newArrayList();
    private Rect clipRect;
    private Path linePath;
    private Path fillPath;
    private Paint paint;

    public InsightTrendView(Context context) {
        super(context);
        initialize();
    }

    public InsightTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public InsightTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        clipRect = new Rect();
        linePath = new Path();
        fillPath = new Path();
        paint = new Paint();
    }

    public synchronized void setData(List<Integer> data) {
        this.data.clear();
        this.data.addAll(data);
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn before the view has a size.
        if (getWidth() == 0 || getHeight() == 0) return;

        clipRect.set(0, 0, getWidth(), getHeight());

        // draw background
        paint.reset();
        paint.setShader(new LinearGradient(getWidth() / 2, 0, getWidth() / 2, getHeight(), 0xAA5DA6F7, 0x005DA6F7, Shader.TileMode.CLAMP));
        canvas.drawRect(clipRect, paint);

        // draw trend line
        int min = getMin(), max = getMax();
        // Flat data would divide by zero below; widening the range by 100 puts every point at the
        // bottom, since each value equals min.
        if (min == max) max = min + 100;
        // Spreads the points so the first sits at x=0 and the last at the right edge: width 300
        // with 4 values gives x = 0, 100, 200, 300.
        float xBound = getWidth() / (float) (data.size() - 1);

        linePath.reset();
        fillPath.reset();
        for (int i = 0; i < data.size(); ++i) {
            // Maps max to 2 dp below the top and min to 2 dp above the bottom, keeping the 2 dp
            // stroke inside the view. With height 100 px, 2 dp = 2 px and data 10, 20, 30, the
            // value 20 gives 2 + 96 × 0.5 = 50.
            int y = (int) (ViewUtils.dpToPixels(2) + (getHeight() - ViewUtils.dpToPixels(4)) * (1 - (data.get(i) - min) / (float) (max - min)));
            int x = (int) (xBound * i);
            if (i == 0) {
                linePath.moveTo(x, y);
                fillPath.moveTo(x, y);
            } else {
                linePath.lineTo(x, y);
                fillPath.lineTo(x, y);
            }
        }
        // Closing along the top edge makes the fill region everything between the line and the
        // top.
        fillPath.lineTo(getWidth(), 0);
        fillPath.lineTo(0, 0);
        fillPath.close();

        paint.reset();
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(fillPath, paint);

        paint.reset();
        paint.setColor(0xFF5DA6F7);
        paint.setStrokeWidth(ViewUtils.dpToPixels(2));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(linePath, paint);
    }

    private int getMax() {
        int m = Integer.MIN_VALUE;
        for (int i = 0; i < data.size(); ++i) m = Math.max(m, data.get(i));
        return m;
    }

    private int getMin() {
        int m = Integer.MAX_VALUE;
        for (int i = 0; i < data.size(); ++i) m = Math.min(m, data.get(i));
        return m;
    }
}
