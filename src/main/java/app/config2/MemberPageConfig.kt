/*
 * Serializable settings for a membership page: three text lists, a prefix, a suffix and one flag.
 * Every field has an empty or false default, so keys missing from the input still decode.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class MemberPageConfig(
    val benefits: List<String> = emptyList(),
    val renewalStatements: List<String> = emptyList(),
    val agreements: List<String> = emptyList(),
    val agreementPrefix: String = "",
    val agreementSuffix: String = "",
    val wechatPayFirst: Boolean = false,
)
