/*
 * Serializable member benefit record whose defaults let missing JSON keys still decode.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class MemberBenefitDto(
    val benefitName: String = "",
    val imageUrl: String = "",
    val sortOrder: Int = 0,
    val enabled: Boolean = true,
)
