/*
 * Immutable ordered list of one to 4096 ink points, copied on construction so later changes to the
 * caller's list do not reach the stroke.
 */
package com.jalvivel.contracts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class InkStroke {
    private final List<InkPoint> points;

    public InkStroke(List<InkPoint> points) {
        Objects.requireNonNull(points, "points");
        if (points.isEmpty()) {
            throw new IllegalArgumentException("stroke must contain a point");
        }
        if (points.size() > 4096) {
            throw new IllegalArgumentException("stroke exceeds 4096 points");
        }
        ArrayList<InkPoint> copy = new ArrayList<InkPoint>(points.size());
        // Each element is null-checked while copying, so a null point fails with a
        // NullPointerException naming "point".
        for (InkPoint point : points) {
            copy.add(Objects.requireNonNull(point, "point"));
        }
        this.points = Collections.unmodifiableList(copy);
    }

    public List<InkPoint> getPoints() { return points; }
}
