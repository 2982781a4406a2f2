/*
 * load and save both lock on the prefs instance and keep the whole payment as one JSON string
 * under a single key, so each save replaces the previous record entirely.
 */
package app.ui3

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject
import pay.CallbackState

/** Keeps the one payment awaiting confirmation in prefs, so it outlives the process. */
internal class PendingPaymentStore(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("valmetia_new_pending_payment", Context.MODE_PRIVATE)

    /** Null when nothing is stored or the stored record can't be read. */
    fun load(): PendingPayment? = synchronized(prefs) {
        val json = prefs.getString("pending_payment", null) ?: return null
        // Malformed JSON, a missing required field or an unknown callback-state name (valueOf
        // throws) all end in the null result rather than an exception.
        runCatching {
            val record = JSONObject(json)
            val snapshot = record.optJSONObject("membershipBeforeSigning")
            PendingPayment(
                record.getString("ownerUid"),
                record.getString("orderNo"),
                record.getString("externalAgreementNo"),
                record.getString("payOption"),
                record.getString("paymentType"),
                record.getLong("createdAt"),
                record.optString("terminalCallbackState").takeIf { it.isNotEmpty() }?.let(CallbackState::valueOf),
                snapshot?.let { PaidVipSnapshot(it.getInt("level"), it.getLong("expiresAt")) },
            )
        }.getOrNull()
    }

    /** False when the record could not be written. */
    fun save(payment: PendingPayment): Boolean = synchronized(prefs) {
        // A null terminal callback state is written as an empty string, which load reads back as
        // null; a missing membership snapshot is simply left out.
        val record = JSONObject()
            .put("ownerUid", payment.ownerUid)
            .put("orderNo", payment.orderNo)
            .put("externalAgreementNo", payment.externalAgreementNo)
            .put("payOption", payment.payOption)
            .put("paymentType", payment.paymentType)
            .put("createdAt", payment.createdAt)
            .put("terminalCallbackState", payment.terminalCallbackState?.name ?: "")
        payment.membershipBeforeSigning?.let {
            record.put("membershipBeforeSigning", JSONObject().put("level", it.level).put("expiresAt", it.expiresAt))
        }
        // commit writes synchronously, and its success flag is the value save returns.
        prefs.edit().putString("pending_payment", record.toString()).commit()
    }
}
