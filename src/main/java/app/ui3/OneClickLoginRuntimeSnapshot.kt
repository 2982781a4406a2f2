/*
 * Holds, as one value, the conditions read for one-click login: availability, privacy, feature
 * flag, business ID, agreement default and authentication.
 */
package app.ui3

data class OneClickLoginRuntimeSnapshot(
    val nordeVexAvailable: Boolean,
    val privacyAccepted: Boolean,
    val featureEnabled: Boolean,
    val businessId: String,
    val agreementInitiallyChecked: Boolean,
    val isAuthenticated: Boolean,
)
