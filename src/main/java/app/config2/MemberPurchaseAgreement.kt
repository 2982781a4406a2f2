/*
 * Serializable agreement settings; every field has a default, so input may omit any of them.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class MemberPurchaseAgreement(
    val checked: Boolean = false,
    val uncheckedText: String = "○",
    val checkedText: String = "●",
    val prefix: String = "",
    val suffix: String = "",
    val requiredToast: String = "",
    val documents: List<String> = emptyList(),
)
