/*
 * Immutable ink sample with finite x and y coordinates and an optional timestamp in milliseconds;
 * the factory overload chosen decides whether the timestamp is present, and a missing one is
 * stored as null.
 */
package com.jalvivel.digitalink.offline;

public final class InkPoint {
    private final float x;
    private final float y;
    private final Long timestampMillis;

    public static InkPoint create(float x, float y) {
        return new InkPoint(x, y, null);
    }

    public static InkPoint create(float x, float y, long timestampMillis) {
        return new InkPoint(x, y, timestampMillis);
    }

    private InkPoint(float x, float y, Long timestampMillis) {
        // NaN and infinite coordinates are rejected here so no non-finite value reaches the
        // encoded stroke tensor.
        if (!Float.isFinite(x) || !Float.isFinite(y)) {
            throw new IllegalArgumentException("笔画坐标必须有限");
        }
        this.x = x;
        this.y = y;
        this.timestampMillis = timestampMillis;
    }

    public Long getTimestampMillis() {
        return timestampMillis;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
