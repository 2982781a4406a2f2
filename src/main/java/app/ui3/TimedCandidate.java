package app.ui3;

import app.dispatch.HandwritingPauseSample;

/**
 * Immutable timing record. The manager uses startMs as the pending key, compares endMs with the
 * timeline owner, and compares durationMs with a session id.
 */
public final class TimedCandidate {
    public final long durationMs;
    public final long endMs;
    public final HandwritingPauseSample kind;
    public final long startMs;

    public TimedCandidate(long j, long j2, long j3, HandwritingPauseSample handwritingPauseSample) {
        this.startMs = j;
        this.endMs = j2;
        this.durationMs = j3;
        this.kind = handwritingPauseSample;
    }
}
