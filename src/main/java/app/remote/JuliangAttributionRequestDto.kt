/*
 * Request body with a package code and an activation time, both required.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class JuliangAttributionRequestDto(
    val packageCode: String,
    val customerActiveTime: String,
)
