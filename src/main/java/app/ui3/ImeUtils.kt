package app.ui3

import app.settings.backup.SpeechSpeakerCatalog
import app.settings.backup.SpeechSpeakerOption
import app.settings.backup.UserSettings
import speech.ImeInitState
import speech.SpeechProfile

object ImeUtils {
    /** The speech profile of the user's settings: the chosen voice, the rate step (0..4, 2 is normal speed) and the cloud consent. */
    fun speechProfileOf(settings: UserSettings): SpeechProfile =
        SpeechProfile(settings.speechVoiceId, 0.5f + 0.25f * settings.speechRate.coerceIn(0, 4), settings.cloudSpeechConsentAccepted)

    /**
     * The voices the user may choose: the system voice while the platform engine can speak, then the voice service's
     * cloud voices; ready once the engine has started and the service's configuration has arrived.
     */
    fun speakerCatalog(systemState: ImeInitState, config: VoiceConfigState): SpeechSpeakerCatalog {
        val system = if (systemState == ImeInitState.READY) listOf(SpeechSpeakerOption("system:default", "系统默认")) else emptyList()
        val cloud = ReadingTextUtils.speakersOf(config).map { SpeechSpeakerOption("cloud:" + it.id, it.name) }
        return SpeechSpeakerCatalog(system + cloud, systemState != ImeInitState.INITIALIZING && config != Loading)
    }
}
