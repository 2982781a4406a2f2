package app.ads

/** Why a load or show was refused before the SDK was asked. */
enum class AdLoadError {
    PrivacyNotAccepted,
    ActivityNotResumed,
    PersonalizationNotApplied,
    RestartRequired,
    SdkNotReady,
    AlreadyShowing,
    ManagerDisabled,
    InvalidAppId,
    BlockedPlacement,
    VipAdFree,
    InvalidPlacementConfig,
    PlacementDisabled,
    ChannelNotAllowed,
    UserTypeNotAllowed,
    MissingFrequencyIdentity,
    DailyLimitReached,
}

/** Checks on app and placement ids. */
internal object ValueValidator {
    val appIdRegex = Regex("5[0-9]{6}")

    /** A placement id is 1 to 128 characters after trimming. */
    fun isValid(placementId: String): Boolean = placementId.trim().length in 1..128
}
