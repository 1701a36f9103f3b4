/*
 * Draws a stored bitmap at the top-left corner of the view, unscaled, and draws nothing while no
 * bitmap is set.
 */
package com.talrato.moment.ui.studio.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SnapshotView extends View {
    private Bitmap snapshot;
    private final Paint snapshotPaint = new Paint();

    public SnapshotView(Context context) {
        super(context);
    }

    public SnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnapshotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSnapshotBitmap(Bitmap bitmap) {
        // Only stores the bitmap; nothing here calls invalidate, so it appears the next time the
        // view draws.
        this.snapshot = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (snapshot != null) {
            canvas.drawBitmap(snapshot, 0, 0, snapshotPaint);
        }
    }
}
