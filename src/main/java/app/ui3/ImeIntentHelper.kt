/*
 * Copies IME intents without their routing extras unless they target a given class, and combines a
 * feature flag with the current privacy agreement.
 */
package app.ui3

import android.content.Intent
import app.settings.backup.UserSettings

/** IME 相关意图的 extra 清理与功能开关判断。 */
internal object ImeIntentHelper {

    internal fun clearExtrasForClass(request: Intent, targetClassName: String?): Intent {
        // Two nulls also match, so an intent with no component is returned unchanged when
        // targetClassName is null.
        if (request.component?.className == targetClassName) return request
        // The removal runs on a copy, so the caller's intent keeps its extras.
        val clone = Intent(request)
        intentExtraKeys.forEach(clone::removeExtra)
        return clone
    }

    internal fun isFeatureEnabled(settings: UserSettings, featureEnabled: Boolean): Boolean =
        settings.isPrivacyAgreementAcceptedCurrent && featureEnabled

    val intentExtraKeys = setOf(
        "open_voice_reading", "open_phrases", "open_phrase_group",
        "open_member", "member_plan_id", "member_activity_confirmation",
        "open_new_user_member", "open_ime_destination",
        "return_to_ime_host",
    )
}
