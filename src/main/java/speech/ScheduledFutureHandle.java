package speech;

import java.util.concurrent.ScheduledFuture;

/**
 * Lets a ScheduledFuture be closed like a resource. Closing cancels it without interrupting a run
 * already underway.
 */
public final class ScheduledFutureHandle implements AutoCloseable {
    public final ScheduledFuture future;

    public ScheduledFutureHandle(ScheduledFuture scheduledFuture) {
        this.future = scheduledFuture;
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        this.future.cancel(false);
    }
}
