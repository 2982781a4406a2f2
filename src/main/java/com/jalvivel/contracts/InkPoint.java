/*
 * Immutable ink sample with finite coordinates and an optional non-negative timestamp in
 * milliseconds, which is null when absent.
 */
package com.jalvivel.contracts;

public final class InkPoint {
    private final float x;
    private final float y;
    private final Long timestampMillis;

    public InkPoint(float x, float y) {
        this(x, y, null);
    }

    public InkPoint(float x, float y, Long timestampMillis) {
        // Negative coordinates pass here; HandwritingRequest is what confines points to the
        // canvas.
        if (!Float.isFinite(x) || !Float.isFinite(y)) {
            throw new IllegalArgumentException("coordinates must be finite");
        }
        if (timestampMillis != null && timestampMillis < 0L) {
            throw new IllegalArgumentException("timestampMillis must be non-negative");
        }
        this.x = x;
        this.y = y;
        this.timestampMillis = timestampMillis;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public Long getTimestampMillis() { return timestampMillis; }
}
