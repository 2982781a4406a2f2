/*
 * Speech event that holds one attempt id string and nothing else.
 */
package speech

internal data class Stopped(
  val attemptId: String,
) : SpeechEvent
