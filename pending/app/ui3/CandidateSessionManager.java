/*
 * Tracks one current candidate session and a map of pending timed requests keyed by start time,
 * and decides when the session is ready. removeRequest drops a request only when the map still
 * holds that exact object. It then either clears the session's expiry marker or notifies the pause
 * callback. resetSessionFor runs a task over the pending entries and clears the session's
 * timestamps. findReadySession gates on many session and timeline fields. clearAll resets the
 * current session and then empties the map.
 */
package app.ui3;

import java.util.LinkedHashMap;

import app.dispatch.HandwritingInputBoundary;
import app.skin.SkinTaskFunction;
import feature.mine.ui.ActionReference;

public final class CandidateSessionManager {
    public long activeId;
    public final ActionReference candidateResult;
    public final HandwritingPauseProvider callback;
    public CandidateSession current;
    public boolean isActive;
    public long lastSeenTime;
    /**
     * Insertion-ordered map from a request's startMs to its TimedCandidate; removeRequest looks
     * entries up by that key.
     */
    public final LinkedHashMap pending;
    public HandwritingInputBoundary timeline;

    public CandidateSessionManager(ActionReference actionReference, HandwritingPauseProvider handwritingPauseProvider) {
        this.candidateResult = actionReference;
        this.callback = handwritingPauseProvider;
        this.timeline = new HandwritingInputBoundary(0L, 15);
        this.pending = new LinkedHashMap();
    }

    public final void resetSessionFor(long j) {
        CandidateSession candidateSession = this.current;
        // A null session or a different id leaves all state untouched.
        if (candidateSession != null && candidateSession.sessionId == j) {
            // The pending entries, the session and j go to the task before the fields below are
            // cleared.
            g3.y_2.L((Iterable) this.pending.entrySet(), new SkinTaskFunction(candidateSession, j, 2));
            // requestId, createdTime and sessionId are kept, so the same id can still match later
            // calls.
            candidateSession.isActive = false;
            candidateSession.startTime = null;
            candidateSession.lastUpdateTime = null;
            candidateSession.firstTime = null;
            candidateSession.finishTime = null;
            candidateSession.expireTime = null;
        }
    }

    public final void removeRequest(TimedCandidate timedCandidate, boolean z) {
        CandidateSession candidateSession;
        if (timedCandidate == null) {
            return;
        }
        LinkedHashMap linkedHashMap = this.pending;
        long startMs = timedCandidate.startMs;
        // Identity check: if another candidate, or none, sits under the same startMs, the call
        // does nothing. A stale request therefore cannot evict a newer one.
        if (linkedHashMap.get(Long.valueOf(startMs)) != timedCandidate) {
            return;
        }
        linkedHashMap.remove(Long.valueOf(startMs));
        // Example for z false: the session has id 7 and expireTime 1200, and the request has
        // startMs 1200 and durationMs 7. Its expireTime becomes null. Any mismatch leaves it
        // alone.
        if (!z) {
            CandidateSession candidateSession2 = this.current;
            if (candidateSession2 != null && candidateSession2.sessionId == timedCandidate.durationMs) {
                Long l = candidateSession2.expireTime;
                candidateSession = (l != null && l.longValue() == startMs) ? candidateSession2 : null;
                if (candidateSession != null) {
                    candidateSession.expireTime = null;
                    return;
                }
                return;
            }
            return;
        }
        // For z true, the callback gets the request's kind only while the manager is active and
        // endMs equals the timeline owner.
        if (this.isActive && timedCandidate.endMs == this.timeline.owner) {
            this.callback.invoke(timedCandidate.kind);
        }
    }

    public final CandidateSession findReadySession(Long l) {
        CandidateSession candidateSession = this.current;
        // Every test must pass, and a null l fails. Example: requestId equals the owner,
        // createdTime is 50 against clearedThrough 40, sessionId and l are both 3, startTime is
        // null and lastUpdateTime is set, so the session is returned. Setting startTime makes the
        // result null.
        if (candidateSession == null || !this.isActive || !candidateSession.isActive || candidateSession.requestId != this.timeline.owner || !this.timeline.pendingEpochs.isEmpty() || candidateSession.createdTime <= this.timeline.clearedThrough || l == null || candidateSession.sessionId != l.longValue() || candidateSession.startTime != null || candidateSession.lastUpdateTime == null) {
            return null;
        }
        return candidateSession;
    }

    /**
     * Passing the session's own id always satisfies the id check in resetSessionFor; current
     * itself stays set.
     */
    public final void clearAll() {
        CandidateSession candidateSession = this.current;
        if (candidateSession != null) {
            resetSessionFor(candidateSession.sessionId);
        }
        this.pending.clear();
    }
}
