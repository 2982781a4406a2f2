package app.config2

/**
 * Which users a placement is shown to; [value] is the remote config's spelling.
 */
enum class UserType(val value: String) {
    ALL("ALL"),
    TOURIST_ONLY("TOURIST_ONLY"),
    LOGGED_IN_ONLY("LOGGED_IN_ONLY"),
    NORMAL_USER_ONLY("NORMAL_USER_ONLY"),
    VIP_ONLY("VIP_ONLY"),
}
