package app.remote

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * One entry of a member package's paymentConfigs JSON list. enabled is kept as JSON, since only a
 * primitive "false" or "0" disables the entry.
 */
@Serializable
internal data class PaymentConfigDto(
    val payType: String = "",
    val paymentProductCode: String = "",
    val enabled: JsonElement? = null,
    val sortOrder: Int = 0,
)
