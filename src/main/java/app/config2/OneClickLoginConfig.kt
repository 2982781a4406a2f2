/*
 * Holds the business ID and whether the agreement starts out checked.
 */
package app.config2

data class OneClickLoginConfig(
    val businessId: String,
    val agreementInitiallyChecked: Boolean,
)
