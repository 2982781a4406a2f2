/*
 * Speech event for a finished attempt; CloudTtsEngine fills it from session state.
 */
package speech

internal data class Completed(
  val attemptId: String,
) : SpeechEvent
