/*
 * Hands delayedCheckTask the snapshot, the owner and the lookup that replyLookupCoroutine builds
 * for this payment request.
 */
package app.ui3

import app.ime.util.AppThemeColors
import com.valmetia.newime.app.ValmetiaNewApplication

suspend fun alipayCheckoutTask(session: PaidVipSnapshot, owner: AppThemeColors, application: ValmetiaNewApplication, request: PaymentIdentity) {
    delayedCheckTask(session, owner, replyLookupCoroutine(application, request))
}
