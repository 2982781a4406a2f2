/*
 * Validated, immutable input for one recognition call: the strokes, the canvas they were drawn on,
 * how many candidates to return, a short context string and a timeout. The constructor checks
 * every limit before storing any field, so a constructed request is always within bounds.
 */
package com.jalvivel.contracts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class HandwritingRequest {
    private static final int MAX_STROKES = 256;
    /**
     * This total across all strokes is tighter than the per-stroke cap in InkStroke. Three strokes
     * of 3000 points each pass InkStroke, but they sum to 9000 and are rejected here.
     */
    private static final int MAX_TOTAL_POINTS = 8192;
    private static final int MAX_CONTEXT_CODE_POINTS = 20;
    private static final int MAX_CANDIDATES = 20;
    private static final long MAX_TIMEOUT_MILLIS = 30_000L;

    private final List<InkStroke> strokes;
    private final float canvasWidth;
    private final float canvasHeight;
    private final int candidateLimit;
    private final String context;
    private final long timeoutMillis;

    public HandwritingRequest(List<InkStroke> strokes, float canvasWidth, float canvasHeight,
                              int candidateLimit, String context, long timeoutMillis) {
        Objects.requireNonNull(strokes, "strokes");
        Objects.requireNonNull(context, "context");
        if (!Float.isFinite(canvasWidth) || canvasWidth <= 0f
                || !Float.isFinite(canvasHeight) || canvasHeight <= 0f) {
            throw new IllegalArgumentException("canvas dimensions must be positive and finite");
        }
        if (strokes.size() > MAX_STROKES) {
            throw new IllegalArgumentException("request exceeds " + MAX_STROKES + " strokes");
        }
        if (candidateLimit < 1 || candidateLimit > MAX_CANDIDATES) {
            throw new IllegalArgumentException("candidateLimit must be in 1..20");
        }
        // Context is counted in code points, not chars, so a character outside the Basic
        // Multilingual Plane counts once even though it takes two chars.
        if (context.codePointCount(0, context.length()) > MAX_CONTEXT_CODE_POINTS) {
            throw new IllegalArgumentException("context exceeds " + MAX_CONTEXT_CODE_POINTS + " code points");
        }
        if (timeoutMillis < 1L || timeoutMillis > MAX_TIMEOUT_MILLIS) {
            throw new IllegalArgumentException("timeoutMillis must be in 1..30000");
        }
        // Only the list is copied; the InkStroke objects are shared, and their point lists are
        // already unmodifiable.
        ArrayList<InkStroke> copiedStrokes = new ArrayList<InkStroke>(strokes.size());
        int totalPoints = 0;
        for (InkStroke stroke : strokes) {
            Objects.requireNonNull(stroke, "stroke");
            copiedStrokes.add(stroke);
            totalPoints += stroke.getPoints().size();
            for (InkPoint point : stroke.getPoints()) {
                // Bounds are inclusive, so a point at exactly (canvasWidth, canvasHeight) is
                // accepted, while the negative coordinates InkPoint allows are rejected here. A
                // bad point throws before the total point count is checked.
                if (point.getX() < 0f || point.getX() > canvasWidth
                        || point.getY() < 0f || point.getY() > canvasHeight) {
                    throw new IllegalArgumentException("ink point is outside canvas bounds");
                }
            }
        }
        if (totalPoints > MAX_TOTAL_POINTS) {
            throw new IllegalArgumentException("request exceeds " + MAX_TOTAL_POINTS + " points");
        }
        this.strokes = Collections.unmodifiableList(copiedStrokes);
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.candidateLimit = candidateLimit;
        this.context = context;
        this.timeoutMillis = timeoutMillis;
    }

    public List<InkStroke> getStrokes() { return strokes; }
    public float getCanvasWidth() { return canvasWidth; }
    public float getCanvasHeight() { return canvasHeight; }
    public int getCandidateLimit() { return candidateLimit; }
    public String getContext() { return context; }
    public long getTimeoutMillis() { return timeoutMillis; }
}
