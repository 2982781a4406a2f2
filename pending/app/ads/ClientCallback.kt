/*
 * Carries one AdClientCallbackEnvelope as an immutable data value implementing AlertComposables.
 */
package app.ads

data class ClientCallback(
    val envelope: AdClientCallbackEnvelope,
) : AlertComposables
