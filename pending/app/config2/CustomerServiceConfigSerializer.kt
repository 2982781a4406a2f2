/*
 * Serializable customer service settings; both fields have defaults, so either key may be absent.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class CustomerServiceConfig(
    val support: CustomerSupportConfig = CustomerSupportConfig(),
    val faqs: List<CustomerServiceFaq> = emptyList(),
)
