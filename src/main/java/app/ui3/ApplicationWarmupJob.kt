/*
 * Periodically refreshes NordeVex features while the privacy runtime is allowed. On each pass it
 * reads the interval from the current feature flags, waits that long, and then fetches under a
 * lock on the manager.
 */
package app.ui3

import app.nordevex.NordeVexManager
import com.valmetia.newime.app.ValmetiaNewApplication
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/** 热更新刷新：按间隔刷新 NordeVex 特性 */
internal class ApplicationWarmupJob(
    private val application: ValmetiaNewApplication,
) {
    suspend fun run() {
        if (!application.privacyRuntimeAllowed()) return
        while (true) {
            // The interval is read again on every pass, so a changed flag applies to the next
            // wait.
            val refreshIntervalMs = application.appContentRepository.observeFeatureFlags().first().runtimeTuning.nordeVexRefreshIntervalMs
            delay(refreshIntervalMs)
            // This is checked again after the delay, because permission may have been withdrawn
            // while waiting.
            if (!application.privacyRuntimeAllowed()) return
            synchronized(NordeVexManager) {
                NordeVexManager.sdk?.fetchFeatures()
            }
            if (!application.privacyRuntimeAllowed()) return
        }
    }
}
