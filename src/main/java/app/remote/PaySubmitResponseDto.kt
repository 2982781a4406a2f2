/*
 * Serializable payment-submission reply where missing order numbers stay null, while strings
 * default empty and amount to zero.
 */
package app.remote

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Missing paymentPayload decodes as an empty JSON object, never null.
 */
@Serializable
internal data class PaySubmitResponseDto(
    val orderNo: String? = null,
    val externalOrderNo: String? = null,
    val externalAgreementNo: String? = null,
    val amount: Double = 0.0,
    val paymentChannel: String = "",
    val payOption: String = "",
    val paymentType: String = "",
    val paymentPayload: JsonObject = JsonObject(emptyMap()),
)
