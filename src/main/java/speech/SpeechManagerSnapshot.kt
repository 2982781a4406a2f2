/*
 * Immutable view combining overall speech state, system and cloud availability, voices, cloud
 * fallback, and the latest authorization refresh sequence and fingerprint.
 */
package speech

internal data class SpeechManagerSnapshot(
    val state: SpeechState,
    val systemState: ImeInitState,
    val cloudState: ImeInitState,
    val voices: List<SpeechProviderVoice>,
    val cloudFallback: SpeechCloudFallback?,
    val cloudAuthorizationRefreshSequence: Long,
    val cloudAuthorizationRefreshFingerprint: String?,
)
