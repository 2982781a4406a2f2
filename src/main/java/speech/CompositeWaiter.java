/*
 * Reduces the waiters' results to one BridgeUtils value: an ordinal of 0 moves on, 1 returns
 * FAILED and 2 returns TIMED_OUT at once; COMPLETED comes back only if every waiter yields 0 or
 * the list is empty.
 */
package speech;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.coroutines.scope.InvalidModeException;

/** Waits on each waiter in turn, sharing one overall timeout. */
public final class CompositeWaiter implements ResultAwaiter {
	public final List<ResultAwaiter> waiters;

	public CompositeWaiter(List<ResultAwaiter> waiters) {
		this.waiters = waiters;
	}

	@Override
	public final BridgeUtils await(long timeoutMs) {
		// Zero is allowed and gives each waiter 0 ms.
		if (timeoutMs < 0L) {
			throw new IllegalArgumentException("Failed requirement.");
		}

		long startedAt = System.nanoTime();
		long timeoutNanos = TimeUnit.MILLISECONDS.toNanos(timeoutMs);
		for (ResultAwaiter waiter : this.waiters) {
			long elapsedNanos = System.nanoTime() - startedAt;
			if (elapsedNanos < 0L) {
				elapsedNanos = 0L;
			}
			long remainingNanos = timeoutNanos - elapsedNanos;
			if (remainingNanos < 0L) {
				remainingNanos = 0L;
			}
			// A nonzero remainder is rounded up to at least 1 ms, so no waiter gets 0 while time
			// is left: 400,000 ns becomes 0 by toMillis and then 1, and 2,600,000 ns becomes 2.
			long remainingMs = remainingNanos == 0L
				? 0L
				: Math.max(TimeUnit.NANOSECONDS.toMillis(remainingNanos), 1L);

			int ordinal = waiter.await(remainingMs).ordinal();
			switch (ordinal) {
				case 0 -> {
				}
				case 1 -> {
					return BridgeUtils.FAILED;
				}
				case 2 -> {
					return BridgeUtils.TIMED_OUT;
				}
				default -> throw new InvalidModeException();
			}
		}
		return BridgeUtils.COMPLETED;
	}
}
