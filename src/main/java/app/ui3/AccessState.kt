package app.ui3

/** Why photo reading stops before or after recognising: each maps to a message on the page. */
enum class AccessState {
    PrivacyRequired,
    MembershipRequired,
    TrialStatusUnavailable,
    ImageUnreadable,
    UploadFailed,
    ServiceUnavailable,
    NetworkUnavailable,
    EmptyResult,
}
