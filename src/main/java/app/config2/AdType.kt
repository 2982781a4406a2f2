package app.config2

/**
 * The ad format of a placement key; BLOCKED placements are never enabled.
 */
enum class AdType {
    BLOCKED,
    SPLASH,
    REWARD,
    FULL_SCREEN,
    BANNER_EXPRESS,
    TEMPLATE_FEED,
}
