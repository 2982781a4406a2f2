/*
 * Mutable record for one candidate session. requestId, createdTime and timeoutMs are fixed at
 * creation. The nullable timestamps are cleared by CandidateSessionManager on reset and checked
 * when it decides whether the session is ready.
 */
package app.ui3;

import java.util.ArrayList;

public final class CandidateSession {
    public final ArrayList candidates;
    public Long expireTime;
    public Long finishTime;
    public Long firstTime;
    public Long lastUpdateTime;
    public boolean isActive;
    public final long createdTime;
    /**
     * findReadySession accepts the session only while startTime is null and lastUpdateTime is set.
     */
    public Long startTime;
    public final long requestId;
    public int retryCount;
    /**
     * Not set by the constructor, so it stays 0 until assigned. The manager matches session ids
     * against this value.
     */
    public long sessionId;
    public final long timeoutMs;

    public CandidateSession(long requestId, long createdTime, long timeoutMs, boolean isActive) {
        this.requestId = requestId;
        this.createdTime = createdTime;
        this.timeoutMs = timeoutMs;
        this.isActive = isActive;
        this.candidates = new ArrayList();
    }
}
