/*
 * Has the network runtime load member info for the Preload phase, then returns true only when its
 * packageState is null.
 */
package app.ui3

import image.cache.PreloadPhase
import com.valmetia.newime.app.ValmetiaNewApplication

class PreloadStatusJob(val application: ValmetiaNewApplication) : suspend () -> Boolean {

    override suspend fun invoke(): Boolean {
        val runtime = application.getNetworkRuntime()
        runtime.loadMemberInfo(PreloadPhase.Preload, false)
        return application.getNetworkRuntime().packageState.value == null
    }
}
