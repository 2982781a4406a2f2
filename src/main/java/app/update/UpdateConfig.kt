/*
 * Serializable update manifest; version code, name and integer level are required, while release
 * notes, official settings and the store map default to empty.
 */
package app.update

import kotlinx.serialization.Serializable

@Serializable
data class UpdateConfig(
    val latestVersionCode: Long,
    val latestVersionName: String,
    val updateLevel: Int,
    val releaseNotes: List<String> = emptyList(),
    val official: OfficialUpdateConfig = OfficialUpdateConfig(),
    val stores: Map<String, StoreReviewConfig> = emptyMap(),
)
