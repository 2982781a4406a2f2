/*
 * Runs submitted work one task at a time on a single named thread, built either from a plain
 * thread name or from a handler plus flags. Both submit methods hold monitor while they check
 * closed and enqueue, so nothing is enqueued after close. They return false when closed or when
 * the executor rejects the task.
 */
package speech

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

internal class SerialExecutor2 private constructor(
  threadName: String,
  threadKind: Int,
  type: Int,
  handler: Function1<*, *>? = null,
) : AutoCloseable {
  private val type: Int = type
  private val executor: ExecutorService
  private val monitor = Any()
  val payload: Any?
  private var closed = false

  // Bit 0 of flags selects the voice-command thread name.
  constructor(handler: Function1<*, *>, flags: Int) : this(
    threadName = if ((flags and 1) != 0) "ImeVoiceCommand" else "ImeEngine",
    threadKind = 2,
    type = 1,
    handler = handler,
  )

  constructor(threadName: String) : this(
    threadName = threadName,
    threadKind = 0,
    type = 0,
  )

  init {
    val name = threadName
    executor = Executors.newSingleThreadExecutor(
      ThreadFactoryAdapter(name, threadKind),
    )
    // Type 0 gets a fresh ThreadLocal as payload; type 1 exposes the handler passed to the primary
    // constructor.
    payload = when (type) {
      0 -> ThreadLocal<Any>()
      else -> handler
    }
  }

  fun execute(function: () -> Unit): Boolean = synchronized(monitor) {
    !closed && try {
      executor.execute(SerialTask(0, this, function))
      true
    } catch (e: RejectedExecutionException) {
      false
    }
  }

  fun post(function: () -> Unit): Boolean = synchronized(monitor) {
    !closed && try {
      executor.execute(FunctionRunnable(function, 11))
      true
    } catch (e: RejectedExecutionException) {
      false
    }
  }

  override fun close() {
    synchronized(monitor) {
      if (closed) {
        return
      }
      closed = true
      // Type 0 interrupts running work and drops queued tasks, while type 1 lets already queued
      // tasks finish.
      when (type) {
        0 -> executor.shutdownNow()
        else -> executor.shutdown()
      }
    }
  }
}
