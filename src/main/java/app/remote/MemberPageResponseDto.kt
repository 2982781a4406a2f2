/*
 * Serializable member-page response whose benefit, package and video lists decode as empty when
 * absent.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class MemberPageResponseDto(
    val benefits: List<MemberBenefitDto> = emptyList(),
    val packages: List<PackagePlanDto> = emptyList(),
    val videoMaterials: List<MemberVideoMaterialDto> = emptyList(),
)
