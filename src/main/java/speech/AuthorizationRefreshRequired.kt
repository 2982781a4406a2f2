/*
 * Speech event that carries one authorization fingerprint string and nothing else.
 */
package speech

internal data class AuthorizationRefreshRequired(
  val authorizationFingerprint: String,
) : SpeechEvent
