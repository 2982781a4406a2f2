/*
 * Holds optional remote tuning values; null means the value was absent or null in the input.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class RemoteRuntimeTuning(
    val nordeVexRefreshIntervalMs: Long? = null,
    val paymentConfigRefreshIntervalMs: Long? = null,
    val voiceRecordingDurationSeconds: Int? = null,
    val memberRuleWaitMillis: Long? = null,
) {
    companion object
}
