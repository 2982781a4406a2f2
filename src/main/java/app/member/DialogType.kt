package app.member

/** The purchase confirmation's open step: none, the user agreement, then the renewal agreement. */
enum class DialogType { None, UserAgreement, RenewalAgreement }
