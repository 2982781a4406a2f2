/*
 * Holds one FAQ entry's title and url, each empty when missing.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class CustomerServiceFaq(
    val title: String = "",
    val url: String = "",
) {
    companion object
}
