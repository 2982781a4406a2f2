/*
 * Holds optional cleanup work, an optional completion latch, and whether to stop the recorder.
 */
package app.speech

import java.util.concurrent.CountDownLatch

internal data class TerminationSnapshot(
    val work: CleanupWork?,
    val done: CountDownLatch?,
    val stopRecorder: Boolean,
)
