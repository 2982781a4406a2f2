/*
 * Handles flow values in one of two ways, chosen by kind. For kind 0, each settings/speech/config
 * triple may produce a replacement voice when the saved one is unavailable or not allowed. The
 * replacement is written only while the stored settings still equal the snapshot that was read.
 * latestTimestamp, shared across emits, records the last cloud fallback sequence that was handled,
 * so the same fallback is not acted on twice. For other kinds, it takes (timestamp, hash) pairs
 * and skips stale timestamps. When the hash matches the ready config's, it marks that config
 * transiently unavailable and signals the refresher.
 */
package app.ui3

import app.settings.backup.UserSettings
import com.valmetia.newime.app.ValmetiaNewApplication
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import speech.SpeechManagerSnapshot
import speech.XunfeiTtsConfiguration

/**
 * Kind 0 repairs the selected speech voice against the available speakers;
 * any other kind resets the current voice config once its variant hash is reported again.
 */
class VoiceSettingsCollector(
    private val latestTimestamp: Ref.LongRef,
    private val application: ValmetiaNewApplication,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        var imported = 1
        when (kind) {
            0 -> {
                val (userSettings, speechState, configState) =
                    value as Triple<UserSettings, SpeechManagerSnapshot, VoiceConfigState>
                // A fallback counts only if its sequence is newer than the last one handled.
                val switchVoice = if (speechState.cloudFallback?.takeIf { it.sequence > latestTimestamp.element } != null) {
                    speechState.cloudFallback
                } else {
                    null
                }
                val speakerCatalog = ImeUtils.speakerCatalog(speechState.systemState, configState)
                // speakers is null while the catalog is not ready or has no options, so no repair
                // is computed.
                val speakers = speakerCatalog.takeIf { it.isReady }?.options?.takeIf { it.isNotEmpty() }
                val voiceId = userSettings.speechVoiceId
                val cloudConsentAccepted = userSettings.cloudSpeechConsentAccepted
                val voiceSelection = speakers?.let { speakerOptions ->
                    val cloudOptions = speakerOptions.filter { it.id.startsWith("cloud:") }
                    // Example: with the agreement accepted, saved "cloud:a" not offered, and
                    // options "cloud:b" and "system:x", the first cloud option "cloud:b" is
                    // picked. Without the agreement, the system default is always forced.
                    val selectedVoiceId = when {
                        userSettings.isPrivacyAgreementAcceptedCurrent && cloudOptions.any { it.id == voiceId } -> voiceId
                        !userSettings.isPrivacyAgreementAcceptedCurrent -> "system:default"
                        cloudOptions.isNotEmpty() -> cloudOptions.first().id
                        speakerOptions.any { it.id == voiceId } -> voiceId
                        else -> "system:default"
                    }
                    // Becomes null when the chosen id equals the saved one, meaning there is
                    // nothing to repair.
                    VoiceSelection(selectedVoiceId, cloudConsentAccepted).takeIf { it.voiceId != voiceId }
                }
                val recoveredSelection = when {
                    voiceSelection != null -> SpeechSelectionRecovery(voiceSelection, true)
                    // A fresh fallback naming the saved cloud voice gives an unchanged selection.
                    // Nothing is written in that case, but the fallback's sequence is still
                    // recorded below.
                    switchVoice != null &&
                        userSettings.isPrivacyAgreementAcceptedCurrent &&
                        voiceId.startsWith("cloud:") &&
                        switchVoice.voiceId == voiceId ->
                        SpeechSelectionRecovery(VoiceSelection(voiceId, cloudConsentAccepted), false)
                    else -> null
                }
                if (recoveredSelection == null) {
                    // When nothing is recovered, the fallback is still marked handled if the
                    // agreement is missing or the saved voice differs from it.
                    if (switchVoice != null && (!userSettings.isPrivacyAgreementAcceptedCurrent || userSettings.speechVoiceId != switchVoice.voiceId)) {
                        latestTimestamp.element = switchVoice.sequence
                    }
                } else {
                    val targetVoiceId = recoveredSelection.repair.voiceId
                    val targetConsent = recoveredSelection.repair.cloudConsentAccepted
                    val preferenceStore = application.keyboardRuntimeLazy.value as VoicePathManager
                    synchronized(preferenceStore.lock) {
                        // Only applies while the stored settings are still the ones that were read.
                        if (preferenceStore.source() == userSettings) {
                            // A write happens only when the voice or the consent differs. Active
                            // speech stops only when the voice itself changed and the recovery
                            // asked for it.
                            if (targetVoiceId != userSettings.speechVoiceId || targetConsent != userSettings.cloudSpeechConsentAccepted) {
                                val sameVoice = targetVoiceId == userSettings.speechVoiceId
                                if (preferenceStore.replaceString(userSettings, targetVoiceId, targetConsent)) {
                                    preferenceStore.onSettingsUpdated(ImeUtils.speechProfileOf(preferenceStore.source()))
                                    if (!sameVoice && recoveredSelection.stopActiveSpeech) {
                                        preferenceStore.errorHandler()
                                    }
                                } else {
                                    // A failed write, or a snapshot that no longer matches, leaves
                                    // the fallback sequence unrecorded, so a later emission can
                                    // try again.
                                    imported = 0
                                }
                            }
                        } else {
                            imported = 0
                        }
                    }
                    if (imported != 0 && switchVoice != null) {
                        latestTimestamp.element = switchVoice.sequence
                    }
                }
            }
            else -> {
                val (timestamp, variantHash) = value as Pair<Long, String?>
                // Any newer timestamp is recorded even when its hash does not match, so an equal
                // or older timestamp is never processed again.
                val currentValidVoiceConfig = (if (timestamp > latestTimestamp.element) {
                    latestTimestamp.element = timestamp
                    val currentConfig = (application.voiceRefreshFlow.value as? ReadyState)
                    val currentVariantHash = currentConfig?.let { (ReadingTextUtils.toSpeakerSource(it.config) as? XunfeiTtsConfiguration)?.sha256() }
                    // A null incoming hash never matches, so nothing happens.
                    currentConfig?.takeIf { variantHash != null && variantHash == currentVariantHash }
                } else {
                    null
                }) ?: return
                val refreshScheduler = application
                synchronized(refreshScheduler) {
                    // Checked under the application's lock, so a config replaced in the meantime
                    // is not marked unavailable.
                    if (refreshScheduler.voiceRefreshFlow.value != currentValidVoiceConfig) {
                        return
                    }
                    // The refused grant's engine is taken out until the refresher brings a new one.
                    ValmetiaNewApplication.setVoiceConfigState(refreshScheduler, TransientUnavailable(currentValidVoiceConfig.config.speakers))
                }
                // trySend never suspends. The signal cuts VoiceConfigRefresher's wait short, so it fetches a new grant.
                application.refreshSignals.trySend(Unit)
            }
        }
    }
}
