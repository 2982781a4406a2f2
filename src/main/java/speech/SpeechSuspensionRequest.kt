/*
 * Value holder pairing a Long token with a ResultAwaiter ticket.
 */
package speech

data class SpeechSuspensionRequest(
    val token: Long,
    val ticket: ResultAwaiter
)
