package app.ads

import reward.RewardUserType

/**
 * Reward ad ownership requires both identity and user type.
 */
data class RewardAdOwner(
    val userUid: String,
    val userType: RewardUserType,
) {
    /**
     * A blank uid or an UNKNOWN user type makes the owner invalid.
     */
    val isValid: Boolean
        get() = userUid.isNotBlank() && userType != RewardUserType.UNKNOWN
}
