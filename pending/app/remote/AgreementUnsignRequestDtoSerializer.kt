/*
 * Serializable request body holding only an external agreement number.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
class AgreementUnsignRequestDto(
    val externalAgreementNo: String,
)
