/*
 * Holds a business id and whether the agreement starts checked, with value equality.
 */
package app.ui3

data class OneClickLoginRuntimeConfiguration(
    val businessId: String,
    val agreementInitiallyChecked: Boolean
)
