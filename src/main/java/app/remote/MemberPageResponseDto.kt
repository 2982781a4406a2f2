package app.remote

import kotlinx.serialization.Serializable

/**
 * Each list defaults to empty, so absent keys still decode.
 */
@Serializable
internal data class MemberPageResponseDto(
    val benefits: List<String> = emptyList(),
    val packages: List<String> = emptyList(),
    val videoMaterials: List<String> = emptyList(),
)
