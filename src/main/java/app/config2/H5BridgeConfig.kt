/*
 * Carries the list of trusted origin strings used by the H5 bridge.
 */
package app.config2

data class H5BridgeConfig(val trustedOrigins: List<String>)
