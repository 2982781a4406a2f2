/*
 * Drives one pending request through a retry cycle on an Android Handler. schedule posts attempt
 * for a token after a delay; attempt runs the request's isDispatchAllowed check and then passes
 * it, with a completion callback, to logger; onAttemptDone then records a success, reposts a retry
 * after 500 ms, or drops the request. All mutable fields change only while lock is held, but the
 * admission check, logger, scheduler and cancellation handles are called outside it. Token and
 * attempt-number checks turn stale posts and late callbacks into no-ops. close runs once,
 * cancelling any pending post and passing outstanding tokens to scheduler.
 */
package app.ui3;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class DelayedHandlerTask implements AutoCloseable {
    public static final AtomicLong tokenCounter = new AtomicLong();
    public final Function0 clock;
    /**
     * The one request in flight; cleared on success, after a fourth failure, on refused admission,
     * on a failed post and by close.
     */
    public PendingRequest current;
    public boolean closed;
    /**
     * Set after each success to the clock reading (milliseconds since boot with the default clock)
     * rather than a delay, and reused as the fallback when the clock throws.
     */
    public Long lastDelay;
    public final Handler handler;
    public String lastSource;
    public final Object lock;
    /**
     * Token of the latest success, held until close hands it to scheduler.
     */
    public Long pendingToken;
    public final Function1 scheduler;
    public final Function3<AutoBroadcastRequest, Long, Function1<Boolean, Unit>, Object> logger;

    public static void closeQuietly(AutoCloseable autoCloseable) {
        if (autoCloseable != null) {
            try {
                autoCloseable.close();
            } catch (Throwable th) {
            }
        }
    }

    @Override
    public final void close() {
        AutoCloseable autoCloseable;
        // Tokens are gathered under the lock and dispatched after it is released; the set keeps
        // one copy if the in-flight token equals pendingToken.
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
            autoCloseable = pendingRequest2 != null ? pendingRequest2.cancellation : null;
            this.current = null;
        }
        // Removing the posted runnable means no attempt fires after close.
        closeQuietly(autoCloseable);
        Iterator it = tokens.iterator();
        while (it.hasNext()) {
            dispatch(((Number) it.next()).longValue());
        }
    }

    public final long computeDelay() {
        Function0 function0 = this.clock;
        Object value;
        Long l = this.lastDelay;
        Long fallback = l != null ? l.longValue() : 0L;
        // A failing clock is replaced by the last recorded delay, or by 0 before any delay has
        // been recorded.
        try {
            value = function0.invoke();
        } catch (Throwable th) {
            value = fallback;
        }
        long delay = ((Number) value).longValue();
        if (delay < 0) {
            return 0L;
        }
        return delay;
    }

    public final void dispatch(long token) {
        try {
            // Scheduler failures are swallowed so close still dispatches the remaining tokens.
            this.scheduler.invoke(Long.valueOf(token));
        } catch (Throwable th) {
        }
    }

    public final void onAttemptDone(long token, int attempt, boolean succeeded) {
        ScheduledToken scheduledToken;
        synchronized (this.lock) {
            PendingRequest pendingRequest = this.current;
            PendingRequest pendingRequest2 = null;
            // A callback counts only for the current token and its latest attempt number; one for
            // attempt 2 that arrives after attempt 3 began is ignored.
            if (pendingRequest != null && pendingRequest.token == token && pendingRequest.attemptCount == attempt && pendingRequest.awaitingAdmission && !this.closed) {
                pendingRequest2 = pendingRequest;
            }
            if (pendingRequest2 == null) {
                return;
            }
            pendingRequest2.awaitingAdmission = false;
            if (succeeded) {
                this.current = null;
                this.pendingToken = Long.valueOf(pendingRequest2.token);
                String source = pendingRequest2.request.getDedupeKey();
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
            schedule(scheduledToken);
        }
    }

    public final void schedule(final ScheduledToken scheduledToken) {
        Object result;
        try {
            final Handler handler = this.handler;
            long requestedDelayMs = scheduledToken.delayMs;
            final Runnable runnable = () -> attempt(scheduledToken.token);
            long postDelayMs = requestedDelayMs >= 0 ? requestedDelayMs : 0L;
            if (!handler.postDelayed(runnable, postDelayMs)) {
                // A refused post is thrown, so both failure kinds reach the cleanup at the end.
                throw new IllegalStateException("Main looper is not accepting delayed work");
            }
            result = (AutoCloseable) () -> handler.removeCallbacks(runnable);
        } catch (Throwable th) {
            result = th;
        }
        if (!(result instanceof Throwable)) {
            AutoCloseable autoCloseable = (AutoCloseable) result;
            boolean shouldClose = false;
            synchronized (this.lock) {
                PendingRequest pendingRequest = this.current;
                // If the request was replaced, cleared or closed meanwhile, the new post is
                // removed at once instead of being kept.
                PendingRequest pendingRequest2 = (pendingRequest == null || pendingRequest.token != scheduledToken.token || this.closed) ? null : pendingRequest;
                if (pendingRequest2 == null) {
                    shouldClose = true;
                } else {
                    pendingRequest2.cancellation = autoCloseable;
                }
            }
            if (shouldClose) {
                closeQuietly(autoCloseable);
                return;
            }
            return;
        }
        // A failed post leaves nothing to run, so the request is cleared.
        synchronized (this.lock) {
            PendingRequest pendingRequest3 = this.current;
            if (pendingRequest3 != null && pendingRequest3.token == scheduledToken.token) {
                this.current = null;
            }
        }
    }

    /**
     * Runs attempt number attemptCount + 1 of the current request when its post fires: asks its
     * admission check again, then hands it to the speaker, which reports back to onAttemptDone.
     */
    public final void attempt(long token) {
        PendingRequest request;
        int attempt;
        synchronized (this.lock) {
            request = this.current;
            if (this.closed || request == null || request.token != token || request.awaitingAdmission) {
                return;
            }
            // Marking awaitingAdmission makes a repeat firing for this token return early until
            // onAttemptDone clears it.
            request.cancellation = null;
            attempt = ++request.attemptCount;
            request.awaitingAdmission = true;
        }
        boolean allowed;
        try {
            // A throwing admission check counts as a refusal.
            allowed = request.isDispatchAllowed.invoke();
        } catch (Throwable th) {
            allowed = false;
        }
        if (!allowed) {
            synchronized (this.lock) {
                if (this.current == request) {
                    this.current = null;
                }
            }
            return;
        }
        final int done = attempt;
        // The callback captures this attempt number so onAttemptDone can reject replies to older
        // attempts.
        this.logger.invoke(request.request, token, ok -> {
            onAttemptDone(token, done, ok);
            return Unit.INSTANCE;
        });
    }

    public DelayedHandlerTask(Handler handler, Function1 scheduler, Function3<AutoBroadcastRequest, Long, Function1<Boolean, Unit>, Object> speaker) {
        this.lock = new Object();
        this.handler = handler;
        this.clock = SystemClock::elapsedRealtime;
        this.scheduler = scheduler;
        this.logger = speaker;
    }
}
