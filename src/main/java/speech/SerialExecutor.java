/*
 * Runs submitted functions one at a time in arrival order without a thread of its own: a caller
 * that finds it idle becomes the drainer and runs queued items until the queue is empty. queue,
 * running and drainThread change only under lock. execute and post drain on the caller; schedule
 * can pass the drain to AsrExecutors.shared. In drain, mode 0 expects LatchedTask items (made by
 * enqueue), and any other mode expects QueuedCall items (made by schedule).
 */
package speech;

import java.util.ArrayDeque;

import kotlin.jvm.functions.Function0;

import asr.AsrExecutors;
import asr.QueuedCall;

public final class SerialExecutor {
	public final ArrayDeque queue = new ArrayDeque<>();
	public final Object lock = new Object();
	public boolean running;
	public Thread drainThread;
	public final int mode;

	public SerialExecutor(int mode) {
		this.mode = mode;
	}

	public final void drain() {
		switch (mode) {
			case 0:
				while (true) {
					LatchedTask next;
					synchronized (lock) {
						// The empty check clears running under the same lock, so a concurrent
						// submit either lands first and is drained here or sees running false and
						// starts its own drain.
						if (queue.isEmpty()) {
							running = false;
							drainThread = null;
							return;
						}
						next = (LatchedTask) queue.removeFirst();
					}
					try {
						next.task.invoke();
					} catch (Throwable t) {
						next.failure = t;
					} finally {
						next.latch.countDown();
					}
				}
			default:
				synchronized (lock) {
					drainThread = Thread.currentThread();
				}
				while (true) {
					QueuedCall next;
					synchronized (lock) {
						if (queue.isEmpty()) {
							running = false;
							drainThread = null;
							return;
						}
						next = (QueuedCall) queue.removeFirst();
					}
					try {
						next.task.invoke();
					} catch (Throwable t) {
						next.failure = t;
					} finally {
						next.latch.countDown();
					}
				}
		}
	}

	public QueuedTask enqueue(Function0 task) {
		LatchedTask latched = new LatchedTask(task);
		synchronized (lock) {
			// True when the submitter is the draining thread itself; it must not wait on the
			// latch, since its task sits behind the one now running on that thread.
			boolean reentrant = running && drainThread == Thread.currentThread();
			queue.addLast(latched);
			boolean shouldStartDrain = !running;
			if (shouldStartDrain) {
				running = true;
				drainThread = Thread.currentThread();
			}
			return new QueuedTask(latched, shouldStartDrain, reentrant);
		}
	}

	public void execute(Function0 task) {
		try {
			QueuedTask enqueued = enqueue(task);
			if (enqueued.shouldDrain) {
				drain();
			}
			if (!enqueued.reentrant) {
				enqueued.task.latch.await();
				Throwable failure = enqueued.task.failure;
				if (failure != null) {
					throw failure;
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public void post(Function0 task) {
		QueuedTask enqueued = enqueue(task);
		if (enqueued.shouldDrain) {
			drain();
		}
	}

	// With wait set, drains on the calling thread and blocks until the call has run;
	// otherwise a fresh drain is started on the shared executor.
	public void schedule(boolean wait, Function0 task) {
		try {
			QueuedCall call = new QueuedCall(task);
			boolean startDrain;
			boolean drainAsync;
			boolean reentrant;
			synchronized (lock) {
				startDrain = true;
				drainAsync = false;
				reentrant = running && drainThread == Thread.currentThread();
				queue.addLast(call);
				if (!running) {
					running = true;
					// Without wait the caller returns at once; drainThread is set when the async
					// drain records its own thread.
					drainAsync = !wait;
					if (wait) {
						drainThread = Thread.currentThread();
					}
				} else {
					startDrain = false;
				}
			}
			if (startDrain) {
				if (drainAsync) {
					AsrExecutors.shared.execute(this::drain);
				} else {
					drain();
				}
			}
			if (wait && !reentrant) {
				call.latch.await();
				Throwable failure = call.failure;
				if (failure != null) {
					throw failure;
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
