/*
 * Groups support settings with FAQ entries, defaulting to CustomerSupportConfig() and an empty
 * list.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class CustomerServiceConfig(
    val support: CustomerSupportConfig = CustomerSupportConfig(),
    val faqs: List<CustomerServiceFaq> = listOf(),
) {
    companion object
}
