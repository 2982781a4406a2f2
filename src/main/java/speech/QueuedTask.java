package speech;

/** What SerialExecutor.enqueue did: the queued task, whether this caller drains, and whether it is the draining thread. */
public final class QueuedTask {
    public final LatchedTask task;
    public final boolean shouldDrain;
    public final boolean reentrant;

    public QueuedTask(LatchedTask task, boolean shouldDrain, boolean reentrant) {
        this.task = task;
        this.shouldDrain = shouldDrain;
        this.reentrant = reentrant;
    }
}
