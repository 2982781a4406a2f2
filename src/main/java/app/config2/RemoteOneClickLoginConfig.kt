/*
 * Serializable login settings; both fields are nullable and default to null.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class RemoteOneClickLoginConfig(
    val businessId: String? = null,
    val agreementInitiallyChecked: Boolean? = null,
)
