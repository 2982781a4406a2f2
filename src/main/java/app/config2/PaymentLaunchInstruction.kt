/*
 * Bundles what launching one payment needs, including a loosely typed payload map.
 */
package app.config2

data class PaymentLaunchInstruction(
    val orderNo: String,
    val payOption: String,
    val payload: Map<*, *>,
    val ownerUid: String,
    val externalAgreementNo: String,
    val paymentType: String,
) {
    /**
     * Leaves this instance untouched and changes only ownerUid in the returned copy.
     */
    fun withOwnerUid(
        ownerUid: String,
    ): PaymentLaunchInstruction = copy(ownerUid = ownerUid)
}
