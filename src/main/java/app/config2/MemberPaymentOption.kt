/*
 * A plain pairing of a pay option string with a product code; neither field has a default.
 */
package app.config2

data class MemberPaymentOption(
    val payOption: String,
    val productCode: String,
)
