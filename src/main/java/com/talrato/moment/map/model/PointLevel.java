/*
 * Pairs a grid point with a level so the pair can serve as a key in sets and maps; equals and
 * hashCode both combine the point and the level.
 */
package com.talrato.moment.map.model;

import android.graphics.Point;

import com.google.common.base.MoreObjects;

public class PointLevel {

    public Point point;
    public int level;

    public PointLevel() {
        this(new Point(), 0);
    }

    public PointLevel(Point point, int level) {
        this.point = point;
        this.level = level;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) || (o instanceof PointLevel && ((PointLevel)o).point.equals(point) && ((PointLevel)o).level == level);
    }

    @Override
    public int hashCode() {
        // A null point hashes as 0, and the same point at levels 3 and 4 gives hashes that differ
        // by one.
        return 31 * (point == null ? 0 : point.hashCode()) + level;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("target", point)
                .add("level", level)
                .toString();
    }
}
