package app.speech

import java.util.concurrent.locks.ReentrantLock

/**
 * What RecognitionTask kind 0 starts on the Tencent lane: the request its [factory] prepares and the
 * session's state, guarded by [lock]; [isCurrent] tells whether a start stamped `time` still owns it.
 */
internal class TencentVoiceSession(val factory: TencentRequestFactory, val listener: Any, private val generation: () -> Long) {
    val lock = ReentrantLock()
    val preparedCondition = lock.newCondition()
    var prepared: PreparedRequest? = null
    var synchronousFailure = false
    var callbackStarted = false
    var cancelled = false
    var released = false
    var state = SessionState.NEW

    fun isCurrent(time: Long): Boolean = generation() == time
}

internal fun interface TencentRequestFactory {
    fun create(request: RecognitionRequest): PreparedRequest
}

/** The Tencent client, request and configuration a start hands to the SDK. */
internal class PreparedRequest(val clientHandle: Any, val request: Any, val configuration: Any)

internal enum class SessionState { NEW, STARTED }

internal enum class StartOutcome { FAILED, STALE, SYNCHRONOUS_FAILURE, STARTED }
