/*
 * Carries an updated AdConfig as a ClientCallback value.
 */
package app.ads

import app.config2.AdConfig

internal data class ConfigChanged(val config: AdConfig) : ClientCallback
