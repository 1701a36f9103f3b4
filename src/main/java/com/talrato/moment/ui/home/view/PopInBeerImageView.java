/*
 * Plays a frame-sequence animation clipped to a circle centred in the view, with radius half the
 * height minus 4 dp. The content is lifted 2 dp and then moved down by offset, while the clip
 * stays fixed.
 */
package com.talrato.moment.ui.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.rastermill.FrameSequenceImageView;
import android.util.AttributeSet;

import com.talrato.moment.util.ViewUtils;

public class PopInBeerImageView extends FrameSequenceImageView {
    Path clipPath = new Path();
    /**
     * Added to the 2 dp lift; positive values move the content down, so an offset equal to 2 dp
     * cancels the lift.
     */
    int offset;   // in pixels

    public PopInBeerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopInBeerImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Draws nothing until the view has a size, since the circle is computed from width and
        // height.
        if (getWidth() != 0 && getHeight() != 0) {
            clipPath.reset();
            clipPath.addCircle(getWidth()/2, getHeight()/2, getHeight()/2- ViewUtils.dpToPixels(4), Path.Direction.CW);
            canvas.clipPath(clipPath);
            canvas.translate(0, -ViewUtils.dpToPixels(2) + offset);
            super.onDraw(canvas);
        }
    }
}
