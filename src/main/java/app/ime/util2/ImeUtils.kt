package app.ime.util2

import android.util.Log
import app.config2.MemberPaymentOption
import app.config2.MemberPlan
import app.config2.PlanFingerprint
import app.config2.PurchaseConfirmationFactory
import app.dispatch.SessionPayload
import app.keyboard.ui.KeyboardMemberState
import app.payment.findSignedPayment

internal fun logDebug(message: String) {
    // The tag must be enabled for DEBUG, so nothing is logged by default.
    if (Log.isLoggable("MemberPromoVideo", Log.DEBUG)) {
        Log.d("MemberPromoVideo", message)
    }
}

// The keyboard weekly panel's recorded agreement (split from ImeUtilsRest.kt): the confirmation it hands to the app.
// userId and deviceId carry the renewal and the service agreement's versions (the confirmation's two agreement versions).
internal fun resolvePlan(
    memberState: KeyboardMemberState,
    plan: MemberPlan,
    userId: String,
    deviceId: String,
): MemberPaymentOption? {
    // Any disabled, loading or errored state, or a blank owner key, user id or device id, yields
    // null instead of a partial request.
    if (!memberState.weeklyActivityEnabled
        || memberState.loading
        || memberState.error != null
        || memberState.ownerKey.isBlank()
        || userId.isBlank()
        || deviceId.isBlank()
    ) return null
    val currentPlan = memberState.plans.firstOrNull { it.id == plan.id } ?: return null
    // The stored plan must equal the requested one in every field except selected, so a panel built
    // from a stale or altered plan yields null.
    if (currentPlan.copy(selected = false) != plan.copy(selected = false)) return null
    return findSignedPayment(plan, memberState.wechatPayEnabled, memberState.alipayEnabled)
}

// ============================================================
// 构建 PurchaseConfirmation JSON
// ============================================================

internal fun buildSessionPayload(
    memberState: KeyboardMemberState,
    plan: MemberPlan,
    userId: String,
    deviceId: String,
    capturedAtMillis: Long,
): SessionPayload? {
    // A zero or negative capture time yields no payload.
    if (capturedAtMillis <= 0L) return null
    val payOption = resolvePlan(memberState, plan, userId, deviceId) ?: return null
    val confirmation = PurchaseConfirmationFactory.createPurchaseConfirmation(
        memberState.ownerKey,
        plan,
        payOption,
        userId,
        deviceId,
        capturedAtMillis,
    )
    val json = PlanFingerprint.jsonConfig.encodeToString(PurchaseConfirmationFactory.serializer(), confirmation)
    return SessionPayload(
        planId = plan.id,
        confirmationJson = json,
    )
}
