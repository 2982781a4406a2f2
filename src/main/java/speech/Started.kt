/*
 * Speech event holding one attempt id, exposed as a plain Java field.
 */
package speech

internal data class Started(
  @JvmField val attemptId: String,
) : SpeechEvent
