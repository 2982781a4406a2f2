package reward

/** The reward scene of an ad order; [code] is the server's sceneCode. */
enum class RewardCategory(val code: String?) {
    FREE_MEMBERSHIP("FREE_VIP"),
    UNKNOWN(null),
}

/** The server's userType. */
enum class RewardUserType {
    TOURIST,
    FORMAL,
    UNKNOWN,
}

/** The server's membershipType. */
enum class RewardMembershipType {
    NONE,
    FREE,
    PAID,
    UNKNOWN,
}

/** The status of an ad reward order or claim. */
enum class RewardStatus {
    CREATED,
    CLAIMED,
    UNKNOWN,
}
