/*
 * Holds the outcome of one attempt, named by attemptId, for threads that wait on it. tryStart
 * moves NEW to RUNNING once. complete stores the first outcome and releases the latch, and await
 * blocks until then or until a timeout. Until completion the stored outcome is FAILED.
 */
package speech;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class LatchedResult implements ResultAwaiter {
    public final String attemptId;
    public final CountDownLatch latch;
    public volatile BridgeUtils outcome;
    public AttemptPhase state;

    public LatchedResult(String str) {
        this.attemptId = str;
        this.latch = new CountDownLatch(1);
        this.state = AttemptPhase.NEW;
        this.outcome = BridgeUtils.FAILED;
    }

    @Override // speech.ResultAwaiter
    public final BridgeUtils await(long timeoutMs) {
        // A negative timeout is rejected. Zero checks the latch without waiting.
        if (!(timeoutMs >= 0)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        try {
            // If the latch is not released in time, TIMED_OUT is returned instead of the stored
            // outcome.
            return this.latch.await(timeoutMs, TimeUnit.MILLISECONDS) ? this.outcome : BridgeUtils.TIMED_OUT;
        } catch (InterruptedException unused) {
            // Setting the interrupt flag again lets callers further up still see the interruption.
            Thread.currentThread().interrupt();
            return BridgeUtils.FAILED;
        }
    }

    public final void complete(BridgeUtils outcome) {
        synchronized (this) {
            // Only the first call takes effect, even from NEW without a start, so later outcomes
            // are dropped.
            if (this.state != AttemptPhase.COMPLETED) {
                this.state = AttemptPhase.COMPLETED;
                this.outcome = outcome;
                this.latch.countDown();
            }
        }
    }

    public final boolean tryStart() {
        synchronized (this) {
            // Only the first caller on a NEW attempt gets true. After a start or a completion it
            // returns false.
            if (this.state != AttemptPhase.NEW) {
                return false;
            }
            this.state = AttemptPhase.RUNNING;
            return true;
        }
    }
}
