package app.ui3

import app.settings.backup.UserSettings
import com.valmetia.newime.app.ValmetiaNewApplication
import kotlin.jvm.internal.Ref

/**
 * VoiceSettingsCollector's kind 0, split out of app/ui3/VoiceSettingsCollector.kt: it rests on
 * ImeUtils.speakerCatalog, VoicePathManager and ImeUtils.buildSettingsSnapshot, which exist nowhere.
 */
internal object VoiceSettingsRepair {
    fun emit(latestTimestamp: Ref.LongRef, application: ValmetiaNewApplication, value: Any?) {
        var imported = 1
        when (0) {
            0 -> {
                val (userSettings, speechState, configState) =
                    value as Triple<UserSettings, SpeechManagerSnapshot, ConfigState>
                // A cloud fallback counts only if its sequence is newer than the last one handled,
                // so each fallback is acted on once.
                val switchVoice = if (speechState.cloudFallback?.takeIf { it.sequence > latestTimestamp.element } != null) {
                    speechState.cloudFallback
                } else {
                    null
                }
                val speakerCatalog = ImeUtils.speakerCatalog(speechState.systemState, configState)
                // No repair is attempted while the catalog is not ready or offers no speakers.
                val speakers = speakerCatalog.takeIf { it.isReady }?.options?.takeIf { it.isNotEmpty() }
                val voiceId = userSettings.speechVoiceId
                val cloudConsentAccepted = userSettings.cloudSpeechConsentAccepted
                val voiceSelection = speakers?.let { speakerOptions ->
                    val cloudOptions = speakerOptions.filter { it.speakerId.startsWith("cloud:") }
                    // The order matters. Without the current privacy agreement the system default
                    // always wins. With it, a listed cloud voice is kept. Otherwise the first
                    // cloud option is chosen, then the current voice if it is listed.
                    val selectedVoiceId = when {
                        userSettings.isPrivacyAgreementAcceptedCurrent() && cloudOptions.any { it.speakerId == voiceId } -> voiceId
                        !userSettings.isPrivacyAgreementAcceptedCurrent() -> "system:default"
                        cloudOptions.isNotEmpty() -> cloudOptions.first().speakerId
                        speakerOptions.any { it.speakerId == voiceId } -> voiceId
                        else -> "system:default"
                    }
                    // Null when the chosen voice is already stored, so nothing is rewritten.
                    VoiceSelection(selectedVoiceId, cloudConsentAccepted).takeIf { it.voiceId != voiceId }
                }
                // A fallback that names the already selected cloud voice re-applies it without
                // stopping active speech.
                val recoveredSelection = when {
                    voiceSelection != null -> SpeechSelectionRecovery(voiceSelection, true)
                    switchVoice != null &&
                        userSettings.isPrivacyAgreementAcceptedCurrent() &&
                        voiceId.startsWith("cloud:") &&
                        switchVoice.voiceId == voiceId ->
                        SpeechSelectionRecovery(VoiceSelection(voiceId, cloudConsentAccepted), false)
                    else -> null
                }
                if (recoveredSelection == null) {
                    // A fallback that will not be applied is still marked as handled, so it is not
                    // reconsidered.
                    if (switchVoice != null && (!userSettings.isPrivacyAgreementAcceptedCurrent() || userSettings.speechVoiceId != switchVoice.voiceId)) {
                        latestTimestamp.element = switchVoice.sequence
                    }
                } else {
                    val targetVoiceId = recoveredSelection.repair.voiceId
                    val targetConsent = recoveredSelection.repair.cloudConsentAccepted
                    val preferenceStore = application.keyboardRuntimeLazy.value as VoicePathManager
                    // Comparing and replacing under one lock keeps another writer from slipping in
                    // between.
                    synchronized(preferenceStore.lock) {
                        // Only applies while the stored settings are still the ones that were read.
                        if (preferenceStore.source() == userSettings) {
                            if (targetVoiceId != userSettings.speechVoiceId || targetConsent != userSettings.cloudSpeechConsentAccepted) {
                                // Speech is stopped only when the voice id changes, not when only
                                // consent changes.
                                val sameVoice = targetVoiceId == userSettings.speechVoiceId
                                if (preferenceStore.replaceString(userSettings, targetVoiceId, targetConsent)) {
                                    preferenceStore.onSettingsUpdated(ImeUtils.buildSettingsSnapshot(preferenceStore.source()))
                                    if (!sameVoice && recoveredSelection.stopActiveSpeech) {
                                        preferenceStore.errorHandler()
                                    }
                                } else {
                                    imported = 0
                                }
                            }
                        } else {
                            imported = 0
                        }
                    }
                    // The fallback counts as handled only after a successful write or when no
                    // write was needed.
                    if (imported != 0 && switchVoice != null) {
                        latestTimestamp.element = switchVoice.sequence
                    }
                }
            }
        }
    }
}
