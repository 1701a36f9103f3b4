package com.talrato.moment.widget.drag;

import android.graphics.Point;
import android.view.View;

/**
 * The view's own image as the drag shadow, held at the point where the finger touched it rather
 * than at its center.
 */
public class TouchPointShadowBuilder extends View.DragShadowBuilder {
    private final Point touchPoint;

    public TouchPointShadowBuilder(View view, Point touchPoint) {
        super(view);
        this.touchPoint = touchPoint;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
        outShadowTouchPoint.set(touchPoint.x, touchPoint.y);
    }
}
