/*
 * Serializable purchase-benefit entry whose two-argument constructor leaves icon empty.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class MemberPurchaseBenefit(
    val title: String = "",
    val icon: String = "",
    val imageUrl: String = "",
) {
    constructor(title: String, imageUrl: String) : this(title, "", imageUrl)
}
