/*
 * Releases the lease with a given token on a DelayedHandlerTask when closed. Under the task's
 * lock, it clears the current request and the pending token only if they carry this token, so a
 * stale handle leaves a newer lease untouched. The cancellation is closed and dispatch is called
 * only after the lock is released.
 */
package app.ui3;

public final class LeaseHandle implements AutoCloseable {
    public final DelayedHandlerTask owner;
    public final long token;
    public LeaseHandle(DelayedHandlerTask delayedHandlerTask, long token) {

        this.owner = delayedHandlerTask;

        this.token = token;

    }

    public final void close() {
        AutoCloseable cancellation;
        Long dispatchToken;
        DelayedHandlerTask delayedHandlerTask = owner;
        long j = token;
        synchronized (delayedHandlerTask.lock) {
            PendingRequest pendingRequest2 = delayedHandlerTask.current;

            cancellation = null;
            if (pendingRequest2 == null || pendingRequest2.token != j) {
                pendingRequest2 = null;
            }
            if (pendingRequest2 != null) {

                // A matching current request leads to a dispatch only if it was still awaiting
                // admission. A matching pending token always leads to one.
                dispatchToken = pendingRequest2.awaitingAdmission ? Long.valueOf(j) : null;
                delayedHandlerTask.current = null;
            } else {
                dispatchToken = null;
            }
            Long l = delayedHandlerTask.pendingToken;
            if (l != null && l.longValue() == j) {
                delayedHandlerTask.pendingToken = null;
                dispatchToken = Long.valueOf(j);
            }
            if (pendingRequest2 != null) {

                cancellation = pendingRequest2.cancellation;
            }
        }
        // This runs outside the synchronized block, so closing the cancellation and dispatching do
        // not hold the task's lock.
        DelayedHandlerTask.closeQuietly(cancellation);
        if (dispatchToken != null) {
            delayedHandlerTask.dispatch(dispatchToken.longValue());
        }
    }
}
