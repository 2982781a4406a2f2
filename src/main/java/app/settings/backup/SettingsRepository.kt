package app.settings.backup

import android.content.Context
import android.content.Context.MODE_PRIVATE
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 设置存储：从 SharedPreferences 读取设置，并以 StateFlow<UserSettings> 对外暴露。
 *
 * The smallest form that speech and point reading need (privacy agreement, point reading, speech
 * profile), with the first commit's file names, keys and defaults; the whole repository
 * (pending/app/settings/backup/SettingsRepository.kt, with the backup format) replaces it.
 */
class SettingsRepository(context: Context) {
    private val userSettingsPrefs = context.getSharedPreferences("valmetia_new_user_settings", MODE_PRIVATE)
    private val privacyPrefs = context.getSharedPreferences("valmetia_new_privacy_consent", MODE_PRIVATE)
    private val writeLock = Any()
    private val _state = MutableStateFlow(
        UserSettings(
            privacyAgreementAccepted = privacyPrefs.getBoolean("privacy_agreement_accepted", false),
            privacyAgreementAcceptedVersion = privacyPrefs.getString("privacy_agreement_accepted_version", null),
            cloudSpeechConsentAccepted = userSettingsPrefs.getBoolean("cloud_speech_consent", false),
            pointReadingConsentAccepted = userSettingsPrefs.getBoolean("point_reading_consent", false),
            disabledPointReadingAppIds = userSettingsPrefs.getString("disabled_point_reading_apps", null)
                ?.split(",")
                ?.filter { it in setOf("douyin", "wechat", "toutiao", "kuaishou", "other") }
                ?.toSet() ?: DefaultDisabledPointReadingAppIds,
            // 没有开关记录时沿用点读授权的值。
            pointReadingEnabled = userSettingsPrefs.getBoolean(
                "point_reading_enabled",
                userSettingsPrefs.getBoolean("point_reading_consent", false),
            ),
            speechRate = userSettingsPrefs.getInt("speech_rate", 2).coerceIn(0, 4),
            speechVoiceId = userSettingsPrefs.getString("speech_voice", "system:default") ?: "system:default",
        ),
    )

    val state: StateFlow<UserSettings> = _state.asStateFlow()

    fun setPrivacyAgreementAccepted(accepted: Boolean): Boolean {
        synchronized(writeLock) {
            // 同步提交；写入失败时不更新状态。
            val editor = privacyPrefs.edit().putBoolean("privacy_agreement_accepted", accepted)
            if (accepted) {
                editor.putString("privacy_agreement_accepted_version", "2026-11-16")
            } else {
                editor.remove("privacy_agreement_accepted_version")
            }
            if (!editor.commit()) return false
            synchronized(this) {
                _state.update { current ->
                    current.copy(
                        privacyAgreementAccepted = accepted,
                        privacyAgreementAcceptedVersion = if (accepted) "2026-11-16" else null,
                    )
                }
            }
            return true
        }
    }

    @Synchronized
    fun setPointReadingConsent(consent: Boolean) = updateBooleanPref("point_reading_consent", consent) { state -> state.copy(pointReadingConsentAccepted = consent) }

    @Synchronized
    fun setPointReadingEnabled(enabled: Boolean) = updateBooleanPref("point_reading_enabled", enabled) { state -> state.copy(pointReadingEnabled = enabled) }

    fun updateBooleanPref(key: String, value: Boolean, function: (UserSettings) -> UserSettings) {
        userSettingsPrefs.edit().putBoolean(key, value).apply()
        _state.update(function)
    }
}
