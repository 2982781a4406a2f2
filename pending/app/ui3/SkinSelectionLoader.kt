/*
 * Looks up an installed skin by name and applies it to the input service only if the request is
 * still current. The request time acts as a token, so a result whose token no longer matches, or
 * one that arrives while debouncing is paused, is discarded.
 */
package app.ui3

import com.valmetia.newime.app.ComposeImeService
import java.util.concurrent.CancellationException

class SkinSelectionLoader(
    private val requestTime: Long,
    private val service: ComposeImeService,
    private val skinName: String
) {
    suspend fun load() {
        try {
            val skin = service.installedSkinRepository.findSkin(skinName)
            val state = service.debounceState
            if (state.matchesToken(requestTime) && !state.paused) {
                state.started = true
                state.ready = false
                service.skinPack.value = skin
                ComposeImeService.traceStartup("selected_ready")
                service.inputComposeView?.invalidate()
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (_: Exception) {
            // 加载失败时回退到默认皮肤
            service.applyFallbackSkin(requestTime)
        }
    }
}
