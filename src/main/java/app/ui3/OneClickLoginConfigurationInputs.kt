/*
 * Bundles five login configuration inputs as one value with data-class equality.
 */
package app.ui3

data class OneClickLoginConfigurationInputs(val nordeVexAvailable: Boolean, val privacyAccepted: Boolean, val featureEnabled: Boolean, val businessId: String, val agreementInitiallyChecked: Boolean)
