/*
 * Converts strokes into the float array passed to the native recognizer: one array per stroke, one
 * row per point, each row x, y, a time offset and a trailing zero. A first pass checks that the
 * timestamps present never decrease and notes whether every point has one; the second pass fills
 * the rows.
 */
package com.jalvivel.digitalink.offline;

import java.util.List;
import java.util.Objects;

final class StrokeTensorEncoder {
    private static final float FALLBACK_POINT_INTERVAL_MILLIS = 20f;

    private StrokeTensorEncoder() {
    }

    public static float[][][] encode(List<InkStroke> strokes) {
        Objects.requireNonNull(strokes, "strokes");
        if (strokes.isEmpty()) {
            throw new IllegalArgumentException("笔迹不得为空");
        }

        Long firstTimestamp = null;
        Long previousTimestamp = null;
        boolean timestampsAvailable = true;

        for (InkStroke stroke : strokes) {
            Objects.requireNonNull(stroke, "stroke");
            for (InkPoint point : stroke.getPoints()) {
                Long timestamp = point.getTimestampMillis();
                if (timestamp == null) {
                    timestampsAvailable = false;
                    continue;
                }
                if (firstTimestamp == null) {
                    firstTimestamp = timestamp;
                }
                // Equal times pass; the order check crosses stroke boundaries and ignores points
                // without a timestamp.
                if (previousTimestamp != null && timestamp < previousTimestamp) {
                    throw new IllegalArgumentException("笔画时间必须全局单调");
                }
                previousTimestamp = timestamp;
            }
        }

        float[][][] tensor = new float[strokes.size()][][];
        int fallbackIndex = 0;
        for (int strokeIndex = 0; strokeIndex < strokes.size(); strokeIndex++) {
            List<InkPoint> points = strokes.get(strokeIndex).getPoints();
            tensor[strokeIndex] = new float[points.size()][4];
            for (int pointIndex = 0; pointIndex < points.size(); pointIndex++) {
                InkPoint point = points.get(pointIndex);
                float[] row = tensor[strokeIndex][pointIndex];
                row[0] = point.getX();
                row[1] = point.getY();
                // With all timestamps present, times are relative to the first one, so 1000, 1016,
                // 1040 become 0, 16, 40; if any is missing, every point uses a running index times
                // 20 ms, so strokes of 3 and 2 points get 0, 20, 40 and 60, 80.
                row[2] = timestampsAvailable
                        ? point.getTimestampMillis() - firstTimestamp
                        : fallbackIndex * FALLBACK_POINT_INTERVAL_MILLIS;
                row[3] = 0f;
                fallbackIndex++;
            }
        }
        return tensor;
    }
}
