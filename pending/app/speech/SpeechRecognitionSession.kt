/*
 * Holds the state of one recognition session. It keeps the recognizer, the auth client and the
 * delta tracker, a single-argument SerialExecutor queue and a monitor object. Its boolean flags
 * track ending, stopping, audio start, result delivery, pause and failure.
 */
package app.speech

import com.netease.nis.quicklogin.d_2
import speech.SerialExecutor

internal class SpeechRecognitionSession(
    val createdAt: Long,
    val recognizer: RecognizerControl,
    val authClient: d_2,
    val deltaTracker: TranscriptTracker,
) : ActiveSession {
    val queue = SerialExecutor(1)
    val monitor = Any()
    var ended = false
    var stopRequested = false
    var audioStarted = false
    var resultSent = false
    var closed = false
    var resource: AutoCloseable? = null
    var paused = false
    var failed = false
}
