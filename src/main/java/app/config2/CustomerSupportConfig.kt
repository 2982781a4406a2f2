/*
 * Serializable support contact details, every field defaulting to an empty string when absent from
 * input.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
public data class CustomerSupportConfig(
    val phone: String = "",
    val url: String = "",
    val wechat: String = "",
    val customerPageHours: String = "",
    val subscriptionPageHours: String = ""
)
