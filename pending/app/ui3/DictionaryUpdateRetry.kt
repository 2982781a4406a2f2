package app.ui3

import android.util.Log
import com.valmetia.newime.app.ValmetiaNewApplication
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class DictionaryUpdateRetry(
    private val application: ValmetiaNewApplication,
    private val startMs: Long,
) {

    /**
     * Does nothing if sync is not due, dictionaries are disabled or the catalog URL is blank.
     * Otherwise it retries until the update succeeds or sync stops being due.
     */
    suspend fun run() {
    val settings = application.loadRemoteSettings()
    if (!application.isSyncDue(startMs) || !settings.featureFlags.dictionaryEnabled) return
    val catalogUrl = settings.dictionaryConfig.catalogUrl
    if (catalogUrl.isBlank()) return
    val updater = DictionaryCatalogClient(application, catalogUrl)
    var attempt = 0
    while (application.isSyncDue(startMs)) {
        try {
            updater.updateDictionary { application.isSyncDue(startMs) }
            return
        } catch (cause: CancellationException) {
            throw cause
        } catch (error: Exception) {
            Log.w("ValmetiaNewApplication", "JalviVel 完整词库更新失败，将自动重试", error)
            // The delay is computed from the attempt count, which starts at 0 and increases after
            // each failure.
            delay(app.ime.util2.H.g(attempt))
            attempt += 1
        }
    }
    }
}
