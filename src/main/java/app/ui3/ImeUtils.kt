package app.ui3

import app.settings.backup.UserSettings
import speech.SpeechProfile

object ImeUtils {
    /** The speech profile of the user's settings: the chosen voice, the rate step (0..4, 2 is normal speed) and the cloud consent. */
    fun speechProfileOf(settings: UserSettings): SpeechProfile =
        SpeechProfile(settings.speechVoiceId, 0.5f + 0.25f * settings.speechRate.coerceIn(0, 4), settings.cloudSpeechConsentAccepted)
}
