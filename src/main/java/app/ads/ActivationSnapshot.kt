/*
 * Bundles an ad config and the privacy runtime state into one value.
 */
package app.ads

import app.config2.AdConfig

data class ActivationSnapshot(val config: AdConfig, val privacy: PrivacyRuntimeState)
