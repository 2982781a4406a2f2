/*
 * Serializable snapshot of a user's reward assets. Every field is nullable with a null default, so
 * JSON with missing keys still decodes.
 */
package reward

import kotlinx.serialization.Serializable

@Serializable
internal data class RewardAssetsDto(
    val userUid: String? = null,
    val userType: String? = null,
    val phone: String? = null,
    val vip: Boolean? = null,
    val membershipType: String? = null,
    val vipExpireTime: String? = null,
    val businessDate: String? = null,
    val assetVersion: Long? = null,
    val entitlementVersion: Long? = null,
    val asOf: String? = null
)
