/*
 * Wraps a Future and waits on it with a timeout, turning a timeout or an interrupt into false and
 * a task failure into the task's own exception.
 */
package app.speech;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class FutureResult {
    public final Future future;

    public FutureResult(Future future) {
        this.future = future;
    }

    /**
     * Returns true when the task finished in time; the task's value is discarded.
     */
    public final boolean awaitCompletion(long timeoutNanos) {
        try {
            this.future.get(timeoutNanos, TimeUnit.NANOSECONDS);
            return true;
        } catch (TimeoutException timeout) {
            return false;
        } catch (InterruptedException interrupted) {
            // Restores the interrupt flag so callers up the stack still see the interrupt.
            Thread.currentThread().interrupt();
            return false;
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // Falls back to the ExecutionException itself when it carries no cause.
            if (cause == null) {
                cause = e;
            }
            throw sneakyThrow(cause);
        }
    }

    // Rethrows the task's own failure unwrapped, even when it is a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
