/*
 * Holds a function, a one-count latch and a volatile failure slot, so SerialExecutor can record a
 * thrown error and release waiters.
 */
package speech;

import java.util.concurrent.CountDownLatch;

import kotlin.jvm.functions.Function0;

public final class LatchedTask {
	public final Function0 task;
	public final CountDownLatch latch = new CountDownLatch(1);
	public volatile Throwable failure;

	public LatchedTask(Function0 task) {
		this.task = task;
	}
}
