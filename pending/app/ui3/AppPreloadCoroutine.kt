/*
 * Runs the input text through the application's resource cache runtime in the preload phase, with
 * no viewport size, and returns whatever that call yields.
 */
package app.ui3

import com.valmetia.newime.app.ValmetiaNewApplication
import image.cache.PreloadPhase

internal suspend fun AppPreloadCoroutine(
    application: ValmetiaNewApplication,
    input: String
): Any? {
    return application.resourceCacheRuntime.runInPhase(
        phase = PreloadPhase.Preload,
        viewportPx = null,
        saveText = SaveTextCoroutine(input)
    )
}
