/*
 * An immutable bundle of an engine, two closeable watchdogs, a listener, events, two flags and a
 * CountDownLatch, passed around as one value.
 */
package app.speech

import java.util.concurrent.CountDownLatch

internal data class CleanupWork(
    val bridge: Engine?,
    val maxWatchdog: AutoCloseable?,
    val finalWatchdog: AutoCloseable?,
    val listener: FeedbackMode?,
    val events: List<Any?>,
    val localAbort: Boolean,
    val closeRecorder: Boolean,
    val done: CountDownLatch,
)
