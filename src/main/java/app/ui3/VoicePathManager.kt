package app.ui3

import app.settings.backup.SettingsRepository
import app.settings.backup.UserSettings
import speech.SpeechController
import speech.SpeechProfile

/**
 * The stored settings as the keyboard runtime shares them (the application's keyboardRuntimeLazy): the voice repair
 * compares and replaces the chosen voice under [lock], hands the new speech profile on and stops what is speaking.
 */
class VoicePathManager(private val repository: SettingsRepository, private val speech: SpeechController) {
    val lock = Any()

    fun source(): UserSettings = repository.settings.value

    /** Stores [voiceId] and [cloudConsent] only while the stored settings are still [expected]. */
    fun replaceString(expected: UserSettings, voiceId: String, cloudConsent: Boolean): Boolean {
        val replaced = expected.copy(speechVoiceId = voiceId, cloudSpeechConsentAccepted = cloudConsent)
        if (!repository.mutableSettings.compareAndSet(expected, replaced)) return false
        repository.update({ putString("speech_voice", voiceId).putBoolean("cloud_speech_consent", cloudConsent) }) { it }
        return true
    }

    fun onSettingsUpdated(profile: SpeechProfile) = speech.setProfile(profile)

    /** Stops what the old voice is speaking. */
    fun errorHandler() {
        speech.suspendAndStopAll()?.close()
    }
}
