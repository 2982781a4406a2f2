package app.speech

import java.util.concurrent.CountDownLatch

/**
 * work and done may be null. stopRecorder says whether to stop the recorder.
 */
data class TerminationSnapshot(
    val work: QueueEntry?,
    val done: CountDownLatch?,
    val stopRecorder: Boolean,
)
