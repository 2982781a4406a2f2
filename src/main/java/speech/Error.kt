/*
 * Speech event for a failed attempt; CloudTtsEngine fills it from session state.
 */
package speech

internal data class Error(
  val attemptId: String,
) : SpeechEvent
