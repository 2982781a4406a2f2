package app.ui3

import java.security.MessageDigest

data class PaymentIdentity(
    val ownerUid: String,
    val orderNo: String,
    val agreementNo: String
) {
    /** The id the payment callbacks report: the order number, or the agreement number of a signing. */
    val paymentId: String
        get() = orderNo.ifEmpty { agreementNo }

    fun computeHash(): String {
        // The uid length prefix keeps splits apart: uid "ab" with order "c" hashes "2:abc", uid
        // "a" with order "bc" hashes "1:abc".
        val source = if (agreementNo.isEmpty()) "${ownerUid.length}:$ownerUid$orderNo"
        else "agreement:${ownerUid.length}:$ownerUid$agreementNo"
        val bytes = MessageDigest.getInstance("SHA-256").digest(source.toByteArray())
        // Lowercase hex, 64 characters for SHA-256.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
