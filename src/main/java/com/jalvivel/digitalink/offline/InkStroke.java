/*
 * Immutable, non-empty sequence of ink points forming one stroke.
 */
package com.jalvivel.digitalink.offline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class InkStroke {
    private final List<InkPoint> points;

    public InkStroke(List<InkPoint> points) {
        Objects.requireNonNull(points, "points");
        if (points.isEmpty()) {
            throw new IllegalArgumentException("笔画不得为空");
        }
        // Copying into a private list means later changes to the caller's list cannot alter the
        // stroke, and any null point is rejected while copying.
        ArrayList<InkPoint> copy = new ArrayList<>(points.size());
        for (InkPoint point : points) {
            copy.add(Objects.requireNonNull(point, "point"));
        }
        this.points = Collections.unmodifiableList(copy);
    }

    public List<InkPoint> getPoints() {
        return points;
    }
}
