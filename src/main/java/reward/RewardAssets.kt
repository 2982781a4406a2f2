/*
 * Holds reward asset fields with the core values non-null, pairing typed userType and
 * membershipType with their raw string forms rawUserType and rawMembershipType.
 */
package reward

data class RewardAssets(
    val userUid: String,
    val userType: RewardUserType,
    val rawUserType: String,
    val phone: String?,
    val vip: Boolean,
    val vipExpireTime: String?,
    val businessDate: String,
    val assetVersion: Long,
    val entitlementVersion: Long,
    val asOf: String,
    val membershipType: RewardMembershipType,
    val rawMembershipType: String,
)
