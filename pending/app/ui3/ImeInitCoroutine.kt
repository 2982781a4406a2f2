/*
 * Runs the keyboard's optional extension startup. It waits for the application's extension loader
 * and initializes the runtime on the IO dispatcher. It then marks extensions ready and wires usage
 * recording. If the keyboard is already shown and consent is accepted, it also attaches the
 * extensions. Failures other than cancellation are logged and dropped.
 */
package app.ui3

import android.util.Log
import com.valmetia.newime.app.ComposeImeService
import com.valmetia.newime.app.ValmetiaNewApplication
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImeInitCoroutine(val service: ComposeImeService) {
    suspend fun run(scope: CoroutineScope) {
        try {
            val ready = (service.application as ValmetiaNewApplication).extensionLoader.awaitReady()

            if (!ready) {
                return
            }
            withContext(Dispatchers.IO, ExtensionRuntimeInit(service))
            service.extensionsReady.value = true
            ComposeImeService.traceStartup("extensions_ready")

            val usageRecorder = service.usageRecorder
            // With usage stats disabled, queued usage entries are discarded instead of being given
            // a sink.
            if (service.isUsageStatsEnabled()) {
                usageRecorder.setSink(service.usageStats::incrementBatch)
            } else {
                usageRecorder.pending.clear()
            }

            if (service.inputViewShown && service.privacyConsent.isAccepted()) {
                service.attachExtensions()
                service.refreshExtensions()
                service.reportEvent(ImeEvent.KEYBOARD_FIRST_SHOWN)
                service.firstShowTracker().markShown()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("ImeEngine", "Optional IME runtime initialization failed", e)
        }
    }
}
