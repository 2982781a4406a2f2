/*
 * Opens one of three private SharedPreferences files chosen by kind: 1 for member purchase
 * consent, 2 for the weekly activity countdown, and any other value for weekly activity consent.
 */
package app.member

import android.content.Context
import android.content.SharedPreferences

class ConsentPrefs(
    context: Context,
    kind: Int
) {
    val prefs: SharedPreferences = when (kind) {
        CONSENT_MEMBER -> context.getSharedPreferences("member_purchase_consent", Context.MODE_PRIVATE)
        CONSENT_COUNTDOWN -> context.getSharedPreferences("weekly_activity_countdown", Context.MODE_PRIVATE)
        else -> context.getSharedPreferences("weekly_activity_consent", Context.MODE_PRIVATE)
    }

    companion object {
        const val CONSENT_MEMBER = 1
        const val CONSENT_COUNTDOWN = 2
        val LOCK = Any()
    }
}
