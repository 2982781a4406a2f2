/*
 * Request body carrying required packageCode and productCode strings; neither has a default.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class PaySubmitRequestDto(
    val packageCode: String,
    val productCode: String,
)
