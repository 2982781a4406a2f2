/*
 * Immutable timed request. CandidateSessionManager keys it by startMs, compares durationMs with a
 * session id and endMs with the timeline owner, and passes kind to the pause callback.
 */
package app.ui3;

import app.dispatch.HandwritingPauseSample;

public final class TimedCandidate {
    public final long durationMs;
    public final long endMs;
    public final HandwritingPauseSample kind;
    public final long startMs;

    public TimedCandidate(long startMs, long endMs, long durationMs, HandwritingPauseSample handwritingPauseSample) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.durationMs = durationMs;
        this.kind = handwritingPauseSample;
    }
}
