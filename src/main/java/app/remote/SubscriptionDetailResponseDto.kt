/*
 * Serializable subscription detail; every field has a default, and the sign time stays null when
 * absent.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionDetailResponseDto(
    val externalAgreementNo: String = "",
    val packageCode: String = "",
    val status: String = "",
    val signTime: String? = null
)
