package app.ui3

import app.settings.backup.UserSettings
import com.valmetia.newime.app.ValmetiaNewApplication
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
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
    /**
     * The value must be the Triple or Pair that matches kind, or the cast fails.
     */
    override suspend fun emit(value: Any?) {
        // Stays 1 unless the stored settings changed after being read or the write was refused. In
        // either case the fallback sequence is not recorded, so a later emission can try again.
        var imported = 1
        when (kind) {
            // Kind 0 (repairing the selected voice) waits in pending/app/ui3/VoiceSettingsRepair.kt.
            else -> {
                val (timestamp, variantHash) = value as Pair<Long, String?>
                // Older or repeated timestamps are ignored. A newer one is recorded even when no
                // reset follows.
                val currentValidVoiceConfig = (if (timestamp > latestTimestamp.element) {
                    latestTimestamp.element = timestamp
                    val currentConfig = (application.voiceRefreshFlow.value as? ReadyState)
                    val currentVariantHash = currentConfig?.let { (ReadingTextUtils.toSpeakerSource(it.config) as? XunfeiTtsConfiguration)?.sha256() }
                    // The reset happens only when the reported hash equals the hash of the active
                    // config. A null hash never matches.
                    currentConfig?.takeIf { variantHash != null && variantHash == currentVariantHash }
                } else {
                    null
                }) ?: return
                val refreshScheduler = application
                synchronized(refreshScheduler) {
                    // The scheduler may have moved to another state since the config was read. In
                    // that case nothing is reset.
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
