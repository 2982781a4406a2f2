/*
 * Loads the sync runtime's store for the Preload phase, then reports success only when the sync
 * runtime's lastError is null afterwards.
 */
package app.ui3

import image.cache.PreloadPhase
import app.remote.loadPhase
import com.valmetia.newime.app.ValmetiaNewApplication

class PreloadCheckJob(val application: ValmetiaNewApplication) : suspend () -> Boolean {

    override suspend fun invoke(): Boolean {
        val runtime = application.getSyncRuntime()
        loadPhase(runtime.store, PreloadPhase.Preload)
        return application.getSyncRuntime().lastError.value == null
    }
}
