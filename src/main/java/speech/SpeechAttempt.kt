/*
 * Holds one attempt's start time, timeout, deadline, request, index, provider and id, with a
 * mutable resource and closed flag.
 */
package speech

class SpeechAttempt(
    val startMillis: Long,
    val timeoutMillis: Long,
    val deadlineMillis: Long,
    val request: SpeechRequest,
    val attemptIndex: Int,
    val providerId: ManagerId,
    val attemptId: String,
) {
    var resource: AutoCloseable? = null
    var closed = false
}
