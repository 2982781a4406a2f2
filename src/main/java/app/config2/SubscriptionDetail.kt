/*
 * Plain holder for a subscription agreement; status and signing time stay unparsed strings.
 */
package app.config2

data class SubscriptionDetail(
    val externalAgreementNo: String,
    val packageCode: String,
    val status: String,
    val signTime: String
)
