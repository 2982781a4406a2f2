/*
 * Runs submitted functions on two worker threads and hands back each Future wrapped in
 * ForegroundSwitcher, or null once closed or rejected.
 */
package speech

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

internal class TaskPool : AutoCloseable {
  private val executor: ExecutorService = Executors.newFixedThreadPool(
    2,
    NamedThreadFactory(0),
  )
  private val monitor = Any()
  private var closed = false

  fun submit2(f: () -> Any): ForegroundSwitcher? = synchronized(monitor) {
    if (closed) {
      return null
    }
    try {
      ForegroundSwitcher(executor.submit(TaskCallable(f, 0)))
    } catch (e: RejectedExecutionException) {
      null
    }
  }

  override fun close() {
    // Only the first close call reaches shutdownNow, which runs after the lock is released.
    val shutdown = synchronized(monitor) {
      if (closed) {
        return
      }
      closed = true
      true
    }
    if (shutdown) {
      executor.shutdownNow()
    }
  }
}
