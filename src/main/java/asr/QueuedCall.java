package asr;

import java.util.concurrent.CountDownLatch;
import kotlin.jvm.functions.Function0;

/** A call queued by SerialExecutor.schedule; the latch opens once it has run, failure holds what it threw. */
public final class QueuedCall {
    public final Function0 task;
    public final CountDownLatch latch = new CountDownLatch(1);
    public volatile Throwable failure;

    public QueuedCall(Function0 task) {
        this.task = task;
    }
}
