/*
 * Serializable per-store approval record; missing fields decode as zero and empty string.
 */
package app.update

import kotlinx.serialization.Serializable

@Serializable
data class StoreReviewConfig(
    val approvedVersionCode: Long = 0L,
    val approvedVersionName: String = "",
)
