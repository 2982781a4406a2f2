/*
 * Serializable agreement name and link; both default to empty strings.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class AboutAgreement(
    val name: String = "",
    val url: String = "",
)
