package app.ui3;

import android.os.Handler;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicLong;

import app.keyboard.ui.TaskRunner;
import app.skin2.SkinPackageLoader;
import app.tasks.TaskRunnable;
import compat.AutoCloseableCompat;
import speech.CallbackAdapter;
import speech.CloseAction;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Tracks at most one current request and its posted retry. State is read and written only under
 * lock, and callbacks and cancellation run after the lock is released.
 */
public final class DelayedHandlerTask implements AutoCloseable {
    public static final AtomicLong tokenCounter = new AtomicLong();
    public final Function0 clock;
    public PendingRequest current;
    public boolean closed;
    public Long lastDelay;
    public final SkinPackageLoader handler;
    public String lastSource;
    public final Object lock;
    public Long pendingToken;
    public final Function1 scheduler;
    public final CallbackAdapter logger;

    /**
     * Any exception from closing is swallowed, so callers can treat cancellation as best-effort.
     */
    public static void closeQuietly(AutoCloseable autoCloseable) {
        if (autoCloseable != null) {
            try {
                AutoCloseableCompat.close(autoCloseable);
            } catch (Throwable th) {
                ResultUtils.createFailure(th);
            }
        }
    }

    @Override
    public final void close() {
        AutoCloseable autoCloseable;
        // The set drops a duplicate when the awaiting token and pendingToken are equal, so each
        // token is dispatched once.
        LinkedHashSet tokens = new LinkedHashSet();
        synchronized (this.lock) {
            if (this.closed) {
                return;
            }
            this.closed = true;
            PendingRequest pendingRequest = this.current;
            if (pendingRequest != null && pendingRequest.awaitingAdmission) {
                tokens.add(Long.valueOf(pendingRequest.token));
            }
            Long l = this.pendingToken;
            if (l != null) {
                tokens.add(l);
            }
            this.pendingToken = null;
            PendingRequest pendingRequest2 = this.current;
            // The posted retry of the current request is cancelled along with it.
            autoCloseable = pendingRequest2 != null ? pendingRequest2.cancellation : null;
            this.current = null;
        }
        closeQuietly(autoCloseable);
        Iterator it = tokens.iterator();
        while (it.hasNext()) {
            dispatch(((Number) it.next()).longValue());
        }
    }

    /**
     * The delay is never negative. Example: a clock value of -5 yields 0.
     */
    public final long computeDelay() {
        Function0 function0 = this.clock;
        Object value;
        try {
            value = function0.invoke();
        } catch (Throwable th) {
            value = ResultUtils.createFailure(th);
        }
        Long l = this.lastDelay;
        Long fallback = l != null ? l.longValue() : 0L;
        // An f3.l value is replaced by the last recorded delay, or by 0 before any delay has been
        // recorded.
        if (value instanceof f3.l) {
            value = fallback;
        }
        long delay = ((Number) value).longValue();
        if (delay < 0) {
            return 0L;
        }
        return delay;
    }

    /**
     * Failures from the scheduler are swallowed, so one bad dispatch cannot stop the close loop.
     */
    public final void dispatch(long token) {
        try {
            this.scheduler.invoke(Long.valueOf(token));
        } catch (Throwable th) {
            ResultUtils.createFailure(th);
        }
    }

    /**
     * Applies only to the current request when both token and attempt match, it is still awaiting
     * admission and the task is open. Stale, duplicate and post-close callbacks are ignored.
     */
    public final void onAttemptDone(long token, int attempt, boolean succeeded) {
        ScheduledToken scheduledToken;
        synchronized (this.lock) {
            PendingRequest pendingRequest = this.current;
            PendingRequest pendingRequest2 = null;
            if (pendingRequest != null && pendingRequest.token == token && pendingRequest.attemptCount == attempt && pendingRequest.awaitingAdmission && !this.closed) {
                pendingRequest2 = pendingRequest;
            }
            if (pendingRequest2 == null) {
                return;
            }
            // Cleared first, so a second report for the same attempt is ignored.
            pendingRequest2.awaitingAdmission = false;
            if (succeeded) {
                this.current = null;
                // A successful token is parked in pendingToken, and close dispatches it.
                this.pendingToken = Long.valueOf(pendingRequest2.token);
                String source = pendingRequest2.request.source;
                if (source != null) {
                    this.lastSource = source;
                }
                this.lastDelay = Long.valueOf(computeDelay());
                scheduledToken = null;
            } else if (pendingRequest2.attemptCount < 4) {
                scheduledToken = new ScheduledToken(pendingRequest2.token, 500L);
            } else {
                this.current = null;
                scheduledToken = null;
            }
        }
        if (scheduledToken != null) {
            // Posting happens outside the lock because schedule takes the lock again afterwards.
            schedule(scheduledToken);
        }
    }

    public final void schedule(final ScheduledToken scheduledToken) {
        Object result;
        try {
            final SkinPackageLoader skinPackageLoader = this.handler;
            long j = scheduledToken.delayMs;
            TaskRunner taskRunner = new TaskRunner(23, this, scheduledToken);
            TaskRunnable runnable = new TaskRunnable(taskRunner, 15);
            // Negative delays post immediately.
            long j2 = j >= 0 ? j : 0L;
            // postDelayed returning false is turned into a failure, which is handled below like
            // any other posting error.
            if (!((Handler) skinPackageLoader.delegate).postDelayed(runnable, j2)) {
                throw new IllegalStateException("Main looper is not accepting delayed work");
            }
            result = new CloseAction(2, skinPackageLoader, runnable);
        } catch (Throwable th) {
            result = ResultUtils.createFailure(th);
        }
        Throwable failure = f3.m.a(result);
        if (failure == null) {
            AutoCloseable autoCloseable = (AutoCloseable) result;
            boolean shouldClose = false;
            synchronized (this.lock) {
                PendingRequest pendingRequest = this.current;
                // The request may have been replaced, finished or closed while posting ran
                // unlocked.
                PendingRequest pendingRequest2 = (pendingRequest == null || pendingRequest.token != scheduledToken.token || this.closed) ? null : pendingRequest;
                if (pendingRequest2 == null) {
                    shouldClose = true;
                } else {
                    // The stored handle lets close() cancel this post later.
                    pendingRequest2.cancellation = autoCloseable;
                }
            }
            if (shouldClose) {
                // Nobody owns this post any more, so it is cancelled at once.
                closeQuietly(autoCloseable);
                return;
            }
            return;
        }
        // When posting failed, the matching request is dropped. A newer request with another token
        // is left alone.
        synchronized (this.lock) {
            PendingRequest pendingRequest3 = this.current;
            if (pendingRequest3 != null && pendingRequest3.token == scheduledToken.token) {
                this.current = null;
            }
        }
    }

    public DelayedHandlerTask(SkinPackageLoader skinPackageLoader, androidx.room.c_2 scheduler, CallbackAdapter callbackAdapter) {
        this.lock = new Object();
        this.handler = skinPackageLoader;
        this.clock = ChoiceValue.INSTANCE;
        this.scheduler = scheduler;
        this.logger = callbackAdapter;
    }
}
