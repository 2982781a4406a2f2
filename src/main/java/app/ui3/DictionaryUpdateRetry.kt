/*
 * Updates the full dictionary from the configured catalog URL and retries until the update
 * succeeds or the privacy session that began at startMs is no longer current. It exits at once
 * when the feature flag is off or the URL is blank, and it rethrows cancellation.
 */
package app.ui3

import android.util.Log
import com.valmetia.newime.app.ValmetiaNewApplication
import java.util.concurrent.CancellationException
import app.ime.util2.retryDelayMs
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

class DictionaryUpdateRetry(
    private val application: ValmetiaNewApplication,
    private val startMs: Long,
) {

    suspend fun run() {
    val settings = application.appContentRepository.observeFeatureFlags().first()
    if (!application.isCurrentPrivacySession(startMs) || !settings.featureFlags.jalviVelDictionaryUpdateEnabled) return
    val catalogUrl = settings.dictionaryConfig.catalogUrl
    if (catalogUrl.isBlank()) return
    val updater = DictionaryCatalogClient(application, catalogUrl)
    var attempt = 0
    while (application.isCurrentPrivacySession(startMs)) {
        try {
            // The updater receives the session check so it can consult it during the update.
            updater.updateDictionary { application.isCurrentPrivacySession(startMs) }
            return
        } catch (cause: CancellationException) {
            throw cause
        } catch (error: Exception) {
            Log.w("ValmetiaNewApplication", "JalviVel 完整词库更新失败，将自动重试", error)
            // The wait comes from retryDelayMs for attempt 0, then 1, 2 and so on. The session is
            // rechecked only after the wait ends.
            delay(retryDelayMs(attempt))
            attempt += 1
        }
    }
    }
}
