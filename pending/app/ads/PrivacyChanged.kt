/*
 * Carries the new PrivacyRuntimeState as a SplashMarkerB value.
 */
package app.ads

internal data class PrivacyChanged(val state: PrivacyRuntimeState) : SplashMarkerB
