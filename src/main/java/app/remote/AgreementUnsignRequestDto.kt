/*
 * Serializable request body that carries a single external agreement number.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class AgreementUnsignRequestDto(
    val externalAgreementNo: String
)
