/*
 * Serializable official-download settings; each field falls back to an empty string when missing.
 */
package app.update

import kotlinx.serialization.Serializable

@Serializable
data class OfficialUpdateConfig(
    val apkUrl: String = "",
    val sha256: String = "",
    val signatureSha256: String = "",
)
