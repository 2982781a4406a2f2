package app.speech;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.functions.Function0;
import speech.TaskCallable;
import speech.ThreadFactoryAdapter;

/**
 * Runs work on one dedicated thread. Calls made from that thread run inline, which prevents
 * self-deadlock.
 */
public final class SingleThreadRunner implements AutoCloseable, AsrEngine {
    public final ExecutorService executor;
    public final AtomicReference workerThread = new AtomicReference();
    public volatile boolean closed;

    public SingleThreadRunner() {
        this.executor = Executors.newSingleThreadExecutor(new ThreadFactoryAdapter(this, 3));
    }

    /**
     * Blocks the caller until the task finishes. Throws IllegalStateException once closed.
     */
    public final Object runOnExecutor(Function0 function0) throws InterruptedException, ExecutionException {
        if (this.closed) {
            throw new IllegalStateException("Aliyun NUI ASR vendor lane is closed");
        }
        // Already on the worker thread: run inline instead of waiting on ourselves.
        if (Thread.currentThread() == this.workerThread.get()) {
            return function0.invoke();
        }
        // A failure inside the task reaches the caller as ExecutionException from get().
        Future submit = this.executor.submit(new TaskCallable(function0, 1));
        return submit.get();
    }

    /** As a vendor lane (AsrEngine): true on the lane's own thread. */
    @Override
    public boolean isRunning() {
        return Thread.currentThread() == this.workerThread.get();
    }

    /** Queues the task on the lane; the result waits for it. */
    @Override
    public FutureResult submit(Function0 function0) {
        return new FutureResult(this.executor.submit(new TaskCallable(function0, 1)));
    }

    @Override
    public void shutdown() {
        close();
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        if (this.closed) {
            return;
        }
        // Set before shutdownNow so new calls are refused at once. A second close does nothing.
        this.closed = true;
        this.executor.shutdownNow();
    }
}
