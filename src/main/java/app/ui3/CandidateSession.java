package app.ui3;

import java.util.ArrayList;

/**
 * Per-request record. requestId, createdTime and timeoutMs are fixed at creation. The Long
 * timestamps start null and sessionId starts at 0.
 */
public final class CandidateSession {
    public final ArrayList candidates;
    public Long expireTime;
    public Long finishTime;
    public Long firstTime;
    public Long lastUpdateTime;
    public boolean isActive;
    public final long createdTime;
    public Long startTime;
    public final long requestId;
    public int retryCount;
    public long sessionId;
    public final long timeoutMs;

    public CandidateSession(long j, long j2, long j3, boolean z) {
        this.requestId = j;
        this.createdTime = j2;
        this.timeoutMs = j3;
        this.isActive = z;
        // Always starts with an empty candidate list.
        this.candidates = new ArrayList();
    }
}
