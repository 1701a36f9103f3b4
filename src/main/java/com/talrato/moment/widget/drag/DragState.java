/*
 * Holds the dragged item's ID, copies of the shadow size and the touch point within the shadow,
 * and the live pointer position. The position is kept by reference and overwritten through
 * setPosition. The edge tests report whether the pointer is close enough to a RecyclerView edge to
 * auto-scroll.
 */
package com.talrato.moment.widget.drag;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * Small container for all the drag state needed for autoscrolling.
 */
final class DragState {
    private final long itemId;
    private final Point shadowSize;
    private final Point touchPoint;
    private final PointF position;

    public DragState(long itemId, Point shadowSize, Point touchPoint, PointF position) {
        this.itemId = itemId;
        this.shadowSize = new Point(shadowSize);
        this.touchPoint = new Point(touchPoint);
        this.position = position;
    }

    long getItemId() {
        return itemId;
    }

    boolean canScrollLeft() {
        return position.x < this.touchPoint.x;
    }

    boolean canScrollRight(int width) {
        // Example: a shadow 200 px wide, touched at x 40, in a list 1080 px wide scrolls right
        // once x exceeds 1080 - 160 = 920, and scrolls left while x is below 40.
        return position.x > (width - (this.shadowSize.x - this.touchPoint.x));
    }

    boolean canScrollUp() {
        return position.y < this.touchPoint.y;
    }

    boolean canScrollDown(int height) {
        return position.y > (height - (this.shadowSize.y - this.touchPoint.y));
    }

    void setPosition(float x, float y) {
        position.set(x,y);
    }
}
