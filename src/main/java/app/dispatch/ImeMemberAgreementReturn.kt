/*
 * Eight required values, seven strings and one prompt flag, with no defaults, so every field must
 * be supplied.
 */
package app.dispatch

data class ImeMemberAgreementReturn(
    val ownerKey: String,
    val planId: String,
    val planFingerprint: String,
    val payOption: String,
    val productCode: String,
    val renewalAgreementVersion: String,
    val serviceAgreementVersion: String,
    val showAgreementPrompt: Boolean,
)
